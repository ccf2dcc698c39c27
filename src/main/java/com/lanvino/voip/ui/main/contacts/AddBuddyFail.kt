/*
 * Failure outcomes of the buddy-add wait: timeout, error without text, or error with a message.
 */
package com.lanvino.voip.ui.main.contacts

sealed class AddBuddyFail : AddBuddyResult() {
    object Timeout : AddBuddyFail()
    object UnknownError : AddBuddyFail()
    class Error(val message: String) : AddBuddyFail()
}
