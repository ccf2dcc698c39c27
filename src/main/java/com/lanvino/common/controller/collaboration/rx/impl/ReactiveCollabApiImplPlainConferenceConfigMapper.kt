/*
 * RxJava mapping step that turns an EventHolder carrying a conference config event into a
 * ConferenceConfig, keeping only the event and the holder's account id so the holder's other
 * fields are discarded.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfig
import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.rendator.sdk.pb.VccsConference
import io.reactivex.functions.Function

internal object ReactiveCollabApiImplPlainConferenceConfigMapper : Function<EventHolder<VccsConference.ConferenceConfigEvent>, ConferenceConfig> {
    /**
     * Unlike the other config mapping, this drops the holder and returns the bare ConferenceConfig
     * built from the event and its account id.
     */
    override fun apply(it: EventHolder<VccsConference.ConferenceConfigEvent>) = ConferenceConfig(it.data, it.accountId)
}
