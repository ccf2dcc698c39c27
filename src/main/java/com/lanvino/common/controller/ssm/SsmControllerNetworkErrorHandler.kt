/*
 * Error callback for the same stream, as a function object: it hands the throwable to CrashInDebug
 * under the SsmController tag and does nothing else.
 */
package com.lanvino.common.controller.ssm

import com.lanvino.common.util.CrashInDebug

/**
 * Reports errors of the SSM network subscription.
 */
internal object SsmControllerNetworkErrorHandler : (Throwable) -> Unit {
    /**
     * Crashes only in debug builds, so network subscription errors surface during development.
     */
    override fun invoke(it: Throwable) {
        CrashInDebug.with("SsmController", "networkDisposable error", it)
    }
}
