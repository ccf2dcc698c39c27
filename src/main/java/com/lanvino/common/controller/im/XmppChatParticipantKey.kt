/*
 * Identifies an XMPP chat participant by an account identifier plus a bare JID.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.xmpp.BareJid

data class XmppChatParticipantKey(
    val accountIdentifier: String,
    val jid: BareJid,
) : ChatParticipantKey() {
    /**
     * The JID is appended right after the identifier, with no separator between them.
     */
    override fun toString(): String = "XmppChatParticipantKey(accountIdentifier=$accountIdentifier$jid)"

    companion object {
        /**
         * Returns null when the account identifier is null or blank, or when BareJid.from gives
         * null for the raw JID. The identifier is not trimmed.
         */
        fun fromRawComponents(accountIdentifier: String?, rawBareJid: String?): XmppChatParticipantKey? {
            val accountIdentifier = accountIdentifier?.takeIf { it.isNotBlank() } ?: return null
            val jid = BareJid.from(rawBareJid) ?: return null
            return XmppChatParticipantKey(
                accountIdentifier = accountIdentifier,
                jid = jid,
            )
        }
    }
}
