/*
 * Integer identifiers for call log dialogs; every constant holds a distinct value.
 */
package com.lanvino.voip.ui.main.calllog

object DialogId{
    const val CALL_REMINDER_DIALOG_ID = 3300
    const val DELETE_CALL_RECORD_CONFIRM_DIALOG_ID = 3302
    const val CONTACT_EDIT_SCREEN_HOLDER_DIALOG_ID = 3307
    const val FRIEND_DISPLAY_SCREEN_HOLDER_DIALOG_ID = 3309
    const val PHONE_NUMBER_ACTION_PICKER_ID = 3308
}
