/*
 * Places an outgoing SIP call and follows it until it is confirmed, ends or is refused.
 * setSipAccount must run first: it creates the conversation, builds the CallData and registers
 * both with the CallManager. execute then attaches a listener filtered to that conversation,
 * configures audio and video media, adds the destination and starts the call. The inner handler
 * turns SDK conversation events into updates on the shared CallData and into progress, success or
 * failure events, and the confirmed, ended and hangup paths call clean to drop the listener. The
 * responseReceived flag, shared with the base class, tells clean whether it must still end the
 * conversation itself.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.MediaEncryption;
import com.lanvino.common.sdkwrapper.telephony.filter.OutgoingCallFilter;
import com.lanvino.common.sdkwrapper.telephony.listener.SipCallListener;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.util.Log;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.SipConversationApi;
import com.rendator.sdk.pb.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OutgoingCallFeature extends BaseTelephonyFeature {
    private final String LOG_TAG = "OutgoingCallFeature";
    /**
     * Shown as the contact name for calls whose destination matches the account's grab URI
     * setting.
     */
    private final String CALL_GRABBER = "Call Grabber";

    private String destinationUri;
    private CallConversationHandler handler;
    private EEncryptAudio type;
    private boolean offerVideo;
    /**
     * Set only by cancel. It turns a second cancel into a no-op and lets the ended handler report
     * a request-terminated status.
     */
    private boolean cancelInProgress;
    protected CallData.ECallType callType = CallData.ECallType.Generic;
    protected CallData callData;
    private SipAccount sipAccount;
    /**
     * Set by a redirect event, so that a later confirmed state keeps the redirect target instead
     * of overwriting the remote address and name.
     */
    private boolean isRedirected;
    /**
     * Null until setSipAccount runs. getCallId checks for that, but execute, cancel, clean and
     * getNewCallId do not.
     */
    private SipConversation conversation;

    private final MediaEncryption mMediaEncryption;

    /**
     * The base class gets call id -1 here; setSipAccount replaces it with the conversation handle.
     */
    public OutgoingCallFeature(CallManager callMgr, String destinationUri, EEncryptAudio type, boolean offerVideo, MediaEncryption mediaEncryption) {
        super(callMgr, -1);
        this.destinationUri = destinationUri;
        this.type = type;
        this.offerVideo = offerVideo;
        mMediaEncryption = mediaEncryption;
        this.cancelInProgress = false;
        this.isRedirected = false;
    }

    /**
     * Must run before execute. It creates the conversation on the account's API, makes its handle
     * the call id, and registers the new CallData under that handle so execute can look it up
     * again.
     */
    public void setSipAccount(SipAccount sipAccount, CallManager.DialData dd, Account account, Context ctx) {
        // This local shadows the callType field; the PullCall check uses the local and the
        // CallData gets the field's value. The field takes the dialled type unless a subclass set
        // its own (intercom).
        CallData.ECallType callType = dd.callType;
        if (this.callType == CallData.ECallType.Generic) {
            this.callType = callType;
        }
        this.sipAccount = sipAccount;
        this.conversation = SipConversationApi.get(sipAccount).newConversation();
        callId = conversation.handle();
        // The number is hidden when the HideMyNumber setting is on, except for calls where
        // dd.isVccs is set.
        if (Settings.get(ctx).getBool(ESetting.HideMyNumber) && !dd.isVccs) {
            this.conversation.setAnonymousMode(true);
        }
        if (dd.isTelecomEnabled) {
            this.conversation.setTelecomFrameworkMode();
        }
        // The CallData is keyed by the conversation handle, which is the same key the handler
        // later uses with callMgr.getCall.
        this.callData = new CallData(conversation.handle(), destinationUri, callMgr.getPushCallAccountId(conversation));
        callData.setSuppressCallUI(dd.suppressCallUI);
        callData.setUsingNativeDialerUi(dd.useNativeDialerUi);
        callData.setDirection(0);
        
        if (callType == CallData.ECallType.PullCall) {
            callData.setToWriteLog(false);
        }
        callData.setCallType(this.callType);
        callData.setAccount(account);
        // Both states start at NULL, so the copy in execute records the move from NULL to CALLING.
        callData.setCallState(ECallStates.STATE_NULL);
        callData.setPrevCallState(ECallStates.STATE_NULL);
        String s = account.getStr(EAccountSetting.GenbandAccGrabCallSipUri);
        // Matching is by substring. For example, a destination containing the non-empty grab URI
        // is not logged, is labelled with CALL_GRABBER and is flagged as already auto-recording.
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(destinationUri) && destinationUri.contains(s)) {
            callData.setToWriteLog(false);
            callData.setContactDisplayName(CALL_GRABBER);
            callData.setAutoRecordStarted(true);
        }
        callData.setVideoLocalInited(offerVideo);
        callData.setCollabUrl(dd.collabUrl);
        callData.setHostedCollab(dd.isHostedCollab);
        callData.setVccsCall(dd.isVccs);

        // After this the call is visible to the CallManager, even though nothing has been dialled
        // yet.
        callMgr.addCall(callData, conversation);
    }

    @Override
    public void execute() throws Exception {
        Log.d(LOG_TAG, "execute()");
        // If the CallManager no longer holds this call, a failure with no call and code -1 is
        // fired, and the conversation is never started.
        CallData call = callMgr.getCall(this.conversation.handle());

        if (call == null) {
            Log.w(LOG_TAG, "execute(), call not found for conversation handle: " + this.conversation.handle());
            fireFailureEvent(null, -1);
            return;
        }
        handler = new CallConversationHandler();
        // The handler is registered before start(), so the conversation's first events reach it.
        // The filter limits it to this conversation's handle.
        callMgr.addConversationListener(sipAccount, handler, new OutgoingCallFilter(conversation.handle()));

        Conversation.MediaInfo info = new Conversation.MediaInfo();
        info.setMediaDirection(1);
        info.setMediaType(1);
        // Encryption mode comes from the SIP account. The best-effort flag below is on only when
        // the encryption type is BestEffort.
        mMediaEncryption.applyEncryptionMode(sipAccount, info);

        this.conversation.setBestEffortMediaEncryption(type == EEncryptAudio.BestEffort);
        this.conversation.configureMedia(info);

        // Video media is always configured. It is only enabled when offerVideo is true, so a later
        // re-offer can use it.
        Conversation.MediaInfo videoInfo = new Conversation.MediaInfo();
        videoInfo.setMediaDirection(1);
        videoInfo.setMediaType(2);
        mMediaEncryption.applyEncryptionMode(sipAccount, videoInfo);

        this.conversation.configureMedia(videoInfo);
        conversation.setMediaEnabled(2, offerVideo);
        this.conversation.addParticipant(destinationUri);
        this.conversation.start();
        Log.d(LOG_TAG, "execute(), starting call " + this.conversation.handle());

        // Moves the call to CALLING and reports progress code 100 right after start().
        call.setPrevCallState(call.getCallState());
        call.setCallState(ECallStates.STATE_CALLING);
        fireProgressEvent(call, 100);
    }

    @Override
    public void cancel() throws Exception {
        Log.d(LOG_TAG, "cancel()");
        if (!cancelInProgress) {
            Log.d(LOG_TAG, "cancel() ending call!");
            cancelInProgress = true;
            responseReceived = false;
            this.conversation.end();
        }
    }

    /**
     * Only valid after setSipAccount; before that the conversation is null.
     */
    public int getNewCallId() {
        return conversation.handle();
    }

    @Override
    void clean() {
        callMgr.removeConversationListener(sipAccount, handler);
        conversation.getApi().removeHandler(handler);
        if(!responseReceived()){
            conversation.end();
        }
    }

    public boolean isCancelInProgress() {
        return this.cancelInProgress;
    }

    /**
     * Each callback marks responseReceived (except redirect and adornment), reads the CallData by
     * conversation handle and fires the feature's events.
     */
    private class CallConversationHandler extends SipCallListener {
        @Override
        public void onRedirectRequestEvent(SipConversation conversation, Conversation.ConversationEvents.RedirectRequestEvent event) {
            CallData call = callMgr.getCall(conversation.handle());
            if (call != null) {
                call.setCallForwarded(true);
                isRedirected = true;
                String targetAddr = event.getTargetAddress();

                if (!TextUtils.isEmpty(targetAddr)) {
                    call.setRemoteUri(targetAddr, true);
                    call.setRemoteUserNoDialPlanAppliedForForward(targetAddr);
                    {
                        // The display name is replaced with the new remote user only when one was
                        // already set. The contact name is cleared so the previous contact's name
                        // is not kept for the forwarded party.
                        String user = call.getRemoteUser();
                        if (call.getRemoteDisplayName() != null) {
                            call.setRemoteDisplayName(user);
                        }
                    }

                    if (call.getContactDisplayName() != null) {
                        call.setContactDisplayName("");
                    }

                    fireProgressEvent(call, SipResponseCode.SC_TRYING.getCode());
                }
            }
        }

        @Override
        public void onConversationStateChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent event) {
            responseReceived = true;

            // State 1040 moves the call to CONFIRMED and refreshes statistics. After clean removes
            // the listener, later events for this conversation no longer reach this feature.
            if (event.getConversationState() == 1040) {
                CallData call = callMgr.getCall(conversation.handle());
                call.setPrevCallState(call.getCallState());
                call.setCallState(ECallStates.STATE_CONFIRMED);
                call.setCallInfo(event.getAlertInfoHeader());
                conversation.refreshConversationStatistics();

                // After a redirect, the remote address and name from the redirect event are kept.
                if (!isRedirected) {
                    if (!TextUtils.isEmpty(event.getRemoteAddress())) {
                        call.setRemoteUri(event.getRemoteAddress(), true);
                    }

                    if (!TextUtils.isEmpty(event.getRemoteDisplayName())) {
                        call.setRemoteDisplayName(event.getRemoteDisplayName());
                        Log.d(LOG_TAG, "Updating Remote name to " + call.getRemoteDisplayName());
                    }
                }
                clean();
                Log.d(LOG_TAG, "Success");
                fireSuccessEvent(call);

            } else if (event.getConversationState() == 1050 || event.getConversationState() == 1020 ){

                CallData call = callMgr.getCall(conversation.handle());
                call.setPrevCallState(call.getCallState());
                call.setCallState(ECallStates.STATE_EARLY);
                call.setCallInfo(event.getAlertInfoHeader());

                if (!TextUtils.isEmpty(event.getRemoteAddress())) {
                    call.setRemoteUri(event.getRemoteAddress(), true);
                }

                if (!TextUtils.isEmpty(event.getRemoteDisplayName())) {
                    call.setRemoteDisplayName(event.getRemoteDisplayName());
                    Log.d(LOG_TAG, "Updating Remote name to " + call.getRemoteDisplayName());
                }

                fireProgressEvent(call, SipResponseCode.SC_RINGING.getCode());
            }
        }

        @Override
        public void onConversationStateChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangeRequestEvent event) {
            responseReceived = true;
        }

        @Override
        public void onConversationEndedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationEndedEvent event) {
            Log.d(LOG_TAG, "onConversationEndedEvent conv = " + conversation.handle() + " response code = " + event.getSipResponseCode());
            responseReceived = true;
            CallData call = callMgr.getCall(conversation.handle());

            if (cancelInProgress && event.getSipResponseCode() == 0 && (call.getCallState() == ECallStates.STATE_NULL || call.getCallState() == ECallStates.STATE_EARLY || call.getCallState() == ECallStates.STATE_CALLING)) {
                call.setStatusCode(SipResponseCode.SC_REQUEST_TERMINATED.getCode());
            } else {
                call.setStatusCode(event.getSipResponseCode());
            }

            call.setCallState(ECallStates.STATE_DISCONNECTED);
            call.setStatusText(event.getSignallingEndReason());
            clean();

            // End reason 1110 is reported as success. Any other reason fails with the raw SIP code
            // from the event, not the substituted status.
            if(event.getEndReason() == 1110) {
                Log.d(LOG_TAG, "Success");
                fireSuccessEvent(call);
            } else {
                Log.d(LOG_TAG, "Failure");
                fireFailureEvent(call, event.getSipResponseCode());
            }
        }

        @Override
        public void onHangupRequestEvent(SipConversation conversation, Conversation.ConversationEvents.HangupRequestEvent event) {
            responseReceived = true;
            Log.e(LOG_TAG, "Failure");
            CallData call = callMgr.getCall(conversation.handle());
            clean();
            fireFailureEvent(call, SipResponseCode.SC_BAD_REQUEST.getCode());
        }

        @Override
        public void onConversationMediaChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
            responseReceived = true;
            CallData call = callMgr.getCall(conversation.handle());
            boolean videoActive = false;
            boolean audioActive = false;
            boolean isAudioEncrypted = false;
            boolean isVideoEncrypted = false;
            List<Conversation.MediaInfo> localMediaList = event.getLocalMediaInfoList();
            for (Conversation.MediaInfo mediaInfo : localMediaList) {
                // Only the first video entry and the first audio entry with direction 1 are taken.
                // Once one is found, later entries of that type are skipped.
                if (!videoActive && mediaInfo.getMediaType() == 2) {
                    if (mediaInfo.getMediaDirection() == 1) {
                        if (mediaInfo.getMediaEncryptionOptions().getMediaEncryptionMode() != 1) {
                            isVideoEncrypted = true;
                        }
                        videoActive = true;
                    }
                } else if (!audioActive && mediaInfo.getMediaType() == 1 &&
                        mediaInfo.getMediaDirection() == 1) {
                    if (mediaInfo.getMediaEncryptionOptions().getMediaEncryptionMode() != 1) {
                        Log.i(LOG_TAG, "onConversationMediaChangedEvent  local ENCRYPTED ");
                        isAudioEncrypted = true;
                    }
                    audioActive = true;
                }
            }

            // Example: local audio with mode 2 sets isAudioEncrypted, but remote audio with mode 1
            // clears it again. For audio, the remote direction is not checked; for video, only
            // direction 1 entries are checked.
            List<Conversation.MediaInfo> remoteMediaList = event.getRemoteMediaInfoList();
            for (Conversation.MediaInfo mediaInfo : remoteMediaList) {
                if (mediaInfo.getMediaType() == 2) {
                    if (mediaInfo.getMediaDirection() == 1) {
                        if (mediaInfo.getMediaEncryptionOptions().getMediaEncryptionMode() != 1) {
                            Log.i(LOG_TAG, "Remote video encrypted - confirmed ");
                        } else {
                            Log.i(LOG_TAG, "Remote video not encrypted");
                            isVideoEncrypted = false;
                        }
                    }
                } else if (mediaInfo.getMediaType() == 1) {
                    if (mediaInfo.getMediaEncryptionOptions().getMediaEncryptionMode() != 1) {
                        Log.i(LOG_TAG, "Remote audio encrypted - confirmed ");
                    } else {
                        Log.i(LOG_TAG, "Remote audio not encrypted");
                        isAudioEncrypted = false;
                    }
                }
            }

            // When either side holds, both media statuses are INACTIVE, whatever the media lists
            // say.
            if (event.getLocalHold() || event.getRemoteHold()) {
                call.setAudioMediaStatus(EMediaStatus.INACTIVE);
                call.setVideoMediaStatus(EMediaStatus.INACTIVE);
            } else {
                call.setAudioMediaStatus(audioActive
                                         ? EMediaStatus.ACTIVE
                                         : EMediaStatus.INACTIVE);
                call.setVideoMediaStatus(videoActive
                                         ? EMediaStatus.ACTIVE
                                         : EMediaStatus.INACTIVE);
            }
            call.setOnHold(event.getLocalHold());
            call.setRemoteHold(event.getRemoteHold());
            // Encryption flags are written only for streams found active, so earlier values stay
            // for the others.
            if (audioActive)
                call.setIsAudioEncrypted(isAudioEncrypted);

            if (videoActive)
                call.setIsVideoEncrypted(isVideoEncrypted);

            Log.d(LOG_TAG, "Media updated");

            // The call is answered if there is an active audio media session
            if (call.getAudioMediaStatus() == EMediaStatus.ACTIVE){
                fireProgressEvent(call,SipResponseCode.SC_OK.getCode());
            } else {
                // Any inactive audio, including a held call, reports 183 instead of OK.
                fireProgressEvent(call,183);
            }
        }

        @Override
        public void onConversationAdornmentEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationAdornmentEvent event) {
            //  Stop ringback as soon as we receive an ACK
            if ("ACK".equals(event.getMethod())) {
                callMgr.stopRingback(conversation.handle());
            } else if ("INVITE".equals(event.getMethod()) && callMgr.isGPSHeaderEnabled() && callMgr.getLatestLocation() != null && callMgr.getLatestLocation().getTime() > System.currentTimeMillis() - 120000) {
                Collection<com.rendator.sdk.pb.Account.SipHeader> headers = new ArrayList<>();
                com.rendator.sdk.pb.Account.SipHeader header = new com.rendator.sdk.pb.Account.SipHeader();
                header.setHeader(callMgr.getLocationHeader());
                String headerValue = Double.toString(callMgr.getLatestLocation().getLatitude()) + ", " + Double.toString(callMgr.getLatestLocation().getLongitude()) + ";";
                header.setValue(headerValue);

                headers.add(header);
                //  Inject the SIP header into the INVITE message
                conversation.adornMessage(event.getAdornmentMessageId(), headers);
                Log.d(LOG_TAG, "Added Location SIP Header, current location: " + (headerValue));
            }
        }
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    public CallData getCallData() {
        return this.callData;
    }

    @Override
    public int getCallId() {
        // Returns -1 until setSipAccount has created the conversation.
        return this.conversation != null ? this.conversation.handle() : -1;
    }
}
