/*
 * Opens the call-mode screen when its presenter fires FIRE_TO_CALL_MODE_SCREEN, passing the
 * event's bundle on as that screen's arguments. The base class sees every event first. Event types
 * from other enums are ignored here, and a missing bundle opens nothing.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.ui.call.screens.CallPhoneCoordinatorScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList

class GenbandCallPhoneCoordinatorScreen : CallPhoneCoordinatorScreen<GenbandCallPhoneCoordinatorPresenter>() {
    override fun getPresenterClass() = GenbandCallPhoneCoordinatorPresenter::class.java

    override fun onPresenterEvent(event: PresenterEvent) {
        super.onPresenterEvent(event)
        (event.type as? GenbandCallPhoneCoordinatorPresenter.Events)?.let {
            when (it) {
                GenbandCallPhoneCoordinatorPresenter.Events.FIRE_TO_CALL_MODE_SCREEN -> {
                    // The data must be a Bundle or null; any other type makes this cast throw.
                    val arg = event.data as Bundle?
                    if (arg != null) {
                        showScreenForResult(EMainScreenList.GENBAND_CALL_MODE_SCREEN, 8, arg)
                    }
                }
            }
        }
    }
}
