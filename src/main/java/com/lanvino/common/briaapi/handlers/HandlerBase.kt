/*
 * Common base for route handlers, holding the shared event handler they post events through.
 */
package com.lanvino.common.briaapi.handlers

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.Route

abstract class HandlerBase(val eventHandler: EventHandler): DisposableComponent {
    abstract val routes: List<Route>
}
