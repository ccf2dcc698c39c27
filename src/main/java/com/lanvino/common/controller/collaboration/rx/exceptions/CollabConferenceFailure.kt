/*
 * Exception for an account's conference failure; failureReason becomes the message, and no cause
 * is attached.
 */
package com.lanvino.common.controller.collaboration.rx.exceptions

data class CollabConferenceFailure(val accountId: Int,
                                   val conferenceId: Int,
                                   val failureReason: String) : Exception(failureReason) {
}
