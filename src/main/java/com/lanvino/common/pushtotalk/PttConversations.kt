/*
 * Drives the lifecycle of push-to-talk sessions. It decides when a session may open, and turns
 * soft taps and hardware-button presses into SDK session, talk-spurt and end calls. It also reacts
 * to the SDK's state-change, incoming-call and error events. All session state lives in one
 * BehaviorSubject holding a PttSession value: None, Tentative, or Ongoing with a CpPushToTalk
 * object. Every change goes through that subject, so Rx subscribers can close the dialog after a
 * timeout, mute the microphone and speaker, and keep the audio route aligned. Public entry points
 * post their work to singleThreadExecutor, and incoming, outgoing and missed calls are queued to
 * the PTT call log repository.
 */
package com.lanvino.common.pushtotalk

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import com.lanvino.common.R
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallType
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttSessionType
import com.lanvino.common.controller.calllog.repository.PttCallLogRepo
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.modules.android.BackgroundOrForegroundObservable
import com.lanvino.common.modules.android.BackgroundOrForegroundState
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.notification.NotificationPtt
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.sdkwrapper.SipStackManager
import com.lanvino.common.sdkwrapper.SoundManager
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.common.util.dumpToString
import com.rendator.sdk.CpPushToTalk
import com.rendator.sdk.pb.PushToTalk.PushToTalkEvents.PttIncomingCallEvent
import com.rendator.sdk.pb.PushToTalk.PushToTalkEvents.PttSessionErrorEvent
import com.rendator.sdk.pb.PushToTalk.PushToTalkEvents.PttSessionStateChangedEvent

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Holds the single current push-to-talk session and the engagement state of the talk control.
 * Several Rx subscriptions start in property initializers and in the init block, so constructing
 * an instance already starts listening to the SDK, settings, audio routing and the service handle,
 * until destroy is called.
 */
class PttConversations(
    private val application: Application,
    private val getString: (resourceId: Int) -> String,
    private val pushToTalk: PushToTalk,
    private val sipStackManagerObservable: Observable<SipStackManager>,
    private val pttService: PttService,
    private val settings: Settings,
    private val permissionChecker: PermissionChecker,
    internal val singleThreadExecutor: Executor,
    private val toaster: Toaster,
    private val phoneController: PhoneController,
    private val callsApiFlowable: Flowable<CallsApiImpl>,
    private val accounts: IAccounts,
    private val pttCallLog: PttCallLogRepo,
    internal val systemServices: SystemServices,
    private val pttChannels: PttChannels,
    private val pttMute: PttMute,
    private val pttAudioDevice: PttAudioDevice,
    private val backgroundOrForegroundObservable: BackgroundOrForegroundObservable,
    private val xmppBuddies: XmppBuddies,
    private val notificationPtt: NotificationPtt
) {

    /**
     * Describes how the user is holding the talk control. hardButton marks the forms that
     * handleHardButtonHold accepts, and SoftTap is refused there. handleUserDisengaged compares
     * forms, so only the form that engaged can release.
     */
    enum class UserEngagementForm(val hardButton: Boolean) {
        SoftTap(hardButton = false),
        PhoneHardButton(hardButton = true),
        AinaHardButton(hardButton = true)
    }

    companion object {
        private const val LOG_TAG = "PttConversations"
        /**
         * Seconds of inactivity before an idle dialog is closed, used when the PttSessionTimeout
         * setting is below 1; for example, a setting of 0 gives 15 s.
         */
        private const val CLOSE_TIMEOUT = 15L // default time before we close PTT session
    }

    /**
     * Describes the current session: None, Tentative (a target is chosen but no SDK session
     * exists) or Ongoing (an SDK session exists). Ongoing carries mutable fields that the SDK
     * event handlers update in place.
     */
    sealed class PttSession {

        /**
         * Prints the subclass name, so None logs as None; Some overrides this with its session
         * kind.
         */
        override fun toString(): String {
            return this.javaClass.simpleName
        }

        object None : PttSession()

        /**
         * Sessions with a chosen target. sessionKind stays fixed for the object's lifetime and is
         * carried over when an Ongoing session falls back to Tentative.
         */
        sealed class Some(val sessionKind: SessionKind) : PttSession() {

            override fun toString(): String {
                return "Ptt session $sessionKind"
            }

            /**
             * A target is chosen and the dialog is shown, but no CpPushToTalk exists yet; the next
             * press in handleUserEngaged turns this into an outgoing Ongoing session.
             */
            class Tentative(sessionKind: SessionKind) : Some(sessionKind)

            /**
             * A live session bound to one CpPushToTalk object. state, connectedCalls and
             * totalCalls are overwritten from each SDK state-change event. sdk is compared by
             * equality so that events for other session objects are dropped.
             */
            class Ongoing(
                sessionKind: SessionKind,
                val direction: Direction,
                val sdk: CpPushToTalk,
                var state: State,
                var connectedCalls: Int,
                var totalCalls: Int
            ) : Some(sessionKind) {

                /**
                 * Set once by flagSessionForEnding and never cleared. When the SDK later reports
                 * Idle (or Active, for outgoing sessions), the handlers end the session instead of
                 * falling back to Tentative.
                 */
                private var aborted: Boolean = false

                val shouldEnd: Boolean
                    get() = aborted

                fun flagSessionForEnding() {
                    aborted = true
                }

                override fun toString(): String {
                    return "${super.toString()}, $state, $direction, h:${sdk.handle()}"
                }

                /**
                 * Records who started the session. Only outgoing sessions start talk spurts, and
                 * taps on incoming sessions are ignored.
                 */
                sealed class Direction {
                    /** Local user has initiated the session */
                    object Outgoing : Direction() {
                        override fun toString(): String {
                            return this::class.java.simpleName
                        }
                    }

                    /**
                     * Carries the caller's identity, which remoteIdentity and startTwoWayCall use
                     * for channel sessions.
                     */
                    data class Incoming(val identity: PttIdentity) : Direction()
                }

                /**
                 * Mirrors the SDK session-state integers, mapped through sdkValue.
                 */
                enum class State(private val sdkValue: Int) {
                    Idle(0),
                    Initiated(1),
                    Active(2),
                    Talking(3),
                    Ending(4);

                    companion object {
                        /**
                         * Searches the five states in order. An unknown value is reported through
                         * CrashInDebug and falls back to Idle; for example, 7 becomes Idle.
                         */
                        fun fromSdk(sdkValue: Int): State {
                            return values().firstOrNull { it.sdkValue == sdkValue }
                                    ?: run {
                                        CrashInDebug.with(LOG_TAG, "Unknown value: $sdkValue")
                                        Idle
                                    }
                        }
                    }
                }
            }

            /**
             * The target of a session. Because these are data classes, two kinds are equal when
             * their channelId or identity are equal; open requests and incoming calls are matched
             * against the current session this way.
             */
            sealed class SessionKind {

                /**
                 * Text used in the already-talking toast: the channel id, or the identity's own
                 * friendly string.
                 */
                abstract val userFriendlyString: String

                data class Channel(val channelId: String) : SessionKind() {
                    override val userFriendlyString: String
                        get() = channelId
                }

                data class OneToOne(val identity: PttIdentity) : SessionKind() {
                    override val userFriendlyString: String
                        get() = identity.getUserFriendlyString()
                }
            }
        }

        /**
         * The other party, when one is known: the identity for one-to-one sessions and the caller
         * for an incoming channel session. It is null for None, for Tentative channel sessions and
         * for outgoing channel sessions.
         */
        val remoteIdentity: PttIdentity?
            get() {
                // A Channel session that is not Tentative must be Ongoing, because Some has only
                // those two subclasses, so the cast below always succeeds.
                return when (this) {
                    is None -> null
                    is Some -> when (val sessionKind = this.sessionKind) {
                        is Some.SessionKind.Channel -> if (this is Some.Tentative)
                            null
                        else
                            when (val direction = (this as Some.Ongoing).direction) {
                                Some.Ongoing.Direction.Outgoing -> null
                                is Some.Ongoing.Direction.Incoming -> direction.identity
                            }
                        is Some.SessionKind.OneToOne -> sessionKind.identity
                    }
                }
            }

        /**
         * True only for an outgoing session in Talking; an incoming session in Talking means the
         * remote side is talking. This drives microphone and speaker muting and the
         * already-talking check when switching dialogs.
         */
        fun isLocalUserTalking(): Boolean = when (this) {
            is Some -> when (this) {
                is Some.Ongoing -> when (direction) {
                    Some.Ongoing.Direction.Outgoing -> state == Some.Ongoing.State.Talking
                    is Some.Ongoing.Direction.Incoming -> false
                }
                else -> false
            }
            None -> false
        }

        /** True while either side of an ongoing session is talking. */
        fun isPttSessionActive(): Boolean = when (this) {
            is Some -> when (this) {
                is Some.Ongoing -> when (direction) {
                    Some.Ongoing.Direction.Outgoing ->
                        state == Some.Ongoing.State.Talking

                    is Some.Ongoing.Direction.Incoming ->
                        state == Some.Ongoing.State.Talking
                }
                else -> false
            }
            None -> false
        }
    }

    /**
     * Session error codes from PttSessionErrorEvent.errorCode, matched by sdkValue.
     */
    enum class SessionError(val sdkValue: Int) {
        SetupTimeout(1),
        ConnectionTimeout(2),
        CallOverride(3),
        ChannelOverride(4),
        OfferResponseTimeout(5);

        companion object {
            /**
             * An unknown code is reported through CrashInDebug and treated as CallOverride; for
             * example, 9 becomes CallOverride.
             */
            fun fromSdkValue(sdkValue: Int): SessionError {
                return values().firstOrNull { it.sdkValue == sdkValue }
                        ?: run {
                            CrashInDebug.with("SessionError", "Unknown value: $sdkValue")
                            CallOverride
                        }
            }
        }
    }

    /**
     * The latest CallsApiImpl from callsApiFlowable, kept so that destroy can remove
     * callsApiListener from it.
     */
    private var callsApi: CallsApiImpl? = null
    private val callsApiListener: ICallsApiListener =
        object : ICallsApiListener {}

    /**
     * Collects the subscriptions made in init and in the helpers it calls. The
     * property-initialized disposables are held separately.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * The single source of truth for the session. BehaviorSubject starts at None and replays the
     * latest value to new subscribers. toSerialized lets onNext be called from several threads
     * without emissions overlapping.
     */
    private val pttSessionSubject: Subject<PttSession> =
        BehaviorSubject.createDefault<PttSession>(PttSession.None).toSerialized()
    /**
     * Reading returns the subject's current value; a BehaviorSubject always has one, so
     * blockingFirst returns at once. Writing emits even when the same object is assigned again,
     * and the state handlers rely on that to publish in-place changes.
     */
    private var pttSession: PttSession
        get() = pttSessionSubject.blockingFirst()
        set(value) {
            pttSessionSubject.onNext(value)
            Log.d(LOG_TAG, "Session: $value")
        }

    /**
     * Observers asked to show the floating call-head overlay. They are notified on incoming calls
     * and on hard-button opens when pushToTalk allows call heads.
     */
    private val showCallHeadsObservers = SyncObservableDelegate<IShowCallHead>()
    /**
     * Observers asked to close the PTT dialog: on terminate, on view timeout, on service loss and
     * after a successful two-way call.
     */
    private val closeDialogObservers = SyncObservableDelegate<ICloseDialog>()

    /**
     * Non-null exactly while the receiver is registered with the application; see
     * registerUnregisterHardButtonReceiver.
     */
    private var hardButtonBroadcastReceiver: HardButtonBroadcastReceiver? = null

    /**
     * Taken from the SipStackManager once one is emitted. Until then, tones and speaker muting are
     * skipped through the null-checked calls.
     */
    private var soundManager: SoundManager? = null

    /**
     * Call log entries from any handler are pushed here and persisted in order by the subscription
     * in init.
     */
    private val saveCallLog: PublishSubject<PttCallLogEntity> = PublishSubject.create()

    /**
     * Releases everything this instance started. The timeout, microphone and audio-route
     * subscriptions are held in their own fields rather than in compositeDisposable, so each one
     * is disposed directly.
     */
    fun destroy() {
        sessionViewTimeoutDisposable.dispose()
        microphoneMuteDisposable.dispose()
        audioOutputDisposable.dispose()
        audioOutputDisposable2.dispose()
        audioOutputDisposable3.dispose()
        // clear disposes the held subscriptions but leaves the container usable.
        compositeDisposable.clear()
        callsApi?.removeListener(callsApiListener)
        callsApiDisposable.dispose()
        // LISTEN_NONE stops all telephony callbacks to phoneStateListener.
        systemServices.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    /**
     * Non-null while a tap or button is held. It is set only in handleUserEngaged and cleared by
     * handleUserDisengaged or terminateSession. The outgoing state handler reads it to decide
     * whether to start or end a talk spurt.
     */
    var userEngagementForm: UserEngagementForm? = null
        private set

    /**
     * Bridge registered with PttService in init: each SDK callback is logged and then forwarded to
     * the matching handle method below.
     */
    private val mPushToTalkHandler: PttService.ISessionCallbacks =
        object : PttService.ISessionCallbacks {

            override fun onPttSessionStateChanged(
                sdk: CpPushToTalk,
                data: PttSessionStateChangedEvent
            ) {
                Log.d(
                    LOG_TAG,
                    "h: ${sdk.handle()}, " +
                            " current state ${PttSession.Some.Ongoing.State.fromSdk(data.currentState)}, previous state: ${PttSession.Some.Ongoing.State.fromSdk(
                                data.previousState
                            )}," +
                            "  connected calls: ${data.connectedCalls}, total calls: ${data.totalCalls}, channelId: ${data.channelId}"
                )
                handlePttSessionStateChanged(sdk, data)
            }

            override fun onPttIncomingCall(sdk: CpPushToTalk, data: PttIncomingCallEvent) {
                Log.d(LOG_TAG, data.dumpToString())
                handleIncomingCall(sdk, data)
            }

            override fun onPttSessionError(sdk: CpPushToTalk, data: PttSessionErrorEvent) {
                Log.d(LOG_TAG, "PttSessionErrorEvent")
                handleSessionError(sdk, data)
            }
        }

    /**
     * Decides whether to accept an incoming PTT call, with checks in order. Any SIP call or native
     * call causes a rejection with a missed-call log entry. Disabled channels, unprovisioned or
     * disabled channel ids, or disabled one-to-one cause a rejection without a log entry. Then the
     * current session decides: None accepts, a Tentative session of the same kind accepts, and
     * anything else rejects and logs a missed call.
     */
    private fun handleIncomingCall(sdk: CpPushToTalk, data: PttIncomingCallEvent) {
        val identity =
            PttIdentity.fromSdkIdentity(
                data.callerIdentity,
                xmppBuddies
            )
        // A non-empty channelId makes this a channel session. A null or empty id means one-to-one
        // with the caller; for example, channelId "" gives OneToOne(identity).
        val kind =
            data.channelId?.let { if (it.isNotEmpty()) PttSession.Some.SessionKind.Channel(it) else null }
                    ?: PttSession.Some.SessionKind.OneToOne(identity)

        Log.d(LOG_TAG, "Incoming ${data.channelId}, $identity.")

        if (getTwoWaySipCallIsInProgress()) {
            Log.d(LOG_TAG, "There are sip calls, so reject ptt call")
            saveCallLog.onNext(mapToEntity(data))
            sdk.reject()
            return
        }

        if (getNativeCallIsInProgress()) {
            Log.d(LOG_TAG, "There is native call, so reject ptt call")
            saveCallLog.onNext(mapToEntity(data))
            sdk.reject()
            return
        }

        // Feature and provisioning gates; these rejections are not written to the call log.
        when (kind) {
            is PttSession.Some.SessionKind.Channel -> {
                if (!pushToTalk.getAreChannelsEnabled()) {
                    Log.d(LOG_TAG, "Channels are not enabled so rejecting.")
                    sdk.reject()
                    return
                }
                if (!pttChannels.isProvisioned(data.channelId)) {
                    Log.d(
                        LOG_TAG,
                        "Channel ${data.channelId} not among provisioned ones so rejecting."
                    )
                    sdk.reject()
                    return
                }
                if (pttChannels.isDisabled(data.channelId)) {
                    Log.d(LOG_TAG, "Channel ${data.channelId} is disabled so rejecting.")
                    sdk.reject()
                    return
                }
            }
            is PttSession.Some.SessionKind.OneToOne -> {
                if (!pushToTalk.isOneToOneEnabled()) {
                    Log.d(LOG_TAG, "One to one is not enabled so rejecting.")
                    sdk.reject()
                    return
                }
            }
        }

        // Local helper so that both accept paths share one sequence: store the session, accept,
        // log, tone, UI.
        fun acceptIncomingCall() {
            // The session is stored before sdk.accept so that a state-change event for this sdk,
            // even one delivered during accept, matches session.sdk in
            // handlePttSessionStateChanged instead of being dropped as not in session. Call counts
            // start at 0 until the first state event arrives.
            pttSession = PttSession.Some.Ongoing(
                kind,
                PttSession.Some.Ongoing.Direction.Incoming(identity),
                sdk,
                PttSession.Some.Ongoing.State.fromSdk(data.currentState),
                0,
                0
            )

            Log.d(LOG_TAG, "Accepting call.")
            sdk.accept()

            // Logs an INCOMING entry built from the session just stored.
            pttSession.mapToEntity()?.run { saveCallLog.onNext(this) }

            playIncomingPttTone()

            // The tone plays first, then the UI: overlay, notification or activity, depending on
            // foreground state and call-head permission.
            showUiOnIncomingCall()
        }

        when (val session = pttSession) {
            PttSession.None -> {
                Log.d(LOG_TAG, "Incoming ${data.channelId}, $identity.")
                acceptIncomingCall()
            }
            is PttSession.Some.Tentative -> {
                // Uses data-class equality: an open dialog for the same channel or person lets the
                // call in. For example, a Tentative Channel("A") accepts an incoming call on
                // channel A but rejects one on channel B.
                if (session.sessionKind == kind) {
                    Log.d(LOG_TAG, "Same session kind, ok to accept.")
                    acceptIncomingCall()
                } else {
                    Log.d(
                        LOG_TAG,
                        "Different session kind, so rejecting. " +
                                "Incoming: ${data.channelId}, " +
                                "$identity, current: ${session.sessionKind}"
                    )
                    saveCallLog.onNext(mapToEntity(data))
                    sdk.reject()
                }
            }
            is PttSession.Some.Ongoing -> {
                // Only one live SDK session is kept, so any incoming call during one is refused
                // and logged as missed.
                Log.d(
                    LOG_TAG,
                    "Incoming call during ongoing session. " +
                            "Rejecting. " +
                            "Incoming: ${data.channelId} , caller: $identity, current: ${session.sessionKind}"
                )
                saveCallLog.onNext(mapToEntity(data))
                sdk.reject()
            }
        }
    }

    /**
     * Routes SDK state events to the handler for the session's direction, but only for the sdk
     * object of the current Ongoing session. Events for ended or replaced sessions arrive while
     * the session is None, Tentative or bound to another sdk, and are only logged.
     */
    private fun handlePttSessionStateChanged(sdk: CpPushToTalk, data: PttSessionStateChangedEvent) {
        when (val session = pttSession) {
            PttSession.None,
            is PttSession.Some.Tentative -> Log.d(LOG_TAG, "Not in session. Got ${sdk.handle()}")
            is PttSession.Some.Ongoing ->
                if (session.sdk == sdk) {
                    when (session.direction) {
                        PttSession.Some.Ongoing.Direction.Outgoing -> {
                            handleOutgoingSessionStateChange(session, data)
                        }
                        is PttSession.Some.Ongoing.Direction.Incoming -> {
                            handleIncomingSessionStateChange(session, data)
                        }
                    }
                } else {
                    Log.d(
                        LOG_TAG,
                        "Different SDK object. Not the current session. Current ${session.sdk.handle()}, got ${sdk.handle()}"
                    )
                }
        }
    }

    /**
     * The outgoing state machine. A typical press goes Idle to Initiated to Active. Active plays
     * the ready tone and, with the button still held, starts a spurt, which leads to Talking.
     * Release ends the spurt, and Talking to Active plays the end tone. A later end leads back to
     * Idle.
     */
    private fun handleOutgoingSessionStateChange(
        session: PttSession.Some.Ongoing,
        data: PttSessionStateChangedEvent
    ) {
        // previousState is read only in the Active branch, to choose between the ready tone and
        // the end tone.
        val previousState = PttSession.Some.Ongoing.State.fromSdk(data.previousState)
        // The fields are updated in place on the same object; the assignment to pttSession below
        // re-emits it so that subscribers see the new state.
        session.state = PttSession.Some.Ongoing.State.fromSdk(data.currentState)
        session.connectedCalls = data.connectedCalls
        session.totalCalls = data.totalCalls
        pttSession = when (session.state) {
            PttSession.Some.Ongoing.State.Idle -> {
                // A session flagged by terminateSession is dropped entirely. Otherwise the dialog
                // falls back to Tentative for the same target, ready for the next press or for the
                // view timeout.
                if (session.shouldEnd) {
                    Log.d(LOG_TAG, "Session ${session.sdk.handle()} was marked for ending.")
                    PttSession.None
                } else {
                    PttSession.Some.Tentative(session.sessionKind)
                }
            }
            PttSession.Some.Ongoing.State.Active -> {
                // Initiated to Active means the outgoing session is now set up; Talking to Active
                // means a spurt has just ended. Any other predecessor is unexpected and is only
                // reported.
                when (previousState) {
                    PttSession.Some.Ongoing.State.Initiated -> // called on outgoing session
                        playReadyTone()
                    PttSession.Some.Ongoing.State.Talking ->
                        playEndPttTone()
                    PttSession.Some.Ongoing.State.Active,
                    PttSession.Some.Ongoing.State.Idle,
                    PttSession.Some.Ongoing.State.Ending -> {
                        CrashInDebug.with(
                            LOG_TAG,
                            "Unexpected transition to Active from $previousState."
                        )
                    }
                }

                // terminateSession during Talking only ends the spurt. The flag is acted on here,
                // when the session returns to Active, by calling end.
                if (session.shouldEnd) {
                    Log.d(LOG_TAG, "Ending session as it was marked for end.")
                    session.sdk.end()
                } else {
                    // The button is still held from the press that created the session, so the
                    // spurt starts automatically and an OUTGOING entry is logged.
                    userEngagementForm?.run {
                        Log.d(LOG_TAG, "Still holding, starting spurt.")
                        pttSession.mapToEntity()?.run { saveCallLog.onNext(this) }
                        session.sdk.startTalkSpurt()
                    }
                }
                session
            }
            PttSession.Some.Ongoing.State.Talking -> {
                // If the button was released before the SDK reported Talking, no engagement
                // remains, so the spurt is ended as soon as Talking is reached.
                userEngagementForm?.run {
                    Log.d(LOG_TAG, "Transitioned to Talking, button still held, we are fine.")
                } ?: run {
                    Log.d(LOG_TAG, "Button not held, ending spurt.")
                    session.sdk.endTalkSpurt()
                }
                session
            }
            // Transitional states: only the fields are refreshed and re-emitted.
            PttSession.Some.Ongoing.State.Initiated,
            PttSession.Some.Ongoing.State.Ending -> {
                Log.d(LOG_TAG, "Transitioned to ${session.state}.")
                session
            }
        }
    }

    /**
     * The incoming state machine handles only tones and the return to Tentative or None, because
     * the local user does not talk on incoming sessions.
     */
    private fun handleIncomingSessionStateChange(
        session: PttSession.Some.Ongoing,
        data: PttSessionStateChangedEvent
    ) {
        val previousState = PttSession.Some.Ongoing.State.fromSdk(data.previousState)
        session.state = PttSession.Some.Ongoing.State.fromSdk(data.currentState)
        session.connectedCalls = data.connectedCalls
        session.totalCalls = data.totalCalls
        pttSession = when (session.state) {
            PttSession.Some.Ongoing.State.Idle -> {
                // The normal end of an incoming session is Ending followed by Idle. A flagged
                // session goes to None; otherwise the dialog stays as Tentative for the same
                // channel or person.
                if (previousState == PttSession.Some.Ongoing.State.Ending) {
                    if (session.shouldEnd) {
                        Log.d(LOG_TAG, "Session: ${session.sdk.handle()} was marked for ending.")
                        PttSession.None
                    } else {
                        PttSession.Some.Tentative(session.sessionKind)
                    }
                } else {
                    // Any other path into Idle is reported but still falls back to Tentative.
                    CrashInDebug.with(LOG_TAG, "Unexpected previous state: $previousState")
                    PttSession.Some.Tentative(session.sessionKind)
                }
            }
            PttSession.Some.Ongoing.State.Initiated,
            PttSession.Some.Ongoing.State.Talking,
            PttSession.Some.Ongoing.State.Active -> {
                session
            }
            // The end tone plays on entering Ending, when the remote talker stops.
            PttSession.Some.Ongoing.State.Ending -> {
                playEndPttTone()
                session
            }
        }
    }

    /**
     * Plays the error tone and logs. The session value is not changed here, so any change of state
     * comes from later state events.
     */
    private fun handleSessionError(sdk: CpPushToTalk, data: PttSessionErrorEvent) {
        val error = SessionError.fromSdkValue(data.errorCode)

        Log.w(LOG_TAG, "Session: ${sdk.handle()} error: $error")
        playErrorTone()

        // Errors are expected only while a session is live; otherwise CrashInDebug reports it. The
        // sdk in the event is not compared with the current session.
        when (val session = pttSession) {
            PttSession.None,
            is PttSession.Some.Tentative ->
                CrashInDebug.with(LOG_TAG, "Unexpected, in state $session.")
            is PttSession.Some.Ongoing -> {
                Log.e(LOG_TAG, "Session error: ${sdk.handle()} ${data.errorCode}")
            }
        }
    }

    /**
     * Looks up a channel by name among all channels, on the caller's thread, and hands it to
     * openDialogForChannel. An unknown name only shows a toast.
     */
    fun openDialogForChannelId(channelId: String) {
        val channel = pttChannels.getAllChannels().firstOrNull { it.name == channelId }
        if (channel == null) {
            toaster.toastLongWhenInForeground(getString(R.string.tPttUnknownChannel))
            Log.d(LOG_TAG, "Unknown channel: $channelId")
        } else {
            openDialogForChannel(channel)
        }
    }

    /**
     * Opens the PTT dialog for a channel on singleThreadExecutor after these checks: channels
     * enabled, channel enabled, network supports PTT, no native call, no SIP call. The first
     * failing check shows a toast and stops.
     */
    fun openDialogForChannel(
        channel: PttChannel
    ) {
        Log.d(LOG_TAG, "Got request to open dialog for channel: $channel. Current session: $pttSession")
        singleThreadExecutor.execute {

            if (!pushToTalk.getAreChannelsEnabled()) {
                Log.w(LOG_TAG, "Channels are not enabled. Aborting.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttChannelsAreNotEnabled))
                return@execute
            }

            if (!channel.enabled) {
                Log.d(LOG_TAG, "Tapped on disabled channel.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttChannelIsDisabled))
                return@execute
            }

            val supportsPtt = pushToTalk.getNetworkConnectionTypeSupportsPtt()

            if (supportsPtt is PushToTalk.NetworkConnectionSupportsPtt.No) {
                Log.w(LOG_TAG, "No connection. Aborting.")
                toaster.toastLongWhenInForeground(getString(supportsPtt.messageId))
                return@execute
            }

            if (getNativeCallIsInProgress()) {
                Log.w(LOG_TAG, "Native call in progress. Aborting.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttATwoWayCallIsInProgress))
                return@execute
            }

            if (getTwoWaySipCallIsInProgress()) {
                Log.w(LOG_TAG, "Two way SIP call in progress. Aborting.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttATwoWayCallIsInProgress))
                return@execute
            }

            // None or Tentative is simply replaced by a Tentative session for this channel; no SDK
            // session is created until the user presses.
            when (val session = pttSession) {
                PttSession.None,
                is PttSession.Some.Tentative -> {
                    pttSession =
                        PttSession.Some.Tentative(PttSession.Some.SessionKind.Channel(channel.name))
                    showActivity()
                }
                is PttSession.Some.Ongoing -> {
                    val kind = PttSession.Some.SessionKind.Channel(channel.name)
                    // Opening the channel that is already in session only shows the activity
                    // again.
                    if (session.sessionKind != kind) {
                        // Switching away while the local user talks is refused, with a toast
                        // naming the current target.
                        if (session.isLocalUserTalking()) {
                            Log.w(LOG_TAG, "Got request to open $channel, however already talking in $session")
                            toaster.toastLongWhenInBackgroundOrForeground(
                                String.format(getString(R.string.tPttAlreadyTalkingIn1), session.sessionKind.userFriendlyString)
                            )
                            return@execute
                        }
                        Log.d(LOG_TAG, "End current session.")
                        // The old session is ended and replaced immediately. Its later state
                        // events carry the old sdk and are dropped by
                        // handlePttSessionStateChanged.
                        session.sdk.end()
                        pttSession = PttSession.Some.Tentative(kind)
                    }
                    showActivity()
                }
            }
        }
    }

    /**
     * Same flow as openDialogForChannel, but for a person: it uses the one-to-one feature check
     * instead of the channel checks and adds a username completion step.
     */
    fun openDialogForOneToOne(
        identity: PttIdentity
    ) {
        Log.d(LOG_TAG, "Got request to open dialog for: $identity. Current session: $pttSession")
        singleThreadExecutor.execute {

            val supportsPtt = pushToTalk.getNetworkConnectionTypeSupportsPtt()

            if (supportsPtt is PushToTalk.NetworkConnectionSupportsPtt.No) {
                Log.w(LOG_TAG, "No connection. Aborting.")
                toaster.toastLongWhenInForeground(getString(supportsPtt.messageId))
                return@execute
            }

            if (!pushToTalk.isOneToOneEnabled()) {
                Log.w(LOG_TAG, "One to one is not enabled. Aborting.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttOneToOneIsNotEnabled))
                return@execute
            }

            if (getNativeCallIsInProgress()) {
                Log.w(LOG_TAG, "Native call in progress. Aborting.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttATwoWayCallIsInProgress))
                return@execute
            }

            if (getTwoWaySipCallIsInProgress()) {
                Log.w(LOG_TAG, "Two way SIP call in progress. Aborting.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttATwoWayCallIsInProgress))
                return@execute
            }

            // ensure that identity uses right domain
            val validatedIdentity: PttIdentity =
                if (!identity.username.contains('@')) {
                    // A SIP username without a domain gets the domain of the first SIP account,
                    // passed through ImpsUtils.removePortFromDomain; for example, username bob
                    // becomes bob@ followed by that domain.
                    if (identity.type == PttIdentity.Type.Sip) {
                        val account =
                            accounts.getAccounts().firstOrNull { it.type == EAccountType.Sip }

                        val validatedUri =
                            ImpsUtils.removePortFromDomain("${identity.username}@${account?.getStr(
                                EAccountSetting.Domain
                            )}")

                        PttIdentity(identity.type, validatedUri, identity.displayName).also {
                            Log.w(LOG_TAG, "No @ in SIP URI. Fixed to ${it.username}")
                        }
                    } else {
                        // An XMPP identity without @ is kept as it is and only reported.
                        identity.also {
                            CrashInDebug.with(LOG_TAG, "No @ in JID. $identity.username")
                        }
                    }
                } else {
                    identity
                }

            // validatedIdentity is used everywhere below, so the kind comparison uses the
            // completed username.
            when (val session = pttSession) {
                PttSession.None,
                is PttSession.Some.Tentative -> {
                    pttSession =
                        PttSession.Some.Tentative(PttSession.Some.SessionKind.OneToOne(
                            validatedIdentity))

                    showActivity()
                }
                is PttSession.Some.Ongoing -> {
                    val kind = PttSession.Some.SessionKind.OneToOne(
                        validatedIdentity)
                    if (session.sessionKind != kind) {
                        if (session.isLocalUserTalking()) {
                            Log.w(LOG_TAG, "Got request to open $validatedIdentity, however already talking in $session")
                            toaster.toastLongWhenInBackgroundOrForeground(
                                String.format(getString(R.string.tPttAlreadyTalkingIn1), session.sessionKind.userFriendlyString)
                            )
                            return@execute
                        }
                        Log.d(LOG_TAG, "End current session.")
                        session.sdk.end()
                        pttSession = PttSession.Some.Tentative(
                            PttSession.Some.SessionKind.OneToOne(
                                validatedIdentity))
                    }
                    showActivity()
                }
            }
        }
    }

    /**
     * Closes the dialog and notification, then winds down the session on singleThreadExecutor.
     * Engagement is cleared first so that the outgoing state handler does not start a new spurt
     * while the session ends.
     */
    fun terminateSession() {
        Log.d(LOG_TAG, "Terminate ptt session and close ptt pop up.")
        singleThreadExecutor.execute {
            userEngagementForm?.run {
                userEngagementForm = null
                Log.w(LOG_TAG, "Resetting user engagement.")
            }
            closeDialogObservers.notifyObservers { it.closeDialogRequested() }
            notificationPtt.dismissNotification()
            when (val session = pttSession) {
                PttSession.None -> {
                    Log.d(LOG_TAG, "No session.")
                }
                is PttSession.Some.Tentative -> {
                    // No SDK session exists, so dropping to None is enough.
                    pttSession = PttSession.None
                }
                is PttSession.Some.Ongoing -> {
                    // The flag makes the later Idle event move to None instead of Tentative. For
                    // outgoing sessions it also makes the Active event call end.
                    session.flagSessionForEnding()
                    when (session.direction) {
                        PttSession.Some.Ongoing.Direction.Outgoing -> {
                            when (session.state) {
                                // An Ending session reaches Idle on its own. An outgoing Idle
                                // session stays Ongoing until the view timeout, whose predicate
                                // treats outgoing Idle as closable.
                                PttSession.Some.Ongoing.State.Ending,
                                PttSession.Some.Ongoing.State.Idle -> {
                                    Log.d(LOG_TAG, "State is ${session.state}, nothing to do.")
                                    // Do nothing.
                                }
                                PttSession.Some.Ongoing.State.Initiated -> {
                                    Log.d(LOG_TAG, "State is ${session.state}, calling sdk end.")
                                    session.sdk.end()
                                }
                                PttSession.Some.Ongoing.State.Active -> {
                                    Log.d(LOG_TAG, "State is active. Ending.")
                                    session.sdk.end()
                                }
                                // end is not called while Talking. endTalkSpurt moves the session
                                // to Active, where the flag triggers end in
                                // handleOutgoingSessionStateChange.
                                PttSession.Some.Ongoing.State.Talking -> {
                                    Log.d(LOG_TAG, "Talking, must endTalkSpurt()")
                                    session.sdk.endTalkSpurt()
                                }
                            }
                        }
                        is PttSession.Some.Ongoing.Direction.Incoming -> {
                            // Incoming sessions are ended directly, whatever their state.
                            Log.d(LOG_TAG, "Closing dialog on incoming session.")
                            session.sdk.end()
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a press of a tap or hard button on singleThreadExecutor. A second form while one is
     * held is ignored, for example a soft tap during a hard-button hold. Without microphone
     * permission it shows a toast and plays the error tone, and the engagement is not recorded.
     */
    fun handleUserEngaged(userEngagementForm: UserEngagementForm) {
        singleThreadExecutor.execute {
            if (this.userEngagementForm != null) {
                Log.w(
                    LOG_TAG,
                    "User already engaged with ${this.userEngagementForm} but got $userEngagementForm. Ignoring."
                )
                return@execute
            }

            if (!permissionChecker.recordAudio) {
                toaster.toastLongWhenInBackgroundOrForeground(getString(R.string.tPermissionMicrophone))
                playErrorTone()

                return@execute
            }

            // Recorded before the session checks, so the state handler sees the button as held
            // once the session started below reaches Active.
            this.userEngagementForm = userEngagementForm

            Log.d(LOG_TAG, "Tap holding, state : $pttSession, user engaged with: ${this.userEngagementForm}")

            // Clears pttMute, whose state gates every tone here and the speaker-mute subscription.
            pttMute.unmute()

            // A press with no target chosen is unexpected and is only reported.
            when (val session = pttSession) {
                PttSession.None -> {
                    CrashInDebug.with(LOG_TAG, "Unexpected tap in None.")
                }
                is PttSession.Some.Tentative -> {
                    Log.d(LOG_TAG, "In tentative session. Creating outgoing session.")

                    // pttServiceHandle must exist and the service must be started before a session
                    // object can be created.
                    if (pttService.pttServiceHandle == null) {
                        CrashInDebug.with(LOG_TAG, "No PTT service.")
                        return@execute
                    }

                    if (!pttService.serviceStarted) {
                        Log.d(LOG_TAG, "PTT service not started yet.")
                        toaster.toastLongWhenInBackgroundOrForeground(
                            getString(R.string.tPttPleaseWaitPttNotYetInitialized)
                        )
                        return@execute
                    }

                    val sdk = pttService.createPttSession()
                    // A handle of 0 from createPttSession means creation failed, and the session
                    // stays Tentative.
                    if (sdk.handle() == 0) {
                        Log.w(LOG_TAG, "Invalid handle returned - creation did not succeed.")
                        playErrorTone()
                        toaster.toastLongWhenInBackgroundOrForeground(
                            getString(R.string.tPttPleaseWaitPttNotYetInitialized)
                        )
                        return@execute
                    }

                    // Stored as an outgoing Idle session before setChannel or addRecipient and
                    // start, so the state events triggered by start find a matching session.
                    pttSession = PttSession.Some.Ongoing(
                        sessionKind = session.sessionKind,
                        direction = PttSession.Some.Ongoing.Direction.Outgoing,
                        sdk = sdk,
                        state = PttSession.Some.Ongoing.State.Idle,
                        connectedCalls = 0,
                        totalCalls = 0
                    )

                    when (val kind = session.sessionKind) {
                        is PttSession.Some.SessionKind.Channel -> {
                            Log.d(LOG_TAG, "setChannel()")
                            // Channel sessions name the channel, and one-to-one sessions add the
                            // single recipient converted with toSdkIdentity. Both then call start,
                            // which drives the session from Idle through Initiated to Active.
                            sdk.setChannel(kind.channelId)
                            Log.d(LOG_TAG, "start()")
                            sdk.start()
                        }
                        is PttSession.Some.SessionKind.OneToOne -> {
                            val identityProto = kind.identity.toSdkIdentity()
                            Log.d(
                                LOG_TAG, "addRecipient(), ${
                                identityProto.nano.identityType} ${identityProto.nano.userName} ${identityProto.nano.displayName}"
                            )
                            sdk.addRecipient(
                                identityProto.nano
                            )
                            Log.d(LOG_TAG, "start()")
                            sdk.start()
                        }
                    }
                }
                is PttSession.Some.Ongoing -> {
                    // For an existing outgoing session, only Active starts a spurt directly. An
                    // Initiated session starts it itself on reaching Active, because the
                    // engagement is now recorded.
                    when (session.direction) {
                        PttSession.Some.Ongoing.Direction.Outgoing -> {
                            when (session.state) {
                                PttSession.Some.Ongoing.State.Idle -> {
                                    CrashInDebug.with(
                                        LOG_TAG,
                                        "State is $session. Should not allow tapping."
                                    )
                                }
                                PttSession.Some.Ongoing.State.Initiated -> {
                                    Log.w(LOG_TAG, "Tapped while initiating. Ignoring.")
                                }
                                PttSession.Some.Ongoing.State.Active -> {
                                    Log.d(LOG_TAG, "Tap while active. Start spurt.")
                                    session.sdk.startTalkSpurt()
                                }
                                PttSession.Some.Ongoing.State.Talking -> {
                                    CrashInDebug.with(LOG_TAG, "Talking, lets just ignore this.")
                                }
                                PttSession.Some.Ongoing.State.Ending -> {
                                    CrashInDebug.with(LOG_TAG, "Ending, button should be disabled.")
                                }
                            }
                        }
                        is PttSession.Some.Ongoing.Direction.Incoming -> {
                            // Presses on an incoming session keep the engagement recorded but send
                            // nothing to the SDK.
                            Log.w(LOG_TAG, "Tap on incoming - unsupported.")
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a release on singleThreadExecutor. Only the form that engaged can release: a SoftTap
     * release during a PhoneHardButton hold is ignored, and so is a release when nothing is held.
     */
    fun handleUserDisengaged(userEngagementForm: UserEngagementForm) {
        singleThreadExecutor.execute {
            when (this.userEngagementForm) {
                null -> {
                    Log.w(
                        LOG_TAG,
                        "User was not engaged, but got $userEngagementForm. Ignoring."
                    )
                    return@execute
                }
                userEngagementForm -> this.userEngagementForm = null
                else -> {
                    Log.w(
                        LOG_TAG,
                        "User was engaged with ${this.userEngagementForm}, but got $userEngagementForm. Ignoring."
                    )
                    return@execute
                }
            }
            Log.d(
                LOG_TAG,
                "Tap release, state : $pttSession, disengaged from $userEngagementForm"
            )

            // With no SDK session there is nothing to stop.
            when (val session = pttSession) {
                PttSession.None,
                is PttSession.Some.Tentative -> Unit
                is PttSession.Some.Ongoing -> {
                    when (session.direction) {
                        is PttSession.Some.Ongoing.Direction.Incoming -> {
                            Log.w(
                                LOG_TAG,
                                "Unexpected direction: $session"
                            )
                        }
                        PttSession.Some.Ongoing.Direction.Outgoing -> {
                            when (session.state) {
                                // Talking ends only the spurt and keeps the session for the next
                                // press. Releasing before Talking ends the whole session, because
                                // the spurt never started.
                                PttSession.Some.Ongoing.State.Talking -> {
                                    Log.d(LOG_TAG, "Talking. Ending spurt.")
                                    session.sdk.endTalkSpurt()
                                }
                                PttSession.Some.Ongoing.State.Active,
                                PttSession.Some.Ongoing.State.Idle,
                                PttSession.Some.Ongoing.State.Initiated -> {
                                    Log.d(LOG_TAG, "Ending session.")
                                    session.sdk.end()
                                }
                                PttSession.Some.Ongoing.State.Ending -> {
                                    Log.w(LOG_TAG, "Ending, no need to end.")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides which sessions the view timeout may close: Tentative sessions and outgoing sessions
     * back in Idle. Incoming sessions, and outgoing sessions in any other state, are never closed
     * by it.
     */
    private val sessionViewTimeoutPredicate = Predicate<PttSession> {
        when (it) {
            PttSession.None -> false
            is PttSession.Some -> when (it) {
                is PttSession.Some.Ongoing -> {
                    when (it.direction) {
                        is PttSession.Some.Ongoing.Direction.Incoming -> false
                        PttSession.Some.Ongoing.Direction.Outgoing -> {
                            when (it.state) {
                                PttSession.Some.Ongoing.State.Idle -> true
                                PttSession.Some.Ongoing.State.Initiated -> false
                                PttSession.Some.Ongoing.State.Active,
                                PttSession.Some.Ongoing.State.Talking -> false
                                PttSession.Some.Ongoing.State.Ending -> false
                            }
                        }
                    }
                }
                is PttSession.Some.Tentative -> true
            }
        }
    }

    /**
     * Closes the dialog after PttSessionTimeout seconds without change. switchMap restarts the
     * chain whenever the settings emit, reading the timeout again. debounce passes a session value
     * only if no other value follows within the timeout, so every state change restarts the
     * countdown, and the filter keeps only closable sessions. For example, with the setting at 30,
     * a Tentative dialog left untouched for 30 s is closed.
     */
    private val sessionViewTimeoutDisposable = BriaGraph.getRxSettingsOwner()
        .getBehaviorObservable()
        .switchMap {
            // on setting change, refresh signal

            pttSessionSubject.debounce(
                if (settings.getInt(ESetting.PttSessionTimeout) < 1) {
                    Log.d(LOG_TAG, "Timeout to close dialog is set to default ${CLOSE_TIMEOUT}s")
                    CLOSE_TIMEOUT
                } else {
                    Log.d(LOG_TAG, "Timeout to close dialog is set to: ${settings.getInt(ESetting.PttSessionTimeout)}")
                    settings.getInt(ESetting.PttSessionTimeout).toLong()
                }, TimeUnit.SECONDS, Schedulers.computation()
            ).filter(
                sessionViewTimeoutPredicate
            )
        }
        .subscribe({
                       Log.d(LOG_TAG, "${settings.getInt(ESetting.PttSessionTimeout)}s timeout, closing dialog.")
                       // Sets None directly, then asks observers to close the dialog and removes
                       // the notification.
                       pttSession = PttSession.None
                       closeDialogObservers.notifyObservers { it.closeDialogRequested() }
                       notificationPtt.dismissNotification()
                   }, { throwable ->
                       CrashInDebug.with(LOG_TAG, throwable)
                   } // onError
        )

    /**
     * Mutes the microphone unless the local user is talking. The map gives true to mean mute, and
     * distinctUntilChanged passes only changes; for example, Active to Talking emits false once,
     * and Talking back to Active emits true once.
     */
    private val microphoneMuteDisposable =
        pttSessionSubject
            .map { !it.isLocalUserTalking() }
            .distinctUntilChanged()
            .observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe({

                           // Runs on singleThreadExecutor through observeOn, so it is ordered with
                           // the other session work.
                           phoneController.setMicrophoneMute(it, false)
                       }, { throwable ->
                           CrashInDebug.with(LOG_TAG, throwable)
                       })

    /**
     * Every session emission except None checks the audio route again, including the in-place
     * re-emissions from state events.
     */
    private val audioOutputDisposable =
        pttSessionSubject
            .observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe({
                           when (it) {
                               is PttSession.Some.Ongoing -> {
                                   setAudioOutputDevice()
                               }
                               is PttSession.Some.Tentative -> {
                                   setAudioOutputDevice()
                               }
                               is PttSession.None -> {}
                           }
                       }, { throwable ->
                           CrashInDebug.with(LOG_TAG, throwable)
                       })

    /**
     * Compares the route resolved by pttAudioDevice with the phone's current output and switches
     * only when they differ, so repeated checks do not re-route audio.
     */
    private fun setAudioOutputDevice() {
        val resolvedAudioDevice = pttAudioDevice.resolvedAudioDevice
        val currentDevice = phoneController.phoneAudioOutput
        Log.d(LOG_TAG, "Resolved audio device is $resolvedAudioDevice and current audio device is $currentDevice.")
        if (resolvedAudioDevice != currentDevice) {
            Log.d(LOG_TAG, "Changing audio device to resolved: $resolvedAudioDevice.")
            phoneController.setPhoneAudioOutput(resolvedAudioDevice)
        }
    }

    /** Ensures audio output is in the resolved state */
    private val audioOutputDisposable2 =
        SoundManager.getAudioOutputChangeObservable()
            .debounce(150, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe({
                           // Driven by system audio-output changes debounced by 150 ms, so a burst
                           // of changes within that window triggers a single check after it
                           // settles. The route is applied again only while a session exists.
                           Log.d(LOG_TAG, "Detected change in audio output: ${phoneController.phoneAudioOutput}")
                           when (pttSession) {
                               is PttSession.Some.Ongoing -> {
                                   Log.d(LOG_TAG, "Detected change in audio output, see if we need to set different output.")
                                   setAudioOutputDevice()
                               }
                               is PttSession.Some.Tentative -> {
                                   Log.d(LOG_TAG, "Detected change in audio output, see if we need to set different output.")
                                   setAudioOutputDevice()
                               }
                               is PttSession.None -> {}
                           }
                       }, { throwable ->
                           CrashInDebug.with(LOG_TAG, throwable)
                       })

    /** Ensures audio output is set in case it was changed by the user. */
    private val audioOutputDisposable3 =
        pttAudioDevice.deviceSelectedByUserChanged
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe({
                           // Driven by the user's device choice, debounced by 100 ms. The new
                           // choice is applied only while a session exists.
                           when (pttSession) {
                               is PttSession.Some.Ongoing -> {
                                   Log.d(LOG_TAG, "Detected user change audio output choice, set to new.")
                                   setAudioOutputDevice()
                               }
                               is PttSession.Some.Tentative -> {
                                   Log.d(LOG_TAG, "Detected user change audio output choice, set to new.")
                                   setAudioOutputDevice()
                               }
                               is PttSession.None -> {}
                           }
                       }, { throwable ->
                           CrashInDebug.with(LOG_TAG, throwable)
                       })

    /**
     * Implemented by UI that can show the floating call-head overlay.
     */
    interface IShowCallHead {
        fun showCallHeadRequested()
    }

    /**
     * Implemented by UI that shows the PTT dialog.
     */
    interface ICloseDialog {
        /**
         * Called when session shouldn't be active anymore
         */
        fun closeDialogRequested()
    }

    /**
     * Subscribed during construction; each CallsApiImpl emitted replaces callsApi and has the
     * listener added.
     */
    private val callsApiDisposable: Disposable = callsApiFlowable.subscribe({
        callsApi = it.apply {
            addListener(callsApiListener)
        }
    }, { throwable ->
        CrashInDebug.with(LOG_TAG, throwable)
    })

    /**
     * Runs after the property initializers above, so mPushToTalkHandler and the Rx subscriptions
     * already exist when the handler is registered with PttService. The steps, in order: obtain
     * the sound manager, register SDK callbacks, follow the service handle for the hard-button
     * receiver and for termination, create the phone state listener, then start call log
     * persistence and speaker muting.
     */
    init {
        sipStackManagerObservable.observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe({
                           this.soundManager = it.soundManager
                       }, { throwable ->
                           CrashInDebug.with(LOG_TAG, throwable)
                       }).addTo(compositeDisposable)

        pttService.setSessionCallbackListener(mPushToTalkHandler)

        registerUnregisterHardButtonReceiver()
        terminateSessionWhenServiceDoesNotExist()
        // PhoneStateListener has to be created on a thread with a looper
        ThreadExecutors.scheduleOnThreadWithLooper {
            phoneStateListener = object : PhoneStateListener() {}
        }

        // flatMapSingle persists each entry through pttCallLog.add on singleThreadExecutor and
        // logs the value its Single emits.
        saveCallLog.observeOn(Schedulers.from(singleThreadExecutor))
            .flatMapSingle { pttCallLog.add(it) }
            .subscribe(
                { long -> Log.d(LOG_TAG, "Saved ptt call log item: $long.") },
                { e ->
                    CrashInDebug.with(LOG_TAG, e)
                }
            ).addTo(compositeDisposable)

        // The returned subscription is owned by compositeDisposable and cleared in destroy.
        ensureAudioStreamIsMutedWhenAppropriate().addTo(compositeDisposable)
    }

    /**
     * Ringing or off-hook, meaning any state other than CALL_STATE_IDLE, counts as a native call
     * in progress.
     */
    private fun getNativeCallIsInProgress(): Boolean {
        val callState = systemServices.telephonyManager.callState
        Log.d(LOG_TAG, "telephony.callState : $callState")
        return callState != TelephonyManager.CALL_STATE_IDLE
    }

    /**
     * Any call counted by phoneController, in any state, blocks PTT.
     */
    private fun getTwoWaySipCallIsInProgress(): Boolean {
        return phoneController.getCallCount() > 0
    }

    fun getShowCallHeadsObservable(): IObservable<IShowCallHead> = showCallHeadsObservers

    fun getCloseDialogObservable(): IObservable<ICloseDialog> = closeDialogObservers

    /**
     * Because the source is a BehaviorSubject, a new subscriber receives the current session
     * immediately and then every change, including in-place state updates.
     */
    fun getSessionObservable(): Observable<PttSession> = pttSessionSubject

    /** Property form of [getSessionObservable], as Kotlin callers read it. */
    val sessionObservable: Observable<PttSession>
        /**
         * On the JVM the property getter would also be named getSessionObservable and clash with
         * the function above, so it is renamed.
         */
        @JvmName("sessionObservableValue") get() = pttSessionSubject

    /**
     * Replaces PTT with a regular call to sipUri on singleThreadExecutor. A channel session
     * without a known talker shows a toast that there is no one to call. Otherwise any live SDK
     * session is ended first and the call is placed.
     */
    fun startTwoWayCall(sipUri: String) {
        Log.d(LOG_TAG, "Two way call requested. State: $pttSession")

        // Dials sipUri, not the identity's username; the identity only supplies the display name.
        // On failure the last phone error description is shown in a toast (empty if there is
        // none); on success the PTT dialog is closed.
        fun callIdentity(identity: PttIdentity) {
            if (!phoneController.call(
                    sipUri,
                    null,
                    identity.displayName,
                    CallData.ECallType.Generic
                )
            ) {
                val error = phoneController.lastError
                toaster.toastLongWhenInBackgroundOrForeground(
                    error?.description ?: ""
                )
            } else {
                closeDialogObservers.notifyObservers { it.closeDialogRequested() }
            }
        }

        singleThreadExecutor.execute {
            // The session is not flagged for ending here, so when the SDK later reports Idle it
            // falls back to Tentative rather than None.
            when (val session = pttSession) {
                PttSession.None -> {
                    CrashInDebug.with(LOG_TAG, "Unexpected call.")
                }
                is PttSession.Some.Tentative -> {
                    // A Tentative channel dialog has no remote party to call.
                    when (val kind = session.sessionKind) {
                        is PttSession.Some.SessionKind.Channel -> {
                            toaster.toastLongWhenInBackgroundOrForeground(
                                getString(R.string.tPttThereIsNoOneToCall)
                            )
                        }
                        is PttSession.Some.SessionKind.OneToOne -> {
                            callIdentity(kind.identity)
                            Unit
                        }
                    }
                }
                is PttSession.Some.Ongoing -> {
                    when (val kind = session.sessionKind) {
                        is PttSession.Some.SessionKind.Channel -> when (session.direction) {
                            PttSession.Some.Ongoing.Direction.Outgoing -> {
                                toaster.toastLongWhenInBackgroundOrForeground(
                                    getString(R.string.tPttThereIsNoOneToCall)
                                )
                            }
                            is PttSession.Some.Ongoing.Direction.Incoming -> {
                                // For an incoming channel session, the call goes back to the
                                // caller.
                                when (session.state) {
                                    PttSession.Some.Ongoing.State.Idle,
                                    PttSession.Some.Ongoing.State.Ending -> {
                                        // Idle or Ending sessions need no end call before dialing.
                                        callIdentity(session.direction.identity)
                                    }
                                    PttSession.Some.Ongoing.State.Initiated,
                                    PttSession.Some.Ongoing.State.Active,
                                    PttSession.Some.Ongoing.State.Talking -> {
                                        Log.d(LOG_TAG, "end")
                                        session.sdk.end()
                                        callIdentity(session.direction.identity)
                                    }
                                }
                            }
                        }
                        is PttSession.Some.SessionKind.OneToOne -> {
                            when (session.state) {
                                PttSession.Some.Ongoing.State.Idle,
                                PttSession.Some.Ongoing.State.Ending -> {
                                    callIdentity(kind.identity)
                                }
                                PttSession.Some.Ongoing.State.Initiated,
                                PttSession.Some.Ongoing.State.Active -> {
                                    Log.d(LOG_TAG, "end")
                                    session.sdk.end()
                                    callIdentity(kind.identity)
                                }
                                // While Talking, the spurt is ended before the session is ended,
                                // and only then is the call placed.
                                PttSession.Some.Ongoing.State.Talking -> {
                                    Log.d(LOG_TAG, "end spurt")
                                    session.sdk.endTalkSpurt()
                                    Log.d(LOG_TAG, "end")
                                    session.sdk.end()
                                    callIdentity(kind.identity)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the PTT activity class supplied by ModuleClassFinder, from the application context.
     */
    private fun showActivity() {
        Log.d(LOG_TAG, "Showing activity.")
        val intent = Intent(application, ModuleClassFinder.getInstance().pttActivityClass)

        intent.apply {
            action = Intent.ACTION_VIEW
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context;
            // CLEAR_TOP reuses an existing instance instead of stacking another one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("AVOID_WIZARD", true)
        }
        application.startActivity(intent)
    }

    /** Ensures correct UI is shown */
    private fun showUiOnIncomingCall() {
        // In the background it shows the overlay if call heads are allowed, otherwise a
        // notification built from the current session. In the foreground it shows the overlay if
        // allowed, otherwise the activity.
        Log.d(LOG_TAG, "Showing UI on incoming call.")
        when (backgroundOrForegroundObservable.currentState) {
            BackgroundOrForegroundState.Background -> {
                Log.d(LOG_TAG, "In background.")
                if (pushToTalk.getCanShowCallHeads()) {
                    Log.d(LOG_TAG, "Call heads allowed and permission present, trying to show overlay.")
                    showCallHeadsObservers.notifyObservers { it.showCallHeadRequested() }
                } else {
                    Log.d(LOG_TAG, "No permission or not allowed. Showing notification.")
                    notificationPtt.showNotification(pttSession)
                }
            }
            else -> {
                Log.d(LOG_TAG, "In foreground.")
                if (pushToTalk.getCanShowCallHeads()) {
                    Log.d(LOG_TAG, "Requesting to show call heads.")
                    showCallHeadsObservers.notifyObservers { it.showCallHeadRequested() }
                } else {
                    Log.d(LOG_TAG, "Showing activity.")
                    showActivity()
                }
            }
        }
    }

    /**
     * Builds a MISSED entry for a rejected incoming call. A non-empty channelId gives a
     * one-to-many entry keyed by the channel. Otherwise it gives a one-to-one entry keyed by the
     * caller's username, with a scheme prefix chosen by identityType: 0 gives sip: and any other
     * value gives xmpp:. For example, user bob with type 0 becomes sip:bob.
     */
    private fun mapToEntity(pttIncomingCallEvent: PttIncomingCallEvent): PttCallLogEntity {
        return if (pttIncomingCallEvent.nano.channelId.isNotEmpty()) {
                    PttCallLogEntity(
                        owner = settings.getStr(ESetting.ProvisioningUsername),
                        sessionType = PttSessionType.ONE_TO_MANY,
                        callType = PttCallType.MISSED,
                        remoteId = pttIncomingCallEvent.channelId,
                        remoteDisplayName = pttIncomingCallEvent.nano.callerIdentity.displayName
                    )

        } else {
            val prefix = if (pttIncomingCallEvent.callerIdentity.identityType == 0) {
                "sip:"
            } else {
                "xmpp:"
            }
            PttCallLogEntity(
                owner = settings.getStr(ESetting.ProvisioningUsername),
                sessionType = PttSessionType.ONE_TO_ONE,
                callType = PttCallType.MISSED,
                remoteId = "$prefix${pttIncomingCallEvent.nano.callerIdentity.userName}",
                remoteDisplayName = pttIncomingCallEvent.nano.callerIdentity.displayName
            )
        }
    }

    /**
     * Builds the log entry for an Ongoing session; None and Tentative give null, so callers skip
     * logging.
     */
    private fun PttSession.mapToEntity(): PttCallLogEntity? {
        return when (this) {
            PttSession.None -> {
                Log.d(LOG_TAG, "Mapping none to call log.")
                null // No session, no reason to map it.
            }
            is PttSession.Some.Tentative -> {
                Log.d(LOG_TAG, "Tentative session, no need to create call history item.")
                null
            }
            is PttSession.Some.Ongoing -> {

                // remoteId is the channel id for channels, or the username prefixed with sip: or
                // xmpp: according to the identity type.
                val identity = when (val kind = this.sessionKind) {
                    is PttSession.Some.SessionKind.Channel -> kind.channelId
                    is PttSession.Some.SessionKind.OneToOne -> {
                        val prefix = if (kind.identity.type == PttIdentity.Type.Sip) {
                            "sip:"
                        } else {
                            "xmpp:"
                        }
                        "$prefix${kind.identity.username}"
                    }
                }

                // Outgoing channel entries have no display name. Incoming channel entries name the
                // caller, using the username when the display name is empty. One-to-one entries
                // use the identity's display name.
                when (val direction = this.direction) {
                    PttSession.Some.Ongoing.Direction.Outgoing -> {
                        PttCallLogEntity(
                            owner = settings.getStr(ESetting.ProvisioningUsername),
                            sessionType = sessionKind.mapToCallLogSessionType(),
                            callType = PttCallType.OUTGOING,
                            remoteId = identity,
                            remoteDisplayName = when (val kind = this.sessionKind) {
                                is PttSession.Some.SessionKind.Channel -> ""
                                is PttSession.Some.SessionKind.OneToOne -> kind.identity.displayName
                            }
                        )
                    }
                    is PttSession.Some.Ongoing.Direction.Incoming -> {
                        PttCallLogEntity(
                            owner = settings.getStr(ESetting.ProvisioningUsername),
                            sessionType = sessionKind.mapToCallLogSessionType(),
                            callType = PttCallType.INCOMING,
                            remoteId = identity,
                            remoteDisplayName = when (val kind = this.sessionKind) {
                                is PttSession.Some.SessionKind.Channel -> {
                                    when {
                                        direction.identity.displayName.isNotEmpty() -> direction.identity.displayName
                                        else -> direction.identity.username
                                    }
                                }
                                is PttSession.Some.SessionKind.OneToOne -> kind.identity.displayName
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Channel maps to ONE_TO_MANY and OneToOne maps to ONE_TO_ONE.
     */
    private fun PttSession.Some.SessionKind.mapToCallLogSessionType(): PttSessionType {
        return when (this) {
            is PttSession.Some.SessionKind.Channel -> PttSessionType.ONE_TO_MANY
            is PttSession.Some.SessionKind.OneToOne -> PttSessionType.ONE_TO_ONE
        }
    }

    /**
     * Plays the tone named by StartPttTone when an outgoing session becomes ready. The setting
     * holds a raw resource name, and getIdentifier returns 0 when no raw resource has that name,
     * which playTone treats as no tone.
     */
    private fun playReadyTone() {
        if (pttMute.isMuted()) {
            return
        }

        val pttToneSetting = settings.getStr(ESetting.StartPttTone)
        Log.d(LOG_TAG, "ptt tone playReadyTone pttToneSetting: $pttToneSetting , output: ${phoneController.phoneAudioOutput}")
        playTone(
            application.resources.getIdentifier(
                pttToneSetting,
                "raw",
                application.packageName
            )
        )
    }

    /**
     * Same lookup using EndPttTone; played when a spurt ends or when a remote talker reaches
     * Ending.
     */
    private fun playEndPttTone() {
        if (pttMute.isMuted()) {
            return
        }
        val pttToneSetting = settings.getStr(ESetting.EndPttTone)
        Log.d(LOG_TAG, "ptt tone playEndPttTone pttToneSetting: $pttToneSetting , output: ${phoneController.phoneAudioOutput}")
        playTone(
            application.resources.getIdentifier(
                pttToneSetting,
                "raw",
                application.packageName
            )
        )
    }

    /**
     * Reuses the StartPttTone for incoming calls, then vibrates for 500 ms when VibratePtt is on.
     * The mute check at the top also skips the vibration.
     */
    private fun playIncomingPttTone() {
        if (pttMute.isMuted()) {
            return
        }
        val pttToneSetting = settings.getStr(ESetting.StartPttTone)
        Log.d(LOG_TAG, "ptt tone playIncomingPttTone pttToneSetting: $pttToneSetting , " +
                "output: ${phoneController.phoneAudioOutput}")
        playTone(
            application.resources.getIdentifier(
                pttToneSetting,
                "raw",
                application.packageName
            )
        )

        if (settings.getBool(ESetting.VibratePtt)) {
            val vibrator = ContextCompat.getSystemService(application, Vibrator::class.java)
            vibrator?.let {
                // API 26 and later use a VibrationEffect; older versions use the overload that
                // takes a duration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    it.vibrate(500)
                }
            }
        }
    }

    /**
     * Same lookup using ErrorPttTone; played for session errors, failed session creation and
     * missing microphone permission.
     */
    private fun playErrorTone() {
        if (pttMute.isMuted()) {
            return
        }
        val pttToneSetting = settings.getStr(ESetting.ErrorPttTone)
        Log.d(LOG_TAG, "ptt tone ErrorPttTone pttToneSetting: $pttToneSetting , output: ${phoneController.phoneAudioOutput}")

        playTone(
            application.resources.getIdentifier(
                pttToneSetting,
                "raw",
                application.packageName
            )
        )
    }

    /**
     * The single gate for all tones: PTT mute, resource id 0 and the PlayPttTone setting each stop
     * playback.
     */
    private fun playTone(toneId: Int) {
        if (pttMute.isMuted()) {
            Log.d(LOG_TAG, "ptt tone is muted")
            return
        }
        // tone id, 0 is none
        if (toneId == 0) {
            Log.d(LOG_TAG, "ptt tone is none")
            return
        }

        if (!settings.getBool(ESetting.PlayPttTone)) {
            Log.d(LOG_TAG, "ptt tone is off")
            return
        }

        // An android.resource URI addressed by the numeric resource id.
        val toneUri =
            "android.resource://" + application.packageName + "/" + toneId

        // The AudioManager speakerphone or Bluetooth SCO flag is raised to match the resolved
        // device before playing; other devices leave the flags unchanged.
        when (BriaGraph.getPttAudioDevice().resolvedAudioDevice) {
            EPhoneAudioOutput.eSpeakerPhone -> BriaGraph.getSystemServices().audioManager.isSpeakerphoneOn =
                true
            EPhoneAudioOutput.eBluetooth -> BriaGraph.getSystemServices()
                .audioManager.isBluetoothScoOn = true
            else -> {
                // do nothing
            }
        }

        Log.d(LOG_TAG,"ptt tone play sound output: ${phoneController.phoneAudioOutput}")
        // Plays on STREAM_MUSIC through the resolved device; skipped while soundManager is null.
        soundManager?.playSound(
            pttAudioDevice.resolvedAudioDevice,
            AudioManager.STREAM_MUSIC,
            toneUri,
            false
        )
    }

    /**
     * Mutes the speaker while PTT is muted or while the local user is talking. combineLatest emits
     * once both sources have a value, and distinctUntilChanged forwards only changes; for example,
     * going unmuted from Active to Talking gives true once.
     */
    private fun ensureAudioStreamIsMutedWhenAppropriate(): Disposable =
        Observables.combineLatest(
            pttSessionSubject, pttMute.isMutedObservable()
        )
            .map { (session, muted) -> muted || session.isLocalUserTalking() }
            .distinctUntilChanged()
            .observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe({
                           if (it) {
                               Log.d(LOG_TAG, "setSpeakerMute(true)")
                               soundManager?.setSpeakerMute(true)
                           } else {
                               Log.d(LOG_TAG, "setSpeakerMute(false)")
                               soundManager?.setSpeakerMute(false)
                           }
                       }, { throwable ->
                           CrashInDebug.with(LOG_TAG, throwable)
                       })

    /**
     * Created on a looper thread from init and unregistered in destroy.
     */
    internal lateinit var phoneStateListener: PhoneStateListener

    /**
     * Follows the PTT service handle. A present handle registers one receiver for hardware PTT
     * broadcasts if none is registered yet, and an absent handle unregisters it. This runs on
     * singleThreadExecutor, so the field is only touched there.
     */
    private fun registerUnregisterHardButtonReceiver() {
        pttService.serviceHandleFlowable
            .observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe({ handle ->
                if (handle.asNullable() != null) {
                    if (hardButtonBroadcastReceiver == null) {
                        HardButtonBroadcastReceiver().also {
                            hardButtonBroadcastReceiver = it
                            Log.d(LOG_TAG, "Registering hardbutton receiver.")
                            application.registerReceiver(it, it.intentFilter)
                        }
                    }
                } else {
                    hardButtonBroadcastReceiver?.let {
                        Log.d(LOG_TAG, "Unregistering hardbutton receiver.")
                        application.unregisterReceiver(it)
                    }
                    hardButtonBroadcastReceiver = null
                }
            }, { throwable ->
                CrashInDebug.with(LOG_TAG, throwable)
            }).addTo(compositeDisposable)
    }

    /**
     * When the service handle becomes absent, the session is torn down: terminateSession queues
     * its usual work, observers are told to close the dialog, and the session is set to None
     * directly in this task.
     */
    private fun terminateSessionWhenServiceDoesNotExist() {
        pttService.serviceHandleFlowable
            .observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe({
                           if (it.asNullable() == null) {
                               Log.w(LOG_TAG, "Service does not exist, terminating session.")
                               terminateSession()
                               closeDialogObservers.notifyObservers { observer ->
                                   observer.closeDialogRequested()
                               }
                               // We are flagging the session as none.
                               pttSession = PttSession.None
                           }
                       }, { throwable ->
                           CrashInDebug.with(LOG_TAG, throwable)
                       })
            .addTo(compositeDisposable)
    }

    /**
     * Turns hardware PTT broadcasts into the same engage and release paths as the on-screen
     * button, always as PhoneHardButton.
     */
    private inner class HardButtonBroadcastReceiver : BroadcastReceiver() {

        /**
         * The action the receiver is registered for.
         */
        val intentFilter = IntentFilter("com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE")

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                Log.w(LOG_TAG, "Intent is null.")
                return
            }
            // The default applies when the extra is missing. The default, and any value other than
            // 0 or 1, is reported and treated as released.
            val nanoValue = intent.getIntExtra("audioPTTState", -17)
            Log.d(LOG_TAG, "Hard button state: $nanoValue")
            val isDown = when (nanoValue) {
                0 -> false
                1 -> true
                else -> {
                    CrashInDebug.with(LOG_TAG, "Unexpected value: $nanoValue")
                    false
                }
            }

            // A press goes through handleHardButtonHold, which can open the default channel first;
            // a release goes straight to handleUserDisengaged.
            if (isDown) {
                handleHardButtonHold(UserEngagementForm.PhoneHardButton)
                Analytics.HardButton.logHeadsetPtt()
            } else {
                handleUserDisengaged(UserEngagementForm.PhoneHardButton)
            }
        }
    }

    /**
     * Entry point for hardware buttons. Unlike handleUserEngaged, a press with no target chosen
     * opens a Tentative session on the default channel and shows the UI before engaging.
     */
    fun handleHardButtonHold(userEngagementForm: UserEngagementForm) {
        // Soft taps must use handleUserEngaged; they are refused here before anything is queued.
        if (!userEngagementForm.hardButton) {
            CrashInDebug.with(LOG_TAG, "Hard button expected. Got $userEngagementForm")
            return
        }
        Log.d(LOG_TAG, "Hard button pressed. $pttSession, button: $userEngagementForm")

        singleThreadExecutor.execute {
            if (!permissionChecker.recordAudio) {
                Log.i(LOG_TAG, "Record audio permission missing and hard button used.")
                // Missing permission only resets MicrophonePermissionNeverShow here;
                // handleUserEngaged later refuses the press with a toast and the error tone.
                settings.set(ESetting.MicrophonePermissionNeverShow, false)
            }

            if (getNativeCallIsInProgress()) {
                Log.w(LOG_TAG, "Native call in progress. Aborting.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttATwoWayCallIsInProgress))
                return@execute
            }

            if (getTwoWaySipCallIsInProgress()) {
                Log.w(LOG_TAG, "Two way SIP call in progress. Aborting.")
                toaster.toastLongWhenInForeground(getString(R.string.tPttATwoWayCallIsInProgress))
                return@execute
            }

            when (pttSession) {
                PttSession.None -> {
                    if (!pushToTalk.getAreChannelsEnabled()) {
                        Log.w(LOG_TAG, "Channels are not available. Ignoring hard button.")
                        return@execute
                    }

                    // With no target chosen, the press goes to the default channel, which must
                    // exist, be enabled and have a network that supports PTT.
                    val channel = pttChannels.getDefaultChannel()
                    if (channel == null) {
                        Log.w(LOG_TAG, "No default channel. Ignoring hard button.")
                        return@execute
                    }

                    if (!channel.enabled) {
                        Log.w(LOG_TAG, "Default channel is disabled. Ignoring hard button.")
                        toaster.toastLongWhenInForeground(getString(R.string.tPttChannelIsDisabled))
                        return@execute
                    }

                    val supportsPtt = pushToTalk.getNetworkConnectionTypeSupportsPtt()

                    if (supportsPtt is PushToTalk.NetworkConnectionSupportsPtt.No) {
                        Log.w(LOG_TAG, "No connection. Aborting.")
                        toaster.toastLongWhenInForeground(getString(supportsPtt.messageId))
                        return@execute
                    }

                    pttSession = PttSession.Some.Tentative(PttSession.Some.SessionKind.Channel(channel.name))
                    Log.d(LOG_TAG, "Showing UI for hard button.")
                    if (pushToTalk.getCanShowCallHeads()) {
                        Log.d(LOG_TAG, "Requesting to show call heads.")
                        showCallHeadsObservers.notifyObservers { it.showCallHeadRequested() }
                    } else {
                        Log.d(LOG_TAG, "Showing activity.")
                        showActivity()
                    }
                    // handleUserEngaged queues a new task on singleThreadExecutor rather than
                    // running inline, so the engagement is handled in a later task, after the
                    // Tentative session has been stored.
                    handleUserEngaged(userEngagementForm)
                }
                is PttSession.Some.Tentative,
                is PttSession.Some.Ongoing -> {
                    handleUserEngaged(userEngagementForm)
                }
            }
        }
    }
}
