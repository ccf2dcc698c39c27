/*
 * Callback for a refused write-contacts permission. It only writes one debug log line under the
 * ContactDisplayPresenter tag and changes nothing else.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.util.Log

/**
 * Runs when the write contacts permission is refused for adding a BroadWorks contact to the device's
 * address book: nothing is added, which is logged.
 */
internal object ContactDisplayPresenterBwContactWritePermissionDeniedHandler : () -> Unit {
    override fun invoke() {
        Log.d("ContactDisplayPresenter", "Write contacts permission denied, BroadWorks contact not added to the address book")
    }
}
