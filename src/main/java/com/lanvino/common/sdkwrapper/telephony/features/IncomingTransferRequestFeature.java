/*
 * Accepts an incoming transfer request on a second SIP conversation and follows it until that
 * conversation connects and the existing conversation it replaces ends. execute configures media
 * on the transfer conversation, accepts the request, seeds the new CallData with hold and
 * conference state from the replaced call, and registers one CallConversationHandler per
 * conversation, each with a filter built from that conversation's handle. Both handlers share the
 * feature's flags, so success is reported once the transfer conversation has connected or ended
 * normally and the replaced conversation has ended. Failure comes from a hangup request, a failed
 * transfer conversation or cancel, and each of these paths calls clean to drop the handlers that
 * execute created.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import android.text.TextUtils;

import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.MediaEncryption;
import com.lanvino.common.sdkwrapper.telephony.filter.OutgoingCallFilter;
import com.lanvino.common.sdkwrapper.telephony.listener.SipCallListener;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.pb.Conversation;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.HangupRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.RedirectRequestEvent;
import com.rendator.sdk.pb.Conversation.MediaInfo;

import java.util.List;

public class IncomingTransferRequestFeature extends BaseTelephonyFeature {

    private final String LOG_TAG = IncomingTransferRequestFeature.class.getSimpleName();

    private final MediaEncryption mMediaEncryption;

    /**
     * The new call that takes over; getCallId reports this call's id, not the id given to the
     * constructor.
     */
    CallData callData;
    private CallConversationHandler transferHandler;
    private CallConversationHandler replacedCallHandler;
    /**
     * The existing call, looked up by the constructor's callId; its forced-hold values are copied
     * onto callData in execute.
     */
    CallData callBeingReplaced;
    SipConversation transferConversation;
    SipConversation conversationBeingReplaced;
    /**
     * Set when the transfer conversation connects or ends, whatever its response code.
     */
    private boolean transferCallCompleted;
    /**
     * Set when the replaced conversation ends, and also when the transfer conversation ends with a
     * response code above 200, so that a failed transfer can finish.
     */
    private boolean replacedCallHungup;

    /**
     * Shared by both handlers: once any redirect arrives, later state changes no longer overwrite
     * the remote URI or display name.
     */
    private boolean isRedirected;

    /**
     * Never reset, so cancel can end the call and report failure only once per feature instance.
     */
    private boolean cancelInProgress;
    EEncryptAudio type;
    /**
     * Only affects progress reporting; when false, a replaced call ending before the transfer
     * completes triggers cancel.
     */
    private boolean blindTransfer;

    /**
     * callId names the call being replaced, and the manager must already map it to both a
     * conversation and a CallData, because clean and execute dereference both.
     */
    public IncomingTransferRequestFeature(CallManager mgr, int callId, SipConversation transferConversation, EEncryptAudio type, CallData callData, MediaEncryption mediaEncryption) {
        super(mgr, callId);
        this.transferConversation = transferConversation;
        this.type = type;
        this.callData = callData;
        mMediaEncryption = mediaEncryption;
        this.conversationBeingReplaced = mgr.getConversation(callId);
        callBeingReplaced = mgr.getCall(callId);
        transferCallCompleted = false;
        replacedCallHungup = false;
        isRedirected = false;
    }

    /**
     * Removes both handlers even if one was already removed when its conversation connected or
     * ended; it relies on execute having created them.
     */
    @Override
    void clean() {
        // Remove listeners
        callMgr.removeConversationListener(transferConversation.getApi().getAccount(), transferHandler);
        transferConversation.getApi().removeHandler(transferHandler);
        callMgr.removeConversationListener(conversationBeingReplaced.getApi().getAccount(), replacedCallHandler);
        conversationBeingReplaced.getApi().removeHandler(replacedCallHandler);
    }

    @Override
    public void execute() throws Exception {
        Log.d(LOG_TAG, "execute");

        // Media is configured and encryption applied before the request is accepted, so the
        // accepted conversation starts with these settings.
        Conversation.MediaInfo mediaInfo = new Conversation.MediaInfo();
        mediaInfo.setMediaDirection(1);
        mediaInfo.setMediaType(1);
        mMediaEncryption.applyEncryptionMode(transferConversation.getApi().getAccount(), mediaInfo);
        transferConversation.setBestEffortMediaEncryption(type==EEncryptAudio.BestEffort);
        transferConversation.configureMedia(mediaInfo);
        transferConversation.setMediaEnabled(2, false);
        transferConversation.acceptIncomingTransferRequest();
        Log.d(LOG_TAG, "execute: acceptIncomingTransferRequest for conversation " + transferConversation.handle());

        // Update call state to calling
        callData.setCallState(ECallStates.STATE_CALLING);
        callData.setPrevCallState(ECallStates.STATE_NULL);
        callData.setDirection(0);
        callData.setForcedHold(callBeingReplaced.getForcedHold());
        callData.setForcedHoldByVOIPCall(callBeingReplaced.getForcedHoldByVOIPCall());
        callData.setForcedHoldByVOIPCallId(callBeingReplaced.getForcedHoldByVOIPCallId());
        callData.setForcedHoldByNativeCall(callBeingReplaced.getForcedHoldByNativeCall());

        // Flags the old call as replaced and mutes its logging while the transfer runs.
        callBeingReplaced.setCallBeingReplaced(true);
        callBeingReplaced.setSuppressLog(true);
        // Makes sure there are no calls held because of a conference when there should not be one.
        List<CallData> calls = callMgr.getCalls();
        // When the replaced call is both held and in a conference, the flag is cleared on every
        // call, including the replaced one, so the copy below then gives the new call false.
        // Otherwise the new call copies the replaced call's true or false as is.
        if (callBeingReplaced.getInConference() && callBeingReplaced.getOnHold()) {
            for (CallData call : calls) {
                call.setInConference(false);
            }
        }
        Log.i(LOG_TAG, "execute(): Call "+callBeingReplaced.getCallId()+" being replaced by call "+callData.getCallId());
        callData.setInConference(callBeingReplaced.getInConference());

        // Re-map conversation listeners
        transferHandler = new CallConversationHandler();
        callMgr.addConversationListener(transferConversation.getApi().getAccount(), transferHandler, new OutgoingCallFilter(transferConversation.handle()));
        replacedCallHandler = new CallConversationHandler();
        callMgr.addConversationListener(conversationBeingReplaced.getApi().getAccount(), replacedCallHandler, new OutgoingCallFilter(conversationBeingReplaced.handle()));

        // A blind transfer reports progress 100 on the new call right away, without waiting for
        // any state event.
        if(blindTransfer) {
            fireProgressEvent(callData, 100);
        }
    }

    /**
     * Called only on success paths. Example: the replaced call has id 5 and the new one has id 9;
     * another call 7 forced on hold by VoIP call 5 is changed to point at 9. The replaced call
     * itself is skipped.
     */
    private void updateReplacedCallIdForOtherCallsOnHold() {
        List<CallData> calls = callMgr.getCalls();
        if (!calls.isEmpty()) {
            for (CallData call : calls) {
                // Calls that were held by the replaced call are now held by the new call.
                if ((call.getCallId() != callBeingReplaced.getCallId()) && (call.getForcedHoldByVOIPCallId() == callBeingReplaced.getCallId())) {
                    call.setForcedHoldByVOIPCallId(callData.getCallId());
                }
            }
        }
    }

    /**
     * One class serves both conversations; methods tell them apart by comparing the event's handle
     * with transferConversation and conversationBeingReplaced.
     */
    private class CallConversationHandler extends SipCallListener {

        @Override
        public void onRedirectRequestEvent(SipConversation conv, RedirectRequestEvent redirectRequestEvent) {
            // Unlike the other callbacks, this one tolerates a handle with no CallData.
            CallData call = callMgr.getCall(conv.handle());
            if(call!= null) {
                call.setCallForwarded(true);
                isRedirected = true;
                if (!TextUtils.isEmpty(redirectRequestEvent.getTargetAddress())) {
                    call.setRemoteUri(redirectRequestEvent.getTargetAddress(), true);
                    call.setRemoteUserNoDialPlanAppliedForForward(redirectRequestEvent.getTargetAddress());

                    // The display name is replaced by the remote user only if one was already set,
                    // and any contact name is blanked, so the forwarded target is shown instead of
                    // the old party.
                    String remoteUri = call.getRemoteUser();
                    if (call.getRemoteDisplayName() != null) {
                        call.setRemoteDisplayName(remoteUri);
                    }
                    if (call.getContactDisplayName() != null) {
                        call.setContactDisplayName("");
                    }
                }
            }
        }

        @Override
        public void onConversationStateChangedEvent(SipConversation conv, ConversationStateChangedEvent event) {
            responseReceived = true;
            // Check for conversation state (1040: connected)
            if (event.getConversationState() == 1040) {
                Log.d(LOG_TAG, "ConversationState_Connected transferConversation = " + transferConversation.handle() + " conversation = " + conv.handle());

                // Assumes the manager knows this handle; no null check is made here.
                CallData call = callMgr.getCall(conv.handle());
                call.setPrevCallState(call.getCallState());
                call.setCallState(ECallStates.STATE_CONFIRMED);
                conv.refreshConversationStatistics();

                if(!isRedirected) {
                    // Update Remote URI
                    if (!TextUtils.isEmpty(event.getRemoteAddress())) {
                        call.setRemoteUri(event.getRemoteAddress(), true);
                    }
                    // Update Remote display name
                    if (!TextUtils.isEmpty(event.getRemoteDisplayName())) {
                        call.setRemoteDisplayName(event.getRemoteDisplayName());
                        Log.d(LOG_TAG, "Updating Remote name to " + call.getRemoteDisplayName());
                    }
                }
                
                // When the transfer conversation connects, its handler is dropped at once, so
                // later events for it are not seen. If the replaced call is still up, success is
                // reported later from onConversationEndedEvent.
                if (transferConversation.handle() == conv.handle()) {
                    Log.d(LOG_TAG, "transferConversation connected");

                    transferCallCompleted = true;
                    callMgr.removeConversationListener(transferConversation.getApi().getAccount(), transferHandler);
                    transferConversation.getApi().removeHandler(transferHandler);
                }

                // Reached when the replaced conversation ended first and the transfer then
                // connects; success is fired with the connected conversation's CallData.
                if(transferCallCompleted && replacedCallHungup) {
                    clean();
                    updateReplacedCallIdForOtherCallsOnHold();
                    Log.d(LOG_TAG, "Success");
                    fireSuccessEvent(call);
                }
            } else if (event.getConversationState() == 1050
                    || event.getConversationState() == 1020) {
                CallData call = callMgr.getCall(conv.handle());
                call.setPrevCallState(call.getCallState());
                call.setCallState(ECallStates.STATE_EARLY);

                if(!isRedirected) {
                    // Update Remote URI
                    if (!TextUtils.isEmpty(event.getRemoteAddress())) {
                        call.setRemoteUri(event.getRemoteAddress(), true);
                    }
                    // Update Remote display name
                    if (!TextUtils.isEmpty(event.getRemoteDisplayName())) {
                        call.setRemoteDisplayName(event.getRemoteDisplayName());
                        Log.d(LOG_TAG, "Updating Remote name to " + call.getRemoteDisplayName());
                    }
                }
                if(blindTransfer) {
                    fireProgressEvent(callData, 180);
                }
            }
        }

        @Override
        public void onConversationStateChangeRequestEvent(SipConversation conv, ConversationStateChangeRequestEvent event ) {
            responseReceived = true;
        }

        @Override
        public void onConversationEndedEvent(SipConversation conv, ConversationEndedEvent event) {
            Log.d(LOG_TAG, "onConversationEndedEvent conv = " + conv.handle());
            responseReceived = true;

            // Assumes a CallData exists for the ended handle; its state, SIP code and end reason
            // are stored before the outcome is decided.
            CallData call = callMgr.getCall(conv.handle());
            call.setCallState(ECallStates.STATE_DISCONNECTED);           
            call.setStatusCode(event.getSipResponseCode());
            call.setStatusText(event.getSignallingEndReason());

            // The guard keeps the replaced handler from being removed twice if a second end event
            // arrives.
            if (!replacedCallHungup && conversationBeingReplaced.handle() == conv.handle()) {
                Log.d(LOG_TAG, "replacedCallHungup true");
                replacedCallHungup = true;

                callMgr.removeConversationListener(conversationBeingReplaced.getApi().getAccount(), replacedCallHandler);
                conversationBeingReplaced.getApi().removeHandler(replacedCallHandler);
            }

            if (transferConversation.handle() == conv.handle()) {
                transferCallCompleted = true;
                // Transfer call failed; treat the replaced call as hung up
                if ( event.getSipResponseCode() > 200 ) {
                    replacedCallHungup = true;
                }
            }

            // Cases: transfer connected earlier, then replaced ends, so success on callData.
            // Transfer ends with code 486, so both flags are set and failure is reported with 486.
            // Transfer ends with 200 first, so nothing fires until the replaced call ends, then
            // success. Replaced ends while the transfer is pending, so cancel runs, or under blind
            // transfer progress 180.
            if(replacedCallHungup) {
                if(transferCallCompleted) {
                    clean();
                    if (transferConversation.handle() != conv.handle()) {
                        updateReplacedCallIdForOtherCallsOnHold();
                        Log.d(LOG_TAG, "Success");
                        fireSuccessEvent(callData);
                    } else {
                        Log.d(LOG_TAG, "Failure");
                        fireFailureEvent(callData, event.getSipResponseCode());
                    }
                } else {
                    // cancel ends the new call, and its failure event is raised against
                    // callBeingReplaced, not callData.
                    if(!blindTransfer) {
                        Log.d(LOG_TAG, "Failure");
                        try {
                            cancel();
                        } catch(Exception e) {
                            // Exceptions from cancel are routed to CrashInDebug instead of
                            // propagating out of the listener.
                            CrashInDebug.with(LOG_TAG,e);
                        }
                    } else {
                        // Blind transfer: report progress instead of failing
                        fireProgressEvent(call, 180);
                    }
                }
            }
        }

        /**
         * Any hangup request on either conversation ends the feature: the handlers are removed and
         * failure 400 is reported for that conversation's call.
         */
        @Override
        public void onHangupRequestEvent(SipConversation conv, HangupRequestEvent event) {
            responseReceived = true;
            Log.e(LOG_TAG, "Failure");
            CallData call = callMgr.getCall(conv.handle());
            clean();
            fireFailureEvent(call, 400);
        }

        @Override
        public void onConversationMediaChangedEvent(SipConversation conv, ConversationMediaChangedEvent event) {
            responseReceived = true;
            boolean isAudioActive = false, isVideoActive = false;
            boolean isAudioEncrypted = false, isVideoEncrypted = false;
            CallData call = callMgr.getCall(conv.handle());

            // Media type 1: audio, 2: video; direction 1: send/receive; encryption mode 1: none
            List<MediaInfo> lMediaInfo = event.getLocalMediaInfoList();
            // Only the first entry with direction 1 for each media type counts; an inactive entry
            // leaves its type inactive until a later entry of that type has direction 1.
            for (MediaInfo mediaInfo : lMediaInfo) {
                if (!isVideoActive && mediaInfo.getMediaType() == 2) {
                    if (mediaInfo.getMediaDirection() == 1) {
                        isVideoActive = true;
                        if (mediaInfo.getMediaEncryptionOptions().getMediaEncryptionMode() != 1) {
                            isVideoEncrypted = true;
                        }
                    }
                } else if (!isAudioActive && mediaInfo.getMediaType() == 1) {
                    if (mediaInfo.getMediaDirection() == 1) {
                        isAudioActive = true;
                        if (mediaInfo.getMediaEncryptionOptions().getMediaEncryptionMode() != 1) {
                            isAudioEncrypted = true;
                            Log.i(LOG_TAG, "onConversationMediaChangedEvent  local ENCRYPTED ");
                        }
                    }
                }
            }

            lMediaInfo = event.getRemoteMediaInfoList();
            // The remote list can only clear an encrypted flag, never set one. Remote video checks
            // direction, but remote audio does not. Example: local audio with direction 1 and mode
            // 2 marks it active and encrypted, then remote audio with mode 1 clears encrypted.
            for (MediaInfo mediaInfo : lMediaInfo) {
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

            // Adjust dependent parameters
            if (event.getLocalHold() || event.getRemoteHold()){
                call.setAudioMediaStatus(EMediaStatus.INACTIVE);
                call.setVideoMediaStatus(EMediaStatus.INACTIVE);
            } else {
                call.setAudioMediaStatus(isAudioActive ? EMediaStatus.ACTIVE : EMediaStatus.INACTIVE);
                call.setVideoMediaStatus(isVideoActive ? EMediaStatus.ACTIVE : EMediaStatus.INACTIVE);
            }

            //set video/audio hold
            call.setOnHold(event.getLocalHold());
            call.setRemoteHold(event.getRemoteHold());

            // Update encryption flags
            if (isAudioActive){
                call.setIsAudioEncrypted(isAudioEncrypted);
            }
            if (isVideoActive){
                call.setIsVideoEncrypted(isVideoEncrypted);
            }
            
            Log.d(LOG_TAG, "Media updated");
        }
    }

    /**
     * Must be set before execute to get the initial progress 100 event; the handlers read it on
     * every event.
     */
    public void setBlindTransfer(boolean blindTransfer) {
        this.blindTransfer = blindTransfer;
    }

    @Override
    public int getCallId() {
        return callData.getCallId();
    }

    /**
     * Id of the existing call passed to the constructor, in contrast to getCallId.
     */
    public int getCallBeingReplacedId() {
        return callBeingReplaced.getCallId();
    }

    /**
     * Ends whatever conversation the manager maps to the new call's id, removes both handlers, and
     * reports failure 400 on the replaced call. Later calls only log.
     */
    @Override
    public void cancel() throws Exception {
        Log.d(LOG_TAG, "cancel()");
        if(!cancelInProgress) {
            Log.d(LOG_TAG, "cancel() ending call " + callData.getCallId());
            cancelInProgress = true;
            SipConversation conv = callMgr.getConversation(callData.getCallId());
            conv.end();
            clean();
            fireFailureEvent(callBeingReplaced, 400);
        }
    }

    /**
     * No precondition is checked; the feature is always allowed to run.
     */
    @Override
    public boolean canExecute() { return true; }
}
