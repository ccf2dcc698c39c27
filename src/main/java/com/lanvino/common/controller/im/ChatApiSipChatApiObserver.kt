/*
 * Implements SipChatApi.IObserver and relays each delivery failure to every IChatApiObserver in
 * ChatApi's shared observer set. It keeps no state: the error code and message pass through
 * unchanged, and only the conversation id is rewrapped.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.controller.im.sip.SipChatApi
import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.util.INotificationAction

/**
 * Forwards SipChatApi callbacks to the chat API observers.
 */
class ChatApiSipChatApiObserver : SipChatApi.IObserver {
    /**
     * The SIP layer reports a raw conversation id; it is wrapped as a one-on-one id because this
     * path only carries one-on-one SIP chats.
     */
    override fun onMessageDeliveryFailed(
        errorCode: SipResponseCode,
        errorMessage: String,
        conversationId: Long
    ) {
        // A new action per failure captures this call's arguments, so every observer receives the
        // same values.
        ChatApi.mObservers.notifyObservers(
            INotificationAction<IChatApiObserver> { observer ->
                observer.onMessageDeliveryFailed(
                    errorCode,
                    errorMessage,
                    ConversationId.OneOnOneId(conversationId)
                )
            }
        )
    }

}
