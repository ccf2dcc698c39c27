/*
 * Turns the SDK's subscribe callbacks into the outcome of an Rx Single for one account and
 * conference. A success becomes an EventHolder that pairs the account with the conference handle
 * carried by the event. A failure becomes an error whose message comes from the shared failure
 * formatter. Both callbacks return 0 to the SDK, whatever the outcome.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.entities.SubscriptionRequest
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Listener for the result of a conference subscription.
 */
class SipVccsConferenceApiImplSubscribeResultListener internal constructor(private val request: SubscriptionRequest,
                                          accountId: Int, conferenceId: Int)
    : ConferenceListenerSingle<EventHolder<VccsConference.SubscribeEvent>>(accountId, conferenceId) {

    /**
     * The returned 0 is the callback's return value; the Rx outcome goes only through the emitter.
     */
    override fun onSubscribe(api: SipVccsConferenceApi, event: VccsConference.OnSubscribe): Int {
        // A null OnSubscribe event fails the Single with the given message rather than emitting.
        reactToSingleSuccess(event, "Subscription event is missing") {
            // The handle is taken from the event itself, not from the conferenceId given at
            // construction.
            EventHolder(accountId, it.subscribeEvent.vccsConferenceHandle, it.subscribeEvent)
        }
        return 0
    }

    override fun onSubscribeFailure(api: SipVccsConferenceApi, error: VccsConference.OnSubscribeFailure): Int {
        // The failure payload is turned into a CollabConferenceFailure reason by the closure
        // object passed here.
        reactToSingleError(error, SipVccsConferenceApiImplSubscribeFailureFormatter)
        // As in onSubscribe, the 0 goes back to the SDK and the error reaches subscribers only
        // through the emitter.
        return 0
    }
}
