/*
 * Decides IM or SMS for an incoming SIP message. Enablement is checked first, for the feature, the
 * global setting and the account; the stack's reported type and the extra headers are read only
 * when both kinds are enabled.
 */
package com.lanvino.common.messagingandpresence

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.rendator.sdk.pb.Account.SipHeader

/**
 * Whether an incoming SIP MESSAGE is an IM or an SMS. When only one of the two is enabled for the
 * account it is that one; otherwise the message type reported by the stack (or a non-standard
 * header carrying it) decides, and IM is the default.
 */
fun resolveIncomingSipMessageType(
    messagingAndPresence: MessagingAndPresence,
    sms: Sms,
    settings: Settings,
    account: Account,
    incomingMsgType: String,
    incomingNonStandardHeaders: List<SipHeader>,
): SipMessageType {
    // SMS counts as enabled only when both the SMS feature and the account allow it; IM needs the
    // feature, the global setting and the account setting.
    val smsEnabled = sms.isEnabled && account.getBool(EAccountSetting.IsSMS)
    val imEnabled = messagingAndPresence.isIMEnabled && settings.getBool(ESetting.ImPresence) &&
            account.getBool(EAccountSetting.IsIMPresence)
    // Disabled SMS wins even over an explicit type: type SMS with the account's IsSMS off still
    // gives IM.
    if (!smsEnabled) return SipMessageType.IM
    if (!imEnabled) return SipMessageType.Sms
    val smsValue = SipMessageType.Sms.headerParameterValue
    // Matching ignores case and looks only at header values, not header names, so type im with any
    // header valued SMS gives Sms.
    val isSms = incomingMsgType.equals(smsValue, ignoreCase = true) ||
            incomingNonStandardHeaders.any { it.value.equals(smsValue, ignoreCase = true) }
    return if (isSms) SipMessageType.Sms else SipMessageType.IM
}
