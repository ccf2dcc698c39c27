/*
 * Maps a push-to-talk session to what the user sees: the mic button icon, the LED colour of the
 * Aina voice responder, and the remote party's SIP URI and avatar. The two state mappers branch
 * first on the kind of session, then on its direction, then on its ongoing state. Contact data
 * branches on the identity type: XMPP identities are searched among the buddies, and SIP
 * identities are resolved through the supplied number lookup. mapForMicButton pairs the icon with
 * the avatar from that lookup.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.R
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some.Ongoing.State.Active
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some.Ongoing.State.Ending
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some.Ongoing.State.Idle
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some.Ongoing.State.Initiated
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some.Ongoing.State.Talking
import com.lanvino.common.pushtotalk.aina.IAinaPttVoiceResponder
import com.lanvino.common.ui.Avatar

private const val TAG = "PttCommon"

/**
 * Only the avatar from getPttContactData is used here, and the SIP URI it resolves is dropped; an
 * unmatched or absent remote party gives Avatar.None.
 */
fun PttConversations.PttSession.mapForMicButton(xmppBuddies: XmppBuddies, findContactByNumber: (String) -> FindContactResult?): PttMicButtonImages {
    val micIcon = getMicIcon(this)
    val pttData = getPttContactData(this, xmppBuddies, findContactByNumber)
    return PttMicButtonImages(micIcon, pttData.avatar)
}

/**
 * None, Tentative and most ongoing states show the pending icon. Only three cases change it:
 * outgoing Active shows connected-not-talking, outgoing Talking shows connected-talking, and
 * incoming Talking also shows connected-not-talking.
 */
fun getMicIcon(session: PttConversations.PttSession): Int =
        when (session) {
            PttConversations.PttSession.None -> R.drawable.ic_ptt_pending
            is PttConversations.PttSession.Some.Tentative -> R.drawable.ic_ptt_pending
            is PttConversations.PttSession.Some.Ongoing -> {
                when (session.direction) {

                    PttConversations.PttSession.Some.Ongoing.Direction.Outgoing -> when (session.state) {
                        Idle -> R.drawable.ic_ptt_pending
                        Initiated -> R.drawable.ic_ptt_pending
                        Active -> R.drawable.ic_ptt_connected_not_talking
                        Talking -> R.drawable.ic_ptt_connected_talking
                        Ending -> R.drawable.ic_ptt_pending
                    }

                    is PttConversations.PttSession.Some.Ongoing.Direction.Incoming -> when (session.state) {
                        // For an incoming session, Talking is the only state that leaves the
                        // pending icon, and it reuses the image of outgoing Active rather than the
                        // talking one.
                        Talking -> R.drawable.ic_ptt_connected_not_talking
                        Idle -> R.drawable.ic_ptt_pending
                        Initiated -> R.drawable.ic_ptt_pending
                        Active -> R.drawable.ic_ptt_pending
                        Ending -> R.drawable.ic_ptt_pending
                    }

                }
            }
        }

/**
 * Follows the same branching as getMicIcon, so each LED colour lines up with an icon. RED goes
 * with connected-not-talking (outgoing Active, incoming Talking), GREEN goes with
 * connected-talking (outgoing Talking), and every other case is OFF.
 */
fun getAinaLedColor(session: PttConversations.PttSession): IAinaPttVoiceResponder.Led {
    return when (session) {
        PttConversations.PttSession.None -> IAinaPttVoiceResponder.Led.OFF
        is PttConversations.PttSession.Some.Tentative -> IAinaPttVoiceResponder.Led.OFF
        is PttConversations.PttSession.Some.Ongoing -> {
            when (session.direction) {

                PttConversations.PttSession.Some.Ongoing.Direction.Outgoing -> when (session.state) {
                    Idle -> IAinaPttVoiceResponder.Led.OFF
                    Initiated -> IAinaPttVoiceResponder.Led.OFF
                    Active -> IAinaPttVoiceResponder.Led.RED
                    Talking -> IAinaPttVoiceResponder.Led.GREEN
                    Ending -> IAinaPttVoiceResponder.Led.OFF
                }

                is PttConversations.PttSession.Some.Ongoing.Direction.Incoming -> when (session.state) {
                    Talking -> IAinaPttVoiceResponder.Led.RED
                    Idle -> IAinaPttVoiceResponder.Led.OFF
                    Initiated -> IAinaPttVoiceResponder.Led.OFF
                    Active -> IAinaPttVoiceResponder.Led.OFF
                    Ending -> IAinaPttVoiceResponder.Led.OFF
                }

            }
        }
    }
}

/**
 * Returns a null URI with Avatar.None whenever the session has no remote identity or no buddy or
 * contact matches it, so callers never get a partly filled result.
 */
fun getPttContactData(pttSession: PttConversations.PttSession, xmppBuddies: XmppBuddies, findContactByNumber: (String) -> FindContactResult?): PttContactData {
    val remoteIdentity = pttSession.remoteIdentity
    if (remoteIdentity == null) {
        return PttContactData(null, Avatar.None)
    } else {
        when (remoteIdentity.type) {
            PttIdentity.Type.Xmpp -> {
                // Scans every buddy and takes the first whose raw JID equals the identity's
                // username, ignoring case (for example, "Bob@host" matches "bob@host"). If nothing
                // matches, the elvis return exits the whole function with empty data.
                val buddy = xmppBuddies.let {
                    val allXmppBuddies = it.getAllBuddies()
                    allXmppBuddies.firstOrNull {
                        it.key.jid.rawValue.equals(remoteIdentity.username, ignoreCase = true)
                    }
                } ?: return PttContactData(null, Avatar.None)

                return PttContactData(getSipUri(buddy), Avatar.of(buddy.avatarIcon))
            }
            PttIdentity.Type.Sip -> {
                // A SIP identity's username is handed to the lookup as a number; a null result
                // falls through to empty data.
                val contact = findContactByNumber(remoteIdentity.username)
                if (contact != null) {
                    val sipUri = getSipUri(contact)
                    return PttContactData(sipUri, contact.avatar)
                } else {
                    return PttContactData(null, Avatar.None)
                }

            }
        }
    }
}
