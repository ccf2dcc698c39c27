package com.lanvino.common.sdkwrapper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Message;

import androidx.core.os.UserManagerCompat;

import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.ENativeCallInterruption;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.modules.android.Toaster;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.event.TelephonyFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.features.CancelFeature;
import com.lanvino.common.sdkwrapper.telephony.features.ConferenceFeature;
import com.lanvino.common.sdkwrapper.telephony.features.IncomingTransferRequestFeature;
import com.lanvino.common.sdkwrapper.telephony.features.OutgoingCallFeature;
import com.lanvino.common.sdkwrapper.telephony.features.SplitFeature;
import com.lanvino.common.sdkwrapper.telephony.features.TelephonyFeature;
import com.lanvino.common.sdkwrapper.telephony.features.TransferFeature;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.sdkwrapper.telephony.listener.TelephonyFeatureListener;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Stopwatch;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.Utils;
import com.rendator.sdk.MediaManager;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipVideoHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallManager implements IObservable<ICallManagerObserver>, SipAudioHandler, SipVideoHandler, ISettingsObserver {

    /**
     * These flags are static, so every CallManager shares them. The static block starts all three
     * as true.
     */
    private static boolean gFeatureNativeCallInterruption;

    private static boolean gFeatureSendMusicOnHold;

    private static boolean gFeatureMusicOnHold;


    static{
        //default behavior
        gFeatureNativeCallInterruption = true;
        gFeatureSendMusicOnHold = true;
        gFeatureMusicOnHold = true;

    }

    private ArrayList<CallData> mCalls = new ArrayList<CallData>();
    private CallRecordings mCallRecordings = new CallRecordings();
    private WeakReference<Context> mContextRef;
    private SyncObservableDelegate<ICallStateObserver> observers = new SyncObservableDelegate<ICallStateObserver>();

    private TelephonyFeature featureInProgress;
    private FeatureMonitorTimerTask featureMonitorTimerTask;
    private Timer featureMonitorTimer;
    private final Toaster mToaster;

    private final PhoneController mPhoneController;
    private Settings settings;

    /**
     * This task fires once per scheduling, on the Timer's thread, to catch a feature that never
     * receives a final response.
     */
    private class FeatureMonitorTimerTask extends TimerTask {

        private boolean completed;

        boolean isTaskCompleted() {
            return completed;
        }
        @Override
        public void run() {
		    Log.d("CallManager", " FeatureMonitorTask triggered");
            if (featureInProgress != null) {
                if (featureInProgress.responseReceived()) {
                    Log.d("CallManager", "FeatureMonitorTask, response received, monitoring stopped");
                } else {
                    Log.d("CallManager", "FeatureMonitorTask, no response received, terminating the feature "
                            + featureInProgress);

                    /*
                    * No final response arrived in time, so ask the
                    * handler to terminate the waiting feature.
                    */
                    Message msg = managerHandler.obtainMessage(103, 0, 0);
                    managerHandler.sendMessage(msg);
                }
            }
            Log.d("CallManager", " FeatureMonitorTask exiting");
            // This is set on every run, even when no feature was in progress or a response had
            // already come. hangupCall reads it to decide whether a new monitor must be scheduled.
            completed = true;
        }
    }


    public boolean hangupCall(int callId) {
        Log.d("CallManager", "hangupCall call-id " + callId);
        // First, try to cancel a feature that is still running for this call, instead of hanging
        // up underneath it.
        if (featureInProgress != null) {
            Log.d("CallManager", "Currently executing feature " + featureInProgress
                    + " with call-id = " + featureInProgress.getCallId());
            // If the feature in progress is of another type or belongs to another call, control
            // falls through to the plain CancelFeature path below.
            if (featureInProgress instanceof OutgoingCallFeature) {
                OutgoingCallFeature iFeatureInProgress = (OutgoingCallFeature) featureInProgress;

                if (iFeatureInProgress.getCallId() == callId) {
                    // A second hangup for the same call while its cancel is pending reports
                    // success without sending another cancel or touching the monitor.
                    if (iFeatureInProgress.isCancelInProgress()) {
                        /*
                        If we have already sent cancel for the same call, do nothing.
                         */
                        return true;
                    }
                    // cancel feature
                    try {
                        // The monitor is restarted only when the previous task has already fired.
                        // A task that is still pending keeps watching the same feature and will
                        // cover the cancel as well.
                        if (featureMonitorTimerTask != null) {
                            if (featureMonitorTimerTask.isTaskCompleted()) {
                                featureMonitorTimerTask.cancel();
                                if (featureMonitorTimer != null) {
                                    featureMonitorTimer.cancel();
                                    featureMonitorTimer.purge();
                                }
                                /*
                                * Create and start a new Timer and re-schedule
                                * the task
                                */
                                featureMonitorTimer = new Timer();
                                featureMonitorTimerTask = createFeatureMonitorTask();
                                // A TimerTask that has already run cannot be scheduled again, and
                                // a cancelled Timer rejects new tasks, so both are created afresh.
                                // The 10000 ms delay gives the cancel its own window to get a
                                // response.
                                featureMonitorTimer.schedule(featureMonitorTimerTask, 10000L);
                                Log.d("CallManager", "Restarting the monitor task");
                            }
                        }
                        iFeatureInProgress.cancel();
                        return true;
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                        return false;
                    }

                }
            } else if (featureInProgress instanceof TransferFeature) {
                TransferFeature iFeatureInProgress = (TransferFeature) featureInProgress;
                if (iFeatureInProgress.getCallId() == callId) {
                    // cancel feature
                    try {

                        iFeatureInProgress.cancel();
                        return true;
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                        return false;
                    }

                }
            } else if (featureInProgress instanceof IncomingTransferRequestFeature) {
                IncomingTransferRequestFeature iFeatureInProgress = (IncomingTransferRequestFeature) featureInProgress;

                // An incoming transfer is cancelled when either the call itself or the call it
                // would replace is hung up.
                if (iFeatureInProgress.getCallId() == callId ||
                        iFeatureInProgress.getCallBeingReplacedId() == callId) {
                    // cancel feature
                    try {
                        iFeatureInProgress.cancel();
                        return true;
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                        return false;

                    }

                }
            } else if (featureInProgress instanceof ConferenceFeature) {
                // The conference feature is cancelled whatever callId is passed. It does not
                // belong to one call, so no id check is made.
                ConferenceFeature iFeatureInProgress = (ConferenceFeature) featureInProgress;
                // cancel feature
                try {
                    iFeatureInProgress.cancel();
                    return true;
                } catch (Exception e) {
                    CrashInDebug.with("CallManager", e);
                    return false;
                }
            }

        }

        // No running feature took the hangup, so a CancelFeature is queued. The result is false
        // when the call is unknown or the feature refuses to execute.
        SipConversation conv = getConversation(callId);
        if (conv != null) {
            CancelFeature f = new CancelFeature(this, conv);
            if (f.canExecute()) {
                f.addListener(new CancelFeatureListenerImpl(this.observers));
                return addToQueue(f);
            }
        }
        return false;
    }


    public boolean transferCall(int callId, String toUri, final CallFeatureListener listener) {

        Log.d("CallManager", "Transfer call-id " + callId + " to uri " + toUri);

        SipConversation conv = getConversation(callId);
        if (conv == null) {
            Log.d("CallManager", "Unable to find call to transfer");
            return false;
        }

        TransferFeature f = new TransferFeature(this, conv, toUri);
        if (f.canExecute()) {
            f.addListener(new TelephonyFeatureListener() {

                @Override
                public void executionSuccess(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transferred Successfully");
                    signalFeatureComplete();
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(),
                                        event.getStatusCode());
                        obs.onCallStateChange(event.getCall().getCallId());
                    });

                    CallFeatureEvent e = new CallFeatureEvent();
                    e.setStatusCode(SipResponseCode.SC_OK.getCode());
                    // The listener only ever sees SC_OK here or SC_BAD_REQUEST on failure. The
                    // real SIP status reaches observers and the toast only.
                    listener.featureCompleted(e);
                    String strAlert = (getContext() == null? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferComplete)) + "\n";
                    strAlert += getContext() == null ? "" :getContext().getString(com.lanvino.common.R.string.tPhoneTabCallSuccess);
                    mToaster.toastLongWhenInForeground(strAlert);
                }

                @Override
                public void executionProgress(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transfer in progress " + event.getStatusCode());
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(), event.getStatusCode());
                    });
                }

                @Override
                public void executionFailure(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transfer failed");
                    signalFeatureComplete();
                    String strAlert = (getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferComplete)) + "\n";
                    strAlert += getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabCallFailed);
                    strAlert += " " + event.getStatusCode();
                    mToaster.toastLongWhenInForeground(strAlert);
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(), event.getStatusCode());
                        obs.onCallStateChange(event.getCall().getCallId());
                    });
                    CallFeatureEvent e = new CallFeatureEvent();
                    // Any failure is reported to the listener as SC_BAD_REQUEST, whatever status
                    // the transfer actually returned.
                    e.setStatusCode(SipResponseCode.SC_BAD_REQUEST.getCode());
                    listener.featureCompleted(e);
                }
            });
            return addToQueue(f);
        }
        return false;
    }

    /**
     * When either call is missing or the feature cannot execute, nothing is queued and the
     * listener is never called.
     */
    public void transferWithReplaces(int aCallId1, int aCallId2, final CallFeatureListener listener) {
        Log.d("CallManager", "Transfer callid " + aCallId1 + " to callid " + aCallId2);
        final SipConversation conv1 = getConversation(aCallId1);
        final SipConversation conv2 = getConversation(aCallId2);

        if (conv1 == null || conv2 == null) {
            Log.d("CallManager", "Unable to find two calls to transfer");
            return;
        }

        TransferFeature f = new TransferFeature(this, conv1, conv2);
        if (f.canExecute()) {
            f.addListener(new TelephonyFeatureListener() {

                @Override
                public void executionSuccess(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transferred Successfully");
                    signalFeatureComplete();
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onCallStateChange(aCallId2);
                        obs.onCallStateChange(aCallId1);
                    });

                    // The listener gets a null event on both success and failure, so it must not
                    // read the event.
                    listener.featureCompleted(null);
                    String strAlert = (getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferComplete)) + "\n";
                    strAlert += getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabCallSuccess);
                    mToaster.toastLongWhenInForeground(strAlert);
                }

                @Override
                public void executionProgress(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transfer in progress " + event.getStatusCode());
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(),
                                event.getStatusCode());
                    });
                }

                @Override
                public void executionFailure(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transfer failed");
                    signalFeatureComplete();
                    String strAlert = (getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferComplete)) + "\n";
                    strAlert += getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferNotPossible);
                    strAlert += " " + event.getStatusCode();
                    mToaster.toastLongWhenInForeground(strAlert);
                    listener.featureCompleted(null);
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(),
                                        event.getStatusCode());
                        obs.onCallStateChange(aCallId1);
                        obs.onCallStateChange(aCallId2);
                    });
                }
            });
            addToQueue(f);
        }
    }


    public void splitConference(final CallFeatureListener listener) {

        // With fewer than two calls, the method returns without queuing anything and without
        // calling the listener.
        if (mCalls.size() < 2) {
            Log.d("CallManager", "Need two calls to split");
            return;
        }

        SplitFeature f = new SplitFeature(this);
        if (f.canExecute()) {
            f.addListener(new TelephonyFeatureListener() {

                @Override
                public void executionSuccess(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Calls split successfully");
                    signalFeatureComplete();
                    // notify observers
                    observers.notifyObservers(obs -> {
                        // Each observer is told about every call currently in mCalls, since a
                        // split changes the state of all of them.
                        ArrayList<CallData> calls = mCalls;
                        for (CallData call : calls) {
                            obs.onCallStateChange(call.getCallId());
                        }
                    });
                    listener.featureCompleted(null);
                }

                @Override
                public void executionProgress(TelephonyFeatureEvent event) {
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onCallStateChange(event.getCall().getCallId());
                    });
                }

                // The listener is not called on failure. Only the feature slot is released, so the
                // queue can move on.
                @Override
                public void executionFailure(TelephonyFeatureEvent event) {

                    //nothing to do, there's nothing we can do about it
                    signalFeatureComplete();
                }

            });
            addToQueue(f);
        }

    }

    public void sendDtmf(int callId, String dtmfDigits) {
        Log.d("CallManager", "sendDtmf for callid " + callId + " DTMF string = " + dtmfDigits);

        SipConversation conv = getConversation(callId);

        if (conv != null) {
            final char[] digits = dtmfDigits.toCharArray();
            for (char digit : digits) {
                // Digits map to tone codes as follows: '0'..'9' become 0..9, '*' becomes 10 and
                // '#' becomes 11. For example, "1*#" sends 1, 10, 11. Any other character is
                // skipped without notice.
                int digitVal = digit;
                if (digitVal >= '0' && digitVal <= '9') {
                    digitVal -= '0';
                }
                else if (digitVal == '*') {
                    digitVal = 10;
                }
                else if (digitVal == '#') {
                    digitVal = 11;
                }
                else {
                    // unknown digit
                    continue;
                }
                Log.d("CallManager", "sendDtmf digit = " + digitVal);
                conv.startDtmfTone(digitVal, false);
            }
        }
    }

    /**
     * hold.wav is always copied. The interrupt announcement is chosen by the default language: for
     * "fr" it tries interrupt_fr.wav and falls back to interrupt_en.wav. Either file is saved as
     * interrupt.wav, so later readers need only one name.
     */
    private void setMusicOnHoldResource(Context context){

        if(!gFeatureMusicOnHold){
            Log.i("CallManager", "MusicOnHoldResource feature disabled");
            return;
        }
        Stopwatch stopwatch = new Stopwatch("setMusicOnHoldResource");

        CopyMoHFile(context, "hold.wav", "hold.wav");

        String lc = Locale.getDefault().getLanguage();

        if (!CopyMoHFile(context, "interrupt_" + lc + ".wav", "interrupt.wav")) {
            if (CopyMoHFile(context, "interrupt_en.wav", "interrupt.wav")) {
                Log.i("CallManager", "MusicOnHoldResource absent language = " + lc + ", en will be used as default");
            }
        }
        stopwatch.stop();
    }

    /**
     * Returns false on any IOException, including an asset that does not exist, which the language
     * fallback above relies on.
     */
    boolean CopyMoHFile(Context context, String assetSrc, String dstName){
        Log.i("CallManager", "setMusicOnHoldResource " + assetSrc);
        boolean result = false;
        AssetManager mgr = context.getResources().getAssets();
        try {
            InputStream intStr = mgr.open(assetSrc);

            // Before the user unlocks the device (API 24+ direct boot), credential-protected
            // storage cannot be used. In that case the file goes to device-protected storage
            // instead.
            boolean userUnlocked = UserManagerCompat.isUserUnlocked(context);
            String dstPathFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !userUnlocked ?
                    context.createDeviceProtectedStorageContext().getFilesDir().getAbsolutePath() : context.getFilesDir().getAbsolutePath();
            File oFile = Factories.getIOFactory().newFile(dstPathFile + File.separator + dstName);

            OutputStream outStr = Factories.getIOFactory().newFileOutputStream(oFile);

            copyFile(intStr, outStr);

            intStr.close();

            outStr.flush();
            outStr.close();
            result = true;
        } catch (IOException e) {
            Log.e("CallManager", "Failed to copy asset file: ", e);
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The streams are left open; closing them is
     * up to the caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    private boolean isNativeInterruption() {
        return mPhoneController.isNativeCallInProgress();
    }

    /**
     * The media manager's MoH support is enabled when either music on hold is on or the
     * native-call interruption mode plays something other than silence.
     */
    public void advisePlayerOnHoldPrepStart(){
        boolean mohOn = settings.getBool(ESetting.PlayMusicOnHold);
        boolean isInterruptionOn = settings.getEnum(ESetting.NativeCallInterruption, ENativeCallInterruption.class) !=
                ENativeCallInterruption.Silence;

        if(mohOn ||isInterruptionOn){
            SipPhoneAndroid sdk = getSdk();
            MediaManager.get(sdk).setMoHEnabled(true);
        }
        else{
            SipPhoneAndroid sdk = getSdk();
            MediaManager.get(sdk).setMoHEnabled(false);
        }
    }

    public void restoreStateOfPlayerOnHold(){
        if(settings.getBool(ESetting.PlayMusicOnHold)){
            SipPhoneAndroid sdk = getSdk();
            MediaManager.get(sdk).setMoHEnabled(false);
        }
    }

    /**
     * The NativeCallInterruption setting decides the sound while a native call is in progress,
     * even when music on hold is on.
     */
    public void advisePlayerOnHoldStart(SipConversation _conv) {

        Log.i("CallManager", "advisePlayerOnHoldStart ");

        // With both feature flags off, hold neither starts nor stops any sound.
        if (!gFeatureNativeCallInterruption && !gFeatureSendMusicOnHold){
            return;
        }

        boolean nativeInCall = isNativeInterruption();
        ENativeCallInterruption type = (ENativeCallInterruption) settings.getEnum(ESetting.NativeCallInterruption, ENativeCallInterruption.class);
        boolean mohOn = settings.getBool(ESetting.PlayMusicOnHold);

        if (gFeatureNativeCallInterruption && nativeInCall) {

            switch (type) {
                case Silence: {
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> native interruption, play silence");
                    _conv.playSound("silence:", false);
                    break;
                }
                case Announcement: {
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> native interruption, play Announcement");
                    // The announcement plays after 1000 of silence, again after 5000, and is then
                    // followed by 30000 of silence.
                    String moH = "anno=" + Utils.getMoHFilePath(mContextRef.get(),true) + ",length=4200;";
                    String strTones = "seq:" +
                            "silence=1000;" + moH +
                            "silence=5000;" + moH +
                            "silence=30000;";

                    _conv.playSound(strTones, true);
                    break;
                }
                case Tones: {
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> native interruption, play Tones");
                    // After 1000 of silence, two tones are played, each followed by 200 of
                    // silence.
                    String strTones = "seq:" +
                            "silence=1000;" +
                            "tone=850,850,200;" +
                            "silence=200;" +
                            "tone=850,850,200;" +
                            "silence=200;";

                    _conv.playSound(strTones, true);
                    break;
                }
                default:
                    Log.w("CallManager", "advisePlayerOnHoldStart: --> native interruption, invalid NativeCallInterruption setting");
                    break;
            }
        } else {

            CallData dataObject = getCall(_conv);

            // During a blind transfer, silence is played even with music on hold enabled.
            if (mohOn && !dataObject.isBlindTransferInited()) {
                Log.i("CallManager", "advisePlayerOnHoldStart: --> moh on, play file on hold");
                _conv.playSound("file:" + Utils.getMoHFilePath(mContextRef.get(), false), true);
            } else {
                if(!dataObject.isBlindTransferInited()) {
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> moh off, play silence");
                }else{
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> started blind transfer, play silence");
                }
                _conv.playSound("silence:", false);
            }

        }

    }

    /**
     * This is gated by the same flags as advisePlayerOnHoldStart, so a sound started there is
     * always stopped here.
     */
    public void advisePlayerOnHoldStop(SipConversation _conv) {
        Log.i("CallManager", "advisePlayerOnHoldStop ");

        if (!gFeatureNativeCallInterruption && !gFeatureSendMusicOnHold){
            return;
        }

        Log.i("CallManager", "advisePlayerOnHoldStop: --> stop playing file");
        _conv.stopPlaySound();
    }

    /**
     * Plays one tone on the conversation. If the call has no conversation, it returns quietly.
     */
    private void playRecordingStartedTone(int callId) {

        SipConversation conv = getConversation(callId);

        if (conv == null) {
            Log.d("CallManager", "playRecordingStartedTone : unable to find conversation for call ID = " + callId);
            return;
        }

        Log.d("CallManager", "playRecordingStartedTone");

        conv.playSound("seq:" +
                "tone=1400,0,500;", false);
    }

    public boolean isPartOfActiveCallRecording(int aCallId){
        return mCallRecordings.isPartOfActiveCallRecording(aCallId);
    }

    public boolean isCallRecordingActive(int[] aCallIdSet){
        return mCallRecordings.isCallRecordingActive(aCallIdSet);
    }

    public boolean isCallRecordingPaused(int[] aCallIdSet){
        return mCallRecordings.isCallRecordingPaused(aCallIdSet);
    }
}
