/*
 * Acts as an RxJava Function that turns each remote sync state into the shared GenericSignal
 * object, dropping the state value.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

internal object AccountListPresenterDataSignalMapper : Function<ERemoteSyncState, GenericSignal> {
	/**
	 * Every sync state, including repeats, maps to the same GenericSignal, so downstream only
	 * learns that something changed.
	 */
	override fun apply(it: ERemoteSyncState) : GenericSignal {
		return GenericSignal
	}
}
