/*
 * Maps a PTT session to call-head visibility: any session other than None shows the head.
 */
package com.lanvino.common.pushtotalk

import io.reactivex.functions.Function

internal object PttCallHeadSessionVisibilityMapper : Function<PttConversations.PttSession, Boolean> {
    override fun apply(state: PttConversations.PttSession): Boolean {
        return state != PttConversations.PttSession.None
    }
}
