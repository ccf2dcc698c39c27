/*
 * Holds a lowercased server host parsed from text that may include a port.
 */
package com.lanvino.common.controller.im

import java.util.Locale

data class Server(
    val address: String
) {
    companion object {
        fun tryCreateFromString(string: String?): Server? {
            // Null or blank input returns null. Otherwise, surrounding whitespace is trimmed.
            val trimmed = string?.takeIf { it.isNotBlank() }?.trim() ?: return null
            // Two or more colons means IPv6: "[fe80::1]:5060" keeps "[fe80::1]", while an
            // unbracketed "fe80::1" stays whole. One colon, as in "host:5060", keeps "host".
            val correctedSubstring = if (trimmed.count { it == ':' } >= 2) {
                //ipv6: keep the bracketed address, drop the port
                val closingBracketIndex = trimmed.indexOf(']')
                if (trimmed.first() == '[' && closingBracketIndex >= 0) {
                    trimmed.substring(0, closingBracketIndex + 1)
                } else {
                    trimmed
                }
            } else if (trimmed.count { it == ':' } == 1) {
                //host with port
                trimmed.split(':').first()
            } else {
                //no port
                trimmed
            }
            // Lowercasing uses the device's default locale.
            return Server(
                address = correctedSubstring.lowercase(Locale.getDefault())
            )
        }
    }
}
