/*
 * Models a push-to-talk identity as a type and username, with a display name held outside the
 * data-class fields. It converts between this form, SDK identities and accounts. Equality, hashing
 * and ordering use only type and username, so identities that differ only in display name are
 * equal.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.pb.PushToTalk

data class PttIdentity(
    val type: Type,
    val username: String
): Comparable<PttIdentity> {

    enum class Type {
        Xmpp,
        Sip;

        /**
         * Uses the same integer codes as the SDK identityType field: 0 is SIP and 1 is XMPP.
         */
        fun toSdkType() = when (this) {
            Xmpp -> 1
            Sip -> 0
        }

        companion object {
            fun fromSdkType(identityType: Int) =
                when (identityType) {
                    0 -> Sip
                    1 -> Xmpp
                    else -> {
                        // An unknown code is reported through CrashInDebug and then treated as
                        // Xmpp.
                        CrashInDebug.with("RemoteIdentity", "Unknown type: $identityType")
                        Xmpp
                    }
                }

            /**
             * Any account type other than Xmpp or Sip yields null, which makes fromAccount return
             * null.
             */
            fun fromAccountType(accountType: EAccountType) = when(accountType) {
                EAccountType.Xmpp -> Xmpp
                EAccountType.Sip -> Sip
                else -> null
            }
        }
    }

    /**
     * Declared in the class body, so the generated equals, hashCode, toString and copy ignore it,
     * and copy yields an empty display name.
     */
    var displayName: String = ""
    constructor(type: Type, username: String, displayName: String): this(type, username) {
        this.displayName = displayName
    }
    /**
     * Falls back to the username when no display name is set.
     */
    fun getUserFriendlyString() = displayName.ifEmpty { username }

    fun toSdkIdentity(): PushToTalk.PttIdentity {
        return PushToTalk.PttIdentity().also {
            it.identityType = type.toSdkType()
            it.userName = username
            it.displayName = displayName
        }
    }

    /**
     * Orders by enum declaration order first, so every Xmpp identity sorts before any Sip
     * identity, then by username.
     */
    override fun compareTo(other: PttIdentity): Int {
        val compTypes = type.compareTo(other.type)
        if (compTypes != 0) return compTypes
        return this.username.compareTo(other.username)
    }

    companion object {
        fun fromSdkIdentity(sdkIdentity: PushToTalk.PttIdentity, xmppBuddies: XmppBuddies): PttIdentity {
            val type = Type.fromSdkType(sdkIdentity.identityType)
            val username = sdkIdentity.userName
            var displayName = sdkIdentity.displayName

            // Only XMPP identities get a fallback name from the buddy list, matched by raw JID
            // against the username; with no match the display name stays empty.
            if (displayName.isNullOrEmpty() && type == Type.Xmpp) {
                displayName = xmppBuddies.getAllBuddies().find { it.key.jid.rawValue == username }?.formattedNames?.nameForDisplay
            }

            return PttIdentity(type, username, displayName ?: "")
        }

        fun fromAccount(account: Account, xmppBuddies: XmppBuddies): PttIdentity? {
            val type = Type.fromAccountType(account.type) ?: return null
            val username = account.getUserAtDomain()

            var displayName = account.getStr(EAccountSetting.DisplayName)

            // Same fallback as for SDK identities, but the match is searched in getSelfInfos.
            if (displayName.isNullOrEmpty() && type == Type.Xmpp) {
                displayName = xmppBuddies.getSelfInfos().firstOrNull { it.key.jid.rawValue == username }?.formattedNames?.nameForDisplay
            }

            return PttIdentity(type, username, displayName ?: "")
        }
    }
}

private const val TAG = "RemoteIdentity"
