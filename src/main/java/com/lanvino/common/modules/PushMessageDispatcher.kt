/*
 * Relays push payloads as Bundles from dispatch, which toSerialized makes callable from any
 * thread, to subscribers of observable.
 */
package com.lanvino.common.modules

import android.os.Bundle
import com.lanvino.common.util.Log
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

object PushMessageDispatcher {
    private val publisher: Subject<Bundle> = BehaviorSubject.createDefault(Bundle()).toSerialized()

    /**
     * share() keeps one upstream subscription, so only the subscriber that connects it gets the
     * held latest Bundle, an empty one before any dispatch.
     */
    val observable get(): Observable<Bundle> = publisher.share()

    fun dispatch(message: Bundle) {
        Log.d("PushMessageDispatcher", "dispatch - hasObservers: ${publisher.hasObservers()}")
        publisher.onNext(message)
    }
}
