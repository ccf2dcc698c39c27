/*
 * Turns voice-activity callbacks into EventHolder values; the superclass gets the base ids, and
 * each holder carries accountId and conferenceId, which the constructor lets differ from them.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerObservable
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Only onVoiceActivityChanged is overridden here, so every other callback keeps the superclass
 * behaviour.
 */
internal class SipVccsConferenceApiImplObserveVoiceActivityChangesListener(accountId: Int,
                                                                                     conferenceId: Int,
                                                                                     baseAccountId: Int,
                                                                                     baseConferenceId: Int
) : ConferenceListenerObservable<EventHolder<VccsConference.OnVoiceActivityChanged>>(baseAccountId, baseConferenceId) {

    // region Methods to override
    override fun onVoiceActivityChanged(api: SipVccsConferenceApi?, event: VccsConference.OnVoiceActivityChanged?) =
        reactToObservableEvent(event, "Voice activity event is missing") {
                // Unlike the participant and screen-share listeners, the whole
                // OnVoiceActivityChanged message is wrapped rather than a field taken out of it.
                EventHolder(accountId, conferenceId, it)
        }
    // endregion
}
