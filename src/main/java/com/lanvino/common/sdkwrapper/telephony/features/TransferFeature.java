/*
 * Transfers a SIP call, either blind to a URI or attended to a second conversation. execute
 * registers a filtered listener on each conversation involved and starts the transfer, but when
 * the call has active video it first asks to drop video and defers the transfer until a
 * media-changed event shows video off. The listener then tracks transfer progress: progress and
 * accepted codes are forwarded, rejection or failure removes the listeners and reports failure,
 * and success ends the transferred call. Completion is decided by ended events, one for a blind
 * transfer and both conversations for an attended one.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.telephony.filter.TransferFeatureFilter;
import com.lanvino.common.sdkwrapper.telephony.listener.SipCallListener;
import com.lanvino.common.util.Log;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.pb.Conversation;

public class TransferFeature extends BaseTelephonyFeature{

	private final static String LOG_TAG = "TransferFeature";
	/**
	 * Set only by the blind-transfer constructor; execute uses it to pick the blind path.
	 */
	private String transferUri;
	/**
	 * Set only by the attended-transfer constructor; null for a blind transfer.
	 */
	private SipConversation transferConversation;
	private SipConversation currentConversation;
	/**
	 * handler1 listens on the call being transferred and handler2 on the attended target;
	 * clean(conversation) removes the one whose handle matches.
	 */
	private CallConversationHandler handler1;
	private CallConversationHandler handler2;
	/**
	 * These flags record which side of an attended transfer has ended, so success fires only when
	 * the second of the two ends.
	 */
	private boolean transferConversationEnded;
	private boolean currentConversationEnded;
	/**
	 * True while the transfer is held back waiting for video to be dropped.
	 */
	private boolean currentCallWithVideo = false;
	private CallData currentCall;
	
	public TransferFeature(CallManager p_callMgr, SipConversation p_convToTransfer, 
			String p_uri) {
		super(p_callMgr, p_convToTransfer.handle());
		transferUri = p_uri;
		currentConversation = p_convToTransfer;
		currentCall = p_callMgr.getCall(p_convToTransfer.handle());
	}
	
	public TransferFeature(CallManager p_callMgr, SipConversation p_convToTransfer,
			SipConversation p_convTransferWith) {
		super(p_callMgr, p_convToTransfer.handle());
		transferConversation = p_convTransferWith;
		currentConversation = p_convToTransfer;
		currentCall = p_callMgr.getCall(p_convToTransfer.handle());
		p_callMgr.getCall(p_convTransferWith.handle());
		
	}

	@Override
	public boolean canExecute() {
		// Transfer needs the call to exist and be confirmed or on hold.
		return (currentCall != null && (currentCall.getCallState() == ECallStates.STATE_CONFIRMED ||
				currentCall.getCallState() == ECallStates.STATE_ON_HOLD));
	}

	@Override
	public void execute() throws Exception {
		Log.d(LOG_TAG, "execute()");
		//call transfer.
		handler1 = new CallConversationHandler();
		callMgr.addConversationListener(currentConversation.getApi().getAccount(), handler1, new TransferFeatureFilter(currentConversation.handle()));

		if(transferUri != null) {
			Log.d(LOG_TAG, "Video media status = " + currentCall.getVideoMediaStatus());
			// With video active or active-on-hold, media type 2 is disabled and a media change
			// sent instead of transferring; the transfer is sent from
			// onConversationMediaChangedEvent once video is off.
			if(currentCall.getVideoMediaStatus() == EMediaStatus.ACTIVE || currentCall.getVideoMediaStatus() == EMediaStatus.ACTIVE_HOLD) {
				currentCallWithVideo = true;
				currentConversation.setMediaEnabled(2, false);
				currentConversation.sendMediaChangeRequest();
			}
			else {
				currentConversation.transfer(transferUri);
			}
		}
		else if(transferConversation != null) {
			//attended transfer

			handler2 = new CallConversationHandler();
			callMgr.addConversationListener(transferConversation.getApi().getAccount(), handler2, new TransferFeatureFilter(transferConversation.handle()));

			Log.d(LOG_TAG, "Video media status = " + currentCall.getVideoMediaStatus());
			if(currentCall.getVideoMediaStatus() == EMediaStatus.ACTIVE || currentCall.getVideoMediaStatus() == EMediaStatus.ACTIVE_HOLD) {
				currentConversation.setMediaEnabled(2, false);
				currentConversation.sendMediaChangeRequest();
				currentCallWithVideo = true;
			}
			// Without video the attended transfer starts at once; otherwise it waits as in the
			// blind case.
			if(!currentCallWithVideo) {
				currentConversation.transfer(transferConversation);
			}
		}	
		else {
			// Neither a URI nor a second conversation was given, so the listener just added is
			// removed before failing.
			clean(currentConversation);
			throw new Exception("Invalid transfer parameters, missing transfer Uri or invalid conversation");
		}
		
	}
	
	@Override
	public void cancel() throws Exception {
		Log.d(LOG_TAG, "cancel()");
		// Looked up before the conversation is ended so the failure event carries the call's data.
		CallData call = callMgr.getCall(currentConversation.handle());
		// Only the call being hung up ends; a failure is reported, as for a rejected transfer.
		clean(currentConversation);
		if(transferConversation != null) {
			clean(transferConversation);
		}
		currentConversation.end();
		fireFailureEvent(call, 400);
	}

	private void updateMediaStatus(CallData call, int mediaType , int status) {
		// Status 1 marks the medium active and 0, 2, 3 or 4 inactive; mediaType 1 updates audio
		// and 2 video, and any other status or type leaves the call unchanged.
		switch (status) {
		case 1:
			if(mediaType == 1) {
				call.setAudioMediaStatus(EMediaStatus.ACTIVE);
			}
			else if(mediaType ==2) {
				call.setVideoMediaStatus(EMediaStatus.ACTIVE);
			}
			break;
		case 0:
		case 4:
		case 2:
		case 3:
			if(mediaType == 1) {
				call.setAudioMediaStatus(EMediaStatus.INACTIVE);
			}
			else if(mediaType ==2) {
				call.setVideoMediaStatus(EMediaStatus.INACTIVE);
			}
			break;
		}
	}
	
	private void clean(SipConversation conversation) {
		// A conversation matching neither handle removes nothing.
		if(conversation.handle() == currentConversation.handle()) {
			callMgr.removeConversationListener(conversation.getApi().getAccount(), handler1);
		}
		else if(transferConversation != null && transferConversation.handle() == conversation.handle()) {
			callMgr.removeConversationListener(conversation.getApi().getAccount(), handler2);
		}
	}
	
	@Override
	void clean() {
		// Ends both conversations and removes their listeners; terminate() relies on this to abort
		// the transfer.
		if(transferConversation != null) {
			transferConversation.end();
			clean(transferConversation);
		}
		if(currentConversation != null) {
			currentConversation.end();
			clean(currentConversation);
		}
	}
	
	private class CallConversationHandler extends SipCallListener {

		@Override
		public void onConversationMediaChangeRequestEvent(SipConversation conv,
				Conversation.ConversationEvents.ConversationMediaChangeRequestEvent event) {
			responseReceived = true;
			// Every media change request on a watched conversation is accepted.
			conv.accept();
		}

		@Override
		public void onConversationMediaChangedEvent(SipConversation conv,
				Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
			responseReceived = true;
			// For an attended transfer, an event whose handle matches neither conversation is
			// logged and dropped.
			if(conv.handle() != currentConversation.handle() && 
					transferConversation != null && conv.handle() != transferConversation.handle()) {
				Log.e(LOG_TAG, "Invalid conversation handle");
				return;
			}
			CallData call = callMgr.getCall(conv.handle());
			call.setPrevCallState(call.getCallState());

			boolean videoSet = false;
			boolean audioSet = false;
			// Only the first video entry and the first audio entry in the local media list are
			// applied; later entries of the same type are ignored.
			for(Conversation.MediaInfo info: event.getLocalMediaInfoList()) {
				if(!videoSet && info.getMediaType() == 2) {
					updateMediaStatus(call, info.getMediaType(), info.getMediaDirection());
					videoSet = true;
				}
				else if(!audioSet && info.getMediaType() == 1){
					updateMediaStatus(call, info.getMediaType(), info.getMediaDirection());
					audioSet = true;
				}
			}
			// Video that was active but has no entry in the event is treated as dropped.
			if(call.getVideoMediaStatus() == EMediaStatus.ACTIVE && !videoSet) {
				call.setVideoMediaStatus(EMediaStatus.INACTIVE);
			}
			call.setCallState(event.getLocalHold() ? ECallStates.STATE_ON_HOLD: ECallStates.STATE_CONFIRMED);

			call.setOnHold(event.getLocalHold());
			call.setRemoteHold(event.getRemoteHold());
			boolean videoJustDisabled = false;
			
			// Video still being active is only logged; currentCallWithVideo stays true, so a later
			// media event can still release the transfer.
			if(currentCallWithVideo && currentConversation.handle() == conv.handle()) {
				if(call.getVideoMediaStatus() == EMediaStatus.ACTIVE) {
					Log.e(LOG_TAG, "Video still enabled, transfer failure");
				}
				else {
					currentCallWithVideo = false;
					videoJustDisabled = true;
					Log.d(LOG_TAG, "Video disabled for current call " + conv.handle());
				}
			}

			// Runs only on the media event that cleared video, so the held-back transfer is sent
			// once.
			if(videoJustDisabled) {
				if(transferUri != null) {
					currentConversation.transfer(transferUri);
				}
				else if(transferConversation != null) {
					currentConversation.transfer(transferConversation);
				}
			}
		}

		@Override
		public void onTransferProgressEvent(SipConversation conv,
				Conversation.ConversationEvents.TransferProgressEvent event) {
			responseReceived = true;
			// The SIP response code is stored as the transfer status for every event type,
			// including ones the switch does not handle.
			CallData call = callMgr.getCall(conv.handle());
			call.setTransferStatus(event.getSipResponseCode());
			switch (event.getProgressEventType()) {
			case 1300: //Progress
			case 1310: //Accepted
				fireProgressEvent(call, event.getSipResponseCode());
				break;
			case 1340: //Failed
			case 1330: //Rejected
				Log.d(LOG_TAG, "Failure");
				// Failure or rejection removes both listeners without ending either conversation.
				clean(currentConversation);
				if(transferConversation != null) {
					clean(transferConversation);
				}
				fireFailureEvent(call, event.getSipResponseCode());
				break;
			case 1320: //Success
				// Success ends the transferred conversation; its ended event then decides
				// completion.
				Log.d(LOG_TAG, "Hanging up " + conv.handle());
				conv.end();
				break;
			}
		}
		
		@Override
		public void onConversationEndedEvent(SipConversation conv,
				Conversation.ConversationEvents.ConversationEndedEvent event) {
			responseReceived = true;
			CallData call = callMgr.getCall(conv.handle());
			// Ends for calls the manager no longer knows are ignored.
			if(call == null) {
				return;
			}
			// A zero SIP code is recorded as 200.
			if(event.getSipResponseCode() != 0) {
				call.setStatusCode(event.getSipResponseCode());
			}
			else {
				call.setStatusCode(200);
			}
			call.setStatusText(event.getSignallingEndReason());
			call.setPrevCallState(call.getCallState());
			call.setCallState(ECallStates.STATE_DISCONNECTED);
			// Blind transfer: the transferred call ending completes it.
			if(conv.handle() == currentConversation.handle() && transferConversation == null) {
				Log.d(LOG_TAG, "Success Blind Xfer");
				clean(conv);
				fireSuccessEvent(call);
			}
			else if(conv.handle() == currentConversation.handle() && transferConversation != null){
				clean(conv);
				fireProgressEvent(call, 200);
				currentConversationEnded = true;
				if(transferConversationEnded) {
					Log.d(LOG_TAG, "Success Attended Xfer");
					CallData transferCall = callMgr.getCall(transferConversation.handle());
					fireSuccessEvent(transferCall);
				}
				else {
					Log.d(LOG_TAG, "Waiting for Xfer connect");
				}
			}
			else if(transferConversation != null &&
					conv.handle() == transferConversation.handle()) {
				if(currentConversationEnded) {
					Log.d(LOG_TAG, "Success Attended Xfer");
					clean(conv);
					fireSuccessEvent(call);
				}
				else {
					transferConversationEnded = true;
					clean(conv);
				}
			}
		}	
		
		
	}



	
	
}
