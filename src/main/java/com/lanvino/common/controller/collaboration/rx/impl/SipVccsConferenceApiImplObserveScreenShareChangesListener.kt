/*
 * Turns screen-share configuration callbacks into EventHolder values tagged with accountId and
 * conferenceId, while the base ids are handed to the superclass.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerObservable
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

internal class SipVccsConferenceApiImplObserveScreenShareChangesListener(
    accountId: Int,
    conferenceId: Int,
    baseAccountId: Int,
    baseConferenceId: Int
) : ConferenceListenerObservable<EventHolder<VccsConference.ScreenShareConfigEvent>>(baseAccountId, baseConferenceId) {

    // region Methods to override
    override fun onScreenShareConfigChanged(
        api: SipVccsConferenceApi?,
        event: VccsConference.OnScreenShareConfigChanged?
    ) = reactToObservableEvent(event, "Screenshare config event is missing") {
            // Only the nested screenShareConfigEvent is wrapped, not the callback object; the
            // lambda reads it without a null check, so it is handed a non-null event.
            EventHolder(accountId, conferenceId, it.screenShareConfigEvent)
    }
    // endregion
}
