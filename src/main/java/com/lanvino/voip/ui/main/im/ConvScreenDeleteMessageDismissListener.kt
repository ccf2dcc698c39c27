/*
 * Holds no state, so a single object can serve as the button listener of every dialog it is given;
 * clicking only dismisses.
 */
package com.lanvino.voip.ui.main.im

import android.content.DialogInterface

/**
 * Any button just dismisses the dialog; which button is ignored.
 */
internal object ConvScreenDeleteMessageDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
