package com.lanvino.common.controller.phone;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallData.ECallType;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.tapi.CallWithOtherThanBria;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.device.Device;
import com.lanvino.common.util.genband.ssd.GenbandCallMode;
import com.lanvino.common.util.http.HttpBasicUtility;
import com.lanvino.common.util.http.v2.CpcHttpConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class PhoneController
    implements ICallStateObserver, ITAPISessionObserver, ICallManagerObserver,
    ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback {
	
    // Utilities
    protected Settings mSettings;
    /**
     * Iteration must hold this list's lock; single calls like size() and get() are already
     * synchronized.
     */
    protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<CallData>()); //List with all calls known to the controller
	private final Device  mDevice;
    
	//ICallManagerObserver
	private final AudioManager mAudioManager;
	/**
	 * This holds the tail of the last dialed number from its first comma, or "" when it has no
	 * pauses.
	 */
	protected String pausesString = "";
	/**
	 * Volatile because it is read from the call callbacks on other threads.
	 */
	private volatile boolean mNativeCallInProgress;
	private boolean mRestoreDevice;
    private IPhoneCtrlEvents.EPhoneState mPhoneState;
    protected static String mCleanNumberToBeCalledWithNativeDialer;
    
    private List<DialingPauseBean> dialingPauseBeans;
    private ActiveCallStats mCurrentCallStats;
    private EPhoneAudioOutput mPreviousAudioChoice = EPhoneAudioOutput.eDefault;
    private Thread mDtmfPausesThread;

    /**
     *   Restore previous audio choice if any
     * @return has previous audio choice been restored
     */
    private boolean restorePreviousAudioChoice() {
        // restore to headset only
        if (getWiredHeadsetIsPlugged() && mPreviousAudioChoice == EPhoneAudioOutput.eWiredHeadset) {
            Log.d("PhoneController", "restorePreviousAudioChoice: switch to wired headset since it used in previously choice ");
            setPhoneAudioOutput(EPhoneAudioOutput.eWiredHeadset); 
            return true;
        }

        // Any other earlier choice is cleared, so it cannot be restored later.
        mPreviousAudioChoice = EPhoneAudioOutput.eDefault;
        return false;
    }
    
    // <ICallManagerObserver>
    private void handleCallDisconnected(CallData callData, boolean rejected) {
        final SipStackManager stackManager = getStackManager();
        // Return before touching the call data, so nothing is timestamped or removed without a
        // stack manager.
        if(stackManager == null){
            //stackManager it's needed in following code!
            return;
        }
        // The disconnect time is set only once; a timestamp already recorded is kept.
        if (callData.getCallDisconnectTimestamp() == 0) {
            callData.setCallDisconnectTimestamp(System.currentTimeMillis());
        } 
        if(mCurrentCallStats != null && mCurrentCallStats.getID() == callData.getCallId()) {
            mCurrentCallStats.finish();
        }

        // A native call that ended a held call sets mRestoreDevice so the audio device can be
        // restored afterwards.
        if (mNativeCallInProgress && callData.getPrevCallState() == ECallStates.STATE_ON_HOLD) {
            mRestoreDevice = true;
        }

        CallData foundCall = null;
        if (rejected) {
            // The list is locked by hand because iterating a synchronized list is not atomic on
            // its own.
            synchronized(mCalls) {
                for (Iterator<CallData> i = mCalls.iterator(); i.hasNext(); ) {
                    // "foundCall" is the rejected call
                    CallData call = i.next();
                    if (callData.getCallId() == call.getCallId()) { 
                        foundCall = call;
                        // With the Genband feature on, a rejected call that ended with a request
                        // timeout is not written to the call log.
                        if(!mSettings.getBool(ESetting.FeatureGenband) || (callData.getStatusCode() != SipResponseCode.SC_REQUEST_TIMEOUT.getCode())){
                            writeToCallLog(foundCall);
                        }
                        if (mCurrentCallStats != null && callData.getCallId() == mCurrentCallStats.getID()) {
                            Log.d("PhoneController", "collectAnalyticsData for rejected call");
                            Account account = callData.getAccount();
                            if (account != null) {
                                callData.setIsAudioEncrypted(account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class) == EEncryptAudio.Always);
                            }
                            collectAnalyticsData(callData);
                            sendVqMonReport(callData);
                            mCurrentCallStats = null;
                        }
                        break;
                    }
                }
                if (foundCall != null) {
                    // Found and removed
                    removeCall(foundCall.getCallId());
                    Log.d("PhoneController", "Removed rejected call, mCalls size =" + mCalls.size());
                }
            }
        }

        handleParkCallTermination(null);
        String nextCallName = null;
        // if another incoming call is still ringing, keep the ringtone playing
        for (CallData data : mCalls) {
            switch (data.getCallState())
            {
                case STATE_EARLY:
                case STATE_INCOMING:
                    // The ringtone keeps playing only while some call in early or incoming state
                    // has direction 1 and is not answered.
                    if (   1 == data.getDirection()
                        && ! data.getAnswered()        ) {
                        nextCallName = data.getRemoteUser();
                    }
                    break;
                default:
                    break;
            }
        }
        if (nextCallName != null) {
            playRingtone();
        } else {
            stopRingtone();
        }
        
        if (!rejected) {
            mPhoneState = IPhoneCtrlEvents.EPhoneState.eCallEnded;
            setAutoRefreshCallStatistics(callData.getCallId(), false);
            copyLastCallData();
            CallData lastCall = getLastCall();
            // A busy last call with direction 1 that was not cancelled is logged and removed here.
            if(lastCall != null && lastCall.getStatusCode() == SipResponseCode.SC_BUSY_HERE.getCode() &&
                    lastCall.getDirection() == 1 && !lastCall.getCallCancelled()){
                writeToCallLog(lastCall);
                
                removeCall(lastCall.getCallId());
                if(mCalls.size() > 2){
                    resetPhoneState(IPhoneCtrlEvents.EPhoneState.eInCall);
                }
            }
            fireOnPhoneStateChanged(mPhoneState);
            // set idle
            idle(callData.getCallId());
        }
        // Only relinquish audio focus if there are no remaining calls
        if (mCalls.isEmpty()) {
            stackManager.getSoundManager().releaseAudioFocus();
        }
    }

    /**
     *   Handles a call that became connected
     * @param data call data
     */
    private void handleCallConnected(CallData data, boolean incoming) {

        // start CallPark
        if (isAboutToCallPark() && mSettings.getInt(ESetting.CallParkMode) == 1 && mCalls.size() > 1) {
            // attended transfer
            Log.d("PhoneController", "CallPark: call added. Initiate attended transfer");
            // Of the first two calls, the held one is passed first and the other second. Only
            // indices 0 and 1 are examined, even when more calls exist.
            int ixFirst = mCalls.get(0).getOnHold() ? mCalls.get(0).getCallId() : mCalls.get(1).getCallId();
            int ixSecond = mCalls.get(0).getOnHold() ? mCalls.get(1).getCallId() : mCalls.get(0).getCallId();
            transferReplace(ixFirst, ixSecond);
        } else {
            setAboutToCallPark(false);
        }

        if (!data.getShowUi()) {
            data.setShowUi(true);
            fireOnCallDataUpdated(data);
        }

        // Check if we have a Call-Forward and obtain corresponding data
        if (data.isCallForwarded()) {
            updateCallDataAsync(data.getRemoteUri(), data);
        }

        // A zero answer timestamp marks the first connect only, so pause digits are sent once and
        // not again when a held call reconnects.
        if (0 == data.getCallAnswerTimestamp()) {
            data.setCallAnswerTimestamp(System.currentTimeMillis());

            executePauses(data.getCallId());
        }

        // Start collect analytics data
        if(mCurrentCallStats != null && mCurrentCallStats.getID() != data.getCallId()) {
            mCurrentCallStats.finish();
            mCurrentCallStats = null;
        }
        if (mCurrentCallStats == null) {
            mCurrentCallStats = new ActiveCallStats(getStackManager(), data.getCallId(), mCallStatisticsCallback);
        }

        // Change phone state and notify
        mPhoneState = IPhoneCtrlEvents.EPhoneState.eInCall;

        // start recording if we are allowed
        if (canAutoRecordCall(data)) {
            data.setAutoRecordStarted(true);
            turnOnCallRecording(CallRecordingStateChanged.CALL_RECORDING_FROM_AUTO);
        }

        CallData outboundData = getOutgoingCall();
        if (outboundData != null) {
            Log.d("PhoneController", "At least one pending outbound call with callid " + outboundData.getCallId());
            // While an outgoing call is still pending, the state reported is ringing rather than
            // in-call, even though this call has connected.
            mPhoneState = IPhoneCtrlEvents.EPhoneState.eRinging;

            if (!incoming) {
                fireOnCallDataUpdated(data);
            }
        }
        fireOnPhoneStateChanged(mPhoneState, data);
        fireCallConnectedEvent(mCalls.size());
        // Switching the route away and back restores the user's original output. When the speaker
        // is already on, the route goes to the earpiece and back to the speaker.
        if (mDevice.getModel() == Device.EModel.ModelsNeedSpeakerToggle && incoming) {
            // workaround: toggle the speakerphone so these devices start sending audio
            Log.d("PhoneController", "Perform Speakerphone toggle to start sending audio");
            if (!mAudioManager.isSpeakerphoneOn()) {
                EPhoneAudioOutput audioOutput = getPhoneAudioOutput();
                setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
                setPhoneAudioOutput(audioOutput);
            } else {
                setPhoneAudioOutput(EPhoneAudioOutput.eHandsetEarpiece);
                setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
            }
        }
    }

    public boolean canAutoRecordCall(CallData data) {
        // Auto recording needs all three settings on and must not have started already for this
        // call, so it starts at most once per call.
        boolean canAuto = (mSettings.getBool(ESetting.FeatureCallRecording)
                && mSettings.getBool(ESetting.CallRecordingEnabled)
                && mSettings.getBool(ESetting.AutoRecordCalls)
                && !data.isAutoRecordStarted());
        // Full Broadworks mode always turns auto recording off.
        if (getBroadworksModule() != null) {
            canAuto = canAuto && !getBroadworksModule().isBroadworksFullEnabled();
        }
        return canAuto;
    }

    private ActiveCallStats.ICallStatisticsCallback mCallStatisticsCallback = new ActiveCallStats.ICallStatisticsCallback() {
        @Override
        public void networkIssue(boolean hasNetworkIssue) {
            fireNetworkLowQuality(hasNetworkIssue);
        }
    };
    
    /**
     * Posts XML to the configured URL
     * @param postString report to post
     */
    private void asyncPostToServer(final String postString) {
        // On thread...
        ThreadExecutors.scheduleWork(new Runnable() {
            public void run() {
                CpcHttpConnection connection = null;
                try {
                    // Post the VQmon report to the configured server
                    final String postUrl = mSettings.getStr(ESetting.VQmonFeedbackPostUrl);
                    final String username = mSettings.getStr(ESetting.VQmonFeedbackUsername);
                    final String password2 = mSettings.getStr(ESetting.VQmonFeedbackPassword);
                    final String userAgent = LocalString.getBrandedString(getContext(), mSettings.getStr(ESetting.HttpUserAgent));

                    HashMap<String, String> queryMap = new HashMap<String, String>(2);
                    // The query identifies the provisioning user and a hashed device id, not the
                    // raw id.
                    queryMap.put("user", mSettings.getStr(ESetting.ProvisioningUsername));
                    queryMap.put("device", Utils.System.getHashedDeviceId(getContext()));
                    String query = HttpBasicUtility.getQuery(queryMap);
                    URL url = new URL(postUrl + "?" + query);
                    String authHeader = "";
                    boolean firstAttempt = true;
                    // The first POST goes out without credentials, and the authorization header is
                    // built from that response. The second POST always ends the loop after its
                    // status is logged, so at most two requests are sent per report.
                    do // authorization retry loop
                    {
                        // Each attempt opens a new connection, and the previous one is closed
                        // before it is replaced.
                        if (connection != null) {
                            connection.disconnect();
                        }
                        connection = Factories.getHttpClientFactory().newHttpConnection(url);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("User-Agent", userAgent);
                        connection.setRequestProperty("Accept", "text/plain");
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("Expect", "100-continue");

                        // Content-Length is the byte count in the platform default charset, not
                        // the character count.
                        final byte[] strBytes = postString.getBytes(Charset.defaultCharset());
                        connection.setRequestProperty("Content-Length", String.valueOf(strBytes.length));

                        if (!TextUtils.isEmpty(authHeader)) {
                            connection.setRequestProperty("authorization", authHeader);
                        }

                        Log.d("PhoneController", "VQMon: Adding report to POST request");
                        connection.setDoOutput(true);
                        HttpBasicUtility.writeToOutputStream(connection.getOutputStream(), postString);
                        connection.connect();

                        if (!firstAttempt) {
                            final int status = connection.getResponseCode();
                            Log.d("PhoneController", "VQMon: POST response code is " + status);
                            logMalfunction(connection, status);
                            break;
                        }
                        firstAttempt = false;

                        authHeader = HttpBasicUtility.getAuthorizationRequest(connection, username, password2);
                    } while (true);
                }
                catch (MalformedURLException e) {
                    Log.e("PhoneController", "Error posting VQmon: ", e);
                } catch (IOException e) {
                    Log.e("PhoneController", "Error posting VQmon: ", e);
                }
                catch (Exception e) {
                    Log.e("PhoneController", "Error posting VQmon: ", e);
                }
                finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * <p>Logs error stream data if server returned not successful status code.</p>
     *
     * @param connect CPC HTTP connection.
     * @param status status code received from the server.
     * @throws IOException on stream IO error.
     */
    private static void logMalfunction (
        final CpcHttpConnection connect,
        final int status
    ) throws IOException {
        final int successCode = 200;
        // Any status other than 200 is logged, including other 2xx codes.
        if (status != successCode) {
            final BufferedInputStream errStream =
                    new BufferedInputStream(connect.getErrorStream());
            // The "\\A" delimiter makes the whole error stream one token, and an empty stream
            // yields "".
            final Scanner scanner = new Scanner(errStream).useDelimiter("\\A");
            final String errBody = scanner.hasNext() ? scanner.next() : "";
            final String error = String.format(
                    Locale.getDefault(),
                    "VQMon sending malfunctioned with status %d and " +
                            "message \"%s\".\nError stream output:\n%s",
                    status,
                    connect.getResponseMessage(),
                    errBody
            );
            Log.w("PhoneController", error);
        }
    }

    /**
     *   Get call result instance
     * @param num number to call
     * @param acc Bonded account or null for first/default account
     * @param displayName - display name of call resipient. May be null
     */
    public boolean call(final String num, final Account acc, final String displayName) {
        return call(num, acc, displayName, ECallType.Generic);
    }

    public boolean call(final String num, final Account acc, final String displayName, ECallType genesysCallType) {
        // The given type goes into DialData's Genesys slot, and the call type stays Generic.
        return callWithDialData(new DialData(
                num, acc, displayName, false, false, genesysCallType, CallData.ECallType.Generic, false, null));
    }

    public boolean call(final String num, final Account acc, final String displayName, ECallType genesysCallType, boolean shouldPrefixBeUsed) {
        return callWithDialData(new DialData(
                num, acc, displayName, false, false, genesysCallType, CallData.ECallType.Generic, false, null, shouldPrefixBeUsed));
    }

    public boolean call7Params(final String num, final Account acc, final String displayName, boolean isVideo,
                       boolean privacyrequested, boolean isEncryptAudioCall, GenbandCallMode genbandCallMode) {
        // Both call types stay Generic here.
        return callWithDialData(new DialData(
                num, acc, displayName, isVideo, privacyrequested, CallData.ECallType.Generic, CallData.ECallType.Generic, isEncryptAudioCall, genbandCallMode));
    }

    public boolean callVideo(final String num, final Account acc, boolean shouldPrefixBeUsed) {
        return callWithDialData(new DialData(
                num, acc, null, true, false, CallData.ECallType.Generic, CallData.ECallType.Generic, false, null, shouldPrefixBeUsed));
    }

    public boolean callVideo(String num, Account acc, String displayName) {
        // A video call with no privacy request and no forced audio encryption.
        return call(num, acc, displayName, true, false, ECallType.Generic, false);
    }

    /**
     *   Places a prefix call
     * @param num  number to call
     * @return true if call was successful
     */
    public boolean prefixCall(final String num,final Account acc, final String displayName) {
        return call(num, acc, displayName, false, false, ECallType.Generic, true);
    }


    /**
     * Parses "num" string, with pauses.
     * Collects all the pauses to a list and returns the number to dial.
     */
    protected String arrangePauses(final String num) {

        // The number splits at its first comma: the part before it is dialed and the tail, commas
        // included, is kept in pausesString. Each extra comma before a DTMF group adds one second
        // of wait. For "123,,45,6" the result is "123", pausesString is ",,45,6", and the beans
        // are (2 s, "45") then (1 s, "6").
        int ixOfFirstComma = num.indexOf(",");
        if (ixOfFirstComma < 0) {
            // No pauses in number 
            pausesString = ""; 
        } else {
            pausesString = num.substring (ixOfFirstComma);
        }

        // A new list replaces the previous call's beans on every parse, so pauses never carry over
        // to the next dial.
        dialingPauseBeans = new ArrayList<DialingPauseBean>();
        int pauseValue = 1;
        final String [] pauses = num.split(",");
        for (int i = 1; i < pauses.length; i++) {
            if (TextUtils.isEmpty(pauses[i])) {
                //pause
                pauseValue++;
            } else {
                //dtmf
                DialingPauseBean dialingPauseBean = new DialingPauseBean();
                dialingPauseBean.setTime(pauseValue);
                dialingPauseBean.setDtmfDigits(pauses[i]);
                dialingPauseBeans.add(dialingPauseBean);
                pauseValue = 1;
            }
        }
        // String.split drops trailing empty strings, so an input made only of commas gives an
        // empty array, and trailing commas add no bean. A leading comma, as in ",5", returns ""
        // with one bean (1 s, "5").
        if (pauses.length == 0) {
            return "";
        }
        else {
            return pauses[0];
        }
    }

    private void executePauses(final int callId) {
        if (dialingPauseBeans != null && !dialingPauseBeans.isEmpty()) {
            // At most one pause sender runs at a time; a still-running one from an earlier call is
            // interrupted first.
            terminatePausesThread();

            Runnable  task = new Runnable() {
                public void run() {
                    for (DialingPauseBean bean : dialingPauseBeans) {
                        try {
                            // Waits add up: each bean sleeps its own time after the previous
                            // digits were sent, so in the example "45" goes out at 2 s and "6" at
                            // 3 s.
                            Thread.sleep(bean.getTime() * 1000L);
                            sendDtmf(callId, bean.getDtmfDigits());
                        } catch (InterruptedException interruptedException) {
                            Log.w("PhoneController", interruptedException.toString());
                            break;
                        }
                    };
                }
            };
            mDtmfPausesThread = new Thread(task, "PausesBeanThread");
            mDtmfPausesThread.start();
        }
    }

    private void terminatePausesThread() {
        if (mDtmfPausesThread != null && mDtmfPausesThread.isAlive()) {
            mDtmfPausesThread.interrupt();
            mDtmfPausesThread = null;
        }
    }

    /**
     * Start native dialer
     * @param context context
     * @param number calling number
     * @param fullVersion do not show chooser window
     */
    public static void directCallToNativeDialer(Context context, String number, boolean fullVersion) {
        // A null number falls back to the stored number, so either the argument or that static
        // field must be non-null.
        String phoneNumber = number == null ? mCleanNumberToBeCalledWithNativeDialer : number;
        phoneNumber = phoneNumber.toLowerCase(Locale.getDefault());
        String cleanPhoneStr = "";
        for (int i = 0; i < phoneNumber.length(); i++) {
            // Only a to z are dropped, after lower-casing; digits and symbols such as '+', '*' and
            // '#' stay.
            if (phoneNumber.charAt(i) < 'a' || phoneNumber.charAt(i) > 'z'){
                cleanPhoneStr += phoneNumber.charAt(i); // Don't add alphabetical chars
            }
        }
        if (fullVersion) {
            // This path passes the lower-cased number with its letters kept, not the cleaned one.
            CallWithOtherThanBria.dialWithoutChooser(context, phoneNumber);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + cleanPhoneStr));
            // A new task is needed because the context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
	
    protected boolean call(final String num, final Account fromAccount,
        String remoteDisplayName, boolean withVideo, boolean privacyrequested, ECallType callType, boolean isEncryptAudioCall) {
        return call(num, fromAccount, remoteDisplayName, withVideo, privacyrequested, callType, ECallType.Generic, isEncryptAudioCall, null, false);
    }

    /**
     *   Get call result instance
     * @param num  number to call
     * @param accDial Bonded account or null for first/default account
     * @param displayName - display name of call recipient. May be null
     * @param withVideo with video
     * @param privacyrequested allow privacy
     * @param callType call type
     * @param callTypeGenesys specific type of genesys call
     * @return true if call was successful
     */
    public boolean call(
          final String num
        , final Account accDial
        , String displayName
        , boolean withVideo
        , boolean privacyrequested
        , ECallType callType
        , ECallType callTypeGenesys
        , boolean isEncryptAudioCall
        , GenbandCallMode genbandCallModeToDial
        , boolean shouldPrefixBeUsed) {
        // DialData takes the Genesys call type before the call type, which is the reverse of this
        // method's parameter order.
        return callWithDialData(new DialData(num, accDial, displayName, withVideo, privacyrequested, callTypeGenesys, callType, isEncryptAudioCall, genbandCallModeToDial, shouldPrefixBeUsed));
    }
}
