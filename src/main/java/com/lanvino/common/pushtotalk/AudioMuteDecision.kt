/*
 * Maps a session paired with a boolean setting to a single boolean, for use as an RxJava Function.
 * It returns true only when the setting is true and the session is an ongoing incoming one in the
 * Active or Talking state. Every other session, and every outgoing one, gives false.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.pushtotalk.PttConversations.PttSession

import io.reactivex.functions.Function

object AudioMuteDecision : Function<Pair<PttSession, Boolean>, Boolean> {

    override fun apply(sessionSettings: Pair<PttSession, Boolean>) : Boolean {
        val (session, settings) = sessionSettings

        // This when has no else branch, so a new session type, direction or state will not compile
        // until it is handled here.
        val inboundAndTalking = when (session) {
            is PttSession.None, is PttSession.Some.Tentative -> {
                false
            }
            is PttSession.Some.Ongoing -> {
                when (session.direction) {
                    is PttSession.Some.Ongoing.Direction.Incoming -> {
                        when (session.state) {
                            PttSession.Some.Ongoing.State.Idle,
                            PttSession.Some.Ongoing.State.Initiated,
                            PttSession.Some.Ongoing.State.Ending -> {
                                false
                            }
                            PttSession.Some.Ongoing.State.Active,
                            PttSession.Some.Ongoing.State.Talking -> {
                                true
                            }
                        }
                    }
                    is PttSession.Some.Ongoing.Direction.Outgoing -> {
                        false
                    }
                }
            }
        }

        // Example: an ongoing incoming Talking session gives true with the setting true and false
        // with it false. An outgoing session gives false either way.
        return settings && inboundAndTalking
    }
}
