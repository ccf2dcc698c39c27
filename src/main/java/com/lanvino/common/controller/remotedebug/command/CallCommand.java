/*
 * Runs the console's call subcommands against the PhoneController. For statistics and
 * voice-quality reports it also uses the CallManager, reached through a weakly held
 * SipStackManager. execute maps the second command word to a handler, and each handler reads call
 * state from PhoneController and acts on it. Results go back through RemoteDebugController as a
 * text response, an error, or a phone status message marked as a warning or an error. Call placing
 * replies on a new thread and only logs send failures, while the other handlers let
 * RemoteDebugException propagate to the caller.
 */
package com.lanvino.common.controller.remotedebug.command;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.phone.CallRecordingStateChanged;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.remotedebug.EHdaConnectionStatus;
import com.lanvino.common.controller.remotedebug.RemoteDebugController;
import com.lanvino.common.controller.remotedebug.RemoteDebugException;
import com.lanvino.common.controller.remotedebug.RemoteDebugStatusMessage;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Performs call-related operations. Examples of commands:
 * <ul>
 * <li><em>call audio *97</em> - makes audio call to a number;</li>
 * <li><em>call video sip:user@sip.example</em> - makes video call to an address;</li>
 * <li><em>call answer</em> - answers incoming call;</li>
 * <li><em>call terminate</em> - terminates/declines outgoing/incoming call.</li>
 * <li><em>call vqmon</em> - receive a report on voice quality of current call.</li>
 * </ul>
 */
public class CallCommand extends RemoteDebugCommand {
    private static final String AUDIO_COMMAND = "audio";
    private static final String VIDEO_COMMAND = "video";
    private static final String ANSWER_COMMAND = "answer";
    private static final String TERMINATE_COMMAND = "terminate";
    private static final String RECORD_COMMAND = "record";
    private static final String STATS_COMMAND = "stats";
    private static final String VQMON_COMMAND = "vqmon";

    /**
     * Held weakly. Only the stats and voice-quality paths read it, through getCallManager().
     */
    private WeakReference<SipStackManager> mSipStackManagerWeakReference;
    private final PhoneController mPhoneController;

    public CallCommand(SipStackManager rsdk, ISettings<ESetting> settings, Context appContext, RemoteDebugController controller, PhoneController phoneController) {
        super(settings, appContext, controller);
        mSipStackManagerWeakReference = new WeakReference<>(rsdk);
        mPhoneController = phoneController;
    }

    @Override
    protected void providePattern() {
        // audio and video each require exactly one non-whitespace token after them, the number or
        // address, as in "call audio *97". The other subcommands take no argument.
        mPattern = "call\\s+(" + AUDIO_COMMAND + "\\s+\\S+|" + VIDEO_COMMAND + "\\s+\\S+|" + ANSWER_COMMAND + "|" + TERMINATE_COMMAND+ "|" + RECORD_COMMAND + "|" + STATS_COMMAND + "|" + VQMON_COMMAND + ")";
    }

    @Override
    public void execute() throws RemoteDebugException {
        switch (mCommandToExecute[1]) {
            case AUDIO_COMMAND:
                handleAudioCall(mContextRef.get(), mCommandToExecute[2]);
                break;
            case VIDEO_COMMAND:
                handleVideoCall(mContextRef.get(), mCommandToExecute[2]);
                break;
            case ANSWER_COMMAND:
                handleCallAnswering();
                break;
            case TERMINATE_COMMAND:
                handleCallTermination(mContextRef.get());
                break;
            case RECORD_COMMAND:
                handleCallRecording();
                break;
            case STATS_COMMAND:
                handleStats(mContextRef.get());
                break;

            case VQMON_COMMAND:
                handleVoiceQualityMonReport(mContextRef.get());
                break;
            default:
                Log.e(LOG_TAG, "Wrong command: " + mCommandToExecute[1]);
        }
    }

    private void handleAudioCall(Context context, String number) {
        handleCall(context, number, false);
    }

    private void handleVideoCall(Context context, String number) {
        handleCall(context, number, true);
    }

    /**
     * Only a target accepted as a user name or a phone number is dialed. A successful start sends
     * no reply here. A failed start sends the controller's last error description, if there is
     * one, followed by "Call failed to start". For example, a last error with description D gives
     * "D\nCall failed to start\n".
     */
    private void handleCall(Context context, String number, boolean isVideo) {
        if (Validator.isValidUserName(number) || Validator.isValidPhoneNumber(number)) {
            String errStr = "";
            PhoneController pc = mPhoneController;
            boolean result = !isVideo ? pc.call(number, null, "", CallData.ECallType.Generic) : pc.callVideo(number, null, false);

            if (!result) {
                if (pc.getLastError() != null) {
                    String errMessage = pc.getLastError().getDescription() + "\n";
                    errStr += errMessage;
                }
                errStr += "Call failed to start\n";
                try {
                    // The reply is sent on a new thread, and a send failure is only logged, so
                    // handleCall never throws RemoteDebugException.
                    mRemoteDebugController.sendResponseNewThread(errStr);
                } catch (RemoteDebugException e) {
                    Log.d(LOG_TAG, "Send response error: ", e);
                }
            }
        } else {
            // Try to start call with incorrect phone number
            try {
                // For a target that fails validation, a reply shaped like a call that starts and
                // finishes at once is sent first. A phone warning with the localized
                // incorrect-number text is then posted as a status change.
                String message = String.format("Call status Dialing\n%s started\nCall Finished\n", isVideo ? "Video call" : "Call");
                mRemoteDebugController.sendResponseNewThread(message);
            } catch (RemoteDebugException e) {
                Log.d(LOG_TAG, "Send response error: ", e);
            }

            CharSequence message = AndroidUtils.getHtml(context.getString(R.string.tDialNumberIncorrect1));
            RemoteDebugStatusMessage statusMessage = new RemoteDebugStatusMessage(message.toString(),
                    RemoteDebugStatusMessage.ECategory.PHONE, RemoteDebugStatusMessage.EType.WARNING);
            mRemoteDebugController.statusChanged(statusMessage, EHdaConnectionStatus.UNDEFINED);
        }
    }

    /**
     * Answers only when exactly one call exists and it is either in STATE_INCOMING, or in
     * STATE_EARLY with direction 1. Zero calls, several calls, a null entry or any other state all
     * get the reply "No incoming call".
     */
    private void handleCallAnswering() throws RemoteDebugException {
        final PhoneController pc = mPhoneController;
        ArrayList<CallData> calls = pc.getCallListCopy();

        if (!calls.isEmpty()) {
            if (calls.size() != 1) {
                Log.w(LOG_TAG, "Other types of calls are not supported.");
                mRemoteDebugController.sendResponse("No incoming call\n");
                return;
            }
            CallData callData = calls.get(0);
            if (callData == null ||
                    (callData.getCallState() != ECallStates.STATE_INCOMING &&
                            (callData.getCallState() != ECallStates.STATE_EARLY || callData.getDirection() != 1)
                    )) {
                Log.e(LOG_TAG, "The call is null, or it's not in STATE_INCOMING/STATE_EARLY.");
                mRemoteDebugController.sendResponse("No incoming call\n");
                return;
            } else {
                // A failure to accept is reported through CrashInDebug rather than thrown, and
                // "Call answered" is still sent afterwards.
                try {
                    pc.incomingVoipCallAccepted(callData.getCallId(), true);
                } catch (Throwable th) {
                    CrashInDebug.with(LOG_TAG, "Unable to handle user action: ", th);
                }
            }
        } else {
            mRemoteDebugController.sendResponse("No incoming call\n");
            return;
        }

        mRemoteDebugController.sendResponse("Call answered\n");
    }

    /**
     * Picks one call: the incoming call when one is in progress and can be retrieved, otherwise
     * the active call. A non-incoming call is hung up, while an incoming one is declined and then
     * marked cancelled. With no calls at all, only "No active calls" is sent.
     */
    private void handleCallTermination(Context context) throws RemoteDebugException {
        final PhoneController pc = mPhoneController;

        if (pc.getCallCount() > 0) {
            boolean success = true;
            boolean incoming = pc.isIncomingCallInProgress() && pc.getIncomingCall() != null;
            CallData call = incoming ? pc.getIncomingCall() : pc.getActiveCall();

            if (call != null) {
                if (!incoming) {
                    success = pc.hangup(call.getCallId());
                } else {
                    try {
                        pc.incomingVoipCallDeclined(call.getCallId());
                        call.setCallCancelled(true);
                    } catch (Throwable th) {
                        CrashInDebug.with(LOG_TAG, "Incoming call decline error - ", th);
                        success = false;
                    }
                }
            } else {
                // No single call was found here. When the calls form a conference, all of them are
                // hung up; otherwise termination counts as failed.
                if(success && pc.getCallsApi().isConference()) {
                    success = pc.hangupAll();
                } else {
                    success = false;
                }
            }
            // A failure posts a localized phone error status, but "Call terminated" is sent in
            // both outcomes.
            if (!success) {
                CharSequence message = context.getString(R.string.tPhoneTabCallError);
                RemoteDebugStatusMessage statusMessage = new RemoteDebugStatusMessage(message.toString(), RemoteDebugStatusMessage.ECategory.PHONE,
                        RemoteDebugStatusMessage.EType.ERROR);
                mRemoteDebugController.statusChanged(statusMessage, EHdaConnectionStatus.UNDEFINED);
            }
            mRemoteDebugController.sendResponse("Call terminated\n");
        } else {
            mRemoteDebugController.sendResponse("No active calls\n");
            return;
        }
    }

    /**
     * Works as a toggle: recording is turned on when that is possible, otherwise turned off when
     * that is possible, and neither branch sends a response here. When the FeatureCallRecording
     * setting is off, only a notice is sent and nothing changes.
     */
    private void handleCallRecording() throws RemoteDebugException {
        if (!mSettings.getBool(ESetting.FeatureCallRecording)) {
            Log.d(LOG_TAG, "Recording is not supported in current build");
            mRemoteDebugController.sendResponse("Recording is not supported in current build\n");
            return;
        }

        PhoneController pc = mPhoneController;

        if (pc.isTurnOnRecordingPossible()) {
            pc.turnOnCallRecording(CallRecordingStateChanged.CALL_RECORDING_FROM_CALL_COMMAND);
        } else if (pc.isTurnOffRecordingPossible()) {
            pc.turnOffCallRecording();
        } else {
            Log.d(LOG_TAG, "Turning on/off call recording is not possible. Call(s) are on local or remote hold.");
            // When neither toggle is possible, the reply goes through sendError rather than
            // sendResponse.
            mRemoteDebugController.sendError("The call is already being recorded, or there are no active calls\n");
        }
    }

    private void handleStats(Context context) throws RemoteDebugException {
        mRemoteDebugController.sendResponse(getCallStatsString(context));
    }

    private void handleVoiceQualityMonReport(Context context) throws RemoteDebugException {
        mRemoteDebugController.sendResponse(getVoiceQualityMonitorReport(context));
    }

    private String getVoiceQualityMonitorReport(Context context) {
        StringBuilder sb = new StringBuilder();
        // The header is appended before the report is read, so an empty report yields the header
        // followed by the localized error text.
        CallManager cm = mSipStackManagerWeakReference.get().getCallManager();
        sb.append("\nVoice quality monitor report\n\n");
        String report = cm.getVoiceQualityMonitorReport();
        if (report.isEmpty()) {
            sb.append(context.getString(R.string.tHdaVoiceQualityReportError));
        } else {
            sb.append(report);
        }
        return sb.toString();
    }

    /**
     * With current calls, statistics are collected per call. With none, getCallStatistics(-1) is
     * asked instead, and the localized error text replaces a result that is empty or null.
     */
    private String getCallStatsString(Context context) {
        CallManager cm = mSipStackManagerWeakReference.get().getCallManager();
        ArrayList<CallData> calls = mPhoneController.getCallListCopy();
        String stats;

        if (!calls.isEmpty()) {
            stats = extractCallStatsFromCurrentCalls(cm, calls);
        } else {
            stats = cm.getCallStatistics(-1);
            // A heading is added only to a non-empty result. Mapping "nothing" to null lets the
            // single TextUtils.isEmpty check below cover both the empty and the null case.
            stats = !TextUtils.isEmpty(stats) ? "\nCall statistics\n\n" + stats : null;
            if (TextUtils.isEmpty(stats)) {
                stats = context.getString(R.string.tHdaCallStatsError);
            }
        }

        return stats;
    }

    /**
     * index counts every entry, null ones included, so the 1-based numbering stays aligned with
     * list position. For example, a list [A, null] gives "Call 1 statistics:" with A's stats, then
     * "Call 2 is null. No stats to retrieve".
     */
    private String extractCallStatsFromCurrentCalls(CallManager cm, Iterable<CallData> calls) {
        StringBuilder result = new StringBuilder();
        int index = 0;
        String callStats;
        for (CallData callData : calls) {
            ++index;
            if (callData != null) {
                result.append(String.format(Locale.getDefault(), "\n\nCall %d statistics:\n", index));
                callStats = cm.getCallStatistics(callData.getCallId());
                result.append(callStats);
            } else {
                result.append(String.format(Locale.getDefault(), "\n\nCall %d is null. No stats to retrieve", index));
            }
        }
        return result.toString();
    }
}
