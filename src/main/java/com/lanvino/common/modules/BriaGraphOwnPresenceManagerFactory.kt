/*
 * Creates OwnPresenceManager from the settings, accounts, own-presence repository, presence
 * statuses and registration-state tracker, and registers BriaGraphOwnPresenceManagerShutdown for
 * it.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.presence.OwnPresenceManager

/**
 * DI provider for [OwnPresenceManager].
 */
internal object BriaGraphOwnPresenceManagerFactory : () -> OwnPresenceManager {
    /**
     * All five inputs come from BriaGraph properties that are read at call time.
     */
    override fun invoke(): OwnPresenceManager = BriaGraph.registerForShutdown(
            OwnPresenceManager(
                    BriaGraph.settings,
                    BriaGraph.accounts,
                    BriaGraph.ownPresenceRepository,
                    BriaGraph.presenceStatuses,
                    BriaGraph.accountRegistrationStateTracker
            ),
            BriaGraphOwnPresenceManagerShutdown
    )
}
