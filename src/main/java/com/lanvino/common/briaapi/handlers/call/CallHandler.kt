/*
 * Exposes phone calls and call-related settings over the routes in routes, and pushes
 * "/statusChange" events when calls or those settings change. Each route handler follows the same
 * path: it rejects a request without a body with 400, parses the XML body into a request DTO with
 * a new Persister, calls PhoneController or Settings, and returns a Response carrying only a
 * status code or an XML body. The phone listener and the settings observer are attached in init
 * and post events through eventHandler that name only "call" or "callOptions", so a client must
 * query /status/call or /status/callOptions to get details. SuppressCallUI is shared state: call()
 * sets it and the listener clears it when a call ends.
 */
package com.lanvino.common.briaapi.handlers.call

import android.content.Context

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.call.dtos.AnswerCallRequest
import com.lanvino.common.briaapi.handlers.call.dtos.Call
import com.lanvino.common.briaapi.handlers.call.dtos.CallOptionsRequest
import com.lanvino.common.briaapi.handlers.call.dtos.CallOptionsResponse
import com.lanvino.common.briaapi.handlers.call.dtos.CallRequest
import com.lanvino.common.briaapi.handlers.call.dtos.DtmfRequest
import com.lanvino.common.briaapi.handlers.call.dtos.EndCallRequest
import com.lanvino.common.briaapi.handlers.call.dtos.HoldCallRequest
import com.lanvino.common.briaapi.handlers.call.dtos.Participant
import com.lanvino.common.briaapi.handlers.call.dtos.ResumeCallRequest
import com.lanvino.common.briaapi.handlers.call.dtos.StartCallRecording
import com.lanvino.common.briaapi.handlers.call.dtos.StateType
import com.lanvino.common.briaapi.handlers.call.dtos.StatusCallResponse
import com.lanvino.common.briaapi.handlers.call.dtos.StopCallRecording
import com.lanvino.common.briaapi.handlers.call.dtos.TransferCallRequest
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.observers.ECallStates
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.util.RecordingUtils

import java.util.EnumSet

import org.simpleframework.xml.core.Persister

/**
 * Ties the API layer to PhoneController for call actions, IAccounts for choosing the dialing
 * account, Settings for the call options, and Context for building recording file paths.
 */
class CallHandler(
    eventHandler: EventHandler,
    val phoneCtrl: PhoneController,
    val accounts: IAccounts,
    val settings: Settings,
    val context: Context,
) : HandlerBase(eventHandler), ISettingsObserver {

    /**
     * These four settings are observed in init, tested again in onSettingsChanged, and read and
     * written by getCallOptions and setCallOptions, so adding an option means changing all four
     * places.
     */
    private val mCallOptionsObservedSettings = EnumSet.of(
        ESetting.CallBlockingUnknownEnabled, ESetting.TurnLettersToNumbers,
        ESetting.AutoAnswerCalls, ESetting.DisableCallWaiting
    )

    /**
     * The only DTMF characters dtmf() accepts; any other character, such as a letter, gets a 400.
     */
    private val dtmfDigits =
        arrayListOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#')

    /**
     * Call callbacks from PhoneController. The three event-posting callbacks build the same event
     * with Event("call"), so a client can't tell from the event which change happened or which
     * call it affects.
     */
    private val mPhoneListener: PhoneObserverAdapter = object : PhoneObserverAdapter() {
        override fun onCallEnded(numberOfCalls: Int) {
            // Ends the UI suppression that call() turns on for suppressMainWindow, so suppression
            // lasts from that request until a call ends. The check skips the write when the flag
            // is already off.
            if (settings.getBool(ESetting.SuppressCallUI)) settings.set(
                ESetting.SuppressCallUI,
                false
            )
        }

        // Runs on every call data update, so this path can post many identical "call" events
        // during one call.
        override fun OnCallDataUpdated(callData: CallData) {
            eventHandler.onNewEvent(
                ApiEvent(
                    header = Header(method = Header.Method.POST, uri = "/statusChange"),
                    body = ApiEvent.Body(Event("call"))
                )
            )
        }

        override fun onCallStarted(numberOfCalls: Int) {
            eventHandler.onNewEvent(
                ApiEvent(
                    header = Header(method = Header.Method.POST, uri = "/statusChange"),
                    body = ApiEvent.Body(Event("call"))
                )
            )
        }

        override fun onCallConnected(numberOfCalls: Int) {

            eventHandler.onNewEvent(
                ApiEvent(
                    header = Header(method = Header.Method.POST, uri = "/statusChange"),
                    body = ApiEvent.Body(Event("call"))
                )
            )
        }
    }

    /**
     * Runs after the properties declared above it are initialized, which is why mPhoneListener and
     * mCallOptionsObservedSettings are not null here. Moving this block above them would attach
     * null values.
     */
    init {
        phoneCtrl.observable.attachWeakObserver(mPhoneListener)
        settings.attachWeakObserver(this, mCallOptionsObservedSettings)
    }

    /**
     * Each route path maps to one private handler below, and routes is this same list.
     */
    override val routes: List<Route> = mutableListOf(
        Route("/status/callOptions") { request -> getCallOptions(request) },
        Route("/callOptions") { request -> setCallOptions(request) },
        Route("/call") { request -> call(request) },
        Route("/status/call") { request -> statusCall(request) },
        Route("/answer") { request -> answer(request) },
        Route("/hold") { request -> hold(request) },
        Route("/resume") { request -> resume(request) },
        Route("/transferCall") { request -> transfer(request) },
        Route("/end") { request -> end(request) },
        Route("/dtmf") { request -> dtmf(request) },
        Route("/startCallRecording") { request -> startCallRecording(request) },
        Route("/stopCallRecording") { request -> stopCallRecording(request) },
    )

    /**
     * Any change to the four call option settings, alone or together in one batch, posts a single
     * "callOptions" event. Changes to other settings, including SuppressCallUI, post nothing.
     */
    override fun onSettingsChanged(changedSettings: MutableSet<ESetting>) {
        if (changedSettings.contains(ESetting.CallBlockingUnknownEnabled) ||
            changedSettings.contains(ESetting.TurnLettersToNumbers) ||
            changedSettings.contains(ESetting.AutoAnswerCalls) ||
            changedSettings.contains(ESetting.DisableCallWaiting)
        ) {
            eventHandler.onNewEvent(
                ApiEvent(
                    header = Header(method = Header.Method.POST, uri = "/statusChange"),
                    body = ApiEvent.Body(Event("callOptions"))
                )
            )
        }
    }



    /**
     * Needs a request body to pass the null check but never reads it. callWaiting is the inverse
     * of DisableCallWaiting: if DisableCallWaiting is false, not() gives true and callWaiting
     * reports enabled.
     */
    private fun getCallOptions(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val header = Header(statusCode = Header.StatusCode.OK_200)
        val response = CallOptionsResponse(
            anonymous = getStateType(settings.getBool(ESetting.CallBlockingUnknownEnabled)),
            lettersToNumbers = getStateType(settings.getBool(ESetting.TurnLettersToNumbers)),
            autoAnswer = getStateType(settings.getBool(ESetting.AutoAnswerCalls)),
            callWaiting = getStateType(settings.getBool(ESetting.DisableCallWaiting).not()),
        )
        return Response(
            header, Response.Body(
                response
            )
        )
    }

    /**
     * Writes all four settings on every request, so the XML must supply every field. The writes go
     * to settings, which this handler observes for these same keys, so a change can come back to
     * clients as a "callOptions" event.
     */
    private fun setCallOptions(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(CallOptionsRequest::class.java, request.body.xml)

        settings.set(
            ESetting.CallBlockingUnknownEnabled,
            getBooleanFromStateType(data.anonymous)
        )
        settings.set(
            ESetting.TurnLettersToNumbers,
            getBooleanFromStateType(data.lettersToNumbers)
        )
        settings.set(
            ESetting.AutoAnswerCalls,
            getBooleanFromStateType(data.autoAnswer)
        )
        // Mirrors the inversion in getCallOptions: a callWaiting of enabled maps to true and is
        // stored as DisableCallWaiting = false.
        settings.set(
            ESetting.DisableCallWaiting,
            getBooleanFromStateType(data.callWaiting).not()
        )

        return Response(Header(statusCode = Header.StatusCode.OK_200), null)
    }

    private fun getStateType(value: Boolean): StateType {
        return if (value) StateType.enabled else StateType.disabled
    }

    /**
     * The inverse of getStateType, so a value read by getCallOptions and sent back to
     * setCallOptions leaves the setting unchanged.
     */
    private fun getBooleanFromStateType(value: StateType): Boolean {
        return when (value) {
            StateType.enabled -> true
            StateType.disabled -> false
        }
    }

    /**
     * Picks the account first. With no accountId it uses the primary account, or answers 503 if
     * there is none. With an accountId that getAccount can't resolve it answers 400. Only after
     * that does it touch settings or dial.
     */
    private fun call(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(CallRequest::class.java, request.body.xml)
        val account = if (data.accountId == null) {
            accounts.primaryAccount
                ?: return Response(Header(statusCode = Header.StatusCode.SERVICE_UNAVAILABLE_503), null)
        } else {
            accounts.getAccount(data.accountId)
                ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)
        }

        // Set before the dial type is checked, so a dialType other than audio or video still turns
        // suppression on. It stays on until onCallEnded clears it.
        if (data.suppressMainWindow) {
            settings.set(ESetting.SuppressCallUI, true)
        }

        when (data.dialType) {
            CallRequest.DialType.audio -> {
                // Audio calls dial only the part before the first "@": "1234@host" becomes "1234",
                // and "1234" with no "@" is passed unchanged. Video calls below get the full
                // number.
                phoneCtrl.call(
                        data.number.substringBefore("@"),
                        account,
                        data.displayName
                )
            }
            CallRequest.DialType.video -> {
                phoneCtrl.callVideo(
                        data.number,
                        account,
                        data.displayName
                )
            }
            else -> {}
        }

        // Returns 200 once an account is resolved, whatever the dial type, because the return
        // values of call and callVideo are not checked.
        return Response(Header(statusCode = Header.StatusCode.OK_200), null)
    }

    /**
     * Builds one Call per entry of callListCopy, each with exactly one Participant. An empty list
     * gives 200 with an empty StatusCallResponse.
     */
    private fun statusCall(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val list = ArrayList<Call>()
        phoneCtrl.callListCopy.forEach {
            // Gives a recording file path only for calls whose isCallRecorded is true. The path is
            // built from the call id through RecordingUtils.
            val recorded: String? =
                if (it.isCallRecorded) RecordingUtils.getTempFileAbsolutePath(
                    context,
                    it.callId
                ) else null
            var userWithoutDomain: String
            var userWithDomain: String
            // For hosted collab calls, or calls with a non-empty collabUrl, number gets the
            // domain-qualified user and displayName the bare user. For all other calls both fields
            // hold remoteUser.
            if (it.isHostedCollab || it.collabUrl.isNullOrEmpty().not()) {
                userWithDomain = it.remoteUserWithDomain
                userWithoutDomain = it.remoteUser
            } else {
                userWithDomain = it.remoteUser
                userWithoutDomain = it.remoteUser
            }
            val participant = Participant(
                number = userWithDomain,
                displayName = userWithoutDomain,
                state = it.callStatus
            )
            // The id is sent as a decimal string. The answer, hold, resume, transferCall and end
            // handlers parse it back with toInt(), and a non-numeric id throws
            // NumberFormatException there.
            list.add(
                Call(
                    id = it.callId.toString(),
                    holdStatus = it.holdStatus,
                    recordingStatus = it.recordingStatus,
                    recordingFile = recorded,
                    timeInitiated = it.callStartTimestamp,
                    participants = arrayListOf(participant),
                )
            )
        }
        return Response(
            Header(statusCode = Header.StatusCode.OK_200),
            Response.Body(StatusCallResponse(list))
        )
    }

    /**
     * Answers 400 if the id matches no call. Otherwise it accepts the call and answers 200 without
     * checking the result of incomingVoipCallAccepted.
     */
    private fun answer(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(AnswerCallRequest::class.java, request.body.xml)
        return Response(
            Header(
                statusCode =
                if (phoneCtrl.getCall(
                        data.callId.callId.toInt()
                    ) == null
                ) Header.StatusCode.BAD_REQUEST_400 else {
                    phoneCtrl.incomingVoipCallAccepted(data.callId.callId.toInt())
                    Header.StatusCode.OK_200
                }
            ),
            null
        )
    }

    /**
     * 400 means no call has the id, and 503 means the call exists but hold returned false. resume
     * and end below use the same two codes.
     */
    private fun hold(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(HoldCallRequest::class.java, request.body.xml)
        return Response(
            Header(
                statusCode =
                if (phoneCtrl.getCall(
                        data.callId.callId.toInt()
                    ) == null
                ) Header.StatusCode.BAD_REQUEST_400 else {
                    if (phoneCtrl.hold(data.callId.callId.toInt())) Header.StatusCode.OK_200
                    else Header.StatusCode.SERVICE_UNAVAILABLE_503
                }
            ),
            null
        )
    }

    private fun resume(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(ResumeCallRequest::class.java, request.body.xml)
        return Response(
            Header(
                statusCode =
                if (phoneCtrl.getCall(
                        data.callId.callId.toInt()
                    ) == null
                ) Header.StatusCode.BAD_REQUEST_400 else {
                    if (phoneCtrl.resume(data.callId.callId.toInt())) Header.StatusCode.OK_200
                    else Header.StatusCode.SERVICE_UNAVAILABLE_503
                }
            ),
            null
        )
    }

    /**
     * Looks up the call once and passes that call's own callId and account to the transfer, with
     * target passed through unchanged. Once the call is found the reply is always 200.
     */
    private fun transfer(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(TransferCallRequest::class.java, request.body.xml)
        val callData = phoneCtrl.getCall(data.callId.callId.toInt())
        return Response(
            Header(
                statusCode =
                if (callData == null) Header.StatusCode.BAD_REQUEST_400 else {
                    phoneCtrl.transfer(
                        callData.callId,
                        data.target,
                        callData.account
                    )
                    Header.StatusCode.OK_200
                }
            ),
            null
        )
    }

    private fun end(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(EndCallRequest::class.java, request.body.xml)
        return Response(
            Header(
                statusCode =
                if (phoneCtrl.getCall(
                        data.callId.callId.toInt()
                    ) == null
                ) Header.StatusCode.BAD_REQUEST_400 else {
                    if (phoneCtrl.hangup(data.callId.callId.toInt())) Header.StatusCode.OK_200
                    else Header.StatusCode.SERVICE_UNAVAILABLE_503
                }
            ),
            null
        )
    }

    /**
     * Sends the tone on phoneCtrl.activeCall and ignores any call id, so with no active call it
     * answers 400. digit must be exactly one character from dtmfDigits: "5" passes, while "12", ""
     * or "A" get 400. For "" the length check fails first, so dtmf[0] is never read.
     */
    private fun dtmf(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(DtmfRequest::class.java, request.body.xml)
        val dtmf = data.tone.digit
        val type = data.tone.control
        val callData = phoneCtrl.activeCall
        val response = if (callData == null) {
            Header(statusCode = Header.StatusCode.BAD_REQUEST_400)
        } else {
            if (dtmf.length == 1 && dtmfDigits.contains(dtmf[0])) {
                // start plays the tone with sound and stop sends it without sound. Any other
                // control value sends nothing but still answers 200.
                when (type) {
                    DtmfRequest.Tone.ToneControl.start -> phoneCtrl.sendDtmf(
                        callData.callId,
                        dtmf
                    )
                    DtmfRequest.Tone.ToneControl.stop -> phoneCtrl.sendDtmfWithoutSound(
                        callData.callId,
                        dtmf
                    )
                    else -> {}
                }
                Header(statusCode = Header.StatusCode.OK_200)
            } else {
                Header(statusCode = Header.StatusCode.BAD_REQUEST_400)
            }
        }

        return Response(response, null)
    }

    /**
     * The id is only checked for presence and is not passed on, because turnOnCallRecording takes
     * no call argument. It answers 400 when the id is missing or callRecordingEnabled() is false.
     */
    private fun startCallRecording(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(StartCallRecording::class.java, request.body.xml)
        val success = if (data.id != null && phoneCtrl.callRecordingEnabled()) {
            phoneCtrl.turnOnCallRecording()
            true
        } else {
            false
        }
        val response = Header(
            statusCode = if (success) Header.StatusCode.OK_200 else Header.StatusCode.BAD_REQUEST_400
        )
        return Response(response, null)
    }

    /**
     * Same checks as startCallRecording: it needs an id and enabled recording, and the id does not
     * choose which call stops recording.
     */
    private fun stopCallRecording(request: Request): Response {
        request.body ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val data = Persister().read(StopCallRecording::class.java, request.body.xml)
        val success = if (data.id != null && phoneCtrl.callRecordingEnabled()) {
            phoneCtrl.turnOffCallRecording()
            true
        } else {
            false
        }
        val response = Header(
            statusCode = if (success) Header.StatusCode.OK_200 else Header.StatusCode.BAD_REQUEST_400
        )
        return Response(response, null)
    }

    /**
     * remoteHold is read only when onHold is true, so a call not on hold always reports offHold.
     */
    private val CallData.holdStatus: Call.HoldStatus
        get() {
            return if (onHold) {
                if (remoteHold) Call.HoldStatus.remoteHold else Call.HoldStatus.localHold
            } else {
                Call.HoldStatus.offHold
            }
        }

    /**
     * Reported recordingStatus matches isCallRecorded, the same flag statusCall uses to decide
     * whether to include recordingFile.
     */
    private val CallData.recordingStatus: Call.RecordingStatus
        get() {
            return if (isCallRecorded) {
                Call.RecordingStatus.recordingInProgress
            } else {
                Call.RecordingStatus.notRecording
            }
        }

    /**
     * A null callState is treated as STATE_NULL, so it reports failed, and STATE_INCOMING reports
     * failed too. STATE_ON_HOLD reports connected, because hold is reported separately through
     * holdStatus. The when has no else branch, so it covers every ECallStates constant, and adding
     * a constant needs a new branch here.
     */
    private val CallData.callStatus: Participant.State
        get() {
            return when (callState ?: ECallStates.STATE_NULL) {
                ECallStates.STATE_NULL -> Participant.State.failed
                ECallStates.STATE_CALLING -> Participant.State.connecting
                ECallStates.STATE_INCOMING -> Participant.State.failed
                ECallStates.STATE_EARLY -> Participant.State.connecting
                ECallStates.STATE_CONNECTING -> Participant.State.connecting
                ECallStates.STATE_CONFIRMED -> Participant.State.connected
                ECallStates.STATE_DISCONNECTED -> Participant.State.ended
                ECallStates.STATE_ON_HOLD -> Participant.State.connected
            }
        }
}
