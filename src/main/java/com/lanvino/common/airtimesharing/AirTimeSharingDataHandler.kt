/*
 * SAX handler that copies the text of currency, amount and minutes elements into a shared
 * AirTimeSharingData. startElement raises a one-shot flag, and the next characters callback writes
 * its text into the matching field and clears the flag.
 */
package com.lanvino.common.airtimesharing

import com.lanvino.common.controller.accounts.core.Account
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class AirTimeSharingDataHandler(private val mAirTimeSharingData: AirTimeSharingData, private val account: Account) : DefaultHandler() {

    private var currency = false
    private var amount = false
    private var time = false

    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        // localName is empty when the parser is not namespace-aware, so qName is used instead.
        val name = if (localName.isNotEmpty()) localName else qName
        if (name.equals("currency")) {
            currency = true
        }

        if (name.equals("amount")) {
            amount = true
        }

        if (name.equals("minutes")) {
            time = true
        }
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        super.characters(ch, start, length)
        // Set on every text callback, so any character data fills in the account id.
        mAirTimeSharingData.accountId = account.id

        if (currency) {
            mAirTimeSharingData.currency = String(ch, start, length)
            currency = false
        }

        if (amount) {
            mAirTimeSharingData.amount = String(ch, start, length)
            amount = false
        }

        if (time) {
            mAirTimeSharingData.time = String(ch, start, length)
            time = false
        }
    }
}
