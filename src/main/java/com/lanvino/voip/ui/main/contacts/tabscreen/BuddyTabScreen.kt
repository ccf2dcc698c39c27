package com.lanvino.voip.ui.main.contacts.tabscreen

private const val TAG = "BuddyTabScreen"
/**
 * Identifies the delete confirmation dialog.
 */
private const val SURE_DELETE_DIALOG_ID = 1
private const val RECYCLER_LAYOUT_STATE = "BUDDY_TAB_RECYCLER_LAYOUT_STATE"
private const val SIP_BUDDY_TO_DELETE_ID = "SIP_BUDDY_TO_DELETE_ID"
/**
 * Id of the contact edit overlay.
 */
private const val CONTACT_EDIT_OVERLAY = 13500418
