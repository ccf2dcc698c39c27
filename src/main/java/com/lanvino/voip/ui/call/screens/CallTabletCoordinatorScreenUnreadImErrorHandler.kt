/*
 * Same handling and tag as the back indicator error handler, as a separate stateless object for
 * the unread IM stream.
 */
package com.lanvino.voip.ui.call.screens

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for a stream started in onStart; it crashes in debug builds and only reports
 * otherwise.
 */
internal object CallTabletCoordinatorScreenUnreadImErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashInDebug.with("CallTabletCoordinatorScreen", e)
    }
}
