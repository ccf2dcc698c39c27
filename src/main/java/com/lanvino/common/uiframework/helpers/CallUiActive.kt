/*
 * Holds a shared on/off flag that starts false and replays its latest value to each new
 * subscriber.
 */
package com.lanvino.common.uiframework.helpers

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object CallUiActive {
    private val mObservable = BehaviorSubject.createDefault(false).toSerialized()

    fun setActive(value:Boolean) {
        mObservable.onNext(value)
    }

    val observable : Observable<Boolean>
        get() = mObservable
}
