/*
 * Dialog button listener that closes the dialog and does nothing else, whichever button was
 * pressed.
 */
package com.lanvino.voip.ui.main.settings

import android.content.DialogInterface

/**
 * Click listener that only dismisses the dialog; it holds no state, so one instance is shared.
 */
internal object SettingsScreenDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }
}
