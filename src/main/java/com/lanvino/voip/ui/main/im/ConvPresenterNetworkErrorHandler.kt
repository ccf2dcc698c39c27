/*
 * An error callback given as a Kotlin function type; it hands the throwable, the ConvPresenter tag
 * and a fixed message to CrashInDebug.with.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug

/**
 * Error handler for the network subscription; the message names that stream.
 */
internal object ConvPresenterNetworkErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        CrashInDebug.with("ConvPresenter", "networkDisposable error", it)
    }
}
