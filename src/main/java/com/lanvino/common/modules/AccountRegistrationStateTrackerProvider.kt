/*
 * Supplies a new AccountRegistrationStateTracker, built on the shared BriaGraph.accounts, every
 * time it is invoked.
 */
package com.lanvino.common.modules

import com.lanvino.common.util.rx.AccountRegistrationStateTracker

internal object AccountRegistrationStateTrackerProvider : () -> AccountRegistrationStateTracker {
    override fun invoke(): AccountRegistrationStateTracker =
        AccountRegistrationStateTracker(BriaGraph.accounts)
}
