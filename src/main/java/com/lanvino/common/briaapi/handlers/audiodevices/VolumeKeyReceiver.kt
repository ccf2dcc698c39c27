/*
 * Forwards every broadcast it receives as the same audioProperties event; the intent and its
 * extras are not read.
 */
package com.lanvino.common.briaapi.handlers.audiodevices

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.handlers.Event

/**
 * Tells the API clients when a volume changes (the system's volume-changed broadcast), as an
 * "audioProperties" status change event.
 */
internal class VolumeKeyReceiver(private val eventHandler: EventHandler) : BroadcastReceiver() {
    /**
     * Each broadcast sends one event, so a quick series of volume changes sends a series of
     * identical events.
     */
    override fun onReceive(context: Context, intent: Intent) {
        eventHandler.onNewEvent(
            ApiEvent(header = Header(Header.Method.POST, "/statusChange"), body = ApiEvent.Body(Event("audioProperties")))
        )
    }
}
