/*
 * Rx function used in the device-registration chain. It turns the server's string reply into
 * OnboardingData by calling OnboardingModule's parser inside an Observable.
 */
package com.lanvino.common.controller.onboarding

import com.lanvino.common.util.Log

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Mapper to parse String response from server and converts it to [OnboardingData]
 */
internal class OnboardingModuleRegisterDeviceDataMapper(val module: OnboardingModule) :
        Function<String, ObservableSource<out OnboardingData?>> {

    /**
     * Nothing runs when apply is called. Each subscription to the returned Observable logs the
     * reply and parses it again.
     */
    override fun apply(stringResult: String): ObservableSource<out OnboardingData?> {
        // Parsing waits until subscription. A throw becomes an onError, so subscribers must handle
        // parse failures.
        return Observable.fromCallable {
            // The full raw server response is written to the log before parsing.
            Log.i("OnboardingModule", "Server response result= $stringResult")
            // fromCallable does not accept null, so a parser that returns null ends the stream
            // with a NullPointerException error rather than emitting a value.
            module.parseResultToOnboardingData(stringResult)
        }
    }
}
