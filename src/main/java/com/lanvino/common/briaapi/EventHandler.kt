/*
 * Single sink for API events; the listeners in the handler packages build an ApiEvent and pass it
 * here.
 */
package com.lanvino.common.briaapi

import com.lanvino.common.briaapi.core.ApiEvent

/**
 * Receives the events the API handlers raise (call, account, presence ... changes), to push them
 * to the connected API clients.
 */
interface EventHandler {
    fun onNewEvent(event: ApiEvent)
}
