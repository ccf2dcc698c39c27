/*
 * An error action that calls the resend callback for outgoing error states.
 */
package com.lanvino.common.uireusable.datatypes

internal class MessageListItemDataFileShareResendAction(
    private val resendMessage: () -> Unit
) : () -> Unit {
    override operator fun invoke() {
        resendMessage()
    }
}
