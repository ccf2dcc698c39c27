/*
 * Keeps an alert dialog's positive button in step with a text input: bound to one dialog and
 * invoked with each new text, it changes only the button's enabled state.
 */
package com.lanvino.voip.ui.login.coordinator

import android.app.AlertDialog

/**
 * Text-change callback for the dialog's input; the positive button is enabled only while the
 * entered text has a non-blank character.
 */
internal class LoginCoordinatorScreenPositiveButtonUpdater(private val dialog: AlertDialog) : (String) -> Unit {
    override fun invoke(text: String) {
        // getButton returns a button only once the dialog has been created, for example by show(),
        // so this callback must not run before then.
        val alertDialogButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Whitespace-only input counts as empty, so "  " keeps the button disabled.
        if (text.trim().isEmpty()) {
            alertDialogButton.isEnabled = false
        } else {
            alertDialogButton.isEnabled = true
        }
    }
}
