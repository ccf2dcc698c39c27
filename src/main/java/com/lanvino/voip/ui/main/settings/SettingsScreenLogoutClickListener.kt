/*
 * Dialog button listener bound to one settings screen; pressing any button calls logout on that
 * screen's presenter.
 */
package com.lanvino.voip.ui.main.settings

import android.content.DialogInterface

/**
 * Click listener that logs out through the screen's presenter, whichever button index it receives.
 */
internal class SettingsScreenLogoutClickListener(private val screen: SettingsScreen) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        screen.screenPresenter.logout()
    }
}
