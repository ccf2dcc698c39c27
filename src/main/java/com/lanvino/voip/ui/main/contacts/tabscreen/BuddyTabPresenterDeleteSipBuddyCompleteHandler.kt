/*
 * Completion action for the buddy tab presenter's SIP buddy delete, writing one info log line.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.util.Log

import io.reactivex.functions.Action

internal object BuddyTabPresenterDeleteSipBuddyCompleteHandler : Action {

	/**
	 * Completion callback for the buddy delete; it only logs.
	 */
	override fun run() {
		Log.i("BuddyTabPresenter", "removeItemDisposable complete ")
	}
}
