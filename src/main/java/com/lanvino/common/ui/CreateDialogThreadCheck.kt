package com.lanvino.common.ui

import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug

/**
 * Verifies that all dialogs created in app are created on main thread.
 *
 */
object CreateDialogThreadCheck {

    private const val TAG = "CreateDialogThreadCheck"

    @JvmStatic fun check() {
        // Off the main thread this only reports through CrashInDebug; it does not stop dialog
        // creation.
        if (!AndroidUtils.isThisMainThread()) {
            CrashInDebug.with(TAG, "Dialogs must be created on main thread")
        }
    }
}
