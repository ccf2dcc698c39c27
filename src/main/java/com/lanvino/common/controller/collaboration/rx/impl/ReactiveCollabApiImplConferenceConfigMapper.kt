/*
 * An RxJava map step that converts the SDK conference configuration event inside an EventHolder
 * into the app's ConferenceConfig, leaving the holder otherwise unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfig
import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.rendator.sdk.pb.VccsConference
import io.reactivex.functions.Function

/**
 * A stateless object, so one shared instance serves every stream that maps configs.
 */
internal object ReactiveCollabApiImplConferenceConfigMapper : Function<EventHolder<VccsConference.ConferenceConfigEvent>, EventHolder<ConferenceConfig>> {
    /**
     * Keeps the holder's other fields via copy and swaps only the payload, wrapping the raw config
     * event with the account id it arrived on.
     */
    override fun apply(it: EventHolder<VccsConference.ConferenceConfigEvent>) = it.copy(
            ConferenceConfig(it.data, it.accountId)
    )
}
