/*
 * Declares the VCCS conference operations as RxJava types by kind of result: Single for one-off
 * queries that answer with an EventHolder, Completable for commands that only succeed or fail, and
 * Observable for change streams that keep emitting until disposed. Every call takes the VCCS
 * account id first; most also take a conference id, while a few use a subscription code or bridge
 * number instead.
 */
package com.lanvino.common.controller.collaboration.rx.api

import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfigFlags
import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfigValues
import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.entities.SubscriptionRequest
import com.rendator.sdk.pb.VccsConference.ConferenceConfigEvent
import com.rendator.sdk.pb.VccsConference.ConferenceConnectionInfoEvent
import com.rendator.sdk.pb.VccsConference.ConferenceDetails
import com.rendator.sdk.pb.VccsConference.OnQueryConferenceInvite
import com.rendator.sdk.pb.VccsConference.OnSetScreenSharePresenter
import com.rendator.sdk.pb.VccsConference.OnVoiceActivityChanged
import com.rendator.sdk.pb.VccsConference.ParticipantStatus
import com.rendator.sdk.pb.VccsConference.ScreenShareConfigEvent
import com.rendator.sdk.pb.VccsConference.SubscribeEvent
import com.rendator.sdk.pb.VccsConference.VideoLayout
import com.rendator.sdk.pb.VccsConference.XMPPAccountInfoEvent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The collaboration (VCCS) conference requests of the SDK as Rx streams; each answer carries the
 * account and conference it belongs to.
 */
interface ISipVccsConferenceApi {
    /**
     * Keyed by a subscription code rather than a conference id.
     */
    fun getConferenceConnectionInfo(accountId: Int, subscriptionCode: String): Single<EventHolder<ConferenceConnectionInfoEvent>>

    fun getConferenceList(accountId: Int): Single<EventHolder<List<ConferenceDetails>>>

    fun getConferenceDetails(accountId: Int, conferenceId: Int): Single<EventHolder<ConferenceDetails>>

    /**
     * Subscribing takes one request object, while unsubscribe addresses the conference by bridge
     * number, so a caller needs both identifiers.
     */
    fun subscribe(request: SubscriptionRequest): Single<EventHolder<SubscribeEvent>>

    fun unsubscribe(accountId: Int, bridgeNumber: String): Completable

    fun setParticipantsLock(accountId: Int, conferenceId: Int, lock: Boolean): Completable

    fun setMuteLock(accountId: Int, conferenceId: Int, lock: Boolean): Completable

    fun setMuteOthers(accountId: Int, conferenceId: Int, mute: Boolean): Completable

    fun setChimeStatus(accountId: Int, conferenceId: Int, chimeEnabled: Boolean): Completable

    fun setNetworkRecording(accountId: Int, conferenceId: Int, record: Boolean): Completable

    /**
     * Takes a participant id, as do setParticipantRecording and setScreenSharePresenter, whereas
     * kickParticipant and muteParticipant take a participant handle; callers pass whichever value
     * each parameter names.
     */
    fun setVideoFloorParticipant(accountId: Int, conferenceId: Int, participantId: Int): Completable

    fun setVideoLayout(accountId: Int, conferenceId: Int, layout: VideoLayout): Completable

    /**
     * The resolution is a raw Int, unlike the layout, which uses the SDK's VideoLayout type.
     */
    fun setVideoResolution(accountId: Int, conferenceId: Int, resolution: Int): Completable

    fun kickParticipant(accountId: Int, conferenceId: Int, participantHandle: Int): Completable

    fun muteParticipant(accountId: Int, conferenceId: Int, participantHandle: Int, mute: Boolean): Completable

    fun setParticipantRecording(accountId: Int, conferenceId: Int, participantId: Int, record: Boolean): Completable

    /**
     * The calls listener passes the monitored conference's guest flag here, and -1 as the account
     * id when it has no VCCS account.
     */
    fun getXmppAccountInfo(accountId: Int, conferenceId: Int, guestMode: Boolean): Single<EventHolder<XMPPAccountInfoEvent>>

    fun getConferenceInvite(accountId: Int, conferenceId: Int): Single<EventHolder<OnQueryConferenceInvite>>

    /**
     * Unlike the other setters, this answers with an event in an EventHolder, not a bare
     * Completable.
     */
    fun setScreenSharePresenter(accountId: Int, conferenceId: Int, participantId: Int): Single<EventHolder<OnSetScreenSharePresenter>>

    fun getConferenceConfig(accountId: Int, conferenceId: Int): Single<EventHolder<ConferenceConfigEvent>>

    fun setConferenceConfig(accountId: Int, conferenceId: Int, values: ConferenceConfigValues, flags: ConferenceConfigFlags): Completable

    /**
     * The observe calls return Observables that emit each change for the given account and
     * conference, not a single snapshot.
     */
    fun observeParticipantChanges(accountId: Int, conferenceId: Int): Observable<EventHolder<List<ParticipantStatus>>>

    fun observeScreenShareChanges(accountId: Int, conferenceId: Int): Observable<EventHolder<ScreenShareConfigEvent>>

    fun observeVoiceActivityChanges(accountId: Int, conferenceId: Int): Observable<EventHolder<OnVoiceActivityChanged>>
}
