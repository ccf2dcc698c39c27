/*
 * Keeps a table of the calls that are shown in the UI, keyed by call id, built from the phone and
 * video controllers, and turns its changes into listener callbacks and a debounced stream of
 * snapshots. Phone and video observer callbacks drive update(), which rebuilds the table under
 * mMutex through analyzeChanges and then fires new, updated, active-changed and ended events in
 * that order. User actions such as hold, swap, merge, hangup and transfer first change the local
 * CallInfo objects and notify listeners, then pass the command to the phone controller, many of
 * them posted to a background HandlerThread by offload. The call table and the active call are
 * shared between the observer paths, the user actions and the snapshot stream. initialize must run
 * after construction to attach the observers and read the calls that already exist, and destroy
 * detaches them, drops all state and stops the background thread.
 */
package com.lanvino.common.controller.phone.callsapi;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.phone.CallRecordingStateChanged;
import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.controller.video.IVideoCtrlObserverAdapter;
import com.lanvino.common.controller.video.VideoController;
import com.lanvino.common.controller.video.VideoData;
import com.lanvino.common.javashims.JavaFunction1;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.rx.GenericSignal;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.internal.SparseArrayUtils;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class CallsApiImpl
{
    private static final String   TAG = "CallsApiImpl";
    /**
     * When true, offload posts work to the background handler and update drops the counted updates
     * that follow a conference hold or resume; when false, commands run on the caller's thread and
     * no update is skipped.
     */
    private static final boolean  UI_BOOSTER = true;
    private final ISettingsReader<ESetting> mSettings;
    private final IAccounts       mAccounts;
    private final VideoController mVideoController;

    /**
     * Lock for mCalls and mActiveCall, taken during rebuilds, queries and local hangup;
     * synchronized blocks are reentrant, so the queries can be nested inside it.
     */
    private final Object mMutex = new Object();

    /**
     * Decides from the active call's account whether video may be used; isVideoEnabled applies it.
     */
    private final JavaFunction1<Account, Boolean> mCanUseVideoWithAccount;
    private final PhoneController mPhoneController;
    /**
     * Calls keyed by call id; it holds only calls whose call data has showUi set, and
     * analyzeChanges clears and refills it on every rebuild.
     */
    private SparseArray<CallInfo> mCalls;
    /**
     * A copy-on-write list, so each fire loop iterates a snapshot and does not throw when a
     * listener is added or removed during a callback or from another thread.
     */
    private List<ICallsApiListener> mListeners;
    /**
     * The call the UI treats as current; it may be null. analyzeChanges, swap, hangup and destroy
     * change it.
     */
    private CallInfo mActiveCall;
    private HandlerThread mBackThread;
    private Handler   mBackHandler;

    private int     mSkipUpdatesCounter; // How many updates will be skipped, for UI/perceived performance of hold/resume.

    public CallsApiImpl(final ISettingsReader<ESetting> pSettings,
                        final IAccounts pAccounts,
                        final VideoController pVideoController,
                        final JavaFunction1<Account, Boolean> pCanUseVideoWithAccount,
                        final PhoneController pPhoneController)
    {
        mSettings = pSettings;
        mAccounts = pAccounts;
        mVideoController = pVideoController;
        mCanUseVideoWithAccount = pCanUseVideoWithAccount;
        mPhoneController = pPhoneController;
        mCalls = new SparseArray<CallInfo>();
        mListeners = new CopyOnWriteArrayList<ICallsApiListener>();

        // Started here so offload can post work even before initialize; the thread runs until
        // destroy quits it.
        mBackThread = new HandlerThread("CallsApiImpl_BackThread");
        mBackThread.start();
        mBackHandler = new Handler(mBackThread.getLooper());

        mSkipUpdatesCounter = 0;
    }

    public void initialize()
    {
        // The observers are held in fields of this object, so the weak attachments stay reachable
        // while this object lives.
        mPhoneController.getObservable().attachWeakObserver(mPhoneListener);
        mVideoController.getObservable().attachWeakObserver(mVideoListener);
        // Reads the calls that existed before the observers were attached, firing a new-call event
        // for each one shown in the UI.
        update();
    }

    /**
     * Detaches the observers first so no callback rebuilds the table while it is cleared. Calls
     * and listeners are dropped without end events, and queued background work is removed before
     * the thread quits. offload cannot be used afterwards because the handler is null.
     */
    public void destroy()
    {
        if (mVideoController != null)
        {
            mVideoController.getObservable().detachObserver(mVideoListener);
        }

        if (mPhoneController != null)
        {
            mPhoneController.getObservable().detachObserver(mPhoneListener);
        }
        setActiveCall(null);
        mCalls.clear();
        mListeners.clear();
        mBackHandler.removeCallbacksAndMessages(null);
        mBackHandler = null;
        mBackThread.quit();
        mBackThread = null;
    }


    private PhoneObserverAdapter mPhoneListener = new PhoneObserverAdapter()
    {
        @Override
        public void onPhoneStateChanged(IPhoneCtrlEvents.EPhoneState phoneState, CallData callData)
        {
            update();
        }

        // Updates a known call in place under the mutex and fires outside it. An unknown call id
        // triggers a full rebuild instead, since the call may be new or was hidden before.
        @Override
        public void OnCallDataUpdated(CallData callData)
        {
            CallInfo callInfo;
            boolean updated;
            synchronized (mMutex)
            {
                callInfo = mCalls.get(callData.getCallId());
                updated = callInfo != null ? callInfo.update(callData) : false;
            }

            if (callInfo == null)
            {
                update();
            }
            else
            {
                if (updated)
                {
                    fireOnCallUpdated(callInfo);
                }
            }
        }

        @Override
        public void OnAudioOutputChanged()
        {
            fireOnOutputChanged();
        }

        // Both recording events are delivered to listeners on the background handler; other
        // recording states are ignored.
        @Override
        public void onCallRecordingStateChanged(CallRecordingStateChanged state)
        {
            if (state == CallRecordingStateChanged.CALL_RECORDING_STATE_CHANGED)
            {
                offload(() -> fireOnCallRecordingStatusChanged());
            }
            else if (state == CallRecordingStateChanged.CALL_RECORDING_FROM_AUTO ||
                     state == CallRecordingStateChanged.CALL_RECORDING_FROM_CALL_COMMAND)
            {
                offload(() -> fireOnCallRecordingStartRequested());
            }
        }
    };

    /**
     * Applies video changes only to calls already in the table; video data for an unknown call id
     * is dropped and causes no rebuild.
     */
    private IVideoCtrlObserver mVideoListener = new IVideoCtrlObserverAdapter()
    {
        @Override
        public void onVideoStateChanged(VideoData.EVideoState eState, VideoData pVideoData)
        {
            CallInfo callInfo;
            boolean updated;
            synchronized (mMutex)
            {
                callInfo = mCalls.get(pVideoData.getCallId());
                updated = (callInfo != null) ? callInfo.update(pVideoData) : false;
            }

            if (updated)
            {
                fireOnCallUpdated(callInfo);
            }
        }
    };

    /**
     * One snapshot emitted by getCallInfoFlowable: the active call, the call chosen by
     * getMostImportantCall, and the list of all calls.
     */
    public static class CallInfos
    {
        public CallInfo       activeCall;
        public CallInfo       mostImportantCall;
        public List<CallInfo> calls = new ArrayList<>();
    }

    /**
     * Seeded with a signal so each new subscriber gets a first snapshot after the debounce. The
     * call event fire methods push a signal; the output and recording events do not.
     */
    private BehaviorProcessor<GenericSignal> mCallInfoProcessor = BehaviorProcessor.createDefault(GenericSignal.INSTANCE);


    // Rebuilds the call list from the phone controller and notifies listeners of the changes
    private void update()
    {
        // Drops the rebuilds that follow a conference hold or resume. For example, holding three
        // conference legs sets the counter to 2, so the first two callbacks reaching here return
        // at once and the third rebuilds. Any caller of update, including OnCallDataUpdated for an
        // unknown call, uses up one skip.
        if (UI_BOOSTER)
        {
            if (mSkipUpdatesCounter>0)
            {
                mSkipUpdatesCounter--;
                return;
            }
        }

        List<CallInfo> newCalls    = new ArrayList<>();
        List<CallInfo> endingCalls = new ArrayList<>();
        List<CallInfo> updatedCalls = new ArrayList<>();
        boolean activeCallChanged = analyzeChanges(newCalls, endingCalls, updatedCalls);
        // mCalls.size() is taken after the whole rebuild, so when two new calls arrive in one
        // pass, neither is reported as the only call.
        for (CallInfo newCall : newCalls)
        {
            // Check if the new call is the only call we have.
            fireOnNewCall(newCall, mCalls.size() == 1);
        }

        for (CallInfo updatedCall : updatedCalls)
        {
            fireOnCallUpdated(updatedCall);
        }

        // An active-call event fires only when the new active call is not null; losing the active
        // call fires nothing here and shows only through the end events.
        CallInfo activeCall = getActiveCall();
        if (activeCallChanged && activeCall != null)
        {
            fireOnActiveCallChanged(activeCall);
        }

        for (CallInfo endingCall : endingCalls)
        {
            // The last-call flag is computed after the rebuild, so when two calls end in one pass,
            // both are reported with the flag true.
            fireOnCallEnded(endingCall, mCalls.size() == 0);
        }
    }

    // True if we changed the active call and need to fire off that event
    private boolean analyzeChanges(final List<CallInfo> pOutNewCalls, final List<CallInfo> pOutEndingCalls, final List<CallInfo> pOutUpdatedCalls)
    {
        synchronized (mMutex)
        {
            boolean activeCallChanged = false;

            // The old table is copied aside and mCalls is cleared, so only calls the controller
            // still reports are put back; what is left in the copy at the end has disappeared.
            List<CallData> callDatas = mPhoneController.getCallListCopy();
            SparseArray<CallInfo> origCallInfos = new SparseArray<>(mCalls.size());
            SparseArrayUtils.addAll(mCalls, origCallInfos);
            mCalls.clear();

            for (CallData callData : callDatas)
            {
                // Strip out calls that are hidden from UI.
                if (!callData.getShowUi())
                    continue;

                VideoData videoData = mVideoController.getVideoData(callData.getCallId());
                CallInfo origCallInfo = origCallInfos.get(callData.getCallId());

                if (origCallInfo == null)
                {
                    // New call
                    if (callData.getCallState() != ECallStates.STATE_DISCONNECTED)
                    {
                        origCallInfo = new CallInfo(callData.getCallId(), callData, videoData);
                        pOutNewCalls.add(origCallInfo);
                        mCalls.put(origCallInfo.getCallId(), origCallInfo);
                    }
                }
                else
                {
                    // Removing the entry marks the call as still reported, so it is not treated as
                    // vanished in the final loop.
                    origCallInfos.remove(origCallInfo.getCallId());
                    // Because of ||, the video data is applied only when the call data brought no
                    // change in this pass.
                    boolean updated = origCallInfo.update(callData) || origCallInfo.update(videoData);
                    // An ended call is reported but not put back, so it leaves the table.
                    if (origCallInfo.getState() == CallInfo.ECallState.ENDED)
                    {
                        pOutEndingCalls.add(origCallInfo);
                    }
                    else
                    {
                        if (updated)
                        {
                            pOutUpdatedCalls.add(origCallInfo);
                        }
                        mCalls.put(origCallInfo.getCallId(), origCallInfo);
                    }
                }
            }

            // Active call ?
            CallInfo activeCall = null;
            // First pass: the first call in ascending call-id order that is ACTIVE and not held
            // locally.
            for (int idx = 0; idx < mCalls.size(); idx++)
            {
                int     callId   = mCalls.keyAt(idx);
                CallInfo callObj = mCalls.get(callId);
                if (callObj.getState() == CallInfo.ECallState.ACTIVE && callObj.isLocalHold() == false)
                {
                    activeCall = callObj;
                    break;
                }
            }

            // So no active call (ie phone started holding remote) but
            // if at least 1 call on remote hold then set active call
            if (activeCall == null)
            {
                // If the previous active call is still ACTIVE, it is kept even though it is held,
                // so a remote hold does not move the selection.
                if (getActiveCall() != null && getActiveCall().getState() == CallInfo.ECallState.ACTIVE)
                {
                    // During remote hold we modify the active call to still point to our call
                    activeCall = getActiveCall();
                }
                else
                {
                    // Otherwise any ACTIVE call is accepted, held or not. For example, with calls
                    // 3 and 7 both held locally, call 3 becomes active.
                    for (int idx = 0; idx < mCalls.size(); idx++)
                    {
                        int     callId   = mCalls.keyAt(idx);
                        CallInfo callObj = mCalls.get(callId);
                        if (callObj.getState() == CallInfo.ECallState.ACTIVE)
                        {
                            activeCall = callObj;
                            break;
                        }
                    }
                }
            }

            // The test compares references, so a change is reported only when a different CallInfo
            // object, or null, is chosen.
            if (getActiveCall() != activeCall)
            {
                setActiveCall(activeCall);
                activeCallChanged = true;
            }

            // Calls no longer reported by the phone controller have ended
            for (int i = 0; i < origCallInfos.size(); i++)
            {
                final CallInfo origCallInfo = origCallInfos.get(origCallInfos.keyAt(i));

                // Calls that vanished from the controller never got an ended state from their own
                // data, so it is set here before they are reported.
                origCallInfo.setState(CallInfo.ECallState.ENDED);
                pOutEndingCalls.add(origCallInfo);
            }

            return activeCallChanged;
        }
    }

    /**
     * Posted work runs in FIFO order on the background thread, so listener callbacks fired from
     * offloaded work arrive on that thread, not on the caller's.
     */
    private void offload(final Runnable r)
    {
        if (UI_BOOSTER)
            mBackHandler.post(r);
        else
            r.run();
    }

    private void setActiveCall(final CallInfo pCallInfo)
    {
        synchronized (mMutex)
        {
            mActiveCall = pCallInfo;
        }
    }

    // --------------------------------------------------
    // Queries
    // --------------------------------------------------

    public CallInfo getMostImportantCall()
    {
        if (getIncomingCall() != null)
            return getIncomingCall();

        if (getOutgoingCall() != null)
            return getOutgoingCall();

        return getActiveCall();
    }

    public CallInfo getActiveCall()
    {
        synchronized (mMutex)
        {
            return mActiveCall;
        }
    }

    /**
     * Scans in ascending call-id order, so with two ringing calls, the lower id is returned.
     */
    public CallInfo getIncomingCall()
    {
        synchronized (mMutex)
        {
            for (int i = 0; i < mCalls.size(); i++)
            {
                CallInfo call = mCalls.valueAt(i);
                if (call.getState() == CallInfo.ECallState.INCOMING)
                {
                    return call;
                }
            }

            return null;
        }
    }

    public CallInfo getOutgoingCall()
    {
        synchronized (mMutex)
        {
            for (int i = 0; i < mCalls.size(); i++)
            {
                CallInfo call = mCalls.valueAt(i);
                if (call.getState() == CallInfo.ECallState.OUTGOING)
                {
                    return call;
                }
            }

            return null;
        }
    }

    public List<CallInfo> getCalls()
    {
        synchronized (mMutex)
        {
            return SparseArrayUtils.toList(mCalls);
        }
    }

    /**
     * Compares Account references. Zero or one call returns true; for example, calls on accounts
     * A, A, B return false at the third call.
     */
    public boolean isUsingOneAccount()
    {
        synchronized (mMutex)
        {
            List<CallInfo> calls = getCalls();
            if (calls.size() <= 1)
                return true;

            CallInfo firstCall = calls.get(0);
            for (int i = 1; i < calls.size(); i++)
            {
                if (calls.get(i).getAccount() != firstCall.getAccount())
                {
                    return false;
                }
            }

            return true;
        }
    }

    // --------------------------------------------------
    // Active call interaction
    // --------------------------------------------------

    public void swap()
    {
        CallInfo activeCall = getActiveCall();
        if (activeCall != null)
        {
            activeCall.setLocalHold(true);
            fireOnCallUpdated(activeCall);
        }

        // Update our member vars to pretend the swap immediately.
        // Requires a different CallInfo, so we use the one that isn't the active call.
        for (int i = 0; i < mCalls.size(); i++)
        {
            CallInfo call = mCalls.valueAt(i);
            if (call == activeCall)
            {
                continue;
            }

            setActiveCall(call);
            fireOnActiveCallChanged(call);
            break;
        }

        mPhoneController.swap();
    }

    /**
     * Flags every call in the table as a conference leg and notifies listeners before the
     * controller merges them.
     */
    public void merge()
    {
        for (int i = 0; i < mCalls.size(); i++)
        {
            CallInfo call = mCalls.valueAt(i);
            call.setConference(true);
            fireOnCallUpdated(call);
        }
        mPhoneController.conference();
    }

    public void split()
    {
        mPhoneController.splitConference();
    }

    // TODO - offloading all of these throughout the service could be a bad idea, we need to evaluate ordering of events...

    public void answer()
    {
        // The ringing call is looked up now, but the accept runs later on the background thread.
        // With more than one call and an active call that is not held locally, that call's id is
        // also passed to the controller.
        final CallInfo incomingCall = getIncomingCall();

        if (incomingCall != null)
        {
            offload(() -> {
                if (mCalls.size() > 1)
                {
                    CallInfo activeCall = getActiveCall();
                    if (activeCall != null && !activeCall.isLocalHold())
                    {
                        mPhoneController.incomingVoipCallAccepted(incomingCall.getCallId(), activeCall.getCallId());
                    }
                    else
                    {
                        mPhoneController.incomingVoipCallAccepted(incomingCall.getCallId());
                    }
                }
                else
                {
                    mPhoneController.incomingVoipCallAccepted(incomingCall.getCallId());
                }
            });
        }
    }

    /**
     * The conference state is sampled before any removal. A single call is removed, ended and
     * reported at once, and then the controller command is queued. In a conference, nothing is
     * removed locally; every flagged call is hung up, and later rebuilds report the ends.
     */
    private void hangup(final CallInfo pCallInfo)
    {
        final boolean conference = isConference();
        if (pCallInfo != null)
        {
            final CallInfo.ECallState callState = pCallInfo.getState();

            if (!conference)
            {
                boolean lastCall = false;
                synchronized (mMutex)
                {
                    // Check if it is the last call we will ever get to kill.
                    // Do it outside offload() queue otherwise a super quick loss of connectivity
                    // might kill all calls and result in a loss of the lastCall param.
                    lastCall = (mCalls.size() == 1);

                    // A call whose CallInfo is no longer in the table is only logged, and no
                    // command reaches the controller.
                    int keyIndex = SparseArrayUtils.findKey(mCalls, pCallInfo);
                    if (keyIndex == -1)
                    {
                        Log.w(TAG, "Hangup called for missing call: " + pCallInfo.toString());
                        return;
                    }

                    pCallInfo.setState(CallInfo.ECallState.ENDED);
                    mCalls.remove(keyIndex);

                    // When the removed call was the active one, the first remaining call by
                    // key order becomes active. Listeners are notified while the mutex is still
                    // held.
                    if (!lastCall && getActiveCall() == pCallInfo)
                    {
                        // Killing the active call, so change the active value and notify everyone
                        mActiveCall = mCalls.valueAt(0);
                        fireOnActiveCallChanged(mActiveCall);
                    }
                }

                // Let everyone know that the call is ending
                fireOnCallEnded(pCallInfo, lastCall);
            }

            // callState was captured before the call was set to ENDED, so a call that was ringing
            // is declined rather than hung up.
            offload(() -> {
                if (conference)
                {
                    List<CallInfo> calls = getCalls();
                    for (int idx = 0; idx < calls.size(); idx++)
                    {
                        CallInfo callInfo = calls.get(idx);
                        if (callInfo.isConference())
                        {
                            mPhoneController.hangup(callInfo.getCallId());
                        }
                    }
                }
                else
                {
                    if (callState != CallInfo.ECallState.INCOMING)
                    {
                        mPhoneController.hangup(pCallInfo.getCallId());
                    }
                    else if (callState == CallInfo.ECallState.INCOMING)
                    {
                        mPhoneController.incomingVoipCallDeclined(pCallInfo.getCallId());
                    }
                }
            });
        }
    }

    /**
     * An unknown id gives null, and hangup then does nothing.
     */
    public void hangup(int pCallId)
    {
        hangup(mCalls.get(pCallId));
    }

    /**
     * Marks the active call as held locally and notifies listeners before the controller acts. A
     * conference holds every flagged leg, with the controller commands sent on the caller's
     * thread; a single call's command is offloaded.
     */
    public void hold()
    {
        CallInfo activeCall = getActiveCall();
        if (activeCall == null)
        {
            return;
        }

        if (activeCall.isConference())
        {
            ArrayList<CallInfo> updateList = new ArrayList<>();
            for (int i = 0; i < mCalls.size(); i++)
            {
                CallInfo call = mCalls.get(mCalls.keyAt(i));
                if (!call.isConference())
                    continue;

                call.setLocalHold(true);
                fireOnCallUpdated(call);
                updateList.add(call);
            }

            // Set to n-1 for n hold commands, so only the last resulting rebuild runs. For
            // example, two legs give a counter of 1, and a single leg gives 0.
            if (UI_BOOSTER)
                mSkipUpdatesCounter = updateList.size()-1;

            for (CallInfo call : updateList)
            {
                mPhoneController.hold(call.getCallId());
            }
        }
        else
        {
            activeCall.setLocalHold(true);
            fireOnCallUpdated(activeCall);
            offload(() -> mPhoneController.hold(activeCall.getCallId()));
        }
    }

    /**
     * Mirrors hold: clears the local hold first and notifies listeners, then resumes every
     * conference leg directly, or offloads the resume of a single call.
     */
    public void resume()
    {
        CallInfo activeCall = getActiveCall();
        if (activeCall == null)
        {
            return;
        }

        if (activeCall.isConference())
        {
            ArrayList<CallInfo> updateList = new ArrayList<>();
            for (int i = 0; i < mCalls.size(); i++)
            {
                CallInfo call = mCalls.get(mCalls.keyAt(i));
                if (!call.isConference())
                    continue;

                call.setLocalHold(false);
                fireOnCallUpdated(call);
                updateList.add(call);
            }

            if (UI_BOOSTER)
                mSkipUpdatesCounter = updateList.size()-1;

            for (CallInfo call : updateList)
            {
                mPhoneController.resume(call.getCallId());
            }
        }
        else
        {
            activeCall.setLocalHold(false);
            fireOnCallUpdated(activeCall);
            offload(() -> mPhoneController.resume(activeCall.getCallId()));
        }
    }

    public void call(final String destination, final Account account)
    {
        // The new call is not added here; it appears in the table when a later phone callback
        // triggers a rebuild.
        mPhoneController.call(destination, account, null, CallData.ECallType.Generic);
    }

    /**
     * Listeners are told at once that the active call ended, with the last-call flag based on the
     * current count, and then the transfer is queued for the controller.
     */
    public void transferTo(final String destination)
    {
        final CallInfo callInfo = getActiveCall();
        if (callInfo == null)
        {
            Log.e(TAG, "Cannot transfer with no active calls");
            return;
        }

        synchronized (mMutex)
        {
            boolean lastCall = (getCalls().size() == 1);

            int keyIndex = SparseArrayUtils.findKey(mCalls, callInfo);
            if (keyIndex == -1)
            {
                return;
            }

            mCalls.get(keyIndex);
            fireOnCallEnded(callInfo, lastCall);
            mCalls.put(keyIndex, callInfo);
        }

        offload(() -> mPhoneController.transfer(callInfo.getCallId(), destination, null));
    }

    /**
     * Needs exactly two calls, neither in a conference. firstCall is the locally held one, or the
     * second entry if the first is not held. For example, in [A held, B], A is first and B is
     * second. Both calls are removed and ended at once; B becomes active, and then it is ended as
     * the last call.
     */
    public void attendedTransfer()
    {
        synchronized (mMutex)
        {
            List<CallInfo> calls = getCalls();
            if (calls.size() != 2)
            {
                Log.e(TAG, "Cannot do attended transfer, you need 2 calls");
                return;
            }

            CallInfo firstCall = calls.get(calls.get(0).isLocalHold() ? 0 : 1);
            CallInfo secondCall = calls.get(calls.get(0).isLocalHold() ? 1 : 0);

            if (firstCall.isConference() || secondCall.isConference())
            {
                Log.e(TAG, "Cannot do attended transfer, calls in conference");
                return;
            }

            SparseArrayUtils.removeItem(mCalls, firstCall);
            fireOnActiveCallChanged(secondCall);
            firstCall.setState(CallInfo.ECallState.ENDED);
            fireOnCallEnded(firstCall, false);
            SparseArrayUtils.removeItem(mCalls, secondCall);
            secondCall.setState(CallInfo.ECallState.ENDED);
            fireOnCallEnded(secondCall, true);

            offload(() ->
            {
                // Instruct the earlier party to transfer to the later party?
                if (mSettings.getBool(ESetting.FeatureAttendedTransferInstructEarlierParty))
                {
                    mPhoneController.transferReplace(calls.get(1).getCallId(), calls.get(0).getCallId());
                }
                else
                {
                    mPhoneController.transferReplace(secondCall.getCallId(), firstCall.getCallId());
                }
            });
        }
    }

    public boolean isConference()
    {
        // A conference is recognised only when at least two calls exist: of two calls one must
        // carry the conference flag; of more, every call must, so a call ringing beside a two-call
        // conference is not taken for a leg. Fewer calls return false.
        if (mCalls.size() < 2)
            return false;
        // For example, three calls with two flagged give false, and two calls with one flagged
        // give true.
        int conferenceCalls = 0;
        for (int i = 0; i < mCalls.size(); i++)
        {
            if (mCalls.valueAt(i).isConference())
                conferenceCalls++;
        }
        return mCalls.size() == 2 ? conferenceCalls > 0 : conferenceCalls == mCalls.size();
    }

    /**
     * The active call is preferred. Without one, digits go to an outgoing call only when its audio
     * media is already active; otherwise, the key is dropped.
     */
    public void sendDtmf(final String inKey)
    {
        CallInfo callInfo = getActiveCall();

        if (callInfo == null)
        {
            callInfo = getOutgoingCall();
            if (callInfo == null || callInfo.getAudioMediaStatus() != EMediaStatus.ACTIVE)
            {
                return;
            }
        }

        final int callId = callInfo.getCallId();
        offload(() ->
        {
            try
            {
                mPhoneController.sendDtmf(callId, inKey);
            }
            catch (Throwable e)
            {
                // Failures on the background thread are routed to CrashInDebug instead of
                // propagating out of the handler.
                CrashInDebug.with(TAG, "Failed to send DTMF: " + inKey, e);
            }
        });
    }

    public void setMicMuteState(final boolean pMuted)
    {
        // Queued behind any earlier offloaded commands, so the mute takes effect after them.
        offload(() -> mPhoneController.setMicrophoneMute(pMuted));
    }

    public void silenceRingtone()
    {
        // TODO Might be interesting to pass in CallInfo, or check the phonectrl for who's ringing.
        offload(() -> mPhoneController.muteRingtone());
    }

    /**
     * Records that the user chose the speaker mode for the active call's video. In a video call
     * with the speaker currently on, the video speakerphone flag is cleared before the toggle.
     * isSpeakerphoneOn is read on this thread, before the queued toggle runs.
     */
    public void toggleSpeakerByUser()
    {

        if (getActiveCall() != null)
        {
            // reset any auto speakerphone video conditions
            final VideoData videoData = mVideoController.getVideoData(getActiveCall().getCallId());
            if (videoData != null)
            {
                Log.d(TAG, "toggleSpeakerByUser: user changed speaker mode");
                videoData.setIsUserChangedSpeakerMode(true);
            }
        }

        if (getActiveCall() != null && getActiveCall().isVideo())
        {
            // but if he was on earpiece in a video call then it automatically turns the speaker on
            // so lets turn it off here
            final VideoData videoData = mVideoController.getVideoData(getActiveCall().getCallId());
            if (videoData != null && mPhoneController.isSpeakerphoneOn())
            {
                videoData.setVideoSpeakerphoneOn(false);
            }
        }

        offload(() ->
        {
            mPhoneController.toggleSpeakerphone();

            // Note the above call won't generate a callback, so call it here
            fireOnOutputChanged();
        });
    }

    public void setOutputDevice(EPhoneAudioOutput device)
    {
        setOutputDevice(device, false);
    }

    /**
     * eDefault is mapped to the speakerphone only inside the queued work. The resetVideoSpeaker
     * check compares the requested device before that mapping, so only an explicit eSpeakerPhone
     * keeps the video speakerphone flag.
     */
    public void setOutputDevice(final EPhoneAudioOutput device, final boolean resetVideoSpeaker)
    {
        offload(() ->
        {
            EPhoneAudioOutput finaldevice = device;

            // default maps to the speakerphone
            if (device == EPhoneAudioOutput.eDefault)
            {
                finaldevice = EPhoneAudioOutput.eSpeakerPhone;
            }
            mPhoneController.setPhoneAudioOutput(finaldevice);
            fireOnOutputChanged();
        });

        if (resetVideoSpeaker)
        {
            // but if he was on earpiece in a video call then it automatically turns the speaker on
            // so lets turn it off here
            if (getActiveCall() != null && getActiveCall().isVideo())
            {
                final VideoData videoData = mVideoController.getVideoData(getActiveCall().getCallId());
                if (videoData != null && device != EPhoneAudioOutput.eSpeakerPhone)
                {
                    videoData.setVideoSpeakerphoneOn(false);
                }
            }
        }
    }

    public boolean isVideoEnabled()
    {
        CallInfo callInfo = getActiveCall();
        // False with no active call; otherwise, the account predicate decides.
        return callInfo != null && mCanUseVideoWithAccount.apply(callInfo.getAccount());
    }

    /**
     * Video can start only when the active call allows video, is held on neither side, is not in a
     * conference and is not already video; canStopVideo differs only in requiring video.
     */
    public boolean canStartVideo()
    {
        synchronized (mMutex)
        {
            CallInfo callInfo = getActiveCall();
            if (callInfo == null)
                return false;

            boolean onHold = callInfo.isLocalHold() || callInfo.isRemoteHold() || callInfo.isConference();

            return isVideoEnabled() && !onHold && !callInfo.isVideo();
        }
    }

    public boolean canStopVideo()
    {
        synchronized (mMutex)
        {
            CallInfo callInfo = getActiveCall();
            if (callInfo == null)
                return false;

            boolean onHold = callInfo.isLocalHold() || callInfo.isRemoteHold() || callInfo.isConference();

            return isVideoEnabled() && !onHold && callInfo.isVideo();
        }
    }

    public void startVideo()
    {
        CallInfo callInfo = getActiveCall();
        if (callInfo != null)
        {
            mVideoController.addVideo(callInfo.getCallId());
        }
    }

    public void stopVideo()
    {
        CallInfo callInfo = getActiveCall();
        if (callInfo != null)
        {
            mVideoController.removeVideo(callInfo.getCallId());
        }
    }

    public void startCapture()
    {
        CallInfo callInfo = getActiveCall();
        if (callInfo != null)
        {
            mVideoController.startCapturing(callInfo.getCallId());
            // The sending flag is set as soon as capture is requested, so listeners see it before
            // any video state callback.
            callInfo.setSendingVideo(true);
            fireOnCallUpdated(callInfo);
        }
    }

    public void stopCapture()
    {
        CallInfo callInfo = getActiveCall();
        if (callInfo != null)
        {
            mVideoController.stopCapturing(callInfo.getCallId());
            callInfo.setSendingVideo(false);
            fireOnCallUpdated(callInfo);
        }
    }

    public void swapCamera()
    {
        CallInfo callInfo = getActiveCall();
        if (callInfo != null)
        {
            mVideoController.swapCapturingDevice(callInfo.getCallId());
        }
    }

    /**
     * A listener already registered is not added twice; removal of an absent listener has no
     * effect.
     */
    public void addListener(final ICallsApiListener pListener)
    {
        if (!mListeners.contains(pListener))
            mListeners.add(pListener);
    }

    public void removeListener(final ICallsApiListener pListener)
    {
        mListeners.remove(pListener);
    }

    // --------------------------------------------------
    // Private
    // --------------------------------------------------
    private void fireOnActiveCallChanged(final CallInfo pCallInfo)
    {
        for (ICallsApiListener listener : mListeners)
        {
            listener.onActiveCallChanged(pCallInfo);
        }

        // Runs after every listener has seen the event, clearing the call's video-rejected flag;
        // the new-call and updated events do the same, and the ended event does not.
        pCallInfo.setVideoRejected(false);
        mCallInfoProcessor.onNext(GenericSignal.INSTANCE);
    }

    private void fireOnCallUpdated(final CallInfo pCallInfo)
    {
        for (ICallsApiListener listener : mListeners)
        {
            listener.onCallUpdated(pCallInfo);
        }
        pCallInfo.setVideoRejected(false);
        mCallInfoProcessor.onNext(GenericSignal.INSTANCE);
    }

    private void fireOnNewCall(final CallInfo pCallInfo, final boolean pIsOnlyCall)
    {
        for (ICallsApiListener listener : mListeners)
        {
            listener.onNewCall(pCallInfo, pIsOnlyCall);
        }
        pCallInfo.setVideoRejected(false);
        mCallInfoProcessor.onNext(GenericSignal.INSTANCE);
    }

    private void fireOnCallEnded(final CallInfo pCallInfo, final boolean pIsLastCall)
    {
        for (ICallsApiListener listener : mListeners)
        {
            listener.onCallEnded(pCallInfo, pIsLastCall);
        }
        mCallInfoProcessor.onNext(GenericSignal.INSTANCE);
    }

    private void fireOnOutputChanged()
    {
        // The device is read from the controller when the event fires, so it reflects any change
        // made just before by the queued work.
        EPhoneAudioOutput output = mPhoneController.getOutputDevice();
        Log.d(TAG, "fireOnOutputChanged: output: " + output);
        for (ICallsApiListener listener : mListeners)
        {
            listener.onOutputChanged(output);
        }
    }

    private void fireOnCallRecordingStatusChanged()
    {
        for (ICallsApiListener listener : mListeners)
        {
            listener.onCallRecordingStatusChanged();
        }
    }

    private void fireOnCallRecordingStartRequested()
    {
        for (ICallsApiListener listener : mListeners)
        {
            listener.onCallRecordingStartRequested();
        }
    }

    public Flowable<CallInfos> getCallInfoFlowable()
    {
        // Each subscription debounces on its own: a burst of signals less than 50 ms apart yields
        // one snapshot, built 50 ms after the last signal on the computation scheduler. The active
        // call field is read directly, while the other two values come from the queries that take
        // the mutex.
        return mCallInfoProcessor.debounce(50, TimeUnit.MILLISECONDS, Schedulers.computation()).map(signal ->
        {
            CallInfos infos = new CallInfos();
            infos.activeCall = mActiveCall;
            infos.mostImportantCall = getMostImportantCall();
            infos.calls = getCalls();
            return infos;
        });
    }
}
