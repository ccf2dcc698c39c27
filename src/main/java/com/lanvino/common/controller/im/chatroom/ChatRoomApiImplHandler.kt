package com.lanvino.common.controller.im.chatroom

import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Implementations supply the shared state and the failure path that the event runnables use.
 */
abstract class ChatRoomApiImplHandler() {
    abstract fun getImpl(): ChatRoomApiImpl

    abstract fun onSendMessageFailure(chat: XmppMultiUserChat?, evt: Xmppmultiuserchat.XmppMultiUserChatEvents.SendMessageFailureEvent)
}

/**
 * The property form the event runnables read the api through.
 */
val ChatRoomApiImplHandler.impl: ChatRoomApiImpl
    get() = getImpl()
