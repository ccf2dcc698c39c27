/*
 * Wipe-flow counterpart of the registration data mapper. It wraps OnboardingModule's
 * string-to-OnboardingData parse in a deferred Observable and does not log the raw reply.
 */
package com.lanvino.common.controller.onboarding

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Mapper to parse String response from server and converts it to [OnboardingData]
 */
internal class OnboardingModuleWipeDataMapper(val module: OnboardingModule) : Function<String, ObservableSource<out OnboardingData?>> {

    /**
     * A null parse result arrives downstream as an error, not as an item, because fromCallable
     * rejects null.
     */
    override fun apply(parsedString: String): ObservableSource<out OnboardingData?> {
        // Conversion runs only on subscription. An exception from it reaches the subscriber as an
        // error, not a crash.
        return Observable.fromCallable { module.parseResultToOnboardingData(parsedString) }
    }
}
