/*
 * Puts one call on hold and records the resulting hold and media state on its call data.
 * canExecute allows this only for a confirmed call that is not already held. execute flags the
 * call as about to be held, registers a handler filtered to this conversation, and requests the
 * hold. A media-changed event updates the call, clears the flag, removes the handler, advises the
 * player that hold started and fires success. An ended event instead marks the call disconnected
 * and is also reported as success.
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

public class HoldFeature extends BaseTelephonyFeature {
	private final String LOG_TAG = "HoldFeature";
	private SipConversation conversation;
	private CallConversationHandler handler;
	
	public HoldFeature(CallManager callMgr, SipConversation conv) {
		// The conversation handle is read at once, so conv must not be null.
		super(callMgr, conv.handle());
		conversation = conv;
	}
	
	public boolean canExecute() {
		CallData callData = callMgr.getCall(conversation.handle());
		if(callData != null) {
			return (callData.getOnHold() == false) && 
				(callData.getCallState() == ECallStates.STATE_CONFIRMED);
		}
		else
			return false;
	}
	
	public void execute() throws Exception {
		Log.d(LOG_TAG, "execute()");
		//Mark this as about to be held.  Will be changed back if hold is unsuccessful
		callMgr.getCall(conversation.handle()).setIsAboutToBeHeld(true);
		handler = new CallConversationHandler();
		// The handler is registered before hold() is called, so the media-changed event for this
		// handle can reach it.
		callMgr.addConversationListener(
		        conversation.getApi().getAccount(), 
		        handler,
		        new HoldFeatureFilter(conversation.handle()));
		
		conversation.hold();
		Log.d(LOG_TAG, "execute(), holding call" + conversation.handle());
	}
	
	// media type 1 is audio, 2 is video; direction 1 marks the media active
	private void updateMediaStatus(CallData callData, int mediaType, int mediaDirection) {
		
		switch(mediaDirection) {
		case 1:
			if(mediaType == 1)
				callData.setAudioMediaStatus(EMediaStatus.ACTIVE);
			else if(mediaType == 2)
				callData.setVideoMediaStatus(EMediaStatus.ACTIVE);
			break;
		case 0:
		case 2:
		case 3:
		case 4:
			if(mediaType == 1)
				callData.setAudioMediaStatus(EMediaStatus.INACTIVE);
			else if(mediaType == 2)
				callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
			break;
		}
	}
	
	void clean() {
		callMgr.removeConversationListener(conversation.getApi().getAccount(), handler);
	}
	
	private class CallConversationHandler extends SipCallListener {
		
		@Override
		public void onConversationEndedEvent(
				SipConversation conv,
				Conversation.ConversationEvents.ConversationEndedEvent event) {
				responseReceived = true;
				CallData callData = callMgr.getCall(conv.handle());
				// If the manager no longer has the call, nothing is updated and success fires with
				// null call data.
				if(callData != null){
					callData.setCallState(ECallStates.STATE_DISCONNECTED);
					callData.setStatusCode(200);
					callData.setStatusText(event.getSignallingEndReason());
				}
				clean();
				Log.d(LOG_TAG, "Success, call hung up by remote end");
				fireSuccessEvent(callData);
		}
		
		@Override
		public void onConversationMediaChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
			responseReceived = true;
			CallData callData = callMgr.getCall(conversation.handle());
			callData.setPrevCallState(callData.getCallState());
			boolean audioMediaFound = false, videoMediaFound = false;
			for(Conversation.MediaInfo media : event.getLocalMediaInfoList()) {
				if((!videoMediaFound) && (media.getMediaType() == 2)) {
					updateMediaStatus(callData, media.getMediaType(), media.getMediaDirection());
					// Video that becomes inactive while either side holds is shown as ACTIVE_HOLD;
					// for example, direction 2 under a local hold gives ACTIVE_HOLD rather than
					// INACTIVE.
					if(callData.getVideoMediaStatus() == EMediaStatus.INACTIVE && event.getLocalHold())
						callData.setVideoMediaStatus(EMediaStatus.ACTIVE_HOLD);
					if(callData.getVideoMediaStatus() == EMediaStatus.INACTIVE && event.getRemoteHold())
						callData.setVideoMediaStatus(EMediaStatus.ACTIVE_HOLD);
					videoMediaFound = true;
				} else if((!audioMediaFound) && (media.getMediaType() == 1)) {
					updateMediaStatus(callData, media.getMediaType(), media.getMediaDirection());
					audioMediaFound = true;
				}
			}
			
			if((callData.getVideoMediaStatus() == EMediaStatus.ACTIVE) && (!videoMediaFound)) {
				callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
			} 

			// The call state follows only the local hold flag: a remote-only hold keeps
			// STATE_CONFIRMED, with remoteHold set on the next lines.
			callData.setCallState(event.getLocalHold()?ECallStates.STATE_ON_HOLD : ECallStates.STATE_CONFIRMED);
			callData.setOnHold(event.getLocalHold());
			callData.setRemoteHold(event.getRemoteHold());
			
			// The about-to-be-held flag is cleared and the handler removed only when the event's
			// call is this feature's conversation.
			if(HoldFeature.this.conversation.handle() == callData.getCallId()) {
				callData.setIsAboutToBeHeld(false);
				clean();
				Log.d(LOG_TAG, "Success");
			}

			// This and the success event below run whether or not the handles matched above.
			if(event.getLocalHold()){
				callMgr.advisePlayerOnHoldStart(HoldFeature.this.conversation);
			}
			
			fireSuccessEvent(callData);
			
		}
	}
}
