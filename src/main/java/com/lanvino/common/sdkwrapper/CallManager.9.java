package com.lanvino.common.sdkwrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.android.Toaster;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.telephony.event.TelephonyFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.features.DummyFeature;
import com.lanvino.common.sdkwrapper.telephony.features.IncomingTransferRequestFeature;
import com.lanvino.common.sdkwrapper.telephony.features.TelephonyFeature;
import com.lanvino.common.sdkwrapper.telephony.listener.TelephonyFeatureListener;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.SipConversationApi;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipConversationHandler;
import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Conversation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CallManager implements IObservable<ICallManagerObserver>, SipAudioHandler, SipVideoHandler, ISettingsObserver {
    private final PhoneController mPhoneController;
    private final MediaEncryption mMediaEncryption;
    private final Toaster mToaster;
    private Settings settings;

    /**
     * The lock and featureRunning are how the main thread tells FeatureConsumer that
     * featureInProgress has finished.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition featureRunning = lock.newCondition();
    private TelephonyFeature featureInProgress;
    /**
     * Holds at most 5 pending features; a sixth waits for or fails in addToQueue depending on
     * which queue method it uses.
     */
    private BlockingQueue<TelephonyFeature> featureQueue = new LinkedBlockingQueue<TelephonyFeature>(5);
    private FeatureMonitorTimerTask featureMonitorTimerTask;
    private Timer featureMonitorTimer;
    private final ManagerHandler managerHandler;

    private SyncObservableDelegate<ICallStateObserver> observers = new SyncObservableDelegate<ICallStateObserver>();

    private Conversation.ConversationStatistics conversationStatistics     = new Conversation.ConversationStatistics();
    private Conversation.JitterBufferStatistics jitterBufferStatistics     = new Conversation.JitterBufferStatistics();
    private Conversation.ConversationStatistics currentConversationStats = null;

    private ArrayList<CallData> mCalls = new ArrayList<CallData>();

    /**
     * Bound to the main looper, so every message case runs on the main thread. The manager is held
     * weakly, so a pending message does not keep it alive.
     */
    private static class ManagerHandler extends Handler {
        private final WeakReference<CallManager> manager;

        ManagerHandler(CallManager manager) {
            super(Looper.getMainLooper());
            this.manager = new WeakReference<CallManager>(manager);
        }

        @Override
        public void handleMessage(Message message) {
            CallManager manager = this.manager.get();

            switch (message.what) {
                // Before a new 20-second monitor starts, the previous timer and task are
                // cancelled, so only one monitor watches featureInProgress. If the feature cannot
                // execute, signalFeatureComplete() is called at once; without it the consumer
                // thread would stay blocked on featureRunning.
                case 102: // execute the feature taken from the queue
                    try {
                        if (manager.featureInProgress.canExecute()) {
                            Log.d("CallManager", "Executing feature " + manager.featureInProgress + " from the queue");
                            manager.featureInProgress.execute();
                            if (null != manager.featureMonitorTimerTask) {
                                manager.featureMonitorTimerTask.cancel();
                            }
                            if (null != manager.featureMonitorTimer) {
                                manager.featureMonitorTimer.cancel();
                                manager.featureMonitorTimer.purge();
                            }
                            // A cancelled java.util.Timer cannot schedule again and throws
                            // IllegalStateException, so each run gets a fresh Timer.
                            manager.featureMonitorTimer = new Timer();
                            manager.featureMonitorTimerTask = manager.createFeatureMonitorTask();
                            // The delay is 20000 ms, so a feature with no response 20 seconds
                            // after execute() is terminated via message 103.
                            manager.featureMonitorTimer.schedule(manager.featureMonitorTimerTask, 20000);
                        } else {
                            Log.d("CallManager", "Cannot execute feature " + manager.featureInProgress + " from the queue");
                            manager.signalFeatureComplete();
                        }
                    } catch (IllegalStateException e) {
                        Log.d("CallManager", "Timer cancelled");
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                        manager.signalFeatureComplete();
                    }
                    break;
                case 103: // terminate the feature in progress
                    try {
                        if (manager.featureInProgress != null) {
                            manager.featureInProgress.terminate();
                        }
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                    }
                    break;
                case 104:
                    manager.startRingback(message.arg1);
                    break;
                case 105:
                    manager.stopRingback(message.arg1);
                    break;
                default:
                    Log.e("CallManager", "Unknown message type");
                    break;
            }
        }
    }

    private static enum RingbackStatus {NONE, STARTED, STOPPED}

    public static final class DialData {
        public String outUri;
        public Account account;
        public String collabUrl;
        public boolean isHostedCollab;
        public boolean doOfferVideo;
        public CallData.ECallType callType;
        public CallData.ECallType intercomCallType;
        public boolean isVccs;
        public boolean isTelecomEnabled;
        public boolean suppressCallUI;
        public boolean useNativeDialerUi;

        private DialData(String outUri, Account account, String collabUrl, boolean isHostedCollab, boolean doOfferVideo, CallData.ECallType callType,
                         CallData.ECallType intercomCallType, boolean isVccs, boolean isTelecomEnabled, boolean suppressCallUI, boolean useNativeDialerUi) {
            this.outUri = outUri;
            this.account = account;
            this.collabUrl = collabUrl;
            this.isHostedCollab = isHostedCollab;
            this.doOfferVideo = doOfferVideo;
            this.callType = callType;
            this.intercomCallType = intercomCallType;
            this.isVccs = isVccs;
            this.isTelecomEnabled = isTelecomEnabled;
            this.suppressCallUI = suppressCallUI;
            this.useNativeDialerUi = useNativeDialerUi;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String                 mOutUri;
            private boolean                mIsHostedCollab;
            private Account                mAccount                = null;
            private String                 mCollabUrl;
            private boolean                mDoOfferVideo;
            /**
             * Default values: a Generic call type, no intercom type and no account unless set.
             */
            private CallData.ECallType     mCallType               = CallData.ECallType.Generic;
            private CallData.ECallType     mIntercomCallType       = null;
            private boolean                isVccs;
            public boolean                 mIsTelecomEnabled;
            private boolean                mSuppressCallUI;
            private boolean                mUseNativeDialerUi;

            public Builder setOutUri(String val) {
                mOutUri = val;
                return this;
            }

            public Builder setAccount(Account val) {
                mAccount = val;
                return this;
            }

            public Builder setCollabUrl(String val) {
                mCollabUrl = val;
                return this;
            }

            public Builder setHostedCollab(boolean val) {
                mIsHostedCollab = val;
                return this;
            }

            public Builder setDoOfferVideo(boolean val) {
                mDoOfferVideo = val;
                return this;
            }

            public Builder setCallType(CallData.ECallType val) {
                mCallType = val;
                return this;
            }

            public Builder setIntercomCallType(CallData.ECallType val) {
                mIntercomCallType = val;
                return this;
            }

            public Builder setIsVccs(boolean val) {
                isVccs = val;
                return this;
            }

            public Builder setIsTelecomEnabled(boolean mIsTelecomEnabled) {
                this.mIsTelecomEnabled = mIsTelecomEnabled;
                return this;
            }

            public Builder setSuppressCallUI(boolean suppressCallUI) {
                this.mSuppressCallUI = suppressCallUI;
                return this;
            }

            public Builder setUseNativeDialerUi(boolean suppressDialerUi) {
                this.mUseNativeDialerUi = suppressDialerUi;
                return this;
            }

            /**
             * The builder keeps its state, so one builder can build several DialData objects.
             */
            public DialData build() {
                return new DialData(mOutUri, mAccount, mCollabUrl, mIsHostedCollab, mDoOfferVideo, mCallType, mIntercomCallType, isVccs, mIsTelecomEnabled, mSuppressCallUI, mUseNativeDialerUi);
            }
        }
    }

    private class FeatureConsumer extends Thread {
        private boolean stop = false;

        FeatureConsumer() {
            super("FeatureConsumer");
        }

        /**
         * Stops the consumer thread. If no feature is running, the condition is signalled so that
         * await() returns. If the queue is empty, a DummyFeature is queued so that a blocked
         * take() gets an item; its success then signals completion. The final interrupt() covers
         * whichever wait the thread is in.
         */
        public void end() {
            Log.i("CallManager", "end");
            stop = true;
            try {
                lock.lock();
                if (null == featureInProgress) {
                    featureRunning.signal();
                }
            } finally {
                lock.unlock();
            }
            if (featureQueue.isEmpty()) {
                TelephonyFeature feature = new DummyFeature(CallManager.this);
                feature.addListener(new TelephonyFeatureListener() {
                                        public void executionSuccess(TelephonyFeatureEvent evt) {
                                            signalFeatureComplete();
                                        }

                                        public void executionFailure(TelephonyFeatureEvent evt) { /* nothing to do here */ }

                                        public void executionProgress(TelephonyFeatureEvent event) { /* nothing to do here */ }
                                    }
                );

                addToQueue(feature);
            }

            interrupt();
        }

        public void run() {
            Log.i("CallManager", "FeatureConsumer thread started");

            while (!stop) {
                boolean interrupted = false;
                try {
                    lock.lock();
                    if (null != featureInProgress) {
                        featureRunning.await();
                    }
                } catch (InterruptedException ie) {
                    Log.e("CallManager", ie.toString());
                    interrupted = true;
                } finally {
                    lock.unlock();
                }

                // The continue goes back to the while condition, so an interrupt from end() exits
                // the loop before another take().
                if (interrupted) {
                    continue;
                }

                if (stop) {
                    break;
                }

                try {
                    // The feature is taken from the queue and handed to the main thread with
                    // message 102, so features always execute on the main looper. The next loop
                    // pass then waits on featureRunning until that feature is signalled complete,
                    // so at most one feature runs at a time.
                    featureInProgress = featureQueue.take();
                    Message message = managerHandler.obtainMessage(102, 0, 0);
                    managerHandler.sendMessage(message);
                } catch (InterruptedException ie) {
                    Log.e("CallManager", ie.toString());
                }
            }

            Log.i("CallManager", "FeatureConsumer thread stopped");
        }
    }

    /**
     * Runs on the Timer thread. It does not terminate the feature itself; it posts message 103 so
     * that terminate() runs on the main thread like execute().
     */
    private class FeatureMonitorTimerTask extends TimerTask {
        private boolean completed = false;

        boolean isTaskCompleted() {
            return completed;
        }

        public void run() {
            Log.d("CallManager", " FeatureMonitorTask triggered");

            if (null != featureInProgress) {
                if (featureInProgress.responseReceived()) {
                    Log.d("CallManager", "FeatureMonitorTask, response received, monitoring stopped");
                } else {
                    Log.d("CallManager", "FeatureMonitorTask, no response received, terminating the feature " + featureInProgress);
                    Message message = managerHandler.obtainMessage(103, 0, 0);
                    managerHandler.sendMessage(message);
                }
            }

            Log.d("CallManager", " FeatureMonitorTask exiting");
            completed = true;
        }
    }

    private class DefaultCallConversationHandler extends SipConversationHandler.SipConversationHandlerAdapter {

        private final Account account;

        DefaultCallConversationHandler(Account account) {
            this.account = account;
        }

        @Override
        public void onConversationEndedEvent(final SipConversation conversation, final Conversation.ConversationEvents.ConversationEndedEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationEndedEvent");

            CallData callData = getCall(conversation);
            if (callData != null) {
                callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
                fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Video);
            }
            // Cleared so the next call's first statistics update is not merged with video data
            // from this call.
            currentConversationStats = null;
            observers.notifyObservers(obs -> {
                CallData endedCall = getCall(conversation);

                if (endedCall != null) {
                    // A non-zero SIP response code takes precedence; the end reason is only mapped
                    // when that code is 0. With end reason 1120, a call still incoming or early
                    // gets request terminated and any other call gets OK.
                    if (event.getSipResponseCode() != 0) {
                        endedCall.setStatusCode(event.getSipResponseCode());
                    } else if (event.getEndReason() == 1120) {
                        if (endedCall.getCallState() == ECallStates.STATE_INCOMING || endedCall.getCallState() == ECallStates.STATE_EARLY) {
                            endedCall.setStatusCode(SipResponseCode.SC_REQUEST_TERMINATED.getCode());
                        } else {
                            endedCall.setStatusCode(SipResponseCode.SC_OK.getCode());
                        }
                    } else if (event.getEndReason() == 1110) {
                        // direction 1 is incoming, 0 is outgoing
                        if (endedCall.getDirection() == 1 && (endedCall.getCallState() == ECallStates.STATE_INCOMING || endedCall.getCallState() == ECallStates.STATE_EARLY)) {
                            endedCall.setStatusCode(SipResponseCode.SC_BUSY_HERE.getCode());
                        } else if (endedCall.getDirection() == 0 && (endedCall.getCallState() == ECallStates.STATE_CALLING || endedCall.getCallState() == ECallStates.STATE_CONNECTING
                                || endedCall.getCallState() == ECallStates.STATE_EARLY)) {
                            endedCall.setStatusCode(SipResponseCode.SC_REQUEST_TERMINATED.getCode());
                        } else {
                            endedCall.setStatusCode(SipResponseCode.SC_OK.getCode());
                        }
                    } else if (event.getEndReason() == 1150) {
                        endedCall.setStatusCode(SipResponseCode.SC_MOVED_TEMPORARILY.getCode());
                    }
                    // This check is separate from the chain above, so end reason 1160 forces OK
                    // even when the event carried a SIP code.
                    if (event.getEndReason() == 1160) {
                        endedCall.setStatusCode(SipResponseCode.SC_OK.getCode());
                    }
                    // A call being replaced leaves the conference first. Because of that, the
                    // check below does not pull every other call out of the conference.
                    if (endedCall.isCallBeingReplaced()) {
                        endedCall.setInConference(false);
                        endedCall.setCallBeingReplaced(false);
                    }

                    if (endedCall.getInConference()) {
                        // Ending a conference call takes every call out of the conference
                        Iterator<CallData> calls = mCalls.iterator();
                        while (calls.hasNext()) {
                            CallData call = calls.next();
                            call.setInConference(false);
                        }
                    }
                    // Status code, status text and the previous state are set before
                    // STATE_DISCONNECTED, so observers see a complete record in onCallStateChange.
                    endedCall.setStatusText(event.getSignallingEndReason());
                    endedCall.setPrevCallState(endedCall.getCallState());
                    endedCall.setCallState(ECallStates.STATE_DISCONNECTED);

                    // Store Analytics data
                    if (event.getCallQualityReport() != null)
                    {
                        Log.i("CallManager", "DefaultCallConversationHandler::onConversationEndedEvent has quality report");
                        endedCall.getAnalyticsData().setVQmonReport(event.getCallQualityReport());
                    }

                    obs.onCallStateChange(endedCall.getCallId());
                }

                // The call is removed only after the observer has been told, because getCall()
                // above must still find it.
                removeCall(conversation.handle());
            });
        }

        @Override
        public void onTransferRequestEvent(SipConversation conversation, final Conversation.ConversationEvents.TransferRequestEvent event) {
            CallData replacedCall = getCall(conversation);
            if (replacedCall == null) {
                Log.e("CallManager", "onTransferRequestEvent: no call data available for conversation handle : " + conversation.handle());
                return;
            }

            SipConversation newConv =
                    SipConversationApi.get(
                            conversation.getApi().getAccount())
                            .getConversation(event.getTransferTargetConversation());
            EEncryptAudio encryptAudio = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
            int callId = event.getTransferTargetConversation();
            String contactAddress = event.getTransferTargetAddress();
            String contactDisplayName = event.getTransferTargetDisplayName();
            int accountId = getPushCallAccountId(conversation);
            // The new call is keyed by the transfer target conversation handle, which is the same
            // value used to look up newConv.
            CallData newCall = new CallData(callId, contactAddress, contactDisplayName, accountId);

            newCall.setAccount(account);

            if (event.getTransferTargetDisplayName() != null) {
                newCall.setContactDisplayName(event.getTransferTargetDisplayName());
            }
            // Counted before addCall() adds the new call. A single existing call means a blind
            // transfer; otherwise it is an attended transfer.
            boolean blindXfer = (getCalls().size() == 1);
            addCall(newCall, newConv);
            Log.i("CallManager", "onTransferRequestEvent: Call " + replacedCall.getCallId() + " being replaced by call " + newCall.getCallId());

            IncomingTransferRequestFeature feature =
                    new IncomingTransferRequestFeature(CallManager.this, replacedCall.getCallId(), newConv, encryptAudio, newCall, mMediaEncryption);
            feature.setBlindTransfer(blindXfer);
            if (!feature.canExecute()) {
                Log.e("CallManager", "Cannot transfer, feature in progress = " + getFeatureInProgress());
                return;
            }

            // The listener receives the hold state of the replaced call as it is now, before the
            // transfer changes it.
            feature.addListener(
                    new IncomingTransferRequestFeatureListenerImpl(
                            observers, replacedCall, replacedCall.getOnHold()));

            try {
                addToQueue(feature);
            } catch (Exception e) {
                Log.e("CallManager", "Unable to transfer, " + e.toString());
            }
        }

        @Override
        public void onTransferProgressEvent(final SipConversation conversation, final Conversation.ConversationEvents.TransferProgressEvent event) {
            getCall(conversation.handle());
            observers.notifyObservers(obs -> obs.onTransferStatus(conversation.handle(), event.getSipResponseCode()));

            // Progress type 1320 hangs up the call that did the transfer. Types 1330 and 1340 only
            // show a toast. With no context, the strings fall back to empty and the toast still
            // shows the SIP code.
            if (event.getProgressEventType() == 1320) {
                hangupCall(conversation.handle());
            } else if (event.getProgressEventType() == 1340 || event.getProgressEventType() == 1330) {
                String strToast;
                String strComplete = getContext() == null ? "" : getContext().getString(R.string.tPhoneTabTransferComplete);
                strToast = strComplete + "\n";
                String strFailure = getContext()==null ? "" : getContext().getString(R.string.tPhoneTabCallFailed);
                strToast += strFailure + " " + event.getSipResponseCode();
                mToaster.toastLongWhenInForeground(strToast);
            }
        }

        @Override
        public void onConversationStatisticsUpdatedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStatisticsUpdatedEvent event) {
            // Keep the last known video statistics when the update lacks them
            if (null != currentConversationStats && currentConversationStats.getVideoChannelsCount() > 0) {
                if (event.getConversationStatistics().getVideoChannelsCount() == 0) {
                    for (Conversation.ConversationStatistics.VideoStatistics statistics : currentConversationStats.getVideoChannelsList()) {
                        event.getConversationStatistics().addVideoChannels(statistics);
                    }
                } else {
                    Conversation.ConversationStatistics.VideoStatistics statistics = event.getConversationStatistics().getVideoChannels(0);
                    // A zero decoder width or height is filled from the previous first video
                    // channel, so a single update with no size does not reset the shown
                    // resolution.
                    if (0 == statistics.getDecoder().getWidth() || 0 == statistics.getDecoder().getHeight()) {
                        statistics.getDecoder().setWidth(currentConversationStats.getVideoChannels(0).getDecoder().getWidth());
                        statistics.getDecoder().setHeight(currentConversationStats.getVideoChannels(0).getDecoder().getHeight());
                    }
                }
            }

            // Must come after the merge above, which reads the previous currentConversationStats.
            // The event's statistics are changed in place before being stored and passed on.
            currentConversationStats = event.getConversationStatistics();
            conversationStatistics = currentConversationStats;
            jitterBufferStatistics = event.getJitterBufferStatistics();
            fireOnCallStatisticsUpdated(conversation.handle(), event.getConversationStatistics());
        }

        @Override
        public void onBroadsoftTalkEvent(SipConversation conversation, Conversation.ConversationEvents.BroadsoftTalkEvent event) {
            if (false == settings.getBool(ESetting.EnableTalkEvent)) {
                Log.d("CallManager", "onBroadsoftTalkEvent: talk event disabled");
                return;
            }

            Log.d("CallManager", "onBroadsoftTalkEvent: talk event enabled");
            CallData callData = getCall(conversation);
            if (callData == null) {
                Log.e("CallManager", "onBroadsoftTalkEvent: no call data available for conversation handle : " + conversation.handle());
                return;
            }
            ECallStates callState = callData.getCallState();
            // A talk event resumes a confirmed call that is on hold, or accepts an incoming call
            // (direction 1) that is still ringing or connecting. Outgoing calls are left alone.
            if (callState == ECallStates.STATE_CONFIRMED && callData.getOnHold()) {
                mPhoneController.resume(callData.getCallId());
            } else if ((callData.getDirection() == 1) &&
                    (callState == ECallStates.STATE_INCOMING || callState == ECallStates.STATE_EARLY || callState == ECallStates.STATE_CONNECTING)) {
                mPhoneController.incomingVoipCallAccepted(callData.getCallId(), true);
            }
        }

        @Override
        public void onBroadsoftHoldEvent(SipConversation conversation, Conversation.ConversationEvents.BroadsoftHoldEvent event) {
            if (false == settings.getBool(ESetting.EnableHoldEvent)) {
                Log.d("CallManager", "onBroadsoftHoldEvent: hold event disabled");
                return;
            }

            Log.d("CallManager", "onBroadsoftHoldEvent: hold event enabled");
            CallData callData = getCall(conversation);
            if (callData == null) {
                Log.e("CallManager", "onBroadsoftHoldEvent: no call data available for conversation handle : " + conversation.handle());
                return;
            }
            // Only a confirmed call that is not already on hold is held, so a repeated hold event
            // does nothing.
            if (callData.getCallState() == ECallStates.STATE_CONFIRMED && !callData.getOnHold()) {
                mPhoneController.hold(callData.getCallId());
            }
        }
    }
}
