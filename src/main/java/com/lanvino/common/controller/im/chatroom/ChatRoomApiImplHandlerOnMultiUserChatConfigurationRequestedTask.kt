/*
 * Runnable that holds one chat and its configuration-requested event until it is executed, so the
 * form is filled on whichever executor runs it. Each run calls fillOutMucConfigForm once with
 * those same values, and the task keeps nothing else.
 */
package com.lanvino.common.controller.im.chatroom

import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

internal class ChatRoomApiImplHandlerOnMultiUserChatConfigurationRequestedTask(private val chatRoomApi: ChatRoomApiImpl, private val chat: XmppMultiUserChat,
                                   private val evt: Xmppmultiuserchat.XmppMultiUserChatEvents
                                                                   .MultiUserChatConfigurationRequestedEvent) : Runnable {
    /**
     * Fills out the MUC configuration form for this chat using the requested event, through
     * ChatRoomApiImpl.
     */
    override fun run() {
        chatRoomApi.fillOutMucConfigForm(chat, evt)
    }
}
