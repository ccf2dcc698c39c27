/*
 * An RxJava predicate that passes a session only when it is Some.Tentative. None and ongoing
 * sessions are filtered out.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.pushtotalk.PttConversations.PttSession
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some

import io.reactivex.functions.Predicate

internal object TentativeSessionPredicate : Predicate<PttSession> {
    override fun test(it: PttSession): Boolean = it is Some.Tentative
}
