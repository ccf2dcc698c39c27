/*
 * Stateless listener; onClick ignores both the dialog and the button index.
 */
package com.lanvino.voip.ui.ptt

import android.content.DialogInterface

/**
 * Click handler that does nothing, so the dialog just closes.
 */
internal object PttCallScreenNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
