package com.lanvino.common.controller.phone;
import android.Manifest;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.phone.GoodCallQualityProvenObservable.CallQuality;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents.EPhoneState;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.ECallDispositionMode;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.network.NetworkStateReceiver.ENetworkType;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sdkwrapper.SoundManager;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.tapi.ITAPICallSession;
import com.lanvino.common.tapi.ITAPICallSession.ECallStatus;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.util.BriaError;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.DeviceFeatures;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Validator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Observes native telephony (TAPI), SIP call, settings, video and location events, and keeps VoIP
 * calls, ringtones and audio routing consistent with the native phone state.
 */
public class PhoneController implements ICallStateObserver,
        ITAPISessionObserver,
        ICallManagerObserver,
        ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback {

    private static final String TAG = "PhoneController";

    private ITAPICallSession mTapiCallSession;

    protected BriaError mBriaError;
    /**
     * Volatile so writes made in the TAPI status callback are visible to other threads without
     * locking.
     */
    private volatile boolean mNativeCallInProgress;
    private volatile boolean mNativeCallRinging;


    /**
     * Starts idle, so a first report of Idle or Ringing returns early in OnTAPICallStatusChanged
     * without touching VoIP calls.
     */
    private ITAPICallSession.ECallStatus prevCallStatus = ECallStatus.EStatusIdle;

    //By default the phone audio output should be the earphone (vs speaker)
    private EPhoneAudioOutput mPhoneAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;

    private boolean mWiredHeadset;
    private boolean mBluetoothConnected;

    private final DeviceFeatures mDeviceFeatures;

    /**
     * Static, so the pending number is shared by all instances. It is kept while a CALL_PHONE
     * permission request is outstanding, so dialNative() can retry, and it is cleared to "" once
     * the call is handed off.
     */
    protected static String mCleanNumberToBeCalledWithNativeDialer;



    private boolean mRestoreDevice;

    /**
     * processNoAudio reads indices 0 to MAX_CALLS - 1, so the array must hold at least MAX_CALLS
     * entries.
     */
    private int[] audioFixIgnoreCallIds;
    private int MAX_CALLS;
    private boolean audioFixFeature;
    private IPhoneAudioAutoFixAdapter noAudioController;
    private List<IPhoneAudioAutoFixAdapter> mAudioAutoFixAdapters = new ArrayList<IPhoneAudioAutoFixAdapter>();

    private EPhoneAudioOutput mPreviousAudioChoice = EPhoneAudioOutput.eDefault; // used as variable to store temporary audio output after call is ended

    /**
     * Indicate that speaker mode was changed by user purposely.
     */
    private boolean mIsUserChangedSpeakerMode = false;

    /**
     * Being a synchronized list does not make iteration atomic, so loops over it must hold
     * synchronized (mCalls), as the scan in OnTAPICallStatusChanged does.
     */
    protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<CallData>());
    private ActiveCallStats mCurrentCallStats;
    protected List<String> mEmergencyNumberList;
    protected Settings mSettings;
    protected NetworkStateReceiver mNetworkStateReceiver;

    /**
     * Accepts acceptCallId. When holdCallId is not -1, that call is held first and the accept runs
     * only after the hold completes. If the hold cannot start, an error is stored in mBriaError
     * and the call is not accepted.
     */
    public void incomingVoipCallAccepted(int acceptCallId, int holdCallId) {
        Log.d(TAG, "incomingVoipCallAccepted() with hold");

        final SipStackManager stack = getStackManager();
        if(stack == null) return;

        final int callId = acceptCallId;
        final CallFeatureListener callBack = new CallFeatureListener() {
            public void featureCompleted(CallFeatureEvent event) {
                incomingVoipCallAccepted(callId);
            }
        };

        // -1 means there is nothing to hold, so the callback runs at once with a null event.
        if(holdCallId == -1) {
            callBack.featureCompleted(null);
        }
        else {
            if(stack.getCallManager().hold(holdCallId, callBack)) {
                CallData call = getCall(holdCallId);
                // Marks the held call as forced on hold and records which VoIP call caused it.
                call.setForcedHoldByVOIPCall(true);
                call.setForcedHoldByVOIPCallId(acceptCallId);
            }
            else {
                Log.e(TAG, "Unable to hold call " + holdCallId);
                String errorMsg = getContext().getString(R.string.tErrorOnCall);
                mBriaError = new BriaError(errorMsg);
            }
        }
    }

    /**
     * Rejects an incoming VoIP call as busy. The cancelled flag is set before hangupCallBusy, so
     * it is already in place for whatever the hangup triggers.
     */
    public void incomingVoipCallDeclined(int rejectCallId) {
        Log.d(TAG, "incomingVoipCallDeclined()");

        final SipStackManager stack = getStackManager();
        if(stack == null) return;

        stopRingtone();

        CallData call = getCall(rejectCallId);
        if (call != null)
        {
            call.setCallCancelled(true);
        }

        stack.getCallManager().hangupCallBusy(rejectCallId);
    }

    public boolean isWiredHeadsetOn() {
        final SipStackManager stack = getStackManager();
        final SoundManager soundManager = stack == null ? null : stack.getSoundManager();
        final boolean result = soundManager != null && soundManager.isWiredHeadsetOn();
        Log.d(TAG, "isWiredHeadsetOn: " + result + " , mWiredHeadset: " + mWiredHeadset);
        // When the sound manager and the app-level flag disagree, the app-level flag wins. A
        // missing stack counts as no headset.
        if(result == mWiredHeadset) {
            return result;
        }
        //if we come to this code block that means we have a disconnect between
        //stack's audio manager and application level audio controller
        //just use audio controller state in this case
        Log.d(TAG, "isWiredHeadsetOn() is different than mWiredHeadset");
        return mWiredHeadset;
    }

    public void setWiredHeadsetConnected(boolean connected) {
        mWiredHeadset = connected;
        Log.d(TAG, "mWiredHeadset: " + mWiredHeadset);
    }

    public boolean getWiredHeadsetIsPlugged(){
        return mWiredHeadset;
    }

    public EPhoneAudioOutput getPhoneAudioOutput() {
        return mPhoneAudioOutput;
    }

    /**
     * Updates the stored output and, when the stack exists, applies it to the sound manager.
     * Without a stack, only the field changes.
     */
    public void setPhoneAudioOutput(EPhoneAudioOutput output){
        Log.d(TAG, "setPhoneAudioOutput: " + output);
        mPhoneAudioOutput = output;
        SipStackManager stack = getStackManager();
        if(stack != null) {
            stack.getSoundManager().setAudioOutput(mPhoneAudioOutput);
        }
    }

    /**
     * Just updates the output variable with no real change on other parts of the app.
     */
    public void setPhoneAudioOutputVariable(EPhoneAudioOutput output){
        Log.d(TAG, "setPhoneAudioOutputVariable: " + output);
        mPhoneAudioOutput = output;
    }

    /**
     * Resets routing by priority: Bluetooth, then wired headset, then earpiece, then speaker when
     * the device has no earpiece. It also clears the user's speaker choice.
     */
    public void setDefaultAudioOutput() {
        Log.d(TAG, "setDefaultAudioOutput ");

        mIsUserChangedSpeakerMode = false;

        // After a call ends, the current output is remembered before being overwritten.
        if(getPhoneState() == EPhoneState.eCallEnded){
            mPreviousAudioChoice = getPhoneAudioOutput();
        }
        //set what's the latest active device (Bluetooth, headset or speaker)
        if(isBluetoothConnected()) {
            setPhoneAudioOutput(EPhoneAudioOutput.eBluetooth);
        }
        else if(isWiredHeadsetOn()){
            setPhoneAudioOutput(EPhoneAudioOutput.eWiredHeadset);
        }
        else if(mDeviceFeatures.getHasEarpiece()){
            // Set the default output as the earphone.
            setPhoneAudioOutput(EPhoneAudioOutput.eHandsetEarpiece);
        }
        else { // device lacks an earpiece
            setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
        }

        // In case when phone ringing start with speaker mute, when speaker unmute the mode will return to normal.
        if(isSpeakerMuted() && getStackManager() != null) {
            Log.d(TAG, "speaker is muted, unmute it");
            getStackManager().getSoundManager().toggleSpeaker();
        }
    }

    public void muteSpeakerphone(boolean mute){
        if(getStackManager() != null) {
            getStackManager().getSoundManager().setSpeakerMuted(mute);
        }
    }

    public void setBluetoothConnected(boolean enabled) {
        mBluetoothConnected = enabled;
        Log.d(TAG, "mBluetoothConnected: " + mBluetoothConnected);
    }

    /**
     * Returns if bluetooth device is connected
     */
    public boolean isBluetoothConnected() {
        return mBluetoothConnected;
    }

    /**
     * Dials the last number which have been requested to be dialed with the native dialer
     */
    public void dialNative() {
        if (!TextUtils.isEmpty(mCleanNumberToBeCalledWithNativeDialer)) {
            dialNative(mCleanNumberToBeCalledWithNativeDialer);
        }
    }

    /**
     * Dials the number with the native dialer, through the telecom framework or TAPI.
     * Emergency numbers may be handed directly to the native phone app.
     *
     * @param numberToBeCalledWithNativeDialer the number to dial
     */
    public void dialNative(String numberToBeCalledWithNativeDialer) {
        mCleanNumberToBeCalledWithNativeDialer = numberToBeCalledWithNativeDialer;

        if (mDeviceFeatures.getHasTelephony() && !PermissionHandler.checkPermission(getContext(), Manifest.permission.CALL_PHONE)) {
            PermissionHandler.notify(Manifest.permission.CALL_PHONE,
                    106, getContext().getString(R.string.tCallPhonePermMissingExpl));
        }
        else {
            // emergency numbers go directly to the native phone app when filtering is on
            if (Validator.isEmergencyNumber(mEmergencyNumberList, numberToBeCalledWithNativeDialer)) {
                Log.d(TAG, numberToBeCalledWithNativeDialer + " is emergency number. " + mDeviceFeatures.getHasTelephony());
                if (mSettings.getBool(ESetting.EmergencyNumbersFiltering) == true) {
                    if (!mDeviceFeatures.getHasTelephony() || mSettings.getBool(ESetting.FeatureE911Enhancement) == true) {
                        // After this error log, execution still falls through to the regular dial
                        // path below.
                        Log.e(TAG, "Processing Emergency call error");
                    }
                    else {
                        Log.d(TAG, "Broadcasting intent ACTION_CALL number is " + numberToBeCalledWithNativeDialer);
                        if (!PermissionHandler.checkPermission(getContext(), Manifest.permission.CALL_PHONE)) {
                            mCleanNumberToBeCalledWithNativeDialer = numberToBeCalledWithNativeDialer;
                            PermissionHandler.notify(Manifest.permission.CALL_PHONE,
                                    107, getContext().getString(R.string.tCallPhonePermMissingExpl));
                        }
                        else {
                            directCallToNative(numberToBeCalledWithNativeDialer, true);
                        }
                        return;
                    }
                }
            }

            if(isTelecomFrameworkEnabled()) {
                getTelecomFramework().dialNative(numberToBeCalledWithNativeDialer);
            } else {
                mTapiCallSession.dialCall(numberToBeCalledWithNativeDialer);
            }
            // Cleared so that a later dialNative() with no argument dials nothing.
            mCleanNumberToBeCalledWithNativeDialer = "";
        }
    }

    public String getCallStatisticsText(int callId) {
        final SipStackManager stack = getStackManager();
        if (stack != null) {
            return stack.getCallManager().getCallStatistics(callId);
        }

        return "SipStackManager not initialized";
    }

    public void callDisposition(int callId, ECallDispositionMode mode, String number) {
        getStackManager().getCallManager().callDisposition(callId, mode, number);
    }

    /**
     * Reacts to native call status transitions. Incoming native calls mute the native ringtone and
     * may start the call waiting tone. An answered native call rejects or cancels pending VoIP
     * calls and holds confirmed ones. When it ends, the calls it forced on hold are resumed and
     * audio is restored. Most transitions return early once prevCallStatus is recorded.
     */
    @Override
    public void OnTAPICallStatusChanged(ITAPICallSession sessionInstance) {

        final SipStackManager stack = getStackManager();
        if(stack == null) {
            return;
        }

        ECallStatus call_status = sessionInstance.getCallStatus();
        Log.d(TAG, "NativePhone state changed - new = " + call_status.toString() + " previous ="+ prevCallStatus + ", wired headset = " +getWiredHeadsetIsPlugged() + " VoIP calls = " + mCalls.size());

        // Finds the first pending VoIP call with direction 1, which the code treats as incoming
        // (see the decline/cancel logs below).
        boolean incomingCallPending = false;
        CallData callWaitingObserver = null;

        synchronized (mCalls) {
            try {
                for (CallData cd : mCalls) {
                    ECallStates curState = cd.getCallState();
                    if(curState == ECallStates.STATE_CALLING || curState == ECallStates.STATE_CONNECTING
                            || curState == ECallStates.STATE_INCOMING || curState == ECallStates.STATE_EARLY) {
                        if(cd.getDirection() == 1) {
                            incomingCallPending = true;
                            callWaitingObserver = cd;
                            break;
                        }
                    }
                }
            }
            catch(Exception e) {
                CrashInDebug.with(TAG, e);
            }

        }
        // Stopped on every status change. It is started again below only while the native phone
        // rings over existing VoIP calls with no VoIP call pending.
        stopCallWaitingTone();

        // Captured before the Idle branch clears mNativeCallInProgress. The comparison further
        // down needs the value from before this event.
        boolean hadNativeCall = mNativeCallInProgress;
        if(call_status == ECallStatus.EStatusOffHook) {
            mNativeCallRinging = false;
        }
        else if(call_status == ECallStatus.EStatusRinging) {
            mNativeCallRinging = true;
            if (!mCalls.isEmpty()) {
                //if incoming call is coming, we need to mute ringtone
                if(getWiredHeadsetIsPlugged() || stack.getSoundManager().isWiredHeadsetOn()){
                    stack.getSoundManager().muteNativeRingtoneForWiredHeadset();
                }
                else{
                    stack.getSoundManager().muteNativeRingtone();
                }

                if(!incomingCallPending) {
                    playCallWaitingTone();
                }
            }
            if (callWaitingObserver != null) {
                Log.d(TAG, "Stopping ringtone and call waiting tone for incoming VoIP call");
                stopRingtone();
            }
        }
        else if(call_status == ECallStatus.EStatusIdle) {
            mNativeCallInProgress = false;
            mNativeCallRinging = false;

            //if this branch than there are no native calls in ringing state
            //so if there are Voip calls in ringing state then showing up Briawindow and
            //playing tone
            if(callWaitingObserver != null) {
                fireOnIncomingCallUiNeeded();
                Log.d(TAG, "Starting ringtone for incoming VoIP call");
                playRingtone();
            }
        }

        //next we need to understand should we proceed or not
        //because our calls is already disconnected
        if(prevCallStatus == ECallStatus.EStatusIdle) {
            if(call_status == ECallStatus.EStatusIdle || call_status == ECallStatus.EStatusRinging) {
                prevCallStatus = call_status;
                return;
            }
        }
        else if(prevCallStatus == ECallStatus.EStatusRinging) {
            if(call_status == ECallStatus.EStatusRinging) {
                stack.getSoundManager().unmuteNativeRingtone();
                prevCallStatus = call_status;
                return;
            }
            else if(call_status == ECallStatus.EStatusIdle) {
                stack.getSoundManager().unmuteNativeRingtone();
                prevCallStatus = call_status;
                if(getWiredHeadsetIsPlugged() || stack.getSoundManager().isWiredHeadsetOn()){
                    Log.d(TAG, "NativePhone state: (terminate native call) restore audio after native call and wired headset on");
                    setDefaultAudioOutput();
                }
                return;
            }
            // in all other cases we should proceed
            else if(getWiredHeadsetIsPlugged() || stack.getSoundManager().isWiredHeadsetOn()){
                Log.d(TAG, "NativePhone state: (normal case)  restore after native call and wired headset on");
                stack.getSoundManager().unmuteNativeRingtone();
                setDefaultAudioOutput();
            }
        }
        else if(call_status == ECallStatus.EStatusRinging || call_status == ECallStatus.EStatusOffHook) {
            prevCallStatus = call_status;
            return;
        }

        prevCallStatus =  call_status;

        final boolean offHook = call_status == ECallStatus.EStatusOffHook;
        mNativeCallInProgress = offHook;

        // Only a flip of the off-hook state needs work on VoIP calls. A repeated OffHook or Idle
        // stops here.
        if(hadNativeCall == offHook)  { // No state change
            return;
        }

        if(mNativeCallInProgress) {
            Log.d(TAG, "NativePhone state changed - native call in progress");

            //we have a situation when we allow or not native call hold starts from here
            //because if we reach here that we answer native call or already have it
            for( CallData callData : mCalls ) {
                if(ECallStates.STATE_INCOMING == callData.getCallState() || ECallStates.STATE_EARLY == callData.getCallState()
                        || ECallStates.STATE_CALLING == callData.getCallState()) {
                    if(callData.getDirection() == 1) {
                        if(!mSettings.getBool(ESetting.AllowIncomingCallDuringNativeCall)) {
                            callData.setCallRejected(true);
                            stack.getCallManager().hangupCallBusy(callData.getCallId());
                            Log.d(TAG, "Incoming native call answered, declining incoming VoIP call");
                        }
                        else {
                            // With incoming calls allowed during a native call, the VoIP call is
                            // left ringing and ringtone and phone state are not reset.
                            continue;
                        }
                    }
                    else {
                        callData.setCallCancelled(true);
                        stack.getCallManager().hangupCall(callData.getCallId());
                        Log.d(TAG, "Incoming native call answered, cancelling outgoing VoIP call");
                    }

                    stopRingtone();

                    // Runs once for each pending call that was rejected or cancelled.
                    resetPhoneState(EPhoneState.eIdle);
                }
            }

        }
        else {
            stack.getSoundManager().unmuteNativeRingtone();

            stopCallWaitingTone();

            // The stored output is reapplied only when no VoIP call remains. The flag is cleared
            // either way.
            if(mRestoreDevice)	{
                Log.d(TAG, "Restoring Audio after the native call");
                if(mCalls.isEmpty()) {
                    Log.d(TAG, "OnTAPICallStatusChanged: " + mPhoneAudioOutput);
                    setPhoneAudioOutput(mPhoneAudioOutput);
                }
                mRestoreDevice = false;
            }
        }

        if(!mCalls.isEmpty()) {
            // Put VoIP calls on hold when a native call starts and resume them when it ends.
            if(mNativeCallInProgress) {
                for (CallData callData : mCalls) {
                    // Only confirmed, not-held calls can be held. The mic mute state is saved
                    // first so it can be restored when the native call ends.
                    if (!callData.getOnHold() && callData.getCallState() == ECallStates.STATE_CONFIRMED) {
                        Log.d(TAG, "Incoming native call answered, holding active VoIP call");
                        if(stack.getSoundManager() != null) {
                            saveInternalMicrophoneState(isMicrophoneMuted());
                        }
                        hold(callData.getCallId());
                        callData.setForcedHoldByNativeCall(true);
                    }
                    else {
                        if(callData.getOnHold()) {
                            Log.d(TAG, "Call already in held state");
                            if(stack.getSoundManager() != null) {
                                saveInternalMicrophoneState(isMicrophoneMuted());
                            }
                        }
                        else {
                            //for any other state - we cannot hold it properly
                            Log.e(TAG, "Incoming native call answered, cannot hold VoIP call, not in confirmed state");
                        }
                    }
                }
            }
            else {
                Log.d(TAG, "Native call ended, update VoIP calls, if any");
                for(CallData callData : mCalls) {
                    // Only calls held because of the native call are resumed. Calls the user held
                    // keep their hold state and only get mic and output restored.
                    if(callData.getForcedHoldByNativeCall()) {
                        callData.setForcedHoldByNativeCall(false);
                        if(stack.getSoundManager() != null) {
                            restoreInternalMicrophoneState();
                            restoreInternalPhoneOutputState();
                        }
                        resume(callData.getCallId());
                    }
                    else {
                        if(callData.getOnHold()) {
                            if(stack.getSoundManager() != null) {
                                restoreInternalMicrophoneState();
                                restoreInternalPhoneOutputState();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void OnPhoneReady() {
        Log.d(TAG, "OnPhoneReady()");
        if (getPhoneAudioOutput() == EPhoneAudioOutput.eSpeakerPhone) {
            Log.i(TAG, "Restore speaker phone as audio output state after call");
            restoreInternalPhoneOutputState();
        }
    }

    /**
     * Returns the text between the first and second '@' (empty tokens are skipped) when it differs
     * from userExtension, otherwise null. Example: "100@pbx" with "200" gives "pbx". "100@200"
     * with "200" gives null. No '@' also gives null. userExtension must be non-null, since
     * String.compareTo throws on null.
     */
    private String compareExtension(String remoteContact, String userExtension)
    {
        String extension = null;
        StringTokenizer tokenizer = null;

        if (remoteContact.contains("@")) {
            tokenizer = new StringTokenizer(remoteContact, "@");
        } else {
            return null;
        }
        tokenizer.nextToken();
        if (tokenizer.hasMoreTokens())
        {
            extension = tokenizer.nextToken();
        }
        if (null != extension  && (extension.compareTo(userExtension) != 0))
        {
            return extension;
        }
        return null;
    }


    /**
     * Publishes Proven or NotProven for the last call's stats. With no stats, nothing is
     * published.
     */
    private void processCallQualityAction()
    {
        if(mCurrentCallStats == null) {
            return;
        }

        CallQuality callQabilityValue;
        if (mCurrentCallStats.isGoodQualityProven()) {
            callQabilityValue = CallQuality.Proven;
        } else {
            callQabilityValue = CallQuality.NotProven;
        }

        Log.d(TAG, "The last call whose ID is: " + mCurrentCallStats.getID() + " had " +  callQabilityValue + " quality");

        GoodCallQualityProvenObservable.publishValue(callQabilityValue);
    }

    /**
     * Only answered calls that lasted at least 3 seconds are judged. For those, "no audio" means
     * audio processing never started.
     */
    private boolean seemsNoAudioReceived(CallData callData) {
        Log.i(TAG, "seemsNoAudioReceived");
        if(callData.getCallAnswerTimestamp() > 0) {

            // Rounds milliseconds to the nearest second. For example, 2500 ms gives 3 and is
            // checked, while 2499 ms gives 2 and is not.
            long callageSeconds = (callData.getCallDisconnectTimestamp() - callData.getCallAnswerTimestamp() + 500) / 1000;

            int NO_AUDIO_CHECK_CONSTRAINT = 3;
            if(callageSeconds >= NO_AUDIO_CHECK_CONSTRAINT) {
                Log.i(TAG, "mActiveCall.mRxProcessingStarted = " + mCurrentCallStats.isAudioProcessingStarted());
                return !mCurrentCallStats.isAudioProcessingStarted();
            }
        }
        return false;
    }

    /**
     * For an answered call that is not on the ignore list, one-way audio is recorded in the
     * analytics even when the fix feature is off. The fix is offered at most once per account per
     * Wi-Fi or cellular network, and only for a call that was confirmed, not held locally or
     * remotely, and had a network.
     */
    private void processNoAudio(CallData callData) {

        Log.i(TAG, "processNoAudio");

        boolean ignoreThisCall = false;
        for(int callId = 0; callId < MAX_CALLS; ++callId) {
            if(audioFixIgnoreCallIds[callId] == callData.getCallId()) {
                ignoreThisCall = true;
                break;
            }
        }

        //skip calls that were never answered or are ignored for the audio fix
        if(callData.getCallAnswerTimestamp() == 0 || ignoreThisCall) {
            return;
        }

        ENetworkType networkType = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();

        Account account = callData.getAccount();
        if(account == null) {
            return;
        }

        boolean noAudioReceived = seemsNoAudioReceived(callData);

        if(noAudioReceived) {

            callData.getAnalyticsData().setOneWayAudio(true);

            if(!audioFixFeature) {
                return;
            }

            if(callData.getPrevCallState() != ECallStates.STATE_CONFIRMED
                    || callData.getOnHold()
                    || callData.getRemoteHold()
                    || networkType == ENetworkType.NONE) {
                return;
            }

            // Every non-Wi-Fi type counts as cellular for the "already presented" flag.
            EAccountSetting networkSetting = networkType == ENetworkType.WIFI ? EAccountSetting.AudioFixUIPresentedWifi
                    : EAccountSetting.AudioFixUIPresentedCell;
            boolean showedAudioFixForThisNetworkType = account.getBool(networkSetting);
            if (showedAudioFixForThisNetworkType) {
                Log.i(TAG, "Audio fix UI for " + (networkType == ENetworkType.WIFI ? "Wifi" : "Cell") + " already presented");
            }
            else {
                boolean wifi = (networkType == ENetworkType.WIFI);

                if(!wifi) {
                    // Adapters are keyed by account id plus WIFI or MOBILE, so other network types
                    // are folded into MOBILE here.
                    networkType = ENetworkType.MOBILE;
                }

                IPhoneAudioAutoFixAdapter singleController = null;
                for( IPhoneAudioAutoFixAdapter adapter : mAudioAutoFixAdapters ) {
                    if(account.getId() == adapter.getAccount().getId()
                            && networkType == adapter.getNetworkType()) {
                        singleController = adapter;
                        break;
                    }
                }

                if(singleController == null || singleController.getNetworkType() != networkType) {
                    singleController = createPhoneAudioFixAdapter(account, networkType);
                    mAudioAutoFixAdapters.add(singleController);
                }
                else if(noAudioController != null) {

                    if((TextUtils.equals(singleController.getAccount().getIdentifier(), noAudioController.getAccount().getIdentifier()))) {
                        Log.i(TAG, "No audio fix for account - " + noAudioController.getAccount().getIdentifier() + ", already in progress");
                        return;
                    }
                }

                noAudioController = singleController;
                Log.i(TAG, "No audio fix for account - " + noAudioController.getAccount().getIdentifier() + " initiated");

                fireOnNoAudioFix(callData, networkType);
            }
        }
        else {      //remove custom audio fix controller for network type
            if(!audioFixFeature) {
                return;
            }

            removeAudioFixCtrlForAccount(account, networkType);
        }
    }

    /**
     * Removes at most the first adapter matching both the account id and the network type. Removal
     * goes through the iterator so the loop is not broken.
     */
    private void removeAudioFixCtrlForAccount(Account account, ENetworkType networkType) {

        Iterator<IPhoneAudioAutoFixAdapter> it = mAudioAutoFixAdapters.iterator();
        while (it.hasNext()) {
            IPhoneAudioAutoFixAdapter adapter = it.next();
            if(account.getId() == adapter.getAccount().getId()
                    && networkType == adapter.getNetworkType()) {
                it.remove();
                break;
            }
        }
    }
}
