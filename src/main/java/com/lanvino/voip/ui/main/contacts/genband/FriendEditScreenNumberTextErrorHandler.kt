/*
 * Stateless error consumer for the friend edit screen's number text subscription, shared as one
 * object by every subscription.
 */
package com.lanvino.voip.ui.main.contacts.genband

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

internal object FriendEditScreenNumberTextErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Errors from the phone number view update are handed to CrashInDebug under this tag.
        CrashInDebug.with("FriendEditScreen", t)
    }
}
