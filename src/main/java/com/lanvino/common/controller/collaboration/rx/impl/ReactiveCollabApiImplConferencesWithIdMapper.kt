/*
 * A Kotlin function object, not an RxJava Function, that filters the conference list held in an
 * EventHolder.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.rendator.sdk.pb.VccsConference

/**
 * The conferences of the user: the list queried with the user's own collab account holds the
 * user's conferences; entries without an id are left out.
 */
internal object ReactiveCollabApiImplConferencesWithIdMapper :
        (EventHolder<List<VccsConference.ConferenceDetails>>) -> EventHolder<List<VccsConference.ConferenceDetails>> {
    /**
     * For ids 0, 4 and 9 the copy holds only 4 and 9; a list with only zero ids becomes empty.
     */
    override fun invoke(holder: EventHolder<List<VccsConference.ConferenceDetails>>) =
        holder.copy(holder.data.filter { it.id > 0 })
}
