package com.lanvino.common.uireusable

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import com.lanvino.common.R
import com.lanvino.common.metrics.UiInteractions
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.CrashInDebug

/**
 * Extension method wraps an event listener with an exception catcher.
 * Client code can be written as:
 * PopupMenu(context, button, 0, 0, style).run {
 * inflate(R.menu.menu_number)
 * onMenuItemClickWithCatch { item ->
 * // code that might throw
 * when (item.itemId) {..}
 * }
 * show()
 * }
 */
fun PopupMenu.onMenuItemClickWithCatch(handler: (item: MenuItem) -> Unit) {
    setOnMenuItemClickListener {
        try {
            handler.invoke(it)
            // Logged only after the handler returns, so a click whose handler throws is never
            // recorded.
            UiInteractions.logClick(this, it)
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
            try {
                // Guarded separately so a failure while building or showing the toast cannot
                // escape the listener.
                BriaGraph.getToaster().toastLongWhenInForeground(BriaGraph.getString(R.string.tSomethingWrongTryAgain))
            } catch (e: Exception) {
                CrashInDebug.with(TAG, e)
            }
        }
        // Always reports the click as consumed, even when the handler threw, so no other listener
        // runs for it.
        true
    }
}

private const val TAG = "PopupMenuExtensions"
