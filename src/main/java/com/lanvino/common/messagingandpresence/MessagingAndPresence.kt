/*
 * Reports whether instant messaging is enabled, which needs both the FeatureImps and ImPresence
 * settings to be true, as live streams and as a one-off read.
 */
package com.lanvino.common.messagingandpresence

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.rx.BoolSettingRxObservable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

class MessagingAndPresence(private val settings: Settings) {
    private val featureImpsRx = BoolSettingRxObservable(settings, ESetting.FeatureImps)
    private val imPresenceRx = BoolSettingRxObservable(settings, ESetting.ImPresence)

    val featureImpsObservable: Observable<Boolean> get() = featureImpsRx.observable
    val imPresenceObservable: Observable<Boolean> get() = imPresenceRx.observable
    /**
     * combineLatest emits only after both settings have produced a value, then on every change of
     * either one, and the mapping runs on the computation scheduler. Each access creates a new
     * combined stream.
     */
    val isEnabledObservable: Observable<Boolean>
        get() = Observables
                .combineLatest(
                        featureImpsObservable,
                        imPresenceObservable)
                .observeOn(Schedulers.computation())
                .map { (featureImpsEnabled, imPresenceEnabled) ->
                    featureImpsEnabled && imPresenceEnabled
                }
    val isIMEnabled get() = settings.getBool(ESetting.FeatureImps) && settings.getBool(ESetting.ImPresence)
}
