package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

//_______________________________________________________________________________________________
internal object ContactEditScreenNumberTextErrorHandler : Consumer<Throwable> {
	//_______________________________________________________________________________________________
	override fun accept(t: Throwable) {
		// Errors are only reported and the stream stops; in release builds nothing else happens
		// here.
		CrashInDebug.with("ContactEditScreen", t)
	}
}
