/*
 * Pairs an open SDK chat with its remote address, owning account and stored conversation.
 */
package com.lanvino.common.controller.im.xmpp

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppChat

class XmppChatInfo(
    val xmppChat: XmppChat,
    val remoteAddress: String,
    var xmppAccount: XmppAccount,
    val imConversationData: ImConversationData
)
