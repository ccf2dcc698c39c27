/*
 * Callbacks for the user's allow or decline decision, each given the asking program's user agent.
 */
package com.lanvino.common.briaapi

/**
 * The user's answer to a program asking for access to the local API.
 */
interface AccessListener {
    fun onAllowed(userAgent: String)

    fun onDeclined(userAgent: String)
}
