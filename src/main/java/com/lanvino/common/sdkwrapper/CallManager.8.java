package com.lanvino.common.sdkwrapper;
import android.os.Message;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.event.TelephonyFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.sdkwrapper.telephony.listener.TelephonyFeatureListener;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipConversationHandler;
import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Audio;
import com.rendator.sdk.pb.Conversation;
import com.rendator.sdk.pb.Video;

/**
 * This class tracks call data from conversation events, feeds audio and video status to observers,
 * and posts ringback-related messages to managerHandler.
 */
public class CallManager
        implements IObservable<ICallManagerObserver>,
        SipAudioHandler,
        SipVideoHandler,
        ISettingsObserver
{

    private SyncObservableDelegate<ICallStateObserver> observers = new SyncObservableDelegate<>();
    private Settings settings;
    private Conversation.ConversationStatistics currentConversationStats;

    private enum RingbackStatus
    {
        NONE,
        STARTED,
        STOPPED
    }

    /**
     * This field is shared across calls and reset whenever an outgoing-call listener is created.
     */
    private RingbackStatus ringbackStatus = RingbackStatus.NONE;

    private final ManagerHandler managerHandler;
    private final IAccounts mAccounts;

    /**
     * One instance exists per account, and it attaches that account to the calls it sees.
     */
    private class DefaultCallConversationHandler extends SipConversationHandler.SipConversationHandlerAdapter {

        private final Account account;

        DefaultCallConversationHandler(Account account) {
            this.account = account;
        }

        @Override
        public void onNewConversationEvent(SipConversation conversation, Conversation.ConversationEvents.NewConversationEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onNewConversationEvent, conversationType : " + event.getConversationType());
            CallData callData = getCall(conversation);

            // These two conversation types always take the incoming path. Other types only update
            // a call that already exists, and events for unknown conversations are otherwise
            // ignored.
            if (event.getConversationType() == 1200
                    || event.getConversationType() == 1230) {
                onIncomingCall(account, conversation, event);
            } else if (callData != null) {
                callData.setAccount(account);

                if (event.getConversationType() == 1210) {
                    SipAccount sipAccount = conversation.getApi().getAccount();
                    // The session id is stored only when a tunnel config is present and its tunnel
                    // type is 1.
                    if (sipAccount.getSettings().getTunnelConfig() != null && sipAccount.getSettings().getTunnelConfig().getTunnelType() == 1) {
                        String sessionId = sipAccount.getSettings().getTunnelConfig().getStrettoTunnelSessionID();
                        Log.d("CallManager", "Public push call, sessionid = " + sessionId);
                        callData.setSessionId(sessionId);
                    }
                }
            }
        }

        @Override
        public void onConversationMediaChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangeRequestEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationMediaChangeRequestEvent");
            CallData data = getCall(conversation);
            if (data == null){
                Log.e("CallManager", "onConversationMediaChangeRequestEvent: no call data available for conversation handle : "+ conversation.handle());
                return;
            }
            // media type 2 is video
            conversation.setMediaEnabled(2, isVideoEnabled(conversation));
            conversation.accept();


            boolean foundVideo = false, foundAudio = false;
            for (Conversation.MediaInfo mediaInfo : event.getRemoteMediaInfoList()) {
                if (!foundVideo && mediaInfo.getMediaType() == 2) {
                    updateMediaStatus(data, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());
                    foundVideo = true;
                } else if (!foundAudio && mediaInfo.getMediaType() == 1) {
                    // The state is captured before updateMediaStatus and written back as the
                    // previous state afterwards, so the previous state reflects the call before
                    // this event even if updateMediaStatus changes it.
                    ECallStates prevState = data.getCallState();
                    updateMediaStatus(data, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());
                    if (mediaInfo.getMediaDirection() == 2
                            || mediaInfo.getMediaDirection() == 4) {
                        data.setRemoteHold(true);
                    } else if (mediaInfo.getMediaDirection() == 3
                            || mediaInfo.getMediaDirection() == 1) {
                        data.setRemoteHold(false);
                    }

                    data.setPrevCallState(prevState);
                    foundAudio = true;
                }
            }

            // Only the first video entry and the first audio entry in the remote list are used.
            // Later duplicates are ignored.
            if (!foundVideo && data.getVideoMediaStatus() == EMediaStatus.ACTIVE) {
                data.setVideoMediaStatus(EMediaStatus.INACTIVE);
            }
            if (!foundAudio && data.getAudioMediaStatus() == EMediaStatus.ACTIVE) {
                data.setAudioMediaStatus(EMediaStatus.INACTIVE);
            }

            fireOnMediaStatusUpdated(data.getCallId(), ICallManagerObserver.EMediaType.Audio);
            fireOnMediaStatusUpdated(data.getCallId(), ICallManagerObserver.EMediaType.Video);
            // Media status updates are sent before the state change, so observers reacting to the
            // state already see the new media.
            observers.notifyObservers(observer -> observer.onCallStateChange(data.getCallId()));
        }

        @Override
        public void onConversationMediaChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationMediaChangedEvent");
            final CallData callData = getCall(conversation);
            if (callData == null){
                Log.e("CallManager", "onConversationMediaChangedEvent: no call data available for conversation handle : "+ conversation.handle());
                return;
            }

            updateCodecInfo(callData, event.getLocalMediaInfoList());

            {
                boolean foundVideo = false, foundAudio = false, audioIsEncrypted = false, videoIsEncrypted = false;

                // local media first
                for (final Conversation.MediaInfo mediaInfo : event.getLocalMediaInfoList()) {
                    if (!foundVideo && mediaInfo.getMediaType() == 2) {
                        updateMediaStatus(callData, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());

                        foundVideo = true;

                        Conversation.MediaEncryptionOptions encryptionOptions = mediaInfo.getMediaEncryptionOptions();
                        if (encryptionOptions.getMediaEncryptionMode() != 1) {
                            videoIsEncrypted = true;
                        }
                    } else if (!foundAudio && mediaInfo.getMediaType() == 1) {
                        EMediaStatus prevMediaStatus = callData.getAudioMediaStatus();
                        // Both snapshots must be taken before updateMediaStatus runs. The hold
                        // check below depends on what the audio status was before this event.
                        ECallStates prevState = callData.getCallState();

                        updateMediaStatus(callData, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());


                        // A local hold flag moves the call to on-hold only if audio was already
                        // active or active-hold. A hold reported during setup, before audio ran,
                        // is not applied here.
                        if ((prevMediaStatus == EMediaStatus.ACTIVE ||
                                prevMediaStatus == EMediaStatus.ACTIVE_HOLD)) {
                            if (event.getLocalHold()) {
                                callData.setCallState(ECallStates.STATE_ON_HOLD);
                                callData.setOnHold(true);
                            }
                        }

                        // Directions 4 and 2 always force on-hold. Directions 1 and 3 clear only
                        // the hold flag and leave the call state as set above.
                        if (mediaInfo.getMediaDirection() == 4
                                || mediaInfo.getMediaDirection() == 2) {

                            callData.setCallState(ECallStates.STATE_ON_HOLD);
                            callData.setOnHold(true);

                        } else if (mediaInfo.getMediaDirection() == 1
                                || mediaInfo.getMediaDirection() == 3) {
                            callData.setOnHold(false);
                        }

                        callData.setPrevCallState(prevState);

                        foundAudio = true;

                        Conversation.MediaEncryptionOptions encryptionOptions = mediaInfo.getMediaEncryptionOptions();
                        if (encryptionOptions.getMediaEncryptionMode() != 1) {
                            Log.i("CallManager", "onConversationMediaChangedEvent local ENCRYPTED ");
                            audioIsEncrypted = true;
                        }
                    }
                }

                // then remote media
                for (final Conversation.MediaInfo mediaInfo : event.getRemoteMediaInfoList()) {
                    // Remote media can only lower the encryption flags set from local media. A
                    // stream counts as encrypted only when both the local entry and the remote
                    // entry use a mode other than 1. Remote video is checked only when its
                    // direction is 1, so for other directions the local result stands.
                    if (mediaInfo.getMediaType() == 2) {
                        if (mediaInfo.getMediaDirection() == 1) {
                            Conversation.MediaEncryptionOptions encryptionOptions = mediaInfo.getMediaEncryptionOptions();
                            if (encryptionOptions.getMediaEncryptionMode() != 1) {
                                Log.i("CallManager", "remote video ENCRYPTED - comfirmed ");
                            } else {
                                Log.i("CallManager", "remote video NONE ENCRYPTED ");
                                if(videoIsEncrypted == true)
                                    videoIsEncrypted = false;
                            }
                        }
                    } else if (mediaInfo.getMediaType() == 1) {
                        Conversation.MediaEncryptionOptions encryptionOptions = mediaInfo.getMediaEncryptionOptions();
                        if (encryptionOptions.getMediaEncryptionMode() != 1) {
                            Log.i("CallManager", "remote audio ENCRYPTED - comfirmed");
                        } else {
                            Log.i("CallManager", "remote audio NONE ENCRYPTED");
                            if(audioIsEncrypted == true)
                                audioIsEncrypted = false;
                        }
                    }
                }

                // A stream absent from the event is downgraded only from active to inactive. Hold
                // and other statuses are left unchanged.
                if (!foundVideo && callData.getVideoMediaStatus() == EMediaStatus.ACTIVE) {
                    callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
                }
                if (!foundAudio && callData.getAudioMediaStatus() == EMediaStatus.ACTIVE) {
                    callData.setAudioMediaStatus(EMediaStatus.INACTIVE);
                }

                // The encryption flags are written only for streams present in the local list. A
                // missing stream keeps its last flag.
                if (foundAudio) {
                    callData.setIsAudioEncrypted(audioIsEncrypted);
                }

                if (foundVideo) {
                    callData.setIsVideoEncrypted(videoIsEncrypted);
                }

            }

            // The remote-hold flag from the event is applied last and overrides anything set
            // earlier for this call.
            callData.setRemoteHold(event.getRemoteHold());

            fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Audio);
            fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Video);
            observers.notifyObservers(observer -> observer.onCallStateChange(callData.getCallId()));
        }

        @Override
        public void onConversationStateChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationStateChangedEvent");
            observers.notifyObservers((observer) -> {
                // The call lookup and the state update run inside the notify callback rather than
                // before it, so they happen while observers are being notified.
                CallData callData = getCall(conversation);
                if (callData == null){
                    Log.e("CallManager", "onConversationStateChangedEvent: no call data available for conversation handle : "+ conversation.handle());
                    return;
                }
                if (event.getConversationState() == 1040) {
                    callData.setStatusCode(SipResponseCode.SC_OK.getCode());
                    // Statistics are refreshed when the state reaches 1040, alongside setting the
                    // status code to OK.
                    conversation.refreshConversationStatistics(true,true,true);
                } else if (event.getConversationState() == 1020) {
                    callData.setStatusCode(SipResponseCode.SC_RINGING.getCode());
                }

                ECallStates state = TypeMapping.mapCallState(event.getConversationState());
                // The previous state is overwritten only on a real change. A repeated event with
                // the same state keeps the earlier previous state that observers compare against.
                if (callData.getCallState() != state) {
                    callData.setPrevCallState(callData.getCallState());
                }
                callData.setCallState(state);
                observer.onCallStateChange(callData.getCallId());
            });
        }

        @Override
        public void onConversationStateChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangeRequestEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationStateChangeRequestEvent");
            SdkLog.logArgs(event);
            // automatically acknowledging state change
            CallData callData = getCall(conversation);
            boolean accountSupportVideo = checkFeature(EFeature.Video) && settings.getBool(ESetting.VideoEnabled);
            // Video is enabled only when the licence feature, the global setting and the account
            // setting all allow it and the call exists outside a conference. A missing call or a
            // conference call always gets video off.
            if(accountSupportVideo && (callData != null && callData.getInConference() == false) ) {
                {
                    conversation.setMediaEnabled(2,
                            (mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(conversation.getApi().getAccount())).getBool(EAccountSetting.VideoEnabled)));
                }
            }else{
                conversation.setMediaEnabled(2, false);
            }
            // The state change request is always accepted, whatever video decision was made above.
            conversation.accept();
        }
    }

    /**
     * This handler covers all conversations. Its work is posted to managerHandler as messages 104
     * and 105, and request events are left to the per-account handler.
     */
    private class GlobalCallConversationHandler extends SipConversationHandler.SipConversationHandlerAdapter {

        @Override
        public void onConversationMediaChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
            Log.d("CallManager", "GlobalCallConversationHandler::onConversationMediaChangedEvent");
            CallData data = getCall(conversation);
            if (data == null){
                Log.e("CallManager", "GlobalCallConversationHandler::onConversationMediaChangedEvent: absent call data at this conversation");
                return;
            }
            updateCodecInfo(data, event.getLocalMediaInfoList());
        }

        /**
         * Left empty so the request is accepted once, by the per-account handler, and not a second
         * time here.
         */
        @Override
        public void onConversationStateChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangeRequestEvent event) {
            // to handle in DefaultCallConversationHandler
        }

        @Override
        public void onConversationStateChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent event) {
            Log.d("CallManager", "GlobalCallConversationHandler::onConversationStateChangedEvent");
            if (event.getConversationState() == 1040) {
                // The conversation handle goes in arg1. The listeners below put the call id in the
                // same argument for message 105.
                Message message = managerHandler.obtainMessage(105, conversation.handle(), 0);
                managerHandler.sendMessage(message);
            } else if (event.getConversationState() == 1020) {
                CallData callData = getCall(conversation);

                if (callData == null) {
                    // This CallData is built only as a local object for the check below, with
                    // early state. It is not stored here.
                    callData = new CallData(conversation.handle(),
                            event.getRemoteAddress(),
                            event.getRemoteDisplayName(),
                            getPushCallAccountId(conversation));
                    callData.setCallState(ECallStates.STATE_EARLY);
                }

                // Message 104 is posted only while audio is not yet active, so ringback handling
                // is not triggered once media is running.
                if (callData.getAudioMediaStatus() != EMediaStatus.ACTIVE) {

                    Message message = managerHandler.obtainMessage(104, callData.getCallId(), 0);
                    managerHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onConversationEndedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationEndedEvent event) {
            Log.d("CallManager", "GlobalCallConversationHandler::onConversationEndedEvent");
            // Statistics are cleared when any conversation ends, not only the one they were taken
            // from.
            currentConversationStats = null;

            Message message = managerHandler.obtainMessage(105, conversation.handle(), 0);
            managerHandler.sendMessage(message);
        }

        /**
         * Left empty for the same reason; the per-account handler accepts the request.
         */
        @Override
        public void onConversationMediaChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangeRequestEvent event) {
            // to handle in DefaultCallConversationHandler
        }

        @Override
        public void onTransferRequestEvent(SipConversation conversation, Conversation.ConversationEvents.TransferRequestEvent event) {
        }

        @Override
        public void onRedirectRequestEvent(SipConversation conversation, Conversation.ConversationEvents.RedirectRequestEvent event) {
        }
    }

    private class CancelFeatureListenerImpl implements TelephonyFeatureListener {
        private SyncObservableDelegate<ICallStateObserver> observers;

        CancelFeatureListenerImpl(SyncObservableDelegate<ICallStateObserver> observers) {
            this.observers = observers;
        }

        @Override
        public void executionSuccess(TelephonyFeatureEvent event) {
            Log.i("CallManager", "CancelFeature success");
            // The feature is marked complete before the call is touched or observers run.
            signalFeatureComplete();
            CallData callData = event.getCall();
            callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
            fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Video);
            observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
            // The call is removed only after observers are notified, so it is still present while
            // they handle the change.
            removeCall(event.getCall().getCallId());
        }

        @Override
        public void executionFailure(TelephonyFeatureEvent event) {
            Log.i("CallManager", "CancelFeature failure");
            signalFeatureComplete();
            observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
        }

        @Override
        public void executionProgress(TelephonyFeatureEvent event) {

        }
    }

    private class OutgoingCallFeatureListenerImpl implements TelephonyFeatureListener {
        private final SyncObservableDelegate<ICallStateObserver> observers;

        OutgoingCallFeatureListenerImpl(SyncObservableDelegate<ICallStateObserver> observers) {
            this.observers = observers;
            // Constructing this listener resets the shared ringback status for the new outgoing
            // call.
            ringbackStatus = RingbackStatus.NONE; // ringback was not yet started.
        }

        @Override
        public void executionSuccess(TelephonyFeatureEvent event) {
            Log.i("CallManager", "Outgoing call success");
            signalFeatureComplete();
            if (event.getCall() != null) {
                Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
                managerHandler.sendMessage(message);
                observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
                fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
                fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
            }

        }

        @Override
        public void executionFailure(TelephonyFeatureEvent event) {
            Log.i("CallManager", "Outgoing call failure");
            signalFeatureComplete();
            if (event.getCall() != null) {
                Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
                managerHandler.sendMessage(message);
                observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
                // Removal comes after notification here as well.
                removeCall(event.getCall().getCallId());
            }
        }

        @Override
        public void executionProgress(TelephonyFeatureEvent event) {
            Log.i("CallManager", "OutListener executionProgress");
            observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
            fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
            fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
            // This mirrors the global handler: 200 posts 105, and ringing posts 104 only while
            // audio is not active.
            if (event.getStatusCode() == SipResponseCode.SC_OK.getCode()) {
                Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
                managerHandler.sendMessage(message);
            } else if (event.getStatusCode() == SipResponseCode.SC_RINGING.getCode()) {
                if (event.getCall().getAudioMediaStatus() != EMediaStatus.ACTIVE) {
                    Message message = managerHandler.obtainMessage(104, event.getCall().getCallId(), 0);
                    managerHandler.sendMessage(message);
                }
            }

            else if (event.getStatusCode() == SipResponseCode.SC_TRYING.getCode()) {
                observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
            }
        }
    }

    private class IncomingTransferRequestFeatureListenerImpl implements TelephonyFeatureListener {
        private boolean holdCall;
        private CallData call;
        private final SyncObservableDelegate<ICallStateObserver> observers;

        IncomingTransferRequestFeatureListenerImpl(SyncObservableDelegate<ICallStateObserver> observers, CallData call, boolean holdCall) {
            this.observers = observers;
            this.holdCall = holdCall;
            this.call = call;
        }

        /**
         * This can be called after construction but before success, to have the replacing call
         * held once it connects.
         */
        public void holdCallAfterConnected() {
            this.holdCall = true;
        }

        @Override
        public void executionSuccess(TelephonyFeatureEvent event) {
            Log.i("CallManager", "IncomingTransferRequest success");
            signalFeatureComplete();
            if (event.getCall() != null) {
                Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
                managerHandler.sendMessage(message);
                // With hold requested, notifications are delayed until the hold completes, so
                // observers see the replacing call already on hold.
                if (this.holdCall) {
                    Log.i("CallManager", "IncomingTransferRequest success, original call was held, putting the replaced call on hold");
                    CallFeatureListener holdFeatureListener = new CallFeatureListener() {
                        @Override
                        public void featureCompleted(CallFeatureEvent holdEvent) {
                            Log.d("CallManager", "Hold feature completed");
                            observers.notifyObservers((observer) -> {
                                observer.onCallStateChange(call.getCallId());
                                observer.onCallStateChange(event.getCall().getCallId());
                            });
                            fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
                            fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
                        }
                    };
                    hold(event.getCall().getCallId(), holdFeatureListener);
                } else {
                    observers.notifyObservers((observer) -> {
                        observer.onCallStateChange(event.getCall().getCallId());
                        // Both the replacing call and the original call are notified, because a
                        // transfer changes both.
                        observer.onCallStateChange(call.getCallId());
                    });
                    fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
                    fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
                }
            }
        }

        @Override
        public void executionFailure(TelephonyFeatureEvent event) {
            Log.i("CallManager", "Transfer replaced call failure");
            signalFeatureComplete();

            Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
            managerHandler.sendMessage(message);
            observers.notifyObservers((observer) -> {
                observer.onCallStateChange(call.getCallId());
                observer.onCallStateChange(event.getCall().getCallId());
            });
        }

        @Override
        public void executionProgress(TelephonyFeatureEvent event) {
            observers.notifyObservers((observer) -> observer.onCallStateChange(event.getCall().getCallId()));
        }
    }

}
