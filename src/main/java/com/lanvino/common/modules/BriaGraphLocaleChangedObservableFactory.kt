/*
 * Creates a LocaleChangedObservable for the application and registers it with
 * BriaGraphLocaleChangedObservableShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.localization.LocaleChangedObservable

/**
 * DI provider for [LocaleChangedObservable].
 */
internal object BriaGraphLocaleChangedObservableFactory : () -> LocaleChangedObservable {
    /**
     * The notification providers here read its getStringObservable.
     */
    override fun invoke(): LocaleChangedObservable = BriaGraph.registerForShutdown(
            LocaleChangedObservable(BriaGraph.application),
            BriaGraphLocaleChangedObservableShutdown
    )
}
