/*
 * Holds a JID cut down to its bare form, and compares, hashes and prints it by that text alone.
 */
package com.lanvino.common.xmpp

/**
 * Immutable value object for JIDs without resources.
 */
class BareJid private constructor(val rawValue: String) {
    override fun equals(other: Any?): Boolean {
        val otherAsBareJid = other as? BareJid
        return rawValue == otherAsBareJid?.rawValue
    }

    override fun hashCode(): Int = rawValue.hashCode()

    override fun toString(): String = rawValue

    companion object {
        fun from(rawValue: String?): BareJid? = rawValue?.let {
            // Blank input gives null; otherwise "user@host/phone" keeps "user@host".
            if (it.isBlank()) null else BareJid(it.split('/').first())
        }
    }
}
