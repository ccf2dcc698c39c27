/*
 * Applies the room settings flag to the screen. It sets the visibility of the configuration menu
 * item, then decides what a tap on the title does: open chat room settings, view the contact, or
 * nothing.
 */
package com.lanvino.voip.ui.main.im

import android.view.MenuItem
import com.lanvino.voip.R

internal class ConvScreenRoomSettingsVisibilityHandler(private val screen: ConvScreen<*>) : (Boolean) -> Unit {
    override fun invoke(check: Boolean) {
        // Throws if the toolbar is null; a missing settings menu item is skipped.
        screen.toolbar!!.run {
            menu.findItem(R.id.mi_chat_room_configuration)?.let { it: MenuItem ->
                it.isVisible = check
            }
        }
        when {
            // Checked first, so when both the flag and canViewBuddy() hold, the title opens chat
            // room settings rather than the contact.
            check -> {
                screen.mTitleView.isClickable = true
                screen.mTitleView.setOnClickListener { screen.openChatRoomSettings() }
            }
            // Only reached when the flag is false; if the buddy cannot be viewed either, the title
            // stops being clickable.
            screen.presenter.canViewBuddy() -> {
                screen.mTitleView.isClickable = true
                screen.mTitleView.setOnClickListener { screen.viewContact() }
            }
            else -> screen.mTitleView.isClickable = false
        }
    }
}
