/*
 * Counts the configured messaging accounts by type. SIP accounts count only when IsIMPresence is
 * on, while all XMPP and SMS API accounts count. For each type the count and a "true"/"false"
 * presence flag go into one im_accounts event. A has_im_account user property is then set from the
 * SIP and XMPP counts.
 */
package com.lanvino.common.analytics

import android.os.Bundle

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

fun sendMessagingAccountsAnalytics(accounts: IAccounts) {
    // apply makes the Bundle the receiver, so the put calls fill it and `this` is what gets sent.
    Bundle().apply {
        val sipCount = accounts.accounts
                .count { it.type == EAccountType.Sip && it.getBool(EAccountSetting.IsIMPresence) }
                .also {
                    putInt("im_accounts_sip", it)
                    putString("im_accounts_has_sip", if (it > 0) "true" else "false")
                }
        val xmppCount = accounts.accounts
                .count { it.type == EAccountType.Xmpp }
                .also {
                    putInt("im_accounts_xmpp", it)
                    putString("im_accounts_has_xmpp", if (it > 0) "true" else "false")
                }
        accounts.accounts
                .count { it.type == EAccountType.SmsApi }
                .also {
                    putInt("im_accounts_sms_api", it)
                    putString("im_accounts_has_sms_api", if (it > 0) "true" else "false")
                }
        Analytics.send("im_accounts", this)
        // SMS API accounts do not affect this property. For example, 2 SIP and 0 XMPP gives "sip",
        // and 0 of each gives "none" even when SMS API accounts exist.
        val userProperty = when {
            sipCount > 0 && xmppCount > 0 -> "both"
            xmppCount > 0 -> "xmpp"
            sipCount > 0 -> "sip"
            else -> "none"
        }
        Analytics.setUserProperty("has_im_account", userProperty)
    }
}
