/*
 * A stateless singleton function that tears down whichever BackgroundOrForegroundObservable it is
 * given, so one object serves every instance.
 */
package com.lanvino.common.modules

import com.lanvino.common.modules.android.BackgroundOrForegroundObservable

/**
 * Shutdown action of [BackgroundOrForegroundObservable]: unregisters its screen receiver.
 */
internal object BackgroundOrForegroundObservableCleanup : (BackgroundOrForegroundObservable) -> Unit {
    override fun invoke(value: BackgroundOrForegroundObservable) {
        value.shutdown()
    }
}
