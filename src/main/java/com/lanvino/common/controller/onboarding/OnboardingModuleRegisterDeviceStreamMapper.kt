/*
 * Rx function used in the device-registration chain. It turns a response InputStream into text by
 * passing it to OnboardingModule's parser inside a deferred Observable.
 */
package com.lanvino.common.controller.onboarding

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.io.InputStream

/**
 * Mapper to parse InputStream response
 */
internal class OnboardingModuleRegisterDeviceStreamMapper(val module: OnboardingModule) :
        Function<InputStream, ObservableSource<out String?>> {

    /**
     * A null string from the parser is delivered as a NullPointerException error, because
     * fromCallable rejects null results.
     */
    override fun apply(inputStream: InputStream): ObservableSource<out String?> {
        // fromCallable runs the parse only when subscribed, and an exception from it is sent
        // downstream as an error.
        return Observable.fromCallable { module.parsedInputStreamRequest(inputStream) }
    }
}
