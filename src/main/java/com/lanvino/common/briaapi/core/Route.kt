/*
 * Binds a route name to a handler that turns a Request into a Response.
 */
package com.lanvino.common.briaapi.core

class Route(val name: String, val handle: (Request) -> Response) {
}
