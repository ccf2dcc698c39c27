/*
 * A shared, stateless RxJava error consumer that passes the throwable to CrashInDebug, tagged with
 * the tablet coordinator screen's name.
 */
package com.lanvino.voip.ui.call.screens

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for a disposable stream started in onStart; it crashes in debug builds and only
 * reports otherwise.
 */
internal object CallTabletCoordinatorScreenBackIndicatorErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashInDebug.with("CallTabletCoordinatorScreen", e)
    }
}
