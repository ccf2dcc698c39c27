/*
 * Extends the phone call coordinator presenter. After the base class has handled a coordinated
 * event, a GENBAND_REQUEST_DIALOG event is fired again as FIRE_TO_CALL_MODE_SCREEN with the same
 * data. The coordinator screen reacts to that event by opening the call-mode picker.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.ui.call.presenters.CallPhoneCoordinatorPresenter

class GenbandCallPhoneCoordinatorPresenter : CallPhoneCoordinatorPresenter() {


    enum class Events : IPresenterEventTypeEnum {
        FIRE_TO_CALL_MODE_SCREEN
    }
    override fun onCoordinatedEvent(eventType: CoordinatedEventType, eventData: Bundle?) {
        super.onCoordinatedEvent(eventType, eventData)
        when (eventType) {
            CoordinatedEventType.GENBAND_REQUEST_DIALOG -> firePresenterEvent(Events.FIRE_TO_CALL_MODE_SCREEN, eventData)
            else -> {}
        }
    }
}
