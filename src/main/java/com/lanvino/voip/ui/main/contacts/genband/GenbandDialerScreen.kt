/*
 * Dialer screen for Genband accounts that accepts a number sent back by the Genband call-mode
 * screen and passes it to the presenter, which fires its REFRESH_NUMBER_TO_DIAL event.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.ui.main.dialer.DialerScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList

class GenbandDialerScreen : DialerScreen<GenbandDialerPresenter>() {

    companion object {
        const val REFRESH_NUMBER_TO_DIAL = ""
    }

    override fun getPresenterClass() = GenbandDialerPresenter::class.java

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        if (sender == EMainScreenList.GENBAND_CALL_MODE_SCREEN) {
            if (message.containsKey(REFRESH_NUMBER_TO_DIAL)) {
                // Messages from other senders, or without the key, are ignored. The stored value
                // must be a String or the cast throws.
                presenter.fireToRefreshNumberToDial(message[REFRESH_NUMBER_TO_DIAL] as String)
            }
        }
    }

    override fun shouldStayUnderKeyboard() = true

}
