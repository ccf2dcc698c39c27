/*
 * Declares the calls for reading and changing the user's own conference as RxJava types: the
 * invite and configuration as Singles, writing the configuration as a Completable, and
 * disconnectAll as a call with no result.
 */
package com.lanvino.common.controller.collaboration.rx.api

import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfig
import com.lanvino.common.controller.collaboration.rx.impl.ReactiveCollabApiImpl.ConferenceInvite
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The user's own collaboration conference: its invitation and configuration, each read through a
 * collab account connected for the purpose.
 */
interface ReactiveCollabApi {
    val inviteUrl: Single<ConferenceInvite>

    val conferenceConfig: Single<ConferenceConfig>

    fun getConferenceConfigWithEnabledAcc(): Single<ConferenceConfig>

    fun setConferenceConfig(config: ConferenceConfig): Completable

    /**
     * Disconnects and deletes every collab account still connected.
     */
    fun disconnectAll()
}
