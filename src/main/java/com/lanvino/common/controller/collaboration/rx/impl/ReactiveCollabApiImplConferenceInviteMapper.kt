/*
 * An RxJava map step that reduces the SDK's conference invite query result to a ConferenceInvite,
 * still inside its EventHolder.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.rendator.sdk.pb.VccsConference
import io.reactivex.functions.Function

/**
 * A stateless singleton whose type parameters fix input and output, so it can be passed straight
 * to Single.map.
 */
internal object ReactiveCollabApiImplConferenceInviteMapper : Function<EventHolder<VccsConference.OnQueryConferenceInvite>, EventHolder<ReactiveCollabApiImpl.ConferenceInvite>> {
    override fun apply(it: EventHolder<VccsConference.OnQueryConferenceInvite>): EventHolder<ReactiveCollabApiImpl.ConferenceInvite> {
        val joinUrl = it.data.joinUrl;
        val textInvite = it.data.textInvite;
        // Copies the holder so its account id and other fields are kept, replacing the payload
        // with just the join URL and text invite.
        return it.copy(ReactiveCollabApiImpl.ConferenceInvite(joinUrl, textInvite));
    }
}
