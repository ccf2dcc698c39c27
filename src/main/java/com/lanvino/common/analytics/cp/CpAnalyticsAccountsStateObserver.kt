/*
 * Counts failed account registrations per user and account in the analytics database, driven by
 * the accounts' registration state callbacks. Channel-level changes are not counted.
 */
package com.lanvino.common.analytics.cp

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState

class CpAnalyticsAccountsStateObserver internal constructor(private val analytics: CpAnalytics) : IAccountsStateObserver {

	override fun onStateChanged(account: Account, state: ERegistrationState) {
		// Counts only failures that carry an error and whose current account state is
		// RegistrationFailed, checked on the account rather than the passed state.
		if (account.error != null && account.state == ERegistrationState.RegistrationFailed) {
			// The read, increment and update run on the analytics executor, so the count changes
			// off the caller's thread.
			analytics.executor.execute {
				// The user name and the account identifier are read when the task runs, not when
				// the state changed, and together they pick the stats row.
				val accountName = analytics.getUsername()
				val accountId = account.identifier
				val stats = analytics.getAccountStats(accountName, accountId)
				// The counter changes only in this object until update writes it back to the
				// table.
				++stats.failedRegistrations
				analytics.db.getAccountStatsDao().update(stats)
			}
		}
	}

	/**
	 * Left empty: only whole-account failures are counted.
	 */
	override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) { }
}
