/*
 * Counts provisioning outcomes in the global analytics statistics and reports each one to BI
 * analytics. A success is counted on every state change that finds the user logged in, and a
 * failure on every reported provisioning error.
 */
package com.lanvino.common.analytics.cp

import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver
import com.lanvino.common.controller.provisioning.core.ProvisioningError

class CpAnalyticsProvisioningObserver internal constructor(private val analytics: CpAnalytics) : IProvisioningObserver {

	/**
	 * No earlier state is kept, so a repeated notification while still logged in is counted again.
	 */
	override fun onProvisioningStateChanged() {
		// Only a change that leaves the login state at LoggedIn counts as a successful attempt.
		if (analytics.provisioning.loginState == EProvisioningState.LoggedIn) {
			analytics.executor.execute {
				// Read, increment and write back happen on the executor so counter updates stay in
				// order.
				analytics.getGlobalStats().let {
					// Only the DAO update on the next line makes the new count persistent.
					it.successfulProvisionAttempts = it.successfulProvisionAttempts + 1
					analytics.db.getGlobalStatsDao().update(it)
				}
				BIAnalytics.get().reportProvisioningState(0)
			}
		}
	}

	/**
	 * Every error counts, whatever the login state is at that moment.
	 */
	override fun onProvisioningError(error: ProvisioningError) {
		analytics.executor.execute {
			analytics.getGlobalStats().let {
				it.failedProvisionAttempts = it.failedProvisionAttempts + 1
				analytics.db.getGlobalStatsDao().update(it)
			}
			// Failures report state 2, successes report state 0.
			BIAnalytics.get().reportProvisioningState(2)
		}
	}

}
