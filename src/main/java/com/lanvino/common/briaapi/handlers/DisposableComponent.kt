/*
 * Offers a cleanup hook that does nothing unless an implementer overrides it.
 */
package com.lanvino.common.briaapi.handlers

interface DisposableComponent {
    fun dispose() {}
}
