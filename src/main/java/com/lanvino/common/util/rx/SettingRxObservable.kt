/*
 * Turns one setting into an Observable: a serialized BehaviorSubject starts with getter's value,
 * and the observer attached in init pushes getter's re-read value whenever that setting changes,
 * so new subscribers see the latest value first.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

open class SettingRxObservable<T>(settings: Settings,
                                  setting: ESetting,
                                  private val getter: () -> T) {

    /**
     * Casting a null from getter to T & Any throws.
     */
    private val subject: Subject<T> = BehaviorSubject.createDefault<T>(getter() as (T & Any)).toSerialized()

    private val settingsObserver = object : ISettingsObserver {
        override fun onSettingsChanged(changedSettings: Set<ESetting>) = subject.onNext(getter() as (T & Any))
    }

    init {
        settings.attachWeakObserver(settingsObserver, setOf(setting))
    }

    fun getObservable(): Observable<T> = subject

    /** Property form of [getObservable], as Kotlin callers read it. */
    val observable: Observable<T>
        /**
         * The JVM name keeps this getter from clashing with getObservable().
         */
        @JvmName("observableValue") get() = subject
}
