/*
 * Outcome of a one-on-one send: success, or an error with a message id.
 */
package com.lanvino.common.controller.im

sealed class SendMessageResultOneOnOne {
    object Ok : SendMessageResultOneOnOne()
    class Error(val messageId: Int) : SendMessageResultOneOnOne()
}
