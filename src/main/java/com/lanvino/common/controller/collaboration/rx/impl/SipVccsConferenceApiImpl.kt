/*
 * Wraps calls to the SDK's conference module as RxJava Single, Completable or Observable streams
 * for one account and, in most cases, one conference. Each public method pairs a listener for that
 * call's SDK reply events with a request lambda run against the SDK module, and then hands both to
 * one of three private create helpers. In createCompletable, the listener is registered before the
 * request is issued and removed when the stream ends. If no SDK module was passed in, each helper
 * returns a stream that fails on subscription with a CollabConferenceException and never touches
 * the SDK. Some listeners are given this instance, and withDetails picks one conference's entry
 * out of a conference-list update.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.api.ISipVccsConferenceApi
import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfigFlags
import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfigValues
import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.entities.SubscriptionRequest
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceException
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerObservable
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference.ConferenceConfigEvent
import com.rendator.sdk.pb.VccsConference.ConferenceConnectionInfoEvent
import com.rendator.sdk.pb.VccsConference.ConferenceDetails
import com.rendator.sdk.pb.VccsConference.OnConferenceListUpdated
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
 * conferenceManager may be null, and the class still builds every stream in that case, each of
 * which errors with ERROR_API_MISSING when subscribed. The instance holds no other state, so any
 * per-call state lives in the listener objects each method creates.
 */
internal class SipVccsConferenceApiImpl(
    private val conferenceManager: SipVccsConferenceApi?
) : ISipVccsConferenceApi {

    /**
     * subscriptionCode reaches only the request. In the slot where other methods pass a conference
     * id, the listener gets -2147483647, the same value createCompletable treats as a failed SDK
     * call.
     */
    override fun getConferenceConnectionInfo(
        accountId: Int, subscriptionCode: String
    ): Single<EventHolder<ConferenceConnectionInfoEvent>> =
        createSingle(SipVccsConferenceApiImplGetConferenceConnectionInfoResultListener(accountId, accountId, -2147483647), SipVccsConferenceApiImplGetConferenceConnectionInfoRequest(accountId, subscriptionCode))

    /**
     * This call is not tied to a conference, so, like getConferenceConnectionInfo, its listener's
     * trailing id is -2147483647.
     */
    override fun getConferenceList(
        accountId: Int
    ): Single<EventHolder<List<ConferenceDetails>>> =
        createSingle(SipVccsConferenceApiImplGetConferenceListResultListener(accountId, accountId, -2147483647), SipVccsConferenceApiImplGetConferenceListRequest(accountId))

    /**
     * This listener receives this instance and the conference id, which gives it access to
     * internal members such as withDetails for picking the requested conference out of a list
     * update.
     */
    override fun getConferenceDetails(
        accountId: Int, conferenceId: Int
    ): Single<EventHolder<ConferenceDetails>> =
        createSingle(SipVccsConferenceApiImplGetConferenceDetailsResultListener(this, conferenceId, accountId, accountId, conferenceId), SipVccsConferenceApiImplGetConferenceDetailsRequest(accountId, conferenceId))

    /**
     * The whole SubscriptionRequest goes to both the listener and the request, and only its
     * accountId is pulled out for the listener's trailing ids.
     */
    override fun subscribe(
        request: SubscriptionRequest
    ): Single<EventHolder<SubscribeEvent>> =
        createSingle(SipVccsConferenceApiImplSubscribeResultListener(request, request.accountId, -2147483647), SipVccsConferenceApiImplSubscribeRequest(request))

    /**
     * As with every Completable here, success depends on the listener ending the stream through
     * the emitter that createCompletable hands it. bridgeNumber is used only by the request.
     */
    override fun unsubscribe(
        accountId: Int, bridgeNumber: String
    ): Completable =
        createCompletable(SipVccsConferenceApiImplUnsubscribeResultListener(accountId, accountId, -2147483647), SipVccsConferenceApiImplUnsubscribeRequest(accountId, bridgeNumber))

    /**
     * The listener receives this instance and the requested lock state ahead of the account and
     * conference ids. setMuteLock, setVideoLayout and setVideoResolution follow the same shape.
     */
    override fun setParticipantsLock(
        accountId: Int, conferenceId: Int, lock: Boolean
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetParticipantsLockResultListener(this, accountId, conferenceId, lock, accountId, conferenceId), SipVccsConferenceApiImplSetParticipantsLockRequest(accountId, conferenceId, lock))

    override fun setMuteLock(
        accountId: Int, conferenceId: Int, lock: Boolean
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetMuteLockResultListener(this, accountId, conferenceId, lock, accountId, conferenceId), SipVccsConferenceApiImplSetMuteLockRequest(accountId, conferenceId, lock))

    /**
     * Unlike the lock setters, this listener receives the mute flag but not this instance.
     */
    override fun setMuteOthers(
        accountId: Int, conferenceId: Int, mute: Boolean
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetMuteOthersResultListener(mute, accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplSetMuteOthersRequest(accountId, conferenceId, mute))

    override fun setChimeStatus(
        accountId: Int, conferenceId: Int, chimeEnabled: Boolean
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetChimeStatusResultListener(chimeEnabled, accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplSetChimeStatusRequest(accountId, conferenceId, chimeEnabled))

    /**
     * record is passed only to the request, and the listener gets the ids alone, whereas
     * setParticipantRecording hands its flag to both.
     */
    override fun setNetworkRecording(
        accountId: Int, conferenceId: Int, record: Boolean
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetNetworkRecordingResultListener(accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplSetNetworkRecordingRequest(accountId, conferenceId, record))

    override fun setVideoFloorParticipant(
        accountId: Int, conferenceId: Int, participantId: Int
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetVideoFloorParticipantResultListener(participantId, accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplSetVideoFloorParticipantRequest(accountId, conferenceId, participantId))

    override fun setVideoLayout(
        accountId: Int, conferenceId: Int, layout: VideoLayout
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetVideoLayoutResultListener(this, accountId, conferenceId, layout, accountId, conferenceId), SipVccsConferenceApiImplSetVideoLayoutRequest(accountId, conferenceId, layout))

    /**
     * The request takes resolution before the ids, the reverse of the listener's argument order,
     * so keep each order as it is when editing.
     */
    override fun setVideoResolution(
        accountId: Int, conferenceId: Int, resolution: Int
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetVideoResolutionResultListener(this, accountId, conferenceId, resolution, accountId, conferenceId), SipVccsConferenceApiImplSetVideoResolutionRequest(resolution, accountId, conferenceId))

    override fun kickParticipant(
        accountId: Int, conferenceId: Int, participantHandle: Int
    ): Completable =
        createCompletable(SipVccsConferenceApiImplKickParticipantResultListener(participantHandle, accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplKickParticipantRequest(participantHandle, accountId, conferenceId))

    override fun muteParticipant(
        accountId: Int, conferenceId: Int, participantHandle: Int, mute: Boolean
    ): Completable =
        createCompletable(SipVccsConferenceApiImplMuteParticipantResultListener(participantHandle, mute, accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplMuteParticipantRequest(accountId, conferenceId, participantHandle, mute))

    override fun setParticipantRecording(
        accountId: Int, conferenceId: Int, participantId: Int, record: Boolean
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetParticipantRecordingResultListener(participantId, record, accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplSetParticipantRecordingRequest(accountId, conferenceId, participantId, record))

    /**
     * guestMode is passed only to the request, so the listener is built from the ids alone.
     */
    override fun getXmppAccountInfo(
        accountId: Int, conferenceId: Int, guestMode: Boolean
    ): Single<EventHolder<XMPPAccountInfoEvent>> =
        createSingle(SipVccsConferenceApiImplGetXmppAccountInfoResultListener(accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplGetXmppAccountInfoRequest(accountId, conferenceId, guestMode))

    override fun getConferenceInvite(
        accountId: Int, conferenceId: Int
    ): Single<EventHolder<OnQueryConferenceInvite>> =
        createSingle(SipVccsConferenceApiImplGetConferenceInviteResultListener(accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplGetConferenceInviteRequest(accountId, conferenceId))

    /**
     * This returns a Single rather than a Completable, so the presenter event itself is delivered
     * to the caller.
     */
    override fun setScreenSharePresenter(
        accountId: Int, conferenceId: Int, participantId: Int
    ): Single<EventHolder<OnSetScreenSharePresenter>> =
        createSingle(SipVccsConferenceApiImplSetScreenSharePresenterResultListener(participantId, accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplSetScreenSharePresenterRequest(accountId, conferenceId, participantId))

    override fun getConferenceConfig(
        accountId: Int, conferenceId: Int
    ): Single<EventHolder<ConferenceConfigEvent>> =
        createSingle(SipVccsConferenceApiImplGetConferenceConfigResultListener(accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplGetConferenceConfigRequest(accountId, conferenceId))

    /**
     * values and flags go only to the request, and the listener is built from the ids alone.
     */
    override fun setConferenceConfig(
        accountId: Int, conferenceId: Int, values: ConferenceConfigValues, flags: ConferenceConfigFlags
    ): Completable =
        createCompletable(SipVccsConferenceApiImplSetConferenceConfigResultListener(accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplSetConferenceConfigRequest(accountId, conferenceId, values, flags))

    /**
     * The observe methods pass a fixed request object that takes none of the arguments, so
     * accountId and conferenceId reach only the listener.
     */
    override fun observeParticipantChanges(
        accountId: Int, conferenceId: Int
    ): Observable<EventHolder<List<ParticipantStatus>>> =
        createObservable(SipVccsConferenceApiImplObserveParticipantChangesListener(accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplObserveParticipantChangesNoOpRequest)

    override fun observeScreenShareChanges(
        accountId: Int, conferenceId: Int
    ): Observable<EventHolder<ScreenShareConfigEvent>> =
        createObservable(SipVccsConferenceApiImplObserveScreenShareChangesListener(accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplObserveScreenShareChangesNoOpRequest)

    override fun observeVoiceActivityChanges(
        accountId: Int, conferenceId: Int
    ): Observable<EventHolder<OnVoiceActivityChanged>> =
        createObservable(SipVccsConferenceApiImplObserveVoiceActivityChangesListener(accountId, conferenceId, accountId, conferenceId), SipVccsConferenceApiImplObserveVoiceActivityChangesNoOpRequest)

    /**
     * with(listener) makes accountId and conferenceId below refer to the listener's own
     * properties. When conferenceManager is null, the error is deferred to subscription time
     * rather than thrown, so a caller gets a stream back either way. Registration and the request
     * are left to SipVccsConferenceApiImplSingleRequestOnSubscribe, which receives the manager,
     * listener, account id, request lambda and conference id.
     */
    private fun <T> createSingle(
        listener: ConferenceListenerSingle<T>, apiCall: SipVccsConferenceApi.() -> Int
    ): Single<T> = with(listener) {
        conferenceManager?.let { manager ->
            Single.create(SipVccsConferenceApiImplSingleRequestOnSubscribe(manager, listener, accountId, apiCall, conferenceId))
        } ?: Single.error(CollabConferenceException(accountId, conferenceId, ERROR_API_MISSING))
    }

    /**
     * This has the same shape as createSingle but for multi-event streams: a missing module gives
     * Observable.error, and otherwise SipVccsConferenceApiImplObservableRequestOnSubscribe is
     * built from the same five values.
     */
    private fun <T> createObservable(
        listener: ConferenceListenerObservable<T>, apiCall: SipVccsConferenceApi.() -> Int
    ): Observable<T> = with(listener) {
        conferenceManager?.let { manager ->
            Observable.create(SipVccsConferenceApiImplObservableRequestOnSubscribe(manager, listener, accountId, apiCall, conferenceId))
        } ?: Observable.error(CollabConferenceException(accountId, conferenceId, ERROR_API_MISSING))
    }

    /**
     * Completable.create is cold, so each subscription registers a handler and issues the SDK
     * request again. One listener is shared by all subscriptions to the returned Completable, and
     * its emitter field holds only the most recent one.
     */
    private fun createCompletable(
        listener: ConferenceListenerCompletable, apiCall: SipVccsConferenceApi.() -> Int
    ): Completable = with(listener) {
        conferenceManager?.let { manager ->
            Completable.create { emitter ->
                listener.emitter = emitter
                // Handlers are registered per account, and the returned registration is the only
                // handle for removing this one.
                val registration = manager.addHandler(accountId, listener)
                // RxJava runs this cancellable on dispose and also after the emitter errors or
                // completes, so the handler is removed however the stream ends and the listener
                // drops the finished emitter. It is set before apiCall runs so that a failure from
                // the call itself also triggers this cleanup.
                emitter.setCancellable {
                    registration.removeHandler()
                    listener.emitter = null
                }
                // The SDK returns this value when the request could not be issued
                if (manager.apiCall() == -2147483647) {
                    // tryOnError drops the error instead of passing it to RxJava's global error
                    // handler if the stream has already ended or been disposed. Any other return
                    // value leaves completion to the listener.
                    emitter.tryOnError(CollabConferenceException(accountId, conferenceId, ERROR_ACTION_FAILED))
                }
            }
        } ?: Completable.error(CollabConferenceException(accountId, conferenceId, ERROR_API_MISSING))
    }

    /**
     * This applies converter to the first changed entry whose details id equals conferenceId, or
     * returns null. For example, with changes whose ids are 3, 7 and 7 and a conferenceId of 7,
     * the first id-7 details are converted, while a conferenceId of 5, or an update with zero
     * changes, gives null without calling converter.
     */
    internal fun <R> withDetails(
        conferenceId: Int, event: OnConferenceListUpdated, converter: (ConferenceDetails) -> R
    ): R? = if (event.conferenceListUpdatedEvent.conferenceListChangeCount > 0) {
        // filter and map run over every change before firstOrNull, so later matches are collected
        // but ignored.
        event.conferenceListUpdatedEvent.conferenceListChange.filter {
            it.conferenceDetails.id == conferenceId
        }.map {
            it.conferenceDetails
        }.firstOrNull()?.let(converter)
    } else {
        null
    }

    /**
     * These are message texts for CollabConferenceException and can be reached only from inside
     * this class. ERROR_API_MISSING marks a null SDK module and ERROR_ACTION_FAILED a Completable
     * request the SDK refused, while each EVENT_MISSING text names one kind of reply event.
     */
    private companion object {
        private const val TAG = "SipVccsConferenceApiImpl"
        const val ERROR_API_MISSING = "SDK module not available"
        const val ERROR_ACTION_FAILED = "Conference action failed"
        const val CONNECTION_EVENT_MISSING = "Conference connection event is missing"
        const val SUBSCRIBE_EVENT_MISSING = "Subscription event is missing"
        const val UNSUBSCRIBE_EVENT_MISSING = "Unsubscription event is missing"
        const val XMPP_INFO_EVENT_MISSING = "XMPP account info event is missing"
        const val VIDEO_RESOLUTION_EVENT_MISSING = "Video resolution change event is missing"
        const val VIDEO_LAYOUT_EVENT_MISSING = "Video layout change event is missing"
        const val ASSIGN_VIDEO_FLOOR_EVENT_MISSING = "Video floor assignment event is missing"
        const val SCREENSHARE_CHANGE_EVENT_MISSING = "Screenshare config event is missing"
        const val SCREENSHARE_PRESENTER_EVENT_MISSING = "Screenshare presenter event is missing"
        const val PARTICIPANTS_LOCK_EVENT_MISSING = "Participants lock event is missing"
        const val MUTE_LOCK_EVENT_MISSING = "Mute lock event is missing"
        const val MUTE_OTHERS_EVENT_MISSING = "Mute others event is missing"
        const val NETWORK_RECORDING_EVENT_MISSING = "Network recording event is missing"
        const val CHIME_CHANGE_EVENT_MISSING = "Chime change event is missing"
        const val VOICE_ACTIVITY_CHANGE_EVENT_MISSING = "Voice activity event is missing"
        const val PARTICIPANT_CHANGE_EVENT_MISSING = "Participant list change event is missing"
        const val PARTICIPANT_KICK_EVENT_MISSING = "Participant kick event is missing"
        const val PARTICIPANT_MUTE_EVENT_MISSING = "Participant mute event is missing"
        const val PARTICIPANT_REC_EVENT_MISSING = "Participant recording event is missing"
        const val DETAILS_EVENT_MISSING = "Query conference details event is missing"
        const val LIST_EVENT_MISSING = "Query list event is missing"
        const val INVITE_EVENT_MISSING = "Conference invite event is missing"
        const val SET_CONFIG_EVENT_MISSING = "Set conference config event is missing"
        const val FETCH_CONFIG_EVENT_MISSING = "Fetch conference config event is missing"
        const val EVENT_MISSING = "event is missing"
    }
}
