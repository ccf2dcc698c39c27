/*
 * A shared, stateless error consumer tagged "VideoPhoneScreen", the same tag as the video screen's
 * other error handlers.
 */
package com.lanvino.voip.ui.call.screens

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for the onStart subscription; reports through CrashInDebug.
 */
internal object VideoPhoneScreenUnreadImErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        CrashInDebug.with("VideoPhoneScreen", it)
    }
}
