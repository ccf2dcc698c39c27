/*
 * Single stateless error consumer for the wipe chain. Given as the error callback of subscribe, it
 * keeps Rx from raising OnErrorNotImplementedException.
 */
package com.lanvino.common.controller.onboarding

import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

/**
 * Error logger if wipe process cause error
 */
internal object OnboardingModuleWipeErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Logs the failure at info level only; the error is not rethrown.
        Log.i("OnboardingModule", "error", e)
    }
}
