/*
 * An error callback for the network subscription that reports the throwable through CrashInDebug
 * with a fixed message.
 */
package com.lanvino.common.controller.accounts.core.cloudconnector

import com.lanvino.common.util.CrashInDebug

private object CloudServicesManagerErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        CrashInDebug.with("CloudServicesManager", "networkDisposable error", it)
    }
}
