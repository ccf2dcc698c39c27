/*
 * A single shared RxJava error consumer, so a subscription that uses it has an error callback;
 * each failure is passed to CrashInDebug under the presenter's log tag.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

object AbstractCallPresenterContactUpdateErrorHandler : Consumer<Throwable> {

	/**
	 * Lookup errors are reported through CrashInDebug rather than propagated.
	 */
	override fun accept(t: Throwable) {
		CrashInDebug.with(LOG_TAG, t)
	}

	private const val LOG_TAG = "AbstractCallPresenter"

}
