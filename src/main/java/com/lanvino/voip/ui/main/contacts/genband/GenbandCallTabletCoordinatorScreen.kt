/*
 * Screen side of the Genband tablet call coordinator. It lets the base class handle every
 * presenter event first. When the presenter fires its call-mode event with a Bundle, it opens the
 * Genband call-mode screen for result.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.ui.call.screens.CallTabletCoordinatorScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList

class GenbandCallTabletCoordinatorScreen : CallTabletCoordinatorScreen<GenbandCallTabletCoordinatorPresenter>() {

    override fun getPresenterClass() = GenbandCallTabletCoordinatorPresenter::class.java

    override fun onPresenterEvent(event: PresenterEvent) {
        super.onPresenterEvent(event)

        val type = event.type
        if (type is GenbandCallTabletCoordinatorPresenter.Events) {
            when (type) {
                // A null payload skips navigation. Otherwise the Bundle is forwarded unchanged to
                // the call-mode screen.
                GenbandCallTabletCoordinatorPresenter.Events.FIRE_TO_CALL_MODE_SCREEN -> (event.data as Bundle?)?.let {
                    showScreenForResult(EMainScreenList.GENBAND_CALL_MODE_SCREEN, 8, it)
                }
            }
        }
    }
}
