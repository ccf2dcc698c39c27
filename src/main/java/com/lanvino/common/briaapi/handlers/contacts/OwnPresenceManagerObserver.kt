/*
 * Watches the user's own presence and sends a presence status event when it changes.
 */
package com.lanvino.common.briaapi.handlers.contacts

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.controller.presence.OwnPresence
import com.lanvino.common.controller.presence.OwnPresenceManager

/**
 * Tells the API clients that the user's own presence changed (a "presence" status change event);
 * they then ask for the new presence.
 */
internal class OwnPresenceManagerObserver(private val eventHandler: EventHandler) : OwnPresenceManager.IObserver {
    override fun onPresenceUpdate(presence: OwnPresence, previousPresence: OwnPresence?) {
        // Compared with equals: an update identical to the previous one sends nothing, while a
        // null previous presence always counts as a change.
        if (presence == previousPresence) return
        eventHandler.onNewEvent(
            ApiEvent(
                Header(Header.Method.POST, "/statusChange"),
                ApiEvent.Body(Event("presence"))
            )
        )
    }
}
