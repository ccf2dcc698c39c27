/*
 * A shared, stateless listener that can go on any dialog button, because it acts only on the
 * dialog passed in.
 */
package com.lanvino.voip.ui.login.authentication

import android.content.DialogInterface

/**
 * Any button just dismisses the dialog; `which` is ignored.
 */
internal object LoginScreenDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
