package com.lanvino.common.controller.im.xmpp

import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppChat

private const val TAG = "XmppChatApi"

internal fun getAccountUserAtDomain(xmppChat: XmppChat): String {
    return getAccountUserAtDomain(xmppChat.api.account)
}

internal fun getAccountUserAtDomain(xmppAccount: XmppAccount): String {
    return xmppAccount.settings.username + "@" + xmppAccount.settings.domain
}
