/*
 * Holds one process-wide stream of Settings values: producers push through notifyNewValue, and
 * consumers subscribe to observable, which exposes the same subject.
 */
package com.lanvino.common.controller.settings.core

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Publishes settings updates; new subscribers receive the latest value.
 */
object SettingsObservable {

    /**
     * Serialized so that concurrent notifyNewValue calls do not overlap onNext.
     */
    private val mBehaviorSubject: Subject<Settings> = BehaviorSubject.create<Settings>().toSerialized()

    @JvmStatic
    val observable: Observable<Settings>
        get() = mBehaviorSubject

    @JvmStatic
    fun notifyNewValue(settings: Settings) {
        mBehaviorSubject.onNext(settings)
    }
}
