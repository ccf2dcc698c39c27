/*
 * Callback for the toggle-favorite action on a friend; invoking it does nothing.
 */
package com.lanvino.voip.ui.main.contacts

/**
 * Does nothing when invoked; serves as a no-op callback.
 */
internal object ContactDisplayPresenterFriendToggleFavoriteNoOp: () -> Unit {
    override fun invoke() {
    }
}
