package com.lanvino.common.modules

import com.lanvino.common.modules.android.BackgroundOrForegroundObservable

/**
 * Shutdown action of [BackgroundOrForegroundObservable]: stops following the activities and the screen.
 */
internal object BackgroundOrForegroundObservableCleanup : (BackgroundOrForegroundObservable) -> Unit {
    override fun invoke(value: BackgroundOrForegroundObservable) {
        value.shutdown()
    }
}
