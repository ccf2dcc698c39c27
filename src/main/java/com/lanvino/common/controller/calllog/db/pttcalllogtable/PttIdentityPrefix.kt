/*
 * Holds the SIP and XMPP URI scheme prefixes as compile-time string constants.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable

object PttIdentityPrefix {
    const val SIP = "sip:"
    const val XMPP = "xmpp:"
}
