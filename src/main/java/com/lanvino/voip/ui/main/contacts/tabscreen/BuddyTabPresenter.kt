package com.lanvino.voip.ui.main.contacts.tabscreen

/**
 * Log tag for this file.
 */
private const val TAG = "BuddyTabPresenter"
