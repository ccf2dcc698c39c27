/*
 * Bundles a chat room failure: the SDK chat object, an optional room Jid, the error type and a
 * message.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.v2.Jid
import com.rendator.sdk.XmppMultiUserChat

class ChatRoomErrorEvent(
        val xmppMultiUserChat: XmppMultiUserChat,
        val chatKey: Jid?,
        val type: ChatRoomErrorType,
        val message: String
)
