/*
 * A stateless singleton that the OwnPresenceManager factory registers with each manager it builds;
 * invoking it calls shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.presence.OwnPresenceManager

/**
 * Shutdown action of [OwnPresenceManager]: stops the own presence manager.
 */
internal object BriaGraphOwnPresenceManagerShutdown : (OwnPresenceManager) -> Unit {
    override fun invoke(value: OwnPresenceManager) {
        value.shutdown()
    }
}
