/*
 * Merges the calls known to the call manager into a conference one call at a time. canExecute
 * needs at least two calls, each either on hold or confirmed. execute begins with the active call,
 * or else the first call that has a conversation. addToConference resumes a held call or disables
 * video on an active video call, registering a handler for that conversation. Calls that need
 * neither are skipped. Each media-changed or ended event on the current conversation makes the
 * handler advance through the cached list, and success fires once no calls remain.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.telephony.filter.ConfFeatureFilter;
import com.lanvino.common.sdkwrapper.telephony.listener.SipCallListener;
import com.lanvino.common.util.Log;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.pb.Conversation;

import java.util.Iterator;
import java.util.List;

public class ConferenceFeature extends BaseTelephonyFeature {

	private final String LOG_TAG = "ConferenceFeature";
	private CallConversationHandler handler;
	private List<CallData> cachedList;
	private List<CallData> initialList;
	private CallData currentCall;
	/**
	 * Shared cursor into cachedList: getCurrentCall returns the call at this index and advances
	 * it, and both execute and the handler move it forward.
	 */
	private int currentPosition;
	private SipConversation currentConversation;
	private boolean resumeCall;
	private int initialSize;
	
	public ConferenceFeature(CallManager callMgr) {
		super(callMgr, -1);
		resumeCall = false;
	}
	
	public boolean canExecute() {
		cachedList = callMgr.getCalls();
		// execute and the handler depend on this method having run, since initialList, initialSize
		// and the reset of currentPosition are set only here.
		initialList = callMgr.getCalls(); // make a clone of the original call list because cachedList is being modified as 1st call moves to conference
		
		initialSize = initialList.size();// used by the handler to decide between failure and success
		
		if(cachedList.size() < MIN_CALLS_FOR_CONFERENCE) {
			return false;
		} else {
			for(CallData call : cachedList) {
				// A call that is neither on hold nor confirmed blocks the conference; for example,
				// one held call plus one unheld call that is not yet confirmed returns false.
				if((call.getOnHold() == false) 
						&& (call.getCallState() != ECallStates.STATE_CONFIRMED)) {
					return false;
				} 
			}
		}
		currentPosition = 0;
		return true;
	}
	
	public void execute() throws Exception {
		Log.d(LOG_TAG, "execute()");
		cachedList = callMgr.getCalls();
		if(cachedList.size() < MIN_CALLS_FOR_CONFERENCE)
					throw new Exception("Not enough calls to initiate Conference");
		currentCall = callMgr.getActiveCall();
		if(currentCall == null) {
			currentCall = getCurrentCall();
			if(currentCall == null) {
				throw new Exception("Invalid call state for Conference");
			}
		} else {
			currentConversation = callMgr.getConversation(currentCall.getCallId());
			// The active call is taken out of the cached list so that getCurrentCall will not
			// return it again.
			cachedList.remove(currentCall);
		}
		
		handler = new CallConversationHandler();
		
		// When the first pick needs no action, further calls are tried; if none needs action,
		// success is reported at once.
		if(!addToConference()) {
			currentCall = getCurrentCall();
			if(currentCall == null) {
				throw new Exception("Invalid call state for Conference");
			}
			while(!addToConference()) {
				currentCall = getCurrentCall();
				if(currentCall == null) {
					Log.d(LOG_TAG, "Success");
					fireSuccessEvent(null);
					return;
				}
			}
		}
	}
	
	private CallData getCurrentCall() {
		// Returns the call at currentPosition and advances the cursor, skipping calls with no
		// conversation; it returns null once the list is used up. It also sets currentCall and
		// currentConversation, which addToConference and the handler read.
		if(currentPosition == cachedList.size()) {
			return null;
		} else {
			currentCall = cachedList.get(currentPosition);
			currentConversation = callMgr.getConversation(currentCall.getCallId());
			currentPosition++;
			if(currentConversation == null) {
				// When the last entry has no conversation, the result is null, the same as running
				// off the end.
				if(currentPosition == cachedList.size()) {
					currentCall = null;
				} else{
					return getCurrentCall();
				}
			}
		}
		
		return currentCall;
	}
	
	private boolean addToConference() {
		// The call is marked before the outcome is known; the two-call failure path in the handler
		// clears the flag again on every call in initialList.
		currentCall.setInConference(true); // set to true because we are adding to conference list or "window"
		// The handler is registered for this conversation up front and removed again in the last
		// branch when the call needs no action.
		callMgr.addConversationListener(
		        currentConversation.getApi().getAccount(),
		        handler, 
		        new ConfFeatureFilter(currentConversation.handle()));
		
		if(currentCall.getOnHold()) {
			Log.d(LOG_TAG, "Resuming call " + currentCall.getCallId());
			currentConversation.unhold();
			// Records that this call was held before merging; the media-changed handler stores it
			// on the call through setPreConfHold.
			resumeCall = true;
			callMgr.advisePlayerOnHoldStop(currentConversation);
		} else if (currentCall.getVideoMediaStatus() == EMediaStatus.ACTIVE){
			// Disable video for all video calls that will be added to the conference
			currentConversation.setMediaEnabled(2, false);
			// The media change request leads to a media-changed event, which lets the handler move
			// on to the next call.
			currentConversation.sendMediaChangeRequest();
			resumeCall = false;
			Log.d(LOG_TAG, "Disabling video for call " + currentConversation.handle());
		} else {
			callMgr.removeConversationListener(currentConversation.getApi().getAccount(), handler);
			return false;
		}
		return true;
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



	public void cancel() throws Exception {
		Log.d(LOG_TAG, "cancel()");
		
		// Ends every call still in the cached list and then reports failure with code 400; the
		// active call removed in execute is not in that list.
		for(CallData call : cachedList) {

			SipConversation conv = callMgr.getConversation(call.getCallId());
			callMgr.removeConversationListener(conv.getApi().getAccount(), handler);
			conv.end();
		}
		fireFailureEvent(null/* callData*/, 400);
	}
	
	void clean() {
		callMgr.removeConversationListener(currentConversation.getApi().getAccount(), handler);
	}
	
	private class CallConversationHandler extends SipCallListener {
		
		@Override
		public void onConversationEndedEvent(
				SipConversation conversation,
				Conversation.ConversationEvents.ConversationEndedEvent event) {
				responseReceived = true;
				// Any ended event updates the call's state, but the sequence moves on only when
				// the ended conversation is the current one.
				CallData tempCallData = callMgr.getCall(conversation.handle());
				if(tempCallData != null){
					tempCallData.setCallState(ECallStates.STATE_DISCONNECTED);
					tempCallData.setStatusCode(200);
					tempCallData.setStatusText(event.getSignallingEndReason());
				}
				if(currentConversation.handle() == conversation.handle()) {
					clean();
					currentCall = getCurrentCall();
					if(currentCall != null) {
						fireProgressEvent(tempCallData, 0);
						do {
							if(addToConference())
								return;
							currentCall = getCurrentCall();
						} while(currentCall != null);
						Log.d(LOG_TAG, "Success");
						fireSuccessEvent(null);
					} else {
						// Example: with two starting calls, the current call ending clears both
						// in-conference flags and fires failure; with three or more calls, success
						// fires with the ended call's data.
						if(initialSize == MIN_CALLS_FOR_CONFERENCE){
							Log.d(LOG_TAG, "Failure");
							Iterator<CallData> iterate = initialList.iterator();
							while(iterate.hasNext()){
								CallData cData = iterate.next();
								cData.setInConference(false);
							}
							fireFailureEvent(tempCallData, 200);
						}else{
							Log.d(LOG_TAG, "Success");
							fireSuccessEvent(tempCallData);
						}
					}
				}
		}
		
		@Override
		public void onConversationMediaChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
			responseReceived = true;
			CallData tempCallData = callMgr.getCall(conversation.handle());
			tempCallData.setPrevCallState(tempCallData.getCallState());
			callMgr.updateCodecInfo(tempCallData, event.getLocalMediaInfoList());
			
			boolean audioMediaFound = false, videoMediaFound = false;
			// Only the first video entry and the first audio entry are applied; later entries of
			// the same type are ignored.
			for(Conversation.MediaInfo media : event.getLocalMediaInfoList()) {
				if((!videoMediaFound) && (media.getMediaType() == 2)) {
					updateMediaStatus(tempCallData, media.getMediaType(), media.getMediaDirection());
					videoMediaFound = true;
				} else if((!audioMediaFound) && (media.getMediaType() == 1)) {
					updateMediaStatus(tempCallData, media.getMediaType(), media.getMediaDirection());
					audioMediaFound = true;
				}
			}
			
			// Video still marked active but missing from the new media list is set to inactive.
			if((tempCallData.getVideoMediaStatus() == EMediaStatus.ACTIVE) && (!videoMediaFound)) {
				tempCallData.setVideoMediaStatus(EMediaStatus.INACTIVE);
			} 

			tempCallData.setCallState(event.getLocalHold()?ECallStates.STATE_ON_HOLD : ECallStates.STATE_CONFIRMED);
			tempCallData.setOnHold(event.getLocalHold());
			tempCallData.setRemoteHold(event.getRemoteHold());
			
			if(currentConversation.handle() == conversation.handle()) {
				tempCallData.setPreConfHold(resumeCall);
				// If video is still active after the change, another disable request is sent, and
				// the handler waits for the next media-changed event instead of advancing.
				if(tempCallData.getVideoMediaStatus() == EMediaStatus.ACTIVE) {
					Log.d(LOG_TAG, "Disabling video for call " + tempCallData.getCallId());
					conversation.setMediaEnabled(2, false);
					conversation.sendMediaChangeRequest();
				} else {
					// The current call is done, so the handler unregisters, fires progress, and
					// tries the following calls until one needs an action or the list ends.
					clean();
					currentCall = getCurrentCall();
					if(currentCall != null) {
						fireProgressEvent(tempCallData, 0);
						do {
							if(addToConference()){
								return;
							}
							currentCall = getCurrentCall();
						} while(currentCall != null);
						Log.d(LOG_TAG, "Success");
						fireSuccessEvent(null);
					} else {
						Log.d(LOG_TAG, "Success");
						fireSuccessEvent(tempCallData);
					}
				}
			}
		}
	}
}
