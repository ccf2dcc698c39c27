/*
 * SAX handler that fills OnboardingData from the attributes of each opening element. A data
 * element named wipeData with value true sets the wipe flag, which is never reset to false. A
 * success attribute on any element sets isSuccess, and any non-empty value attribute on any
 * element is stored as the phone id, so the last such element wins.
 */
package com.lanvino.common.controller.onboarding

import android.text.TextUtils
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class AiratelOnboardingHandler(private val mOnboardingData: OnboardingData) : DefaultHandler() {

    companion object {
        private const val TAG = "AiratelOnboardingHandler"
    }

    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        super.startElement(uri, localName, qName, attributes)
        if (localName.equals("data")) {
            val key = attributes.getValue("name")
            val value = attributes.getValue("value")
            if (key.equals("wipeData", true) && value.equals("true", true)) {
                mOnboardingData.isWipe = true
            }
        }

        val attLength = attributes.length
        for (i in 0 until attLength) {
            val name = attributes.getLocalName(i)
            val value = attributes.getValue(i)
            if (name == "success") {
                // parseBoolean gives true only for a case-insensitive "true"; any other text, or
                // null, gives false.
                mOnboardingData.isSuccess = java.lang.Boolean.parseBoolean(value)
            }
        }
        val value = attributes.getValue("value")
        if (!TextUtils.isEmpty(value)) {
            mOnboardingData.setAiratelPhoneId(value)
        }
    }
}
