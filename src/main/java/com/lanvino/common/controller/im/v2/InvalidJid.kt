/*
 * Marks a failed JID parse: all three parts are empty, and it prints as InvalidJid.
 */
package com.lanvino.common.controller.im.v2

class InvalidJid : Jid("", "", "") {
    override fun toString(): String {
        return "InvalidJid"
    }
}
