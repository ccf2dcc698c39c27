/*
 * Lists every result the add-buddy flow can report; OK is the only success.
 */
package com.lanvino.common.controller.contacts.buddy

/**
 * Outcome of adding an XMPP buddy (XmppBuddies.addXmppBuddy); anything but OK is shown to the user.
 */
enum class AddNewXmppBuddyResult {
    OK,
    AccountNotFound,
    AccountNotRegistered,
    InvalidJid,
    BuddyAlreadyExists,
    OtherError
}
