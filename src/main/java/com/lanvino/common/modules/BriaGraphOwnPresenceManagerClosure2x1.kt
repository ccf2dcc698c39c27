package com.lanvino.common.modules

import com.lanvino.common.controller.presence.OwnPresenceManager

/**
 * Shutdown action of [OwnPresenceManager]: stops the own presence manager.
 */
internal object BriaGraphOwnPresenceManagerClosure2x1 : (OwnPresenceManager) -> Unit {
    override fun invoke(value: OwnPresenceManager) {
        value.shutdown()
    }
}
