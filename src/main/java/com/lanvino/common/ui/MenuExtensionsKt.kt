/*
 * Wraps menu click handling so that a failing handler is reported and shown as a toast instead of
 * propagating.
 */
package com.lanvino.common.ui

import android.view.MenuItem
import com.lanvino.common.R
import com.lanvino.common.metrics.UiInteractions
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.CrashInDebug

fun MenuItem.onClick(onClick: () -> Unit) {
    setOnMenuItemClickListener {
        try {
            onClick()
            // The click is logged only after the handler returns without throwing.
            UiInteractions.logClick(this)
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
            try {
                BriaGraph.getToaster().toastLongWhenInForeground(BriaGraph.getString(R.string.tSomethingWrongTryAgain))
            } catch (e: Exception) {
                CrashInDebug.with(TAG, e)
            }
        }
        // Returning true marks the click as consumed even when the handler failed.
        true
    }
}

private const val TAG = "MenuExtensions"
