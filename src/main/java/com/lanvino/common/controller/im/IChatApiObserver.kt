/*
 * The signature allows a null errorMessage and conversationId, so implementations must handle
 * both, although ChatApiSipChatApiObserver passes non-null values.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.sip.SipResponseCode

/**
 * Observers of ChatApi, attached through ChatApi.attachObserver.
 */
interface IChatApiObserver {
    fun onMessageDeliveryFailed(
        errorCode: SipResponseCode,
        errorMessage: String?,
        conversationId: ConversationId.OneOnOneId?
    )
}
