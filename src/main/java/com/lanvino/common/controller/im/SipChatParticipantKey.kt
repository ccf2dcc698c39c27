/*
 * Identifies a SIP chat participant by server and username and prints it as username@address.
 * Factories build a key from a raw address, from separate parts, or from an account's domain and
 * username settings.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.SipAddressUtils

data class SipChatParticipantKey(
    val server: Server,
    val username: String,
) : ChatParticipantKey() {
    val formattedAsEmailAddress: String
        get() = "$username@${server.address}"
    override fun toString(): String = formattedAsEmailAddress

    companion object {
        private const val TAG = "SipChatParticipantKey"

        fun tryCreateFromString(string: String?): SipChatParticipantKey? {
            val trimmed = string?.takeIf { it.isNotBlank() }?.trim() ?: return null
            val unSipified = SipAddressUtils.unSipify(trimmed)
            val splitAddress = unSipified.split('@')
            if (splitAddress.size != 2) {
                return null
            }
            if (splitAddress.first().isBlank()) {
                return null
            }
            if (splitAddress[1].isBlank()) {
                return null
            }
            return SipChatParticipantKey(
                server = Server(
                    address = splitAddress[1],
                ),
                username = splitAddress[0],
            )
        }

        /**
         * Returns null for a null server, a null username or a blank username. The server itself
         * is accepted without checks.
         */
        fun tryCreateFromServerAndUsername(server: Server?, username: String?): SipChatParticipantKey? {
            val server = server ?: return null
            val username = username ?: return null
            if (username.isBlank()) {
                return null
            }
            return SipChatParticipantKey(
                server = server,
                username = username,
            )
        }

        /**
         * Never returns null. If the domain cannot be parsed or the username setting is null, it
         * reports through CrashInDebug and returns a key built from empty strings.
         */
        fun createFromAccount(account: Account): SipChatParticipantKey {
            val domain = account.getStr(EAccountSetting.Domain)
            // The domain goes through Server parsing, so a port is dropped and the host is
            // lowercased.
            val server = Server.tryCreateFromString(
                domain
            ) ?: run {
                CrashInDebug.with(TAG, "Could not create server: " + domain)
                return SipChatParticipantKey(
                    server = Server(""),
                    username = "",
                )
            }
            val username = account.getStr(EAccountSetting.UserName) ?: run {
                CrashInDebug.with(TAG, "Username is null?")
                return SipChatParticipantKey(
                    server = Server(""),
                    username = "",
                )
            }
            return SipChatParticipantKey(
                server = server,
                username = username,
            )
        }
    }
}
