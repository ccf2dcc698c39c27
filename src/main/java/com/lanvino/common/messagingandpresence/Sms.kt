/*
 * Reports whether SMS is enabled, which requires both the FeatureSms and Sms settings to be true.
 * isEnabledFlowable builds a new combined stream on each access. That stream emits once both
 * settings have emitted and again on any change, delivered on the computation scheduler.
 */
package com.lanvino.common.messagingandpresence

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.rx.BoolSettingFlowable

import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

class Sms(
    private val settings: Settings
) {
    private val featureSmsRx = BoolSettingFlowable(settings, ESetting.FeatureSms)
    private val smsRx = BoolSettingFlowable(settings, ESetting.Sms)

    val isEnabledFlowable: Flowable<Boolean>
        get() = Flowables.combineLatest(featureSmsRx.flowable, smsRx.flowable).observeOn(Schedulers.computation()).map { it.first && it.second }

    val isEnabled: Boolean
        get() = settings.getBool(ESetting.FeatureSms) && settings.getBool(ESetting.Sms)
}
