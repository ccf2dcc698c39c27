/*
 * Is a notification action holding one delivery failure. execute forwards the stored code, message
 * and conversation id unchanged to whichever observer it runs on, so one instance serves every
 * observer.
 */
package com.lanvino.common.controller.im.sip

import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.util.INotificationAction

/**
 * Captures the failure details so the same delivery-failure callback can be replayed on every
 * registered observer.
 */
internal class SipChatApiFireOnMessageDeliveryFailed(
    val errorCode: SipResponseCode,
    val errorMessage: String,
    val conversationId: Long
) : INotificationAction<SipChatApi.IObserver> {
    override fun execute(observer: SipChatApi.IObserver) {
        observer.onMessageDeliveryFailed(errorCode, errorMessage, conversationId)
    }
}
