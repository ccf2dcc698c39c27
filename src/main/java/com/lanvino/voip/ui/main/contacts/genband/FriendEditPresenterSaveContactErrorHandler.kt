/*
 * Reports failures of the friend edit presenter's contact save through CrashInDebug, using one
 * shared object for every subscription.
 */
package com.lanvino.voip.ui.main.contacts.genband

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

internal object FriendEditPresenterSaveContactErrorHandler : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        // Errors from saving a contact are handed to CrashInDebug under this tag rather than
        // rethrown.
        CrashInDebug.with("FriendEditPresenter", throwable)
    }

}
