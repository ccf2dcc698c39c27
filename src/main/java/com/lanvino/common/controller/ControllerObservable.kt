/*
 * A process-wide, serialized BehaviorSubject bus, so any thread may post values and each new
 * subscriber first gets the latest value, then later ones.
 */
package com.lanvino.common.controller

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import kotlin.jvm.JvmStatic

object ControllerObservable {
    private val mBehaviorSubject: Subject<Any> = BehaviorSubject.create<Any>().toSerialized()
    val observable: Observable<Any>
        @JvmStatic get() = mBehaviorSubject

    @JvmStatic
    fun notifyNewValue(any: Any) {
        mBehaviorSubject.onNext(any)
    }
}
