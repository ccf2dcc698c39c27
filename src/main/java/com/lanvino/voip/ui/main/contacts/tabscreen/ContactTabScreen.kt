package com.lanvino.voip.ui.main.contacts.tabscreen

private const val CONTACT_EDIT_OVERLAY = 13500418
private const val UNDO_DELAY = 2500

private const val SURE_DELETE_DIALOG_ID = 1
private const val CONTACT_TO_DELETE_ID = "CONTACT_TO_DELETE_ID"

/**
 * The key text is misspelled, but it names state already saved in bundles, so changing it would
 * drop restored scroll positions.
 */
private const val CONTACT_TAB_RECYCLER_STATE = "CONTACT_TAB_RECYLCLER_STATE"

private const val TAG = "ContactsListScreen"
