/*
 * A completion callback given as a plain Kotlin function; apart from the one log line under the
 * ConvPresenter tag, it does nothing.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.Log

/**
 * Completion of the network stream is only logged as a warning.
 */
internal object ConvPresenterNetworkCompleteHandler : () -> Unit {
    override fun invoke() {
        Log.w("ConvPresenter", "networkDisposable complete")
    }
}
