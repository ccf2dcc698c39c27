/*
 * Acts as an RxJava Function that maps each remote sync state emission to the same GenericSignal
 * object, for use in a map step.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

internal object AccountListPresenterSyncStateSignalMapper : Function<ERemoteSyncState, GenericSignal> {
	/**
	 * Discards the sync state value; each emission becomes one GenericSignal, so subscribers react
	 * to change, not content.
	 */
	override fun apply(it: ERemoteSyncState) : GenericSignal {
		return GenericSignal
	}
}
