/*
 * RxJava predicate that passes an EventHolder of conference details on only when its list has at
 * least one entry, so a holder with an empty list never moves further down the stream.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.rendator.sdk.pb.VccsConference
import io.reactivex.functions.Predicate

internal object ReactiveCollabApiImplNonEmptyConferenceListFilter : Predicate<EventHolder<List<VccsConference.ConferenceDetails>>> {
    /**
     * Drops empty lists so the next step can safely read the first element.
     */
    override fun test(it: EventHolder<List<VccsConference.ConferenceDetails>>) = it.data.isNotEmpty()
}
