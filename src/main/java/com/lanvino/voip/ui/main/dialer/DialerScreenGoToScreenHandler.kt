/*
 * Adapts a navigation proxy to a plain Kotlin function; each call passes the screen straight to
 * goTo and keeps no state of its own.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum

/**
 * Forwards a screen enum to the navigation proxy so the text watcher can trigger navigation.
 */
internal class DialerScreenGoToScreenHandler(private val proxy: INavigationFlow.NavigationProxy) : (IScreenEnum) -> Unit {

    override fun invoke(screen: IScreenEnum) {
        proxy.goTo(screen)
    }

}
