package com.lanvino.voip.ui.main.contacts

import android.content.DialogInterface

//_______________________________________________________________________________________________
internal object ContactEditScreenOverrideBuddyCancelClickListener : DialogInterface.OnClickListener {
	//_______________________________________________________________________________________________
	override fun onClick(dialog: DialogInterface, which: Int) = dialog.cancel()
}
