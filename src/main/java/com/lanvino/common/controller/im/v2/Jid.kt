/*
 * Models a Jabber ID as local, domain and resource parts. fromString parses a string into these
 * parts with a regex, and fullJid and userAtDomain rebuild them as text. Equality and hashing use
 * all three parts, so separate parses of the same string compare equal.
 */
package com.lanvino.common.controller.im.v2

import com.lanvino.common.util.Log
import java.util.regex.Pattern

open class Jid(
    val local: String,
    val domain: String,
    val resource: String
) {
    companion object {
        private const val TAG = "Jid"

        /**
         * Group 2 is the optional text before the first @, group 3 is the required domain with no
         * / or @, and group 5 is everything after the slash. For example, alice@host/phone gives
         * alice, host and phone.
         */
        val JID: Pattern = Pattern.compile("^((.*?)@)?([^/@]+)(/(.*))?$")

        fun fromString(jidString: String): Jid {
            val matcher = JID.matcher(jidString)

            // A string that does not match, such as an empty string or one with an empty domain,
            // yields InvalidJid instead of throwing.
            if(matcher.matches()) {
                try {
                    return Jid(
                        matcher.group(2) ?: "",
                        matcher.group(3) ?: "",
                        matcher.group(5) ?: ""
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "Unable to parse: ${jidString}")
                    return InvalidJid()
                }
            } else {
                Log.e(TAG, "Unable to match: ${jidString}")
                return InvalidJid()
            }
        }
    }

    /**
     * A jid without a local part prints as its domain alone, even when it has a resource.
     * alice@host with no resource prints as alice@host.
     */
    val fullJid: String
        get() {
            if(local.isNotEmpty() && domain.isNotEmpty() && resource.isNotEmpty()) {
                return "${local}@${domain}/${resource}"
            } else if(local.isEmpty()) {
                return domain
            } else if(resource.isEmpty()) {
                return "${local}@${domain}"
            }
            return ""
        }

    /**
     * Drops the resource: alice@host/phone gives alice@host, and host/phone gives host.
     */
    val userAtDomain: String
        get() {
            if(local.isNotEmpty()) {
                return "${local}@${domain}"
            } else {
                return domain
            }
        }

    override fun toString(): String {
        return fullJid
    }

    override fun equals(other: Any?): Boolean {
        if(this === other)
            return true
        if(other !is Jid)
            return false
        if(local != other.local)
            return false
        if(domain != other.domain)
            return false
        return resource == other.resource
    }

    /**
     * Combines the same three fields that equals compares, using the usual 31 multiplier, so equal
     * jids get equal hashes.
     */
    override fun hashCode(): Int {
        var result = local.hashCode()
        result = 31 * result + domain.hashCode()
        result = 31 * result + resource.hashCode()
        return result
    }
}
