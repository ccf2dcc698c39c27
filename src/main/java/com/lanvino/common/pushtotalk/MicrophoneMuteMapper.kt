package com.lanvino.common.pushtotalk

import com.lanvino.common.pushtotalk.PttConversations.PttSession
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some

import io.reactivex.functions.Function

/**
 * True only for an Ongoing Outgoing session not in Talking, e.g. Outgoing Active mutes while
 * Outgoing Talking does not.
 */
object MicrophoneMuteMapper : Function<PttSession, Boolean> {
    override fun apply(it: PttSession): Boolean {
        return if (it is Some.Ongoing && it.direction is Some.Ongoing.Direction.Outgoing) {
            // Microphone stays muted unless the user is talking.
            it.state != Some.Ongoing.State.Talking
        } else {
            // Should not mute microphone under all
            // other circumstances.
            false
        }
    }
}
