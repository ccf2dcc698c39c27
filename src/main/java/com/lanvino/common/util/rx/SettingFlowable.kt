/*
 * Turns one setting into a Flowable: a serialized BehaviorProcessor starts with getter's value,
 * and the observer attached in init re-reads getter whenever that setting changes, so new
 * subscribers get the latest value first.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor

open class SettingFlowable<T>(settings: Settings,
                              setting: ESetting,
                              private val getter: () -> T) {

    /**
     * Casting a null from getter to T & Any throws.
     */
    private val processor: FlowableProcessor<T> = BehaviorProcessor.createDefault<T>(getter() as (T & Any)).toSerialized()

    private val settingsObserver = object : ISettingsObserver {
        // changedSettings is unused, and an unchanged value is still emitted again.
        override fun onSettingsChanged(changedSettings: Set<ESetting>) = processor.onNext(getter() as (T & Any))
    }

    init {
        settings.attachWeakObserver(settingsObserver, setOf(setting))
    }

    fun getFlowable(): Flowable<T> = processor

    /** Property form of [getFlowable], as Kotlin callers read it. */
    val flowable: Flowable<T>
        @JvmName("flowableValue") get() = processor
}
