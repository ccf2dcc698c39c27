/*
 * A shared, stateless listener for dialog buttons that need a listener object but no action of
 * their own.
 */
package com.lanvino.voip.ui.call.screens

import android.content.DialogInterface

/**
 * Clicking this button does nothing beyond the dialog's own default handling, such as dismissing
 * it.
 */
internal object AbstractCallScreenNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // no-op
    }
}
