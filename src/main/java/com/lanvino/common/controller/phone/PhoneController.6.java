package com.lanvino.common.controller.phone;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EDtmfType;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.modules.android.BackgroundOrForegroundState;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.util.BriaError;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class PhoneController implements ICallStateObserver, ITAPISessionObserver,
ICallManagerObserver, ISettingsObserver, IVideoCtrlObserver,  LocationTracker.LocationCallback {

    private boolean mVideoEnabled;

    //DTMF CODES SUPPORTED
    private static String[] ARRAY_DTMF = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "*", "#", "A", "B", "C", "D"};

    private SyncObservableDelegate<IPhoneCtrlObserver> mObservers = new SyncObservableDelegate<>();

    protected BriaError mBriaError;
    private String mSavedDialerNumber;
    private DialData mDialData;
    /**
     * Iterating this list must hold its lock, as swap() and incomingVoipCallAccepted() do. Single
     * calls such as get() or size() lock themselves.
     */
    protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<CallData>());
    private int MAX_CALLS;
    private boolean mSwapCall;

    private IPhoneCtrlEvents.EPhoneState mPhoneState;

    protected IAccounts mAccounts;

    protected Settings mSettings;

    private boolean mInternalMicState;
    private EPhoneAudioOutput mPhoneAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;

    /**
     * Volatile so that readers on other threads see the latest value without taking a lock.
     */
    private volatile boolean mNativeCallInProgress;

    /**
     * DTMF Transfer
     * @param callId - Call-ID
     * @param sipUri - SIP URI
     * @param attendedTransfer - attended transfer or not. If true, attach observer to
     *                           detect call-ended state
     */
    private void dtmfTransfer(final int callId, final String sipUri,
                              final boolean attendedTransfer) {
        Log.d("PhoneController", "DtmfTransfer : callId = " + callId
                + ", sipUri = " + sipUri
                + ", attendedTransfer = " + attendedTransfer);
        Account pAccount = mAccounts.getPrimaryAccount();
        // A non-SIP DTMF type only logs a warning and the transfer still goes ahead. With no
        // primary account the check is skipped.
        if (pAccount != null) {
            EDtmfType type = pAccount.getEnum(EAccountSetting.DtmfType,
                    EDtmfType.class);
            if (type != EDtmfType.SIP) {
                Log.w("PhoneController", "DtmfTransfer : DTMF type is [" + type
                        + "] but it should be SIP INFO, so transfer can be failed");
            }
        }

        final String targetUri = prepareNumberForNativeDialer(sipUri);
        // With no target, only mBriaError is set. Nothing is sent and no observer is attached.
        if (TextUtils.isEmpty(targetUri)) {
            Log.e("PhoneController", "DtmfTransfer : Failure(target uri is empty)");
            String errorText = getContext().getString(R.string.msgTransferError);
            mBriaError = new BriaError(errorText);
            return;
        }

        // The setting is used as a format string with the target substituted. A sequence of "#,%s"
        // with target "1234" gives "#,1234".
        final String dtmfTransferFormattedNumber = String.format(
                mSettings.getStr(ESetting.DtmfTransferSequence), targetUri);
        Log.d("PhoneController", "DtmfTransfer : dtmfTransferFormattedNumber = "
                + dtmfTransferFormattedNumber);

        Runnable r = () -> processDtmfSend(callId, dtmfTransferFormattedNumber);

        if (attendedTransfer) {
            // attach observer for catching call ended state
            Log.d("PhoneController", "DtmfTransfer : attach observer for call ended event");
            // Detaching first keeps repeated attended transfers from registering the same observer
            // twice.
            mObservers.detachObserver(mDtmfTransferCallEndedObserver);
            mObservers.attachWeakObserver(mDtmfTransferCallEndedObserver);
        }
        // Sending runs on its own thread because each comma sleeps 250 ms, which would otherwise
        // block the caller.
        new Thread(r, "DtmfTransferThread").start();
    }

    /**
     * Commas are returned as their own tokens, and each one adds a 250 ms pause. Text between
     * commas is sent whole. For example, "#,,1234" sends "#", pauses twice, then sends "1234". An
     * interrupt only shortens that pause.
     */
    private void processDtmfSend(int callId, String dtmfTransferFormattedNumber) {
        StringTokenizer tokenizer = new StringTokenizer(dtmfTransferFormattedNumber,
                                                        ",",
                                                        true);
        while (tokenizer.hasMoreTokens()) {
            String s = tokenizer.nextToken();
            if (",".equals(s)) {
                Log.d("PhoneController", "DtmfTransfer : PAUSE 250ms");
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    Log.e("PhoneController", e.toString());
                }
            } else {
                sendDtmf(callId, s);
            }
        }
    }

    public void transferReplace(final int callId1, final int callId2) {
        // With DTMF transfer, the sequence is sent on callId2 and targets the remote URI of
        // callId1.
        if (mSettings.getBool(ESetting.FeatureUseDtmfTransfer)) {
            // DTMF transfer
            CallData callData1 = getCall(callId1);
            String uri = callData1.getRemoteUri();
            dtmfTransfer(callId2, uri, true);
        } else {
            // transfer with replaces
            final SipStackManager stackManager = getStackManager();
            if (stackManager == null) {
                return;
            }
            CallFeatureListener listener = new CallFeatureListener() {
                @Override
                public void featureCompleted(CallFeatureEvent event) {
                    Log.i("PhoneController", "Call-id " + callId1 + ", " + callId2 + ", attended transfer completed");
                }
            };
            stackManager.getCallManager().transferWithReplaces(callId1, callId2, listener);
        }
    }

    public void splitConference() {
        final SipStackManager stackManager = getStackManager();
        if (stackManager == null) {
            return;
        }
        Log.d("PhoneController", "SplitConference");

        int callIds[] = new int[mCalls.size()];
        for(int idx = 0; idx < mCalls.size(); ++idx){
            callIds[idx] = mCalls.get(idx).getCallId();
        }

        // Recording that spans the conference calls is split and paused before the conference
        // itself is split.
        if (stackManager.getCallManager().isCallRecordingActive(callIds)) {
            stackManager.getCallManager().splitAndPauseConferenceCallRecording(callIds);
        }

        CallFeatureListener listener = new CallFeatureListener() {
            @Override
            public void featureCompleted(CallFeatureEvent event) {
                Log.i("PhoneController", "SplitConference : Success");
            }
        };
        stackManager.getCallManager().splitConference(listener);
    }

    public void sendDtmf(int callId, String aCharacter) {
        // The local tone plays even when no stack manager exists to send the digit.
        playDtmfLocally(findDtmfToIntCode(aCharacter), true);
        sendDtmfWithoutSound(callId, aCharacter);
    }

    /**
     * Sends without a local tone. Nothing is sent when the stack manager is null.
     */
    public void sendDtmfWithoutSound(int callId, String aCharacter) {

        final SipStackManager stackManager = getStackManager();
        if (stackManager != null) {
            stackManager.getCallManager().sendDtmf(callId, aCharacter);
        }
    }

    /**
     * Matching ignores case, so "a" gives 12. Unknown input gives -1.
     */
    private int findDtmfToIntCode(String aDtmf) {
        int blListOfDtmfEvent = -1;

        for(int blHelper = 0; blHelper < ARRAY_DTMF.length; blHelper++){
            if(ARRAY_DTMF[blHelper].equalsIgnoreCase(aDtmf)){
                blListOfDtmfEvent = blHelper;
                break;
            }
        }
        return blListOfDtmfEvent;
    }

    public IPhoneCtrlEvents.EPhoneState getPhoneState(){
        return mPhoneState;
    }

    public void playDtmf(int dtmf) {
        playDtmfLocally(dtmf, false);
    }

    public boolean isConferenceCall(){
        // A conference means being in a call with between 2 and MAX_CALLS calls, every one of them
        // in conference.
        if (mCalls.size() <= MAX_CALLS && mCalls.size() >= 2 && mPhoneState == IPhoneCtrlEvents.EPhoneState.eInCall) {
            for (CallData data : mCalls) {
                if (!data.getInConference()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void setSavedDialerNumber(String aDialer_number){
        mSavedDialerNumber = aDialer_number;
    }

    public String getSavedDialerNumber(){
        return mSavedDialerNumber;
    }

    public void setMicrophoneMute(boolean muted){
        Log.d("PhoneController", "setMicrophoneMute(" + muted + ")");
        final SipStackManager stackManager = getStackManager();
        if (stackManager != null){
            stackManager.getSoundManager().setMicrophoneMute(muted);
        }
    }

    public void setMicrophoneMute(boolean muted, boolean showHud){
        Log.d("PhoneController", "setMicrophoneMute(" + muted + ")");
        final SipStackManager stackManager = getStackManager();
        if (stackManager != null){
            stackManager.getSoundManager().setMicrophoneMute(muted,showHud);
        }
    }

    private void saveInternalMicrophoneState(boolean muteState) {
        Log.d("PhoneController", "saveInternalMicrophoneState(" + muteState + ")");
        mInternalMicState = muteState;
    }

    /**
     * Reapplies the mute state kept by saveInternalMicrophoneState().
     */
    private void restoreInternalMicrophoneState(){
        Log.d("PhoneController","restoreInternalMicrophoneState(" + mInternalMicState + ")");
        setMicrophoneMute(mInternalMicState);
    }

    private void restoreInternalPhoneOutputState(){
        Log.d("PhoneController","restoreInternalPhoneOutputState: " + mPhoneAudioOutput);
        setPhoneAudioOutput(mPhoneAudioOutput);
    }

    public boolean isMicrophoneMuted(){
        // Reports muted when no stack manager exists.
        boolean isMicrophoneMuted = true;
        final SipStackManager stackManager = getStackManager();
        if (stackManager != null){
            isMicrophoneMuted = stackManager.getSoundManager().isMicrophoneMuted();
        }
        return isMicrophoneMuted;
    }

    public boolean isTurnOffRecordingPossible(int[] callIds)
    {
        final SipStackManager stackManager = getStackManager();
        final boolean isTurnOff = (stackManager != null);
        // Short-circuit evaluation keeps a null stack manager from being dereferenced.
        return isTurnOff && stackManager.getCallManager().isTurnOffRecordingPossible(callIds);
    }

    public boolean isTurnOnRecordingPossible(){
        int[] callIds = _getCallIdsForCallRecordingAction();

        final SipStackManager stackManager = getStackManager();
        final boolean isTurnOn = (callIds != null && stackManager != null);
        return isTurnOn && stackManager.getCallManager().isTurnOnRecordingPossible(callIds);
    }

    public boolean isTurnOffRecordingPossible(){
        int[] callIds = _getCallIdsForCallRecordingAction();
        final SipStackManager stackManager = getStackManager();
        final boolean isTurnOff = (callIds != null && stackManager != null);
        return isTurnOff && stackManager.getCallManager().isTurnOffRecordingPossible(callIds);
    }

    public void turnOnCallRecording(){
        // MINUS_ONE is the default request value.
        turnOnCallRecording(CallRecordingStateChanged.MINUS_ONE);
    }

    /**
     * Holds the recording request between the permission prompt and its result. It is null when
     * nothing is pending.
     */
    private CallRecordingStateChanged pendingRecordingRequest = null;

    /**
     *
     * @param pendingRecordingRequest
     * For default value please use CallRecordingStateChanged.MINUS_ONE
     */
    public void turnOnCallRecording(CallRecordingStateChanged pendingRecordingRequest){
        SipStackManager stackManager = getStackManager();
        if (stackManager == null){
            return;
        }
        HashSet<String> permissions = new HashSet<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Set<String> deniedPermissions = PermissionHandler.checkMultiplePermissions(getContext(), permissions);

        // If any permission is denied, the request is stored and only the first denied permission
        // is notified under code 108. Recording then restarts from onRequestPermissionsResult.
        if (!deniedPermissions.isEmpty()) {
            this.pendingRecordingRequest = pendingRecordingRequest;
            // 108 is the call recording permission request code
            PermissionHandler.notify(deniedPermissions.iterator().next(), 108,
                    getContext().getString(R.string.tPermissionRecordAudio));
            return;
        }

        int[] callIds = _getCallIdsForCallRecordingAction();
        if (callIds == null){
            Log.e("PhoneController","callRec: turnOnCallRecording(): Unexpected case - invalid callIds");
            return;
        }

        // Starting is allowed only when recording is off, or when it is on but paused.
        if (stackManager.getCallManager().isCallRecordingActive(callIds) && !stackManager.getCallManager().isCallRecordingPaused(callIds)){
            Log.e("PhoneController","callRec: Unexpected case - recording is already on");
            return;
        }

        stackManager.getCallManager().startOrResumeCallRecording(callIds,false, shouldPlayRecordingTone());
        // Marks each CallData whose id was recorded before listeners are notified.
        for (int callId: callIds){
            for(CallData call : mCalls){
                if (call.getCallId() == callId){
                    call.setCallRecorded(true);
                }
            }
        }
        this.fireOnCallRecordingStateChanged(CallRecordingStateChanged.CALL_RECORDING_STATE_CHANGED);
    }

    /**
     * Handles the result of the call recording permission request
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // Only code 108, from turnOnCallRecording, is handled, and only the first grant result is
        // checked.
        if (grantResults.length > 0 && requestCode == 108) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.pendingRecordingRequest != null){
                    // The pending request is cleared before the replay, so a replay that is denied
                    // again stores a fresh request.
                    CallRecordingStateChanged pendingRequest = this.pendingRecordingRequest;
                    this.pendingRecordingRequest = null;
                    this.turnOnCallRecording(pendingRequest);
                }
            } else {
                this.pendingRecordingRequest = null;
                Log.w("PhoneController", "onRequestPermissionsResult - call recording permission is denied");
            }
        }
    }

    public void turnOffCallRecording(){
        final SipStackManager stackManager = getStackManager();
        if (stackManager == null){
            return;
        }

        int[] callIds = _getCallIdsForCallRecordingAction();
        if (callIds == null){
            Log.e("PhoneController","callRec: turnOffCallRecording(): Unexpected case - invalid callIds");
            return;
        }

        // Recording that is already paused is left alone.
        if (stackManager.getCallManager().isCallRecordingActive(callIds) && stackManager.getCallManager().isCallRecordingPaused(callIds)){
            Log.e("PhoneController","callRec: turnOffCallRecording() - callRec is already paused, callIds=" + CallManager.getCallRecLogStr(callIds));
            return;
        }
        stackManager.getCallManager().pauseCallRecording(callIds,false);

        this.fireOnCallRecordingStateChanged(CallRecordingStateChanged.CALL_RECORDING_STATE_CHANGED);
    }

    /**
     * Returns null when nothing may be recorded: a conference with both calls held, or outside a
     * conference when not in a call, with no active call, or with the active call held. For a
     * conference only the first two calls are used, in ascending id order: ids 7 and 3 give {3,
     * 7}.
     */
    private int[] _getCallIdsForCallRecordingAction(){
        int callIds[] = null;

        if (this.isConferenceCall()){
            CallData call1 = mCalls.get(0);
            CallData call2 = mCalls.get(1);
            boolean call1Held = call1.getOnHold() || call1.getRemoteHold();
            boolean call2Held = call2.getOnHold() || call2.getRemoteHold();

            if (call1Held  && call2Held){
                return callIds;
            } else {
                // conference call recording must be done for connected calls only,
                // call ids are given in ascending order
                callIds = new int[]{
                            call1.getCallId() < call2.getCallId() ? call1.getCallId() : call2.getCallId(),
                            call1.getCallId() < call2.getCallId() ? call2.getCallId() : call1.getCallId()
                        };
            }
        }
        else // not a conference
        {
            CallData activeCall = this.getActiveCall();
            if (this.getPhoneState() == IPhoneCtrlEvents.EPhoneState.eInCall && activeCall != null){
                boolean isActiveCallHeld = activeCall.getOnHold() || activeCall.getRemoteHold();
                if (isActiveCallHeld){
                    return callIds;
                } else {
                    callIds = new int[]{activeCall.getCallId()};
                }
            }
        }
        return callIds;
    }

    public boolean isNativeCallInProgress() {
        return mNativeCallInProgress;
    }

    /*
     * Swaps the active call and the held call when exactly two calls exist.
     * An incoming call is not put on hold, an outgoing call in progress is cancelled.
     */
    public void swap() {
        Log.d("PhoneController", "Swap");
        // A swap needs exactly two calls and no swap already running. mSwapCall is the only guard
        // against overlapping swaps.
        if((mCalls.size() == 2) && (mSwapCall == false)) {

            CallData activeCall = null;
            CallData onHoldCall = null;
            boolean incomingState = false;
            boolean outgoingState = false;

            try {
                synchronized (mCalls) {
                    // Sorting pass. A held call becomes onHoldCall and a confirmed call becomes
                    // activeCall. Direction 1 in INCOMING or EARLY counts as incoming, and
                    // direction 0 in CALLING or EARLY counts as outgoing. Either of these is taken
                    // only if no active call was found yet.
                    for (CallData data : mCalls) {
                        if(data.getCallState() == ECallStates.STATE_ON_HOLD) {
                            onHoldCall = data;
                        } else if((data.getCallState() == ECallStates.STATE_CONFIRMED)) {
                            activeCall = data;
                        } else if(((data.getCallState() == ECallStates.STATE_INCOMING) ||
                                    (data.getCallState() == ECallStates.STATE_EARLY)) &&
                                    (data.getDirection() == 1)) {
                            if(activeCall == null) {
                                activeCall = data;
                                incomingState = true;
                            }
                        } else if(((data.getCallState() == ECallStates.STATE_CALLING) ||
                                    (data.getCallState() == ECallStates.STATE_EARLY)) &&
                                    (data.getDirection() == 0)) {
                            if(activeCall == null) {
                                activeCall = data;
                                outgoingState = true;
                            }
                        }
                    }
                }
                if(activeCall == null && onHoldCall == null) {
                    Log.e("PhoneController", "Swap : Failure(calls have to be in confirmed state to swap)");
                    return;
                }
                // The call that did not match fills the missing role, which relies on exactly two
                // entries in mCalls.
                if(activeCall == null) {
                    if(mCalls.get(0).getCallId() == onHoldCall.getCallId()) {
                        activeCall = mCalls.get(1);
                    } else {
                        activeCall = mCalls.get(0);
                    }
                } else {
                    if(mCalls.get(0).getCallId() == activeCall.getCallId()) {
                        onHoldCall = mCalls.get(1);
                    } else {
                        onHoldCall = mCalls.get(0);
                    }

                }
                // After this line and the next, activeCall is the call to be held and
                // callToBeSwapped is the call to be resumed. The roles flip when the active call
                // was force-held by a VoIP call, or when the requested call id is the held call
                // rather than the active one.
                final CallData callToBeSwapped = (activeCall.getForcedHoldByVOIPCall() ||
                        ((getRequestedCallId() != -1) &&
                            (getRequestedCallId() != activeCall.getCallId()) &&
                            (getRequestedCallId() == onHoldCall.getCallId()))) ?
                                    activeCall : onHoldCall;
                activeCall = (callToBeSwapped == onHoldCall) ? activeCall : onHoldCall;

                final int currentActiveCallId = callToBeSwapped.getCallId();
                final int activeCallId = activeCall.getCallId();
                final SipStackManager stackManager = getStackManager();

                // Runs when the hold completes. A 400 response aborts the swap and clears
                // mSwapCall. Otherwise the other call is resumed only if this very call force-held
                // it (matching id), with its markers cleared first. In every other case the swap
                // just finishes and the call state is re-evaluated.
                CallFeatureListener listener = new CallFeatureListener() {
                    @Override
                    public void featureCompleted(CallFeatureEvent event) {
                        if (event != null && event.getStatusCode() == SipResponseCode.SC_BAD_REQUEST.getCode()) {
                            mSwapCall = false;
                            Log.e("PhoneController", "Swap : Failure(cannot swap calls, hold failed)");
                            return;
                        }
                        // Final step of a swap. It clears mSwapCall and makes the call that was
                        // switched to the requested call id. It is also invoked with null to
                        // finish directly when no resume is sent.
                        CallFeatureListener listener = new CallFeatureListener() {
                            @Override
                            public void featureCompleted(CallFeatureEvent event) {
                                mSwapCall = false;
                                Log.d("PhoneController", "Swap : Success");
                                if(getRequestedCallId() != currentActiveCallId) {
                                    setRequestedCallId(currentActiveCallId);
                                }
                            }
                        };
                        if(callToBeSwapped.getForcedHoldByVOIPCall() &&
                                (callToBeSwapped.getForcedHoldByVOIPCallId() == activeCallId)) {
                            Log.i("PhoneController", "Active call held, resuming held call");
                            callToBeSwapped.setForcedHoldByVOIPCall(false);
                            callToBeSwapped.setForcedHoldByVOIPCallId(-1);
                            if(stackManager != null) {
                                if(!stackManager.getCallManager().resume(callToBeSwapped.getCallId(), listener)) {
                                    Log.e("PhoneController", "Unable to execute resume");
                                    listener.featureCompleted(null);
                                }
                            }
                        } else {
                            Log.d("PhoneController", "Call to be resumed was actively held by the user");
                            listener.featureCompleted(null);
                            onCallStateChange(callToBeSwapped.getCallId());
                        }
                    }
                };

                boolean forcedHold = false;
                // A forced hold is marked only for a connected call not already on hold. The
                // marker lets a later swap know to resume it.
                if(!incomingState && !outgoingState && !activeCall.getOnHold()) {
                    // Set forcedHold to get hold the current call
                    forcedHold = true;
                }
                if(incomingState) {
                    // the incoming call is not put on hold
                    Log.d("PhoneController", "Swap : Skipping call hold on the incoming call");
                    mSwapCall = true;
                    listener.featureCompleted(null);
                } else if(outgoingState) {
                    // cancel outgoing call and don't put on hold.
                    activeCall.setCallCancelled(true);
                    updateCallDataAsync(activeCall.getRemoteUri(), activeCall, activeCall.getRemoteDisplayName());
                    Log.d("PhoneController", "Swap : Cancelling the outgoing call");
                    if(stackManager != null) {
                        stackManager.getCallManager().hangupCall(activeCall.getCallId());
                    }
                    mSwapCall = true;
                    listener.featureCompleted(null);
                } else {
                    if (activeCall.getOnHold()) {
                        Log.d("PhoneController", "Swap : Current call already on hold");
                        mSwapCall = true;
                        listener.featureCompleted(null);
                    } else {
                        // The forced-hold markers and mSwapCall are set only once hold() accepts
                        // the request. If it returns false, mSwapCall stays false and another swap
                        // can be tried.
                        if(stackManager == null ||
                           stackManager.getCallManager().hold(activeCall.getCallId(), listener)) {
                            activeCall.setForcedHoldByVOIPCall(forcedHold);
                            activeCall.setForcedHoldByVOIPCallId(forcedHold ? callToBeSwapped.getCallId() : -1);
                            mSwapCall = true;
                        }
                    }
                }
            } catch (Exception e) {
                CrashInDebug.with("PhoneController",e);
                mSwapCall = false;
            }
        } else {
            Log.e("PhoneController", "Swap : Failure(call size " + mCalls.size()+ " swap in progress = " + mSwapCall + ")");
        }
    }

    public boolean isSwapInProgress() {
        return mSwapCall;
    }

    /**
     * Passes the permission result to the SIP phone and places the pending call
     * if the permission was granted.
     * @return true if the permission was granted
     */
    public boolean microphonePermissionResult(int requestCode, String permissions[], int[] grantResults) {
        // The result always reaches the SIP phone first. A pending dial is replayed only on grant.
        // mDialData is cleared in every case so a later grant cannot redial it.
        final SipStackManager stackManager = getStackManager();
        if (stackManager != null){
            stackManager.getSipPhone().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if(result){
            if(mDialData != null){
                call(mDialData.contact ,mDialData.account ,mDialData.contactDisplayName , mDialData.offerVideo, mDialData.forGrab,
                        mDialData.intercomCallType, mDialData.callType,mDialData.isPrefixCall,mDialData.callingMode, mDialData.isVccs);
            }
        }
        mDialData = null;
        return result;
    }
    
    /**
     * Accepts the incoming call without forcing the call UI.
     */
    public void incomingVoipCallAccepted(int callId) {
    	// Same as accepting with forceCallUi false.
    	incomingVoipCallAccepted(callId, false);
    }
    
    public void incomingVoipCallAccepted(int callId, boolean forceCallUi) {

        final SipStackManager stackManager = getStackManager();
        if (stackManager == null){
            return;
        }

        Log.d("PhoneController", "incomingVoipCallAccepted() " + callId);

        // The ringtone is stopped before anything else about answering.
        stopRingtone();

        // Recomputed on every accept. Both the license feature and the setting are required before
        // the per-account video settings are consulted.
        mVideoEnabled = BriaGraph.INSTANCE.getLicenseController().checkFeature(EFeature.Video) &&
                mSettings.getBool(ESetting.VideoEnabled);

        CallData incomingCallData = null;
        synchronized (mCalls) {
            for (CallData call : mCalls) {
                if (call.getCallId() == callId) {
                    incomingCallData = call;
                    break;
                }
            }
        }

        boolean offerVideo = false;
        boolean alwaysOfferVideo= false;
        boolean muteMicroPhone = false;
        if (incomingCallData != null) {

            final Account accountInfo = incomingCallData.getAccount();

            if (mVideoEnabled && accountInfo != null){
                offerVideo = accountInfo.getBool(EAccountSetting.VideoEnabled);
                alwaysOfferVideo = accountInfo.getBool(EAccountSetting.AlwaysOfferVideo);
            }

            CallData.ECallType callType = incomingCallData.getCallType();

            // the microphone is muted for 1to1 and 1toMany intercom calls
            // and when the RECORD_AUDIO permission is not granted

            if(callType == CallData.ECallType.INTERCOM_1TO1 ||
                    callType == CallData.ECallType.INTERCOM_1TOMANY || !PermissionHandler.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)){
                Log.d("PhoneController", "Mute it");
                muteMicroPhone = true;
            }

        }

        // Answers only when the call is still known and not disconnected.
        if (incomingCallData != null &&
                incomingCallData.getCallState() != ECallStates.STATE_DISCONNECTED) {
            // application in background and incoming call event is a native dialer request
            if (incomingCallData.isUsingNativeDialerUi() && BriaGraph.INSTANCE.getBackgroundOrForegroundObservable().
                    getCurrentState() == BackgroundOrForegroundState.Background){
                // show call activity
                Intent intent = new Intent(getContext(), ModuleClassFinder.instance.getCallActivityClass());
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context.
                // CLEAR_TOP brings an existing call activity forward instead of stacking a new
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("AVOID_WIZARD", true);
                intent.putExtra("CALL_ACTIVITY_ORIGIN","native dialer + background");
                getContext().startActivity(intent);
            }
            // The saved audio output is applied before answering, and audio focus is requested
            // after.
            stackManager.getSoundManager().setAudioOutput(mPhoneAudioOutput);
            stackManager.getCallManager().answerCall(callId, offerVideo, alwaysOfferVideo, muteMicroPhone);
            stackManager.getSoundManager().requestAudioFocus();
            if (forceCallUi) {
                fireOnForceCallUi();

            }
        } else {
            if (incomingCallData == null){
                Log.d("PhoneController", "Unable to find call");
            }
            else {
                Log.d("PhoneController", "Call being accepted has been disconnected");
            }
        }
    }
}
