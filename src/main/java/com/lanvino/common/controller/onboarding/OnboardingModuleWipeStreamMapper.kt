/*
 * Wipe-flow counterpart of the registration stream mapper. It turns the response InputStream into
 * a String through OnboardingModule's parser.
 */
package com.lanvino.common.controller.onboarding

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.io.InputStream

/**
 * Mapper to parse InputStream response
 */
internal class OnboardingModuleWipeStreamMapper(val module: OnboardingModule) : Function<InputStream, ObservableSource<out String?>> {

    /**
     * A null string from the parser is sent downstream as a NullPointerException error by
     * fromCallable.
     */
    override fun apply(inputStream: InputStream): ObservableSource<out String?> {
        // Parsing is deferred to subscription time, and any exception from it reaches the
        // subscriber as an error.
        return Observable.fromCallable { module.parsedInputStreamRequest(inputStream) }
    }
}
