/*
 * One shared listener for the friend edit screen's keep-editing button; the id of the pressed
 * button is ignored.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.content.DialogInterface

internal object FriendEditScreenKeepEditingClickListener : DialogInterface.OnClickListener {
    /**
     * Only closes the dialog; no other action is taken for this button.
     */
    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
