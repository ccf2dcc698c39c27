/*
 * Converts chat participant keys to and from Bundles under fixed string keys. XMPP keys use one
 * layout (account identifier plus bare JID) and SIP keys use another (the email-formatted
 * identifier). Decoding checks each field in turn. On the first missing or unusable value it
 * reports through CrashInDebug and returns null, so callers must handle a null key. The Bundles
 * written by the toBundle extensions are the input that fromBundle and fromBundleSip expect.
 */
package com.lanvino.common.controller.im

import android.os.Bundle
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.xmpp.BareJid

private const val XMPP_ACCOUNT_IDENTIFIER = "XMPP_ACCOUNT_IDENTIFIER"

private const val XMPP_BARE_JID = "XMPP_BARE_JID"

private const val SIP_ACCOUNT_IDENTIFIER = "SIP_ACCOUNT_IDENTIFIER"

object ChatParticipantBundler {

    private const val TAG = "ChatParticipantBundler"

    fun fromBundle(bundle: Bundle?): XmppChatParticipantKey? {
        if (bundle == null) {
            CrashInDebug.with(TAG, "bundle is null")
            return null
        }

        // Presence is checked separately from the blank test so that a missing key and an empty
        // value log different messages.
        if (!bundle.containsKey(XMPP_ACCOUNT_IDENTIFIER)) {
            CrashInDebug.with(TAG, "XMPP_ACCOUNT_IDENTIFIER key not found")
            return null
        }

        val accountIdentifier = bundle.getString(XMPP_ACCOUNT_IDENTIFIER)
        if (accountIdentifier.isNullOrBlank()) {
            CrashInDebug.with(TAG, "accountIdentifier is null or blank")
            return null
        }

        if (!bundle.containsKey(XMPP_BARE_JID)) {
            CrashInDebug.with(TAG, "XMPP_BARE_JID key not found")
            return null
        }

        val bareJidStr = bundle.getString(XMPP_BARE_JID)
        // A null result from BareJid.from leaves the whole function through the return inside the
        // run block.
        val bareJid =
            BareJid.from(bareJidStr) ?: kotlin.run {
                CrashInDebug.with(TAG, "failed to create bareJid")
                return null
            }

        return XmppChatParticipantKey(accountIdentifier, bareJid)
    }

    fun fromBundleSip(bundle: Bundle?): SipChatParticipantKey? {
        if (bundle == null) {
            CrashInDebug.with(TAG, "bundle is null")
            return null
        }

        if (!bundle.containsKey(SIP_ACCOUNT_IDENTIFIER)) {
            CrashInDebug.with(TAG, "SIP_ACCOUNT_IDENTIFIER key not found")
            return null
        }

        val accountIdentifier = bundle.getString(SIP_ACCOUNT_IDENTIFIER)
        if (accountIdentifier.isNullOrBlank()) {
            CrashInDebug.with(TAG, "accountIdentifier is null or blank")
            return null
        }

        // Parsing is left to tryCreateFromString, and its nullable result is returned unchanged.
        return SipChatParticipantKey.tryCreateFromString(accountIdentifier)
    }
}

fun XmppChatParticipantKey.toBundle(): Bundle {
    return Bundle().apply {
        putString(
            XMPP_ACCOUNT_IDENTIFIER,
            this@toBundle.accountIdentifier
        )
        putString(XMPP_BARE_JID, this@toBundle.jid.rawValue)
    }
}

fun SipChatParticipantKey.toBundle(): Bundle {
    return Bundle().apply {
        putString(SIP_ACCOUNT_IDENTIFIER, this@toBundle.formattedAsEmailAddress)
    }
}
