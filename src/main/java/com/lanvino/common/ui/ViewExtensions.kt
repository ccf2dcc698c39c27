/*
 * Extension functions that wrap View click and long-click listeners so a handler exception is
 * reported and shown as a generic toast instead of escaping, plus a visibility property that maps
 * true to VISIBLE and false to GONE.
 */
package com.lanvino.common.ui

import android.view.View
import com.lanvino.common.R
import com.lanvino.common.metrics.UiInteractions
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.CrashInDebug

fun View.onClick(handler: () -> Unit) {
    setOnClickListener {
        try {
            handler()
            // Runs only when the handler returns normally, so a failed click is never logged.
            UiInteractions.logClick(this)
        } catch (ex: Exception) {
            // Only exceptions whose message contains "Test crash" are rethrown out of the
            // listener; all others go to CrashInDebug and a long tSomethingWrongTryAgain toast.
            if (ex.message?.contains("Test crash") == true) {
                // Let crash to be caught above and reported
                throw ex
            }
            CrashInDebug.with("ViewExtensions", ex)
            BriaGraph.getToaster().toastLongWhenInForeground(BriaGraph.getString(R.string.tSomethingWrongTryAgain))
        }
    }
}

/**
 * Performs lambda in a safe way.
 */
fun View.onLongClick(handler: (view: View) -> Unit) {
    setOnLongClickListener {
        try {
            handler(this)
            UiInteractions.logLongClick(this)
        } catch (ex: Exception) {
            CrashInDebug.with("ViewExtensions", ex)
            // The toast call has its own catch, so a failure while showing it is reported rather
            // than thrown from the listener.
            try {
                BriaGraph.getToaster().toastLongWhenInForeground(BriaGraph.getString(R.string.tSomethingWrongTryAgain))
            } catch (ex: Exception) {
                CrashInDebug.with("ViewExtensions", ex)
            }
        }
        // Returns true in every case, so the long press is consumed even when the handler threw.
        true
    }
}

var View.isVisible: Boolean
    get() = when (visibility) {
        View.VISIBLE -> true
        View.INVISIBLE -> {
            CrashInDebug.with("ViewExtensions", "Invisible is not supported")
            false
        }
        View.GONE -> false
        else -> {
            CrashInDebug.with("ViewExtensions", "Value $visibility is not supported")
            true
        }
    }
    set(enable) {
        visibility = if (enable) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

val View.isInvisible: Boolean
    get() = visibility == View.INVISIBLE

fun View.setInvisible() {
    visibility = View.INVISIBLE
}
