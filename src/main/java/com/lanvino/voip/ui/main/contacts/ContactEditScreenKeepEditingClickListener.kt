package com.lanvino.voip.ui.main.contacts

import android.content.DialogInterface

//_______________________________________________________________________________________________
internal object ContactEditScreenKeepEditingClickListener : DialogInterface.OnClickListener {
    //_______________________________________________________________________________________________
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
