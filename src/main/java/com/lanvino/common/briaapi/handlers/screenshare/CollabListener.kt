/*
 * Maps the screen-share start, stop and update callbacks onto one API event and leaves the
 * adapter's other callbacks as they are.
 */
package com.lanvino.common.briaapi.handlers.screenshare

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter

/**
 * Tells the API clients when a screen share starts, stops or changes (a "screenShare" status
 * change event).
 */
internal class CollabListener(private val eventHandler: EventHandler) : CollabObserverAdapter() {
    /**
     * The sharer's name is not sent on; clients learn only that the screen share changed.
     */
    override fun onScreenshareStarted(sharerName: String?) = screenShareChanged()

    override fun onScreenshareStopped() = screenShareChanged()

    override fun onScreenshareUpdate() = screenShareChanged()

    private fun screenShareChanged() {
        eventHandler.onNewEvent(
            ApiEvent(header = Header(Header.Method.POST, "/statusChange"), body = ApiEvent.Body(Event("screenShare")))
        )
    }
}
