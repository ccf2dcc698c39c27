/*
 * Takes a held call off hold and reports the outcome. canExecute allows this only for a known call
 * that is on hold, not force-held and not disconnected. execute refuses when another call is
 * active and this one is not in a conference. Otherwise it sets video from the CallManager,
 * reconfigures codecs, registers a listener filtered to this conversation and calls unhold. The
 * handler's first media-changed event updates the call's media, state and hold flags and ends with
 * success. An ended event instead marks the call disconnected, also as success.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.telephony.filter.HoldFeatureFilter;
import com.lanvino.common.sdkwrapper.telephony.listener.SipCallListener;
import com.lanvino.common.util.Log;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.pb.Conversation;

import java.util.List;

public class ResumeFeature extends BaseTelephonyFeature {
    /**
     * Null until execute creates it; clean unregisters whatever it holds.
     */
    private CallConversationHandler handler;
    private final String LOG_TAG = "ResumeFeature";
    private SipConversation conversation;

    public ResumeFeature(CallManager callMgr, SipConversation conversation) {
        super(callMgr, conversation.handle());
        this.conversation = conversation;
    }

    @Override
    public boolean canExecute() {
        CallData call = callMgr.getCall(conversation.handle());
        return call != null
                &&
                call.getOnHold() &&
                !call.getForcedHold() &&
                call.getCallState() != ECallStates.STATE_DISCONNECTED;
    }

    @Override
    public void execute() throws Exception {
        Log.d(LOG_TAG, "execute()");
        CallData active = callMgr.getActiveCall();
        CallData call = callMgr.getCall(this.conversation.handle());

        // Conference calls skip this check. Otherwise the failure reports the other active call
        // with code 599, and unhold is not sent.
        if(!call.getInConference() && active != null && active.getCallId() != call.getCallId()){
            Log.d(LOG_TAG, "Resume failure since there is already an active call " +
                    active.getCallId());
            fireFailureEvent(active,599);
            return;
        }

        boolean videoEnabled = callMgr.isVideoEnabled(this.conversation);
        conversation.setMediaEnabled(2, videoEnabled);
        callMgr.configureCodecs(this.conversation);

        handler = new CallConversationHandler();
        // Registered before unhold(), so the media-changed event that answers it reaches the
        // handler.
        callMgr.addConversationListener(conversation.getApi().getAccount(), handler, new HoldFeatureFilter(this.conversation.handle()));
        this.conversation.unhold();
        Log.d(LOG_TAG, "execute(), resuming call" + this.conversation.handle());
    }

    // mediaType: 1 = audio, 2 = video; mediaDirection 1 = send/receive
    private void updateMediaStatus(CallData call, int mediaType, int mediaDirection) {
        // Other direction values leave the status unchanged, and media types other than 1 and 2
        // are ignored.
        switch (mediaDirection) {
        case 1:
            if (mediaType == 1) {
                call.setAudioMediaStatus(EMediaStatus.ACTIVE);
            } else if (mediaType == 2) {
                call.setVideoMediaStatus(EMediaStatus.ACTIVE);

            }
            break;
        case 0:
        case 2:
        case 3:
        case 4:
            if (mediaType == 1) {
                call.setAudioMediaStatus(EMediaStatus.INACTIVE);
            } else if (mediaType == 2) {
                call.setVideoMediaStatus(EMediaStatus.INACTIVE);
            }
            break;
        }
    }

    @Override
    void clean() {
        callMgr.removeConversationListener(conversation.getApi().getAccount(), handler);
    }

    private class CallConversationHandler extends SipCallListener {
        @Override
        public void onConversationEndedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationEndedEvent event) {
            responseReceived = true;
            CallData call = callMgr.getCall(conversation.handle());
            if (call != null) {
                call.setCallState(ECallStates.STATE_DISCONNECTED);
                call.setStatusCode(200);
                call.setStatusText(event.getSignallingEndReason());
            }
            clean();
            Log.d(LOG_TAG, "Success, call hung up by remote end");
            fireSuccessEvent(call);
        }

        @Override
        public void onConversationMediaChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
            responseReceived = true;
            boolean videoActive = false;
            boolean audioActive = false;

            CallData call = callMgr.getCall(conversation.handle());

            call.setPrevCallState(call.getCallState());

            List<Conversation.MediaInfo> localMediaList = event.getLocalMediaInfoList();

            for (Conversation.MediaInfo mediaInfo : localMediaList) {
                if (!videoActive && mediaInfo.getMediaType() == 2) {
                    updateMediaStatus(call, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());
                    videoActive = true;
                } else if (!audioActive && mediaInfo.getMediaType() == 1) {
                    updateMediaStatus(call, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());
                    audioActive = true;
                }
            }

            // If the event had no video entry at all, a leftover ACTIVE video status is cleared.
            if ((call.getVideoMediaStatus() == EMediaStatus.ACTIVE) && !videoActive){
                call.setVideoMediaStatus(EMediaStatus.INACTIVE);
            }

            // If the call is still held locally, it stays ON_HOLD, but success is still fired. The
            // on-hold player is restored only when local hold is released.
            call.setCallState(event.getLocalHold()
                    ? ECallStates.STATE_ON_HOLD
                    : ECallStates.STATE_CONFIRMED
                    );
            call.setRemoteHold(event.getRemoteHold());
            call.setOnHold(event.getLocalHold());
            if (!event.getLocalHold()) {
                callMgr.restoreStateOfPlayerOnHold();
                callMgr.advisePlayerOnHoldStop(conversation);
            }

            clean();
            Log.d(LOG_TAG, "Success");
            fireSuccessEvent(call);
        }
    }
}
