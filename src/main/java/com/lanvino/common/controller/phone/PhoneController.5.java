package com.lanvino.common.controller.phone;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.helpers.DialPlanHelper;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.calllog.db.calllogtable.CallType;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.IncomingCallWakeLock;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.util.BriaError;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Validator;
import com.lanvino.common.util.phone.PhoneNumberUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Keeps the SIP calls in mCalls and drives hold, resume, transfer, conference and hang-up through
 * SipStackManager, publishing phone-state changes with fireOnPhoneStateChanged.
 */
public class PhoneController implements ICallStateObserver, ITAPISessionObserver, ICallManagerObserver, ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback {
   

    protected BriaError mBriaError;

    private int MAX_CALLS;
    /**
     * Holds call ids as -1 for a free slot; loops read MAX_CALLS entries from it.
     */
    private int[] audioFixIgnoreCallIds;
    private ActiveCallStats mCurrentCallStats;
    /**
     * Volatile because it is read from other threads.
     */
    private volatile boolean mNativeCallInProgress;
    private boolean mReady;
    protected String lNormalizedNumber = "";
    protected String lOutUri = "";
    protected Settings mSettings;


    /**
     * Sets lOutUri and lNormalizedNumber for the given dialed number; both are cleared first so a
     * failed parse leaves no earlier values. The prefix is used only for E.164 numbers.
     */
    public void rearrangeCallingString(String number, Account acct, boolean isE164) {
        String phoneNumber = "";
        StringBuilder uriBuilder;
        lNormalizedNumber = "";
        lOutUri = "";

        String sPrefix = "";

        if (isE164) {
            sPrefix = mSettings.getStr(ESetting.CustomPrefixCallingNumber);
        }

        // Pauses are split off before parsing so they do not reach the URI.
        number = arrangePauses(number);
        uriBuilder = new StringBuilder(64);

        // An "@" at index 0 does not count, so such input takes the plain-number path.
        if (number.indexOf("@") > 0) {
            Log.d("PhoneController", "Contact without pauses : " + number);
            if (number.startsWith("sip:")) {
                // The four characters of "sip:" are cut off before splitting at "@". Tokens after
                // the second are dropped, e.g. "sip:a@b@c" becomes "sip:a@b". With no domain
                // nextToken throws, and lDomain stays empty.
                StringTokenizer str_tokens = new StringTokenizer(number.substring(4, number.length()), "@");
                String lNumber = "";
                String lUser = "";
                String lDomain = "";
                try {
                    lNumber = str_tokens.nextToken();
                    lDomain = str_tokens.nextToken();
                } catch (Exception e) {
                    Log.e("PhoneController", "Error parsing dialed number \"" + number + "\" ", e);
                }
                if (!TextUtils.isEmpty(lNumber)) {
                    lUser = Validator.getSanitizedPhoneNumber(lNumber);
                }
                // The custom prefix goes right after the scheme, e.g. "sip:" + prefix +
                // "1234@host".
                uriBuilder.append(number.substring(0, 4));
                uriBuilder.append(sPrefix);
                // lUser only picks the branch; the unsanitized lNumber is what gets appended.
                if (TextUtils.isEmpty(lUser)) {
                    uriBuilder.append(number.substring(4, number.length()));
                } else {
                    uriBuilder.append(lNumber);
                    uriBuilder.append('@');
                    uriBuilder.append(lDomain);
                }
            } else {
                uriBuilder.append("sip:");
                uriBuilder.append(sPrefix);

                StringTokenizer str_tokens = new StringTokenizer(number, "@");
                String lNumber = "";
                String lUser = "";
                String lDomain = "";
                try {
                    lNumber = str_tokens.nextToken();
                    lDomain = str_tokens.nextToken();
                } catch (Exception e) {
                    Log.e("PhoneController", "Error parsing dialed number \"" + number + "\" ", e);
                }

                if (!TextUtils.isEmpty(lNumber)) {
                    lUser = Validator.getSanitizedPhoneNumber(lNumber);
                }

                if (!TextUtils.isEmpty(lUser)) {
                    lNumber = lUser;
                }
                // Only an all-digit user gets the dial plan; otherwise lNormalizedNumber stays
                // empty and the whole input goes after "sip:" and the prefix.
                if (!Validator.containsCharacters(lNumber)) {
                    lNormalizedNumber = DialPlanHelper.applyDialPlan(lNumber, acct);
                    uriBuilder.append(lNormalizedNumber);
                    uriBuilder.append('@');
                    uriBuilder.append(lDomain);
                    if (acct.getBool(EAccountSetting.TelUri))
                        uriBuilder.replace(0, 4, "tel:");

                } else {
                    uriBuilder.append(number);

                }

            }
            // The previous call-log number is kept before it is overwritten. This branch logs the
            // number without pausesString.
            mPrevNumberForCallLog = getNumberForCallLog();
            setNumberForCallLog(number);
            lOutUri = uriBuilder.toString();
        } else {
            if (Validator.containsCharacters(number))
            {
                lNormalizedNumber = number;
                // When genbandQSfeature returns true the call-log number is left unchanged.
                if (!genbandQSfeature(number)) {
                    mPrevNumberForCallLog = getNumberForCallLog();
                    setNumberForCallLog(lNormalizedNumber + pausesString);
                }
            } else {
                phoneNumber = Validator.getSanitizedPhoneNumber(number);
                // If sanitizing yields nothing, digits and the listed dial characters are kept and
                // all other characters are dropped.
                if (TextUtils.isEmpty(phoneNumber)) {
                    for (int i = 0; i < number.length(); i++) {
                        Character c = number.charAt(i);
                        if (Character.isDigit(c) || "-_+*#.,@()pw /$:".indexOf(c) > -1) {
                            phoneNumber = phoneNumber + number.charAt(i);
                        }
                    }
                }
                mPrevNumberForCallLog = getNumberForCallLog();
                setNumberForCallLog(phoneNumber + pausesString);
                lNormalizedNumber = DialPlanHelper.applyDialPlan(phoneNumber, acct);
            }

            String sDomain = acct.getStr(EAccountSetting.Domain);

            Log.d("PhoneController", "Using domain " + sDomain);

            if (acct.getBool(EAccountSetting.TelUri)) {
                uriBuilder.append("tel:");
            } else {
                uriBuilder.append("sip:");
            }
            uriBuilder.append(sPrefix);
            uriBuilder.append(lNormalizedNumber);
            uriBuilder.append('@');
            uriBuilder.append(sDomain);
            lOutUri = uriBuilder.toString();
        }

        return;
    }


    protected IAccounts mAccounts;
    private boolean mRestoreDevice;
    private EPhoneAudioOutput mPhoneAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;

    private CallData mCDLastCall;
    /**
     * Iteration must hold this list's lock; getCallListCopy() gives a snapshot that can be
     * iterated without it.
     */
    protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<CallData>());


    private IPhoneCtrlEvents.EPhoneState mPhoneState;

    /**
     * Appended to the call-log number on the plain-number path only.
     */
    protected String pausesString = "";
    private boolean mIsAboutToTransfer;

    private boolean mIsAboutToCallPark;

    public boolean isAboutToTransfer() {
        return mIsAboutToTransfer;
    }

    public void setAboutToTransfer(boolean mIsAboutToTransfer) {
        this.mIsAboutToTransfer = mIsAboutToTransfer;
    }

    public boolean isAboutToCallPark() {
        return mIsAboutToCallPark;
    }

    public void setAboutToCallPark(boolean b) {
        mIsAboutToCallPark = b;
    }

    /**
     * Returns false only when no stack manager exists; otherwise the stack's hold result, with
     * completion just logged.
     */
    public boolean hold(int callId) {
        SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return false;
        Log.d("PhoneController", "hold(" + callId + ")");
        CallFeatureListener callFeatureListener = new CallFeatureListener() {
            @Override
            public void featureCompleted(final CallFeatureEvent cfEvent) {
                Log.d("PhoneController", "Hold feature completed");
            }
        };

        boolean holdResult = sipStackManager.getCallManager().hold(callId, callFeatureListener);
        return holdResult;
    }

    /**
     * Blocks the calling thread until the call-log query completes. With no outgoing entry the
     * call-log number is reset to "" first.
     */
    public String getLastCalled() {
        CallLogEntity lastCall = BriaGraph.INSTANCE.getCallLogRepo().getLast(CallType.OUTGOING).blockingGet();

        if (lastCall != null)
            return lastCall.getNumberForContacts();

        setNumberForCallLog("");
        return getNumberForCallLog();
    }

    public CallLogEntity getLastCallLogEntity() {
        return BriaGraph.INSTANCE.getCallLogRepo().getLast(CallType.OUTGOING).blockingGet();
    }

    /**
     * Returns false without dialing when the account has no voicemail number.
     */
    public boolean callVoiceMail(Account account, boolean bSuppressCallUI) {
        String vmNumber = account.getStr(EAccountSetting.VMNumber);

        if (!TextUtils.isEmpty(vmNumber)) {
            DialData ddVoiceMsg = new DialData(vmNumber, account, "", false, false, CallData.ECallType.Generic, CallData.ECallType.Generic, false, null);
            ddVoiceMsg.suppressCallUI = bSuppressCallUI;

            return callWithDialData(ddVoiceMsg);
        }

        return false;
    }

    /**
     * Returns null on success, or when the call failed without a recorded error; otherwise a
     * message. A null VM number gives the no-account text, an empty one asks for the number.
     */
    public String callVoiceMail(Account acc) {
        String s = null;
        String vmNumber = acc.getStr(EAccountSetting.VMNumber);

        if (!TextUtils.isEmpty(vmNumber)) {
            if (!call(vmNumber, acc, "")) {
                if (getLastError() != null)
                    s = getLastError().getDescription();
            }
        } else if (vmNumber == null) {
            s = getContext().getString(R.string.tNoSipActiveAccount);
        } else {
            s = String.format(getContext().getString(R.string.tEnterThe), getContext().getString(R.string.tVMNumber));
        }

        return s;
    }

    public BriaError getLastError() {
        return mBriaError;
    }

    public void idle(final int callId) {
        SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return;
        Log.d("PhoneController", "Idle(" + callId + ")");
        if (mCurrentCallStats != null && callId == mCurrentCallStats.getID()) {

            // Process the call quality before setting current active call stats to null.
            processCallQualityAction();
        }

        boolean isCallFound = false;
        // Negative ids skip the lookup but still run the phone-state update below.
        if (callId >= 0)
            synchronized (mCalls) {
                for (final CallData call : mCalls) {
                    if (callId == call.getCallId()) {
                        isCallFound = true;

                        // The quality report and the no-audio check run only for the call that was
                        // active.
                        if (mCurrentCallStats != null && callId == mCurrentCallStats.getID()) {
                            sendVqMonReport(call);
                            processNoAudio(call);
                        }

                        for (int i = 0; i < MAX_CALLS; i++) {
                            if (audioFixIgnoreCallIds[i] == callId) {
                                audioFixIgnoreCallIds[i] = -1;
                                break;
                            }
                        }

                        writeToCallLog(call);

                        terminatePausesThread();


                        // The ended call is still in mCalls here, so size() - 1 is the number of
                        // calls that remain, e.g. 2 listed calls report 1.
                        fireCallEndedEvent(mCalls.size() - 1);

                        Account account = call.getAccount();
                        if (account != null) {
                            boolean bEncryptAudio = false;
                            EEncryptAudio encryptAudio = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
                            if (encryptAudio == EEncryptAudio.Always)
                                bEncryptAudio = true;
                            call.setIsAudioEncrypted(bEncryptAudio);

                        }

                        collectAnalyticsData(call);

                        String callStats = sipStackManager.getCallManager().getCallStatistics(callId);

                        if (!TextUtils.isEmpty(callStats.trim()))
                            Log.i("PhoneController", "Call statistics for callId " + callId + ":\n" + callStats);
                        else
                            Log.i("PhoneController", "Call statistics for callId is null/empty");
                    }
                }
            }

        if (isCallFound) {
            // Removal happens only after the loop has released mCalls; removing inside the
            // for-each over the same list would throw ConcurrentModificationException.
            removeCall(callId);
        }

        if (mCurrentCallStats != null && callId == mCurrentCallStats.getID()) {
            Log.d("PhoneController", "Active call disconnected");
            mCurrentCallStats = null;
        }

        // A remaining call that is still ringing or dialing decides the phone state; direction 1
        // is treated as incoming.
        if (!mCalls.isEmpty()) {
            boolean isInOtherCall = false;
            synchronized (mCalls) {
                for (final CallData call : mCalls) {
                    if (ECallStates.STATE_INCOMING == call.getCallState() || ECallStates.STATE_EARLY == call.getCallState() || ECallStates.STATE_CALLING == call.getCallState()) {
                        if (call.getDirection() == 1) {
                            Log.d("PhoneController", "There was an incoming call before this call was hung up");
                            resetPhoneState(IPhoneCtrlEvents.EPhoneState.eIncomingVoipCall);
                        } else {
                            Log.d("PhoneController", "There was an outgoing call before this call was hung up");
                            resetPhoneState(IPhoneCtrlEvents.EPhoneState.eRinging);
                        }
                        isInOtherCall = true;
                    }
                    // resume a call that was put on hold by the call that just ended
                    if (call.getOnHold() && !isNativeCallInProgress()) {
                        Log.d("PhoneController", "Resume call because active call was hung up");
                        if (call.getForcedHoldByVOIPCall()) {
                            if (call.getForcedHoldByVOIPCallId() == callId) {
                                if ((mCurrentCallStats == null) || (mCurrentCallStats.getID() == call.getCallId())) {
                                    Log.d("PhoneController", "Resume call upon active call hang up because it was held by active call");
                                    call.setForcedHoldByVOIPCall(false);
                                    call.setForcedHoldByVOIPCallId(-1);
                                    resume(call.getCallId());
                                }
                            }
                        }
                    }
                }
            }
            if (!isInOtherCall)
                resetPhoneState(IPhoneCtrlEvents.EPhoneState.eInCall);
        } else {
            // With no calls left, audio output returns to default unless mRestoreDevice is set,
            // the microphone is unmuted and the incoming-call wake lock is released.
            if (!mRestoreDevice)
                setDefaultAudioOutput();
            resetPhoneState(IPhoneCtrlEvents.EPhoneState.eIdle);
            setMicrophoneMute(false);
            IncomingCallWakeLock.INSTANCE.releaseWakeLock();

        }

    }

    /**
     * Takes the first disconnected call from a snapshot; mCDLastCall stays null if there is none.
     */
    private void copyLastCallData() {
        ArrayList<CallData> call = getCallListCopy();
        mCDLastCall = null;

        for (final CallData c : call) {
            if (c.getCallState() == ECallStates.STATE_DISCONNECTED) {
                mCDLastCall = c;
                return;
            }
        }

        Log.e("PhoneController", "Unable to find call");
    }

    public CallData getLastCall() {
        return mCDLastCall;
    }

    protected String mPrevNumberForCallLog = "";


    public int getCallCount() {
        return mCalls.size();
    }

    public ArrayList<CallData> getCallListCopy() {
        ArrayList<CallData> call = new ArrayList<CallData>();

        call.addAll(mCalls);

        return call;
    }

    public CallData getCall(final int callId) {
        for (final CallData call : mCalls) {
            if (call.getCallId() == callId) {
                return call;
            }
        }
        Log.w("PhoneController", "getCall - Could not find call for callId: " + callId);
        return null;
    }

    public void resetPhoneState(IPhoneCtrlEvents.EPhoneState phoneState) {
        mPhoneState = phoneState;
        fireOnPhoneStateChanged(phoneState);
    }

    public void conference() {


        int[] mergedCallIds = new int[1];
        final SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return;

        Log.d("PhoneController", "Conference");
        if (isNativeCallInProgress()) {
            Log.d("PhoneController", "Conference : Failure(native call in progress)");
            return;
        }

        CallFeatureListener callFeatureListener = new CallFeatureListener() {
            @Override
            public void featureCompleted(final CallFeatureEvent cfEvent) {
                Log.i("PhoneController", "Conference : Success");
            }
        };


        // Recording is paused on each call before the media is joined; one array is reused for the
        // single-id query.
        for (final CallData call : mCalls) {
            mergedCallIds[0] = call.getCallId();
            if (sipStackManager.getCallManager().isCallRecordingActive(mergedCallIds)) {
                sipStackManager.getCallManager().pauseCallRecording(mergedCallIds, false);

            }
        }
        sipStackManager.getCallManager().connectCallMedia(callFeatureListener);

    }



    public boolean hangup(final int callId) {
        SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return false;
        Log.d("PhoneController", "hangup() " + callId);
        // Stats are finished before the stack hangs up, while the active call is still known.
        if (mCurrentCallStats != null && mCurrentCallStats.getID() == callId) {
            mCurrentCallStats.finish();
        }


        sipStackManager.getCallManager().hangupCall(callId);
        if (mSettings.getBool(ESetting.FeatureAutoRsmHldCallAfter2ndEnd)) {
            // The call being hung up is still listed until idle() removes it, so 2 means one other
            // call remains; the first call is resumed if it is on hold, otherwise the second.
            if (mCalls.size() == 2) {
                if (mCalls.get(0).getOnHold()) {
                    resume(mCalls.get(0).getCallId());
                } else {
                    resume(mCalls.get(1).getCallId());
                }
            }
        }
        // True only means the hangup request was sent; the call ends later through idle().
        return true;
    }

    /**
     * The callId goes into the first free (-1) slot; when all MAX_CALLS slots are taken it is not
     * recorded. idle() frees the slot again.
     */
    public boolean hangup(int callId, boolean ignoreAudioFix) {
        if (ignoreAudioFix) {
            for (int i = 0; i < MAX_CALLS; i++) {
                if (audioFixIgnoreCallIds[i] == -1) {
                    audioFixIgnoreCallIds[i] = callId;
                    break;
                }
            }
        }
        return hangup(callId);
    }

    public boolean hangupAll() {

        SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return false;
        Log.d("PhoneController", "hangupAll()");

        if (mReady) {

            sipStackManager.getCallManager().hangupAllCalls();
        }
        // True even when not ready and nothing was hung up.
        return true;
    }

    public boolean resume(final int callId) {
        Log.d("PhoneController", "Resume : " + callId);
        if (mCalls.isEmpty()) {
            Log.e("PhoneController", "Resume : Failure(call list is empty)");
            return false;
        }
        // During a native call the resume is refused and the call state is re-announced so
        // listeners see it is still held.
        if (mNativeCallInProgress) {
            Log.w("PhoneController", "Resume : Failure(cannot proceed, native call is in progress)");
            onCallStateChange(callId);
            return false;
        }

        boolean isResumeRequestProcessed = false;

        final SipStackManager sipStackManager = getStackManager();

        CallFeatureListener callFeatureListener = new CallFeatureListener() {
            @Override
            public void featureCompleted(final CallFeatureEvent cfEvent) {
                // Only a 200 OK counts as resumed; the stored audio output is then re-applied.
                if (cfEvent != null && cfEvent.getStatusCode() == SipResponseCode.SC_OK.getCode()) {
                    Log.i("PhoneController", "Resume : Success(call-id " + callId + " resumed)");
                    if (sipStackManager != null)
                        sipStackManager.getSoundManager().setAudioOutput(mPhoneAudioOutput);
                } else {
                    Log.d("PhoneController", "Resume : Failure(unable to resume call-id " + callId + ")");
                }
            }
        };

        if (sipStackManager != null) {
            isResumeRequestProcessed = sipStackManager.getCallManager().resume(callId, callFeatureListener);
            if (!isResumeRequestProcessed)
                onCallStateChange(callId);
        }

        // False when the list is empty, no stack is available or the stack rejected the request.
        return isResumeRequestProcessed;
    }

    /**
     * Returns nothing; failures are reported only through mBriaError, read with getLastError().
     */
    public void transfer(final int callId, final String target, final Account account) {

        Log.d("PhoneController", "Transfer : Initiating transfer to " + target);

        if (TextUtils.isEmpty(target)) {
            Log.e("PhoneController", "Transfer : Failure(target uri is empty)");
            String msg = getContext().getString(R.string.msgTransferError);
            mBriaError = new BriaError(msg);

            return;
        }

        Account transferAccount = account;
        if (transferAccount == null) {
            transferAccount = mAccounts.getPrimaryAccount();
        }

        if (transferAccount == null) {
            Log.e("PhoneController", "Transfer : Failure(account is null)");
            String msg = getContext().getString(R.string.tNoSipActiveAccount);
            mBriaError = new BriaError(msg);
            return;
        }

        String phoneNumber = target;
        // Letters become digits before both the DTMF transfer and URI building, so both see the
        // same number.
        if (mSettings.getBool(ESetting.TurnLettersToNumbers)) {
            phoneNumber = PhoneNumberUtils.convertedLettersToNumbers(phoneNumber);
        }


        // A DTMF transfer skips the hold-then-transfer sequence below.
        if (mSettings.getBool(ESetting.FeatureUseDtmfTransfer)) {
            dtmfTransfer(callId, phoneNumber, false);
            return;
        }

        // Normalized with the transfer account's domain, which may be the primary account when
        // none was given.
        final String transferUri = normalizeSipUri(phoneNumber, transferAccount, transferAccount.getStr(EAccountSetting.Domain));
        final SipStackManager sipStackManager = getStackManager();

        CallFeatureListener callFeatureListener = new CallFeatureListener() {
            @Override
            public void featureCompleted(final CallFeatureEvent holdFeatureEvent) {

                CallFeatureListener transferFeatureListener = new CallFeatureListener() {
                    @Override
                    public void featureCompleted(final CallFeatureEvent cfEvent) {
                        Log.i("PhoneController", "Transfer : TransferFeature completed");
                        CallData call = getCall(callId);
                        if (call != null)
                            call.setBlindTransferInited(false);
                        if (cfEvent != null) {
                            if (cfEvent.getStatusCode() != SipResponseCode.SC_OK.getCode()) {
                                Log.i("PhoneController", "Transfer : Failure(Blind transfer failed for call-id " + callId + ")");

                                // resume the call
                                if (call != null) {
                                    if (call.getForcedHoldByVOIPCall()) {
                                        if (call.getForcedHoldByVOIPCallId() == callId) {
                                            Log.i("PhoneController", "Transfer : Failure(Blind transfer failed, resume the held call " + callId + ")");
                                            call.setForcedHoldByVOIPCall(false);
                                            call.setForcedHoldByVOIPCallId(-1);
                                            resume(callId);
                                        }
                                    }
                                }
                                if (call != null)
                                    call.setTransferStatus(0);
                            } else {
                                Log.i("PhoneController", "Transfer : Success(Blind transfer completed for call-id " + callId + ")");
                            }
                        }
                    }
                };

                CallData call = getCall(callId);
                // A real hold event marks the call as held by its own transfer; the failure path
                // below resumes only calls marked this way.
                if (call != null && holdFeatureEvent != null) {
                    call.setForcedHoldByVOIPCall(true);
                    call.setForcedHoldByVOIPCallId(callId);
                }

                boolean isRequestProcessed = false;
                if (sipStackManager != null) {
                    isRequestProcessed = sipStackManager.getCallManager().transferCall(callId, transferUri, transferFeatureListener);
                    if (!isRequestProcessed) {
                        String msg = getContext().getString(R.string.tPhoneTabTransferNotPossible);
                        mBriaError = new BriaError(msg);
                        Log.e("PhoneController", "Transfer : Failure(unable to transfer to " + transferUri + ")");
                    }
                }
            }
        };

        // The blind-transfer flag is set before the hold and cleared in the transfer listener,
        // whatever the outcome.
        CallData call = getCall(callId);
        if (call != null)
            call.setBlindTransferInited(true);
        if (call != null && !call.getOnHold()) {
            if (sipStackManager != null)
                sipStackManager.getCallManager().hold(callId, callFeatureListener);
        } else {
            // When the call is already on hold, or not found, the transfer is sent at once with a
            // null event, so the forced-hold flags stay unset and a failed transfer will not
            // resume it.
            callFeatureListener.featureCompleted(null);
        }

    }

}
