/*
 * A stateless singleton that the factory registers with each LocaleChangedObservable it builds; it
 * calls shutdown on the observable passed in.
 */
package com.lanvino.common.modules

import com.lanvino.common.localization.LocaleChangedObservable

/**
 * Shutdown action of [LocaleChangedObservable]: stops following locale changes.
 */
internal object BriaGraphLocaleChangedObservableShutdown : (LocaleChangedObservable) -> Unit {
    override fun invoke(value: LocaleChangedObservable) {
        value.shutdown()
    }
}
