/*
 * Stateless Consumer<Throwable>; accept() only hands the error to CrashInDebug under the
 * PttCallScreen tag.
 */
package com.lanvino.voip.ui.ptt

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler that crashes in debug builds only.
 */
internal object PttCallScreenMuteIconErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        CrashInDebug.with("PttCallScreen", error)
    }
}
