/*
 * Stateless error sink for the buddy group adapter's subscriptions; once it runs, the failed
 * stream has ended and emits nothing more.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for a subscription; every error is passed to CrashInDebug under the
 * "BuddyGroupAdapter" tag.
 */
internal object BuddyGroupAdapterSubscribeErrorHandler : Consumer<Throwable> {

	override fun accept(throwable : Throwable) {
		CrashInDebug.with("BuddyGroupAdapter", throwable)
	}
}
