/*
 * A stateless object shared by every subscription; each throwable goes to CrashInDebug.with with
 * the ConvScreen tag.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Stream error handler for the screen; reports under the "ConvScreen" tag.
 */
internal object ConvScreenSelectionCountErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        CrashInDebug.with("ConvScreen", it)
    }
}
