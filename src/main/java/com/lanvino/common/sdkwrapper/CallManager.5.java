package com.lanvino.common.sdkwrapper;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.RecordingUtils;
import com.rendator.sdk.CpRecording;
import com.rendator.sdk.CpRecordingApi;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Conversation;

import java.io.File;
import java.lang.ref.WeakReference;

public class CallManager implements IObservable<ICallManagerObserver>, SipAudioHandler,
        SipVideoHandler, ISettingsObserver {

    private WeakReference<Context> mContextRef;
    private final PhoneController mPhoneController;
    private final NetworkStateReceiver mNetworkStateReceiver;
    private final IAccounts mAccounts;

    private FileObserver mRecordFileObserver;

    private SoundManager mSoundManager;

    private CallRecordings mCallRecordings = new CallRecordings();


    /**
     * Starts a new call recording, or resumes the existing one.
     *
     * @param aCallIds = 1 or more callIds.
     * @param anAutoResume - whether the recording is resumed automatically
     * @param abReproduceTone - play recording started tone
     */
    public void startOrResumeCallRecording(int[] aCallIds, boolean anAutoResume, boolean abReproduceTone) {
        // aCallIds must be non-empty, because index 0 is read before any check. A first id of -1
        // aborts with only a log entry.
        if (aCallIds[0] == -1) {
            Log.e("CallManager", "callRec: startOrResumeCallRecording() #1 unexpected case: aCallIds[0] is invalid");
            return; // error (expected that array is not empty, and has valid SIP callId)
        }

        // Looks up a recording registered under exactly these ids. For a pair, a single-call
        // recording of aCallIds[0] is found separately below.
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);
        boolean bCreatedNewCallRecording = false;
        String tmpFileAbsolutePath = "";
        //
        //---- Start of 2 cases: we need to start || resume existing callRecording
        //
        if (aCallIds.length < 2 || aCallIds[1] == -1) {
            //------
            //------ CASE #1: Single call recording
            //------
            if (callRecDescr == null) {
                tmpFileAbsolutePath = RecordingUtils.getTempFileAbsolutePath(getContext(), aCallIds[0]);
                if (tmpFileAbsolutePath == null) {
                    RecordingUtils.showErrorCannotStartRecording(mContextRef.get());
                    return;
                }

                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                CpRecording recording = recordingApi.newRecording(tmpFileAbsolutePath);
                recording.recorderAddConversation(aCallIds[0]);
                recording.recorderStart();
                // The key is the single id, not the whole array, so a trailing -1 or extra entries
                // are not stored.
                int[] callIds = { aCallIds[0] };
                mCallRecordings.put(callIds, recording.handle());
                bCreatedNewCallRecording = true;

                Log.d("CallManager", "callRec: startOrResumeCallRecording(): new single call recording created and started, callIds="
                        + getCallRecLogStr(aCallIds));
                if (abReproduceTone) playRecordingStartedTone(aCallIds[0]);
            }
        } else {
            //------
            //------ CASE #2: Conference call (2 calls merged into single callRecording)
            //------
            if (callRecDescr == null) {
                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                int[] callIds = { aCallIds[0] };
                // If the first call already records alone, the second call's stream is added to
                // that recording rather than a second file being created.
                CallRecordingDescr singleCallRecDescr = mCallRecordings.getCallRecDescr(callIds);

                if (singleCallRecDescr != null) {
                    // Case when existing single call recording transformed into double
                    long handle = singleCallRecDescr.getCallRecordingHandle();
                    CpRecording recording = recordingApi.getRecording(handle);
                    recording.recorderAddConversation(aCallIds[1]);
                    singleCallRecDescr.setCallId2(aCallIds[1]);
                    Log.d("CallManager", "callRec: startOrResumeCallRecording(): new audio stream added to existing call recording, aCallId="
                            + aCallIds[1] + " new callRecDescr=" + singleCallRecDescr.dumpCallIds());
                    if (abReproduceTone) playRecordingStartedTone(aCallIds[1]);
                    // No new file here, so the common tail hands this descriptor to
                    // _resumeCallRecording.
                    callRecDescr = singleCallRecDescr;
                } else {
                    tmpFileAbsolutePath = RecordingUtils.getTempFileAbsolutePath(getContext(), aCallIds[0]);
                    if (tmpFileAbsolutePath == null) {
                        RecordingUtils.showErrorCannotStartRecording(mContextRef.get());
                        return;
                    }

                    CpRecording recording = recordingApi.newRecording(tmpFileAbsolutePath);
                    recording.recorderAddConversation(aCallIds[0]);
                    recording.recorderAddConversation(aCallIds[1]);
                    recording.recorderStart();

                    mCallRecordings.put(aCallIds, recording.handle());
                    bCreatedNewCallRecording = true;
                    Log.d("CallManager", "callRec: startOrResumeCallRecording(): new double (InConference) call recording created and started, callIds="
                            + getCallRecLogStr(aCallIds));
                    if (abReproduceTone) {playRecordingStartedTone(aCallIds[0]); playRecordingStartedTone(aCallIds[1]);};
                }
            }
        }

        // Only a newly created recording gets a file observer, and tmpFileAbsolutePath is
        // non-empty only on that path.
        if (bCreatedNewCallRecording) {
            startObserveRecordFileDeletion(tmpFileAbsolutePath, aCallIds);
        } else {
            // callRecDescr is never null here: it was either found by the lookup or taken from the
            // single-call recording.
            _resumeCallRecording(callRecDescr, anAutoResume, abReproduceTone);
        }
    }

    /**
     * A resume happens only when the recording is paused and anAutoResume matches the pause's
     * auto-resume flag. An automatic resume never overrides a manual pause. A manual resume of an
     * automatically paused recording is logged and the recording stays paused.
     */
    private void _resumeCallRecording(CallRecordingDescr aCallRecDescr, boolean anAutoResume, boolean abReproduceTone) {
        if (! aCallRecDescr.isCallRecordingPaused()) {
            Log.e("CallManager", "callRec: _resumeCallRecording2(): Unexpected case - recording is already resumed; callIds=" +
                    aCallRecDescr.dumpCallIds());
        } else {
            boolean bAutoResumeIsPossible = aCallRecDescr.isAutomaticResumePossible();
            if (bAutoResumeIsPossible != anAutoResume) {
                if (bAutoResumeIsPossible) {
                    Log.e("CallManager", "callRec: unexpected case: call recording is automatically paused, and resumed not-automatically: "
                            + "bAutoResumeIsPossible=" + bAutoResumeIsPossible + " abResumedAutomatically=" + anAutoResume);
                }

            } else { // Resume the recording
                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                CpRecording recording = recordingApi.getRecording(aCallRecDescr.getCallRecordingHandle());
                recording.recorderStart();

                aCallRecDescr.setCallRecordingPaused(false, false); //i.e. "remove pause"
                Log.d("CallManager", "callRec: _resumeCallRecording(): callRecording resumed, callIds=" + aCallRecDescr.dumpCallIds() +
                        " resumedAutomatically=" + anAutoResume );

                // For a recording split back to one call, callId2 is -1 after the split.
                if (abReproduceTone) {playRecordingStartedTone(aCallRecDescr.getCallId1()); playRecordingStartedTone(aCallRecDescr.getCallId2());};
            }
        }
    }
    /**
     * Resumes the call recording of the given calls.
     *
     * @param aCallIds = 1 or more callIds.
     * @param anAutoResume - whether the recording is resumed automatically
     * @param abReproduceTone - play recording started tone
     */
    public void resumeCallRecording(int[] aCallIds, boolean anAutoResume, boolean abReproduceTone) {

        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);

        if (callRecDescr == null) {
            Log.e("CallManager", "callRec: called resumeCallRecording() when recording is not active: callIds=" +
                    getCallRecLogStr(aCallIds));
        }

        else {
            _resumeCallRecording(callRecDescr, anAutoResume, abReproduceTone);
        }

    }

    public boolean isTurnOnRecordingPossible(int[] aCallIds) {
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);
        // This is the exact complement of isTurnOffRecordingPossible: true when there is no
        // recording or it is paused.
        return ! (callRecDescr != null  &&  ! callRecDescr.isCallRecordingPaused());
    }

    public boolean isTurnOffRecordingPossible(int[] aCallIds) {
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);
        return (callRecDescr != null  &&  ! callRecDescr.isCallRecordingPaused());
    }

    /**
     * Pauses the call recording of the given calls.
     *
     * @param anAutoResume - if 'true', then the paused recording may be resumed automatically
     */
    public void pauseCallRecording(int[] aCallIds, boolean anAutoResume) {
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);

        if (callRecDescr == null) {
            Log.e("CallManager", "callRec: called pauseCallRecording() when recording is not active: aCallIds=" +
                                            getCallRecLogStr(aCallIds));
        } else if (callRecDescr.isCallRecordingPaused()) {
            // A manual pause on an automatically paused recording clears its auto-resume flag, so
            // a later automatic resume is refused. A second automatic pause never turns a manual
            // pause back into an automatic one.
            if (! anAutoResume  &&  callRecDescr.isAutomaticResumePossible()) {
                // Manual pause of an automatically paused recording: disallow automatic resume
                callRecDescr.setCallRecordingPaused(true, false);

                Log.d("CallManager", "callRec: existing callRecording is already paused, only its 'autoResume' " +
                        "flag is changed to 'false'; callIds=" + callRecDescr.dumpCallIds());
            } else {
                Log.d("CallManager", "callRec: called pauseCallRecording() for call(s) whose callRecording is already paused. " +
                        "This call is ignored. callIds=" + callRecDescr.dumpCallIds());
            }

        } else {
            // Get the recording and pause it
            CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
            CpRecording recording = recordingApi.getRecording(callRecDescr.getCallRecordingHandle());
            recording.recorderPause();

            // Records whether this pause may later be undone by an automatic resume.
            callRecDescr.setCallRecordingPaused(true, anAutoResume);
            Log.d("CallManager", "callRec: pauseCallRecording(): callRecording paused; callIds=" + getCallRecLogStr(aCallIds) +
                    " autoResume=" + anAutoResume);
        }
    }

    /**
     * Stops call recording for the given call.
     *
     * @return true if a call recording was destroyed, false otherwise.
     */
    public boolean stopCallRecording(int aCallId) {
        // The observer is stopped first, even when no recording exists for this call, so no
        // deletion callback for the file arrives while recordings are torn down.
        stopObserveRecordFileDeletion();
        CallRecordingDescr callRecDescr2Streams = mCallRecordings.getCallRecDescrWithTwoAudioStreams(aCallId);
        boolean bSavedFileNeedsEncryption = false;
        if (callRecDescr2Streams != null) {
            // The call stored as callId1 owns the recording, and ending it destroys the whole
            // conference recording. Ending the other call only detaches its stream and leaves the
            // recording paused with auto-resume off.
            if (callRecDescr2Streams.getCallId1() == aCallId) {
                // Destroy call recording completely, in case of aCallId==lowest callId
                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                CpRecording recording = recordingApi.getRecording(callRecDescr2Streams.getCallRecordingHandle());
                recording.recorderDestroy();

                mCallRecordings.remove(callRecDescr2Streams);

                Log.d("CallManager", "callRec: stopCallRecording(): aCallId=" + aCallId + "; double callRecording destroyed; callIds="
                        + callRecDescr2Streams.dumpCallIds());
                bSavedFileNeedsEncryption = true;
            } else { // Keep callRecording for aCallId == highest callId
                // Remove aCallId from recording
                long handle = callRecDescr2Streams.getCallRecordingHandle();
                {
                    CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                    CpRecording recording = recordingApi.getRecording(handle);
                    recording.recorderRemoveConversation(aCallId);
                    callRecDescr2Streams.setCallId2(-1);

                    recording.recorderPause();
                }

                // Once a stream is removed from the conference recording, it is never resumed automatically
                callRecDescr2Streams.setCallRecordingPaused(true, false);

                // The file stays open for the remaining call, so nothing is finalized yet.
                bSavedFileNeedsEncryption = false;
                Log.d("CallManager", "callRec: stopCallRecording(): aCallId=" + aCallId + "; audio stream for specified call is removed " +
                        "from double call recording, and recording is paused so auto resume is NOT possible" );
            }
        }
        {
            int[] callIds = new int[] { aCallId };
            CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(callIds);

            if (callRecDescr != null) {
                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                CpRecording recording = recordingApi.getRecording(callRecDescr.getCallRecordingHandle());
                recording.recorderDestroy();

                mCallRecordings.remove(callRecDescr);
                Log.d("CallManager", "callRec: stopCallRecording(): single callRecording destroyed; aCallId=" + aCallId);
                bSavedFileNeedsEncryption = true;

            }

            // Returns false only when neither a conference nor a single-call recording was found.
            // Otherwise the result tells whether a recording was destroyed and its file needs
            // encryption.
            if (callRecDescr2Streams == null  &&  callRecDescr == null) {
                Log.e("CallManager", "callRec: called stopCallRecording() for callId whose call recording is not active: callId=" +
                        aCallId);
                return false;
            }
        }
        return bSavedFileNeedsEncryption;
    }

    /**
     * Removes the second call from a conference call recording and pauses the recording.
     * @param aCallIds = 1 or more callIds.
     */
    public void splitAndPauseConferenceCallRecording(int[] aCallIds) {
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);

        if (callRecDescr == null) {
            Log.e("CallManager", "callRec: splitConferenceCallRecording(): call recording is not active for specified aCallIds=" +
                    getCallRecLogStr(aCallIds) );
        } else {
            CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
            CpRecording recording = recordingApi.getRecording(callRecDescr.getCallRecordingHandle());
            // Always detaches callId2, whatever ids were passed. callId1 keeps its recording,
            // paused with auto-resume off.
            recording.recorderRemoveConversation(callRecDescr.getCallId2());
            callRecDescr.setCallId2(-1);
            recording.recorderPause();

            callRecDescr.setCallRecordingPaused(true, false);
        }
    }

    private void _stopCallRecordingAll() {
        Log.d("CallManager", "callRec: stopCallRecordingAll() called: callRecordings cnt=" + mCallRecordings.size());
        CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
        // Entries are read by index first and removed together only after the loop, so indices
        // stay valid while iterating.
        for (int i = 0; i < mCallRecordings.size(); i++) {
            recordingApi.getRecording(mCallRecordings.getAtIndex(i).getCallRecordingHandle()).recorderDestroy();
        }
        mCallRecordings.removeAllCallRecDescr();
    }

    /**
     * Compact count with truncation, not rounding: 999 gives "999", 1999 gives "1.9K", 999999
     * gives "999.9K", and 1234567 gives "1.23M". Negative values take the first branch.
     */
    private String getGoodNumber(long aLongVal) {
        if (aLongVal < 1000) {
            return String.format("%d", aLongVal);
        } else if (aLongVal < 1000000) {
            return String.format("%d.%dK", (aLongVal / 1000), (aLongVal % 1000) / 100);
        } else {
            return String.format("%d.%02dM", (aLongVal / 1000000), (aLongVal % 1000000) / 10000);
        }
    }

    private String getString(int aResId) {
        // Gives an empty string once the context has been collected.
        return mContextRef.get() == null ? "" : mContextRef.get().getString(aResId);
    }

    private void startObserveRecordFileDeletion(String aFilePath, int[] aCallIds) {
        Log.d("CallManager", "startObserveRecordFileDeletion: filePath " + aFilePath);
        // The deletion watch is set up only if the temp file already exists after recorderStart.
        // Otherwise the recording runs unwatched.
        final File file = Factories.getIOFactory().newFile(aFilePath);
        if (!file.exists()) {
            Log.w("CallManager", "startObserveRecordFileDeletion: file do not exists, do nothing");
            return;
        }

        // FileObserver events arrive on a background thread, and this handler moves the stop onto
        // the main looper.
        Handler handler = new Handler(Looper.getMainLooper());

        mRecordFileObserver = new FileObserver(aFilePath, FileObserver.ALL_EVENTS){
            @Override
            public void onEvent(int event, String path) {
                // Masks off flag bits outside ALL_EVENTS. Any remaining event triggers an
                // existence check, so a delete, a move or any other event after the file is gone
                // counts as deletion.
                event = event&FileObserver.ALL_EVENTS;
                if (event != 0) {
                    if (!file.exists()) {
                        Log.d("CallManager", "RecordFileDeletionObserver: " + String.format("file [%s] deleted!!! last event 0x%08X", aFilePath, event));
                        // Watching stops before posting, so one deletion posts only one stop.
                        stopWatching();
                        handler.post(() -> handleRecordFileDeleted(aCallIds));
                    }
                }
            }
        };
        mRecordFileObserver.startWatching();
    }

    private void handleRecordFileDeleted(int[] aCallIds) {
        Log.d("CallManager", "handleRecordFileDeleted: stop recording");
        // Each id is stopped in turn, and the first stop also removes the file observer.
        for (int callId : aCallIds) {
            stopCallRecording(callId);
        }
    }

    private void stopObserveRecordFileDeletion() {
        Log.d("CallManager", "stopObserveRecordFileDeletion");
        if (mRecordFileObserver != null) {
            mRecordFileObserver.stopWatching();
            mRecordFileObserver = null;
        }
    }

    public void answerCall(int aCallId, boolean aHasVideo, boolean simResumminAfterCEPCall, boolean aInitiallyDisabledMic) {

        SdkLog.logArgs(aCallId, aHasVideo, simResumminAfterCEPCall);

        CallData callData;
        // Marks the call answered before the conversation lookup, so the flag is set even when the
        // answer is abandoned below.
        if(mPhoneController != null && (callData = mPhoneController.getCall(aCallId)) != null) {
            callData.setAnswered();
        }


        SipConversation conv = getConversation(aCallId);

        if (conv == null) {
            Log.w("CallManager", "conversation not found for callId " + aCallId);
            return;
        }

        CallData call = getCall(conv);
        Account acc = mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(conv.getApi().getAccount()));
        if (acc == null) {
            Log.w("CallManager", "answerCall - account is disabled already");
            return;
        }

        // Codecs are chosen by whether the active network is Wi-Fi.
        configureCodecs(mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI, acc, false);

        // check the remote media for a video request and for encryption
        boolean videoRequested = false;
        boolean encr = false;
        if(call != null && call.getRemoteMediaInfo() != null) {
            for(Conversation.MediaInfo remoteMedia : call.getRemoteMediaInfo()) {
                if (remoteMedia.getMediaType() == 2 && remoteMedia.getMediaDirection() == 1) {
                    videoRequested = true;
                }
                encr = remoteMedia.getMediaEncryptionOptions().getMediaEncryptionMode() != 1;
            }
        }

        final EEncryptAudio encryption = acc.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
        // Any other setting value means encryption is never offered.
        boolean bEncrypt = encryption == EEncryptAudio.Always
                || encryption == EEncryptAudio.Optionally
                || encryption == EEncryptAudio.BestEffort;

        if(bEncrypt) {
            // Encryption is offered only if the remote media asked for it, or if there is no
            // remote media info to judge by.
            bEncrypt = encr || (call.getRemoteMediaInfo() == null || call.getRemoteMediaInfo().isEmpty());
        }

        if (bEncrypt) {
            Conversation.MediaInfo convMedia = new Conversation.MediaInfo();
            Conversation.MediaEncryptionOptions encryptionOptions = new Conversation.MediaEncryptionOptions();
            encryptionOptions.setMediaEncryptionMode(2);
            // Secure media is required only for Always. BestEffort instead sets the conversation's
            // best-effort flag.
            encryptionOptions.setSecureMediaRequired(encryption == EEncryptAudio.Always);
            convMedia.setMediaEncryptionOptions(encryptionOptions);
            convMedia.setMediaDirection(1);
            convMedia.setMediaType(1);
            conv.setBestEffortMediaEncryption(encryption == EEncryptAudio.BestEffort);
            conv.configureMedia(convMedia);
        } else {
            Conversation.MediaInfo convMedia = new Conversation.MediaInfo();
            Conversation.MediaEncryptionOptions encryptionOptions = new Conversation.MediaEncryptionOptions();
            encryptionOptions.setMediaEncryptionMode(1);
            encryptionOptions.setSecureMediaRequired(false);
            convMedia.setMediaEncryptionOptions(encryptionOptions);
            convMedia.setMediaDirection(1);
            convMedia.setMediaType(1);
            conv.setBestEffortMediaEncryption(false);
            conv.configureMedia(convMedia);
        }

        // enable or disable video
        if (videoRequested || simResumminAfterCEPCall) {
            // Leaves the media state untouched unless the remote side requested it or
            // simResumminAfterCEPCall is set.
            conv.setMediaEnabled(2, aHasVideo);
        }

        // The mute is applied before accept, so the call never starts with an open microphone.
        if (aInitiallyDisabledMic) {
            mSoundManager.setMicrophoneMute(true);
        }
        conv.accept();

        Log.d("CallManager", "Current state = "+call.getCallState().name());
        // Keeps the earlier state as previous, so answering a call already in CONNECTING does not
        // overwrite it.
        if (call.getCallState() != ECallStates.STATE_CONNECTING) {
           call.setPrevCallState(call.getCallState());
        }

        call.setCallState(ECallStates.STATE_CONNECTING);
        fixAudioIfSilenceIsDetected(false);

    }

}
