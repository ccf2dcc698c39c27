/*
 * Builds the account string used for remote sync, prefixed by account type, and makes accounts
 * compare equal only by that string.
 */
package com.lanvino.common.controller.remotesync

import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

class SyncAccount {

    companion object {
        private const val SIP_ACC_PREFIX = "sip:"
        private const val SMS_API_ACC_PREFIX = "tel:"
        private const val XMPP_ACC_PREFIX = "xmpp:"

        const val CONFERENCE_ACC = "conference@vccs"
    }

    constructor(data : AccountData) {

        // A null type throws here. SIP prefers a non-empty sync account ID. Otherwise it builds
        // user@domain with the domain cut at the first ':'.
        val prefix = when (data.type!!) {
            EAccountType.Sip -> {
                var accId = data.getStr(EAccountSetting.StrettoSyncAccountID)
                if (accId.isNotEmpty()) {
                    SIP_ACC_PREFIX + data.getStr(EAccountSetting.StrettoSyncAccountID)
                } else {
                    val un = data.getStr(EAccountSetting.UserName)
                    val domain = data.getStr(EAccountSetting.Domain)
                    val nonPortDomain = domain.substringBefore(':')
                    SIP_ACC_PREFIX + "$un" + "@" + nonPortDomain
                }
            }
            // XMPP cuts the domain at the last ':' instead. For domain "h:1:2", SIP keeps "h" but
            // XMPP keeps "h:1".
            EAccountType.Xmpp -> {
                var domain = data.getStr(EAccountSetting.Domain)
                val username = data.getStr(EAccountSetting.UserName)
                if(domain.contains(":")) {
                    domain = domain.substring(0, domain.lastIndexOf(":"))
                }
                XMPP_ACC_PREFIX + username + "@" + domain
            }
            EAccountType.SmsApi -> SMS_API_ACC_PREFIX + data.getStr(EAccountSetting.UserName)
        }

        account = prefix
    }

    /**
     * The given string is appended unchanged, so it must match what the data constructor would
     * build for the key to compare equal.
     */
    constructor(type: EAccountType, account : String) {

        val prefix = when (type) {
            EAccountType.Sip -> SIP_ACC_PREFIX
            EAccountType.Xmpp -> XMPP_ACC_PREFIX
            EAccountType.SmsApi -> SMS_API_ACC_PREFIX
        }

        this.account = prefix + account
    }

    val account : String

    /**
     * Equality and hashCode both use only the account string, so sets and maps treat two objects
     * with the same string as one account.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is SyncAccount) {
            account == other.account
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return account.hashCode()
    }
}
