/*
 * Broadcasts click signals to current subscribers only; nothing is replayed, so a late subscriber
 * misses earlier clicks.
 */
package com.lanvino.common.uiframework.helpers

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object QuickRensponseActive {
    private val mObservable = PublishSubject.create<Any>().toSerialized()

    fun notifyClicked() {
        mObservable.onNext(Any())
    }

    val observable : Observable<Any>
        get() = mObservable
}
