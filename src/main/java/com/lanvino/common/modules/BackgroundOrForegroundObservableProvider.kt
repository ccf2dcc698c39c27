/*
 * Creates the BackgroundOrForegroundObservable for the Application and registers it so
 * BackgroundOrForegroundObservableCleanup runs at shutdown.
 */
package com.lanvino.common.modules

import android.app.Application
import com.lanvino.common.modules.android.BackgroundOrForegroundObservable

internal object BackgroundOrForegroundObservableProvider : () -> BackgroundOrForegroundObservable {
    override fun invoke(): BackgroundOrForegroundObservable {
        // BriaGraph.application must be an Application, or the cast throws.
        return BriaGraph.registerForShutdown(
            BackgroundOrForegroundObservable(BriaGraph.application as Application),
            cleanup = BackgroundOrForegroundObservableCleanup
        )
    }
}
