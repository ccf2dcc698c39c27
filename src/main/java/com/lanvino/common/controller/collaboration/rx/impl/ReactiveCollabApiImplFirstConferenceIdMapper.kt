/*
 * Reduces a conference list to a pair of the account id (first) and the first conference's id
 * (second), for steps that need both to address one conference.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.rendator.sdk.pb.VccsConference
import io.reactivex.functions.Function

internal object ReactiveCollabApiImplFirstConferenceIdMapper : Function<EventHolder<List<VccsConference.ConferenceDetails>>, Pair<Int, Int>> {
    /**
     * Relies on the non-empty filter before it; takes only the first conference and narrows its id
     * to Int.
     */
    override fun apply(it: EventHolder<List<VccsConference.ConferenceDetails>>) = Pair(it.accountId, it.data[0].id.toInt())
}
