/*
 * Creates BuddyRequests from the application context, settings, accounts and provisioning, with
 * BuddyRequestsFunction supplying the default line id. It registers the result so
 * BuddyRequestsCleanup runs at shutdown.
 */
package com.lanvino.common.modules

import android.content.Context
import com.lanvino.common.controller.contacts.buddy.BuddyRequests

internal object BuddyRequestsProvider : () -> BuddyRequests {
    override fun invoke(): BuddyRequests {
        return BriaGraph.registerForShutdown(
            BuddyRequests(
                context = BriaGraph.application as Context,
                settings = BriaGraph.settings,
                getDefaultLineId = BuddyRequestsFunction,
                accounts = BriaGraph.accounts,
                provisioning = BriaGraph.provisioning,
            ),
            BuddyRequestsCleanup
        )
    }
}
