/*
 * Takes every call out of a conference one at a time, re-holding those that were held before the
 * conference joined them. canExecute and execute snapshot the call list, and a cursor
 * (currentPosition) walks it through getCurrentCall, which also loads the matching SIP
 * conversation. splitFromConference either issues a hold and returns true, so the walk pauses
 * until the listener sees the hold or an end event, or returns false so the caller moves straight
 * on. Success fires once the cursor runs off the list.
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

public class SplitFeature extends BaseTelephonyFeature{
	private final String LOG_TAG = "SplitFeature";
	/**
	 * Snapshot of the call manager's calls taken by canExecute and execute; currentPosition
	 * indexes into it.
	 */
	private List<CallData> cachedList;
	private CallData currentCall;
	private SipConversation currentConversation;
	/**
	 * Index of the next call getCurrentCall will load; the walk is over when it equals the list
	 * size.
	 */
	private int currentPosition;
	/**
	 * Listener registered for each hold issued; its events resume the walk.
	 */
	private CallConversationHandler handler;
	
	public SplitFeature(CallManager p_callMgr) {
		super(p_callMgr, -1);
	}

	@Override
	public boolean canExecute() {
		cachedList = callMgr.getCalls();
		// At least two calls are needed, and a single call that is neither confirmed nor on hold
		// rejects the whole list.
		if(cachedList.size() < 2) {
			return false;
		}
		else {
			for(CallData call: cachedList) {
				if(call.getCallState() == ECallStates.STATE_CONFIRMED ||
						call.getCallState() == ECallStates.STATE_ON_HOLD) {
					continue;
				}
				else {
					return false; //found a call that is neither confirmed nor on hold
				}
			}
		}
		currentPosition = 0;
		return true;
	}

	@Override
	public void execute() throws Exception {
		Log.d(LOG_TAG, "execute()");
		cachedList = callMgr.getCalls();
		currentPosition = 0;
		if(cachedList.size() < 2) {
			throw new Exception("Not enough calls to initiate Split");
		}
		// Null here means no call in the list has a conversation, so there is nothing to split.
		if(getCurrentCall() == null) {
			throw new Exception("Invalid call state for Split");
		}
		handler = new CallConversationHandler();
		// Each pass either issues one hold and stops to wait for its event, or skips the current
		// call and advances. With calls [A held before the conference, B not], A is held and the
		// loop breaks; the listener later visits B, finds no hold needed and fires success.
		while(true) {
			if(splitFromConference()) {
				break;
			}
			if(getCurrentCall() == null) {
				fireSuccessEvent(null);
				Log.d(LOG_TAG, "execute() Split success");
				break;
			}
			continue;
		}
		
	}

	/**
	 * Skips calls without a conversation by recursing, and returns null when the cursor is already
	 * at the end or when the last call has no conversation.
	 */
	private CallData getCurrentCall() {
		if(currentPosition == cachedList.size()) {
		return null;
		}
		currentCall = cachedList.get(currentPosition);
		currentConversation = callMgr.getConversation(currentCall.getCallId());
		if((++currentPosition) == cachedList.size() && currentConversation == null) {
			currentCall = null;
		}
		else if(currentConversation == null) {
			return getCurrentCall();
			}
		return currentCall;
	}
	
	private boolean splitFromConference() {
		Log.d(LOG_TAG, "splitFromConference()");
		// Every visited call loses the conference flag, whether or not a hold is needed.
		currentCall.setInConference(false);
		if(!currentCall.getOnHold()) {
			// Only a call held before the conference and not on hold now is re-held; the listener,
			// filtered to this conversation, is registered before hold() so it can see the
			// resulting event.
			if(currentCall.getPreConfHold()) {
				callMgr.advisePlayerOnHoldPrepStart();
				callMgr.addConversationListener(currentConversation.getApi().getAccount(), handler, new HoldFeatureFilter(currentConversation.handle()));
				currentConversation.hold();
				currentCall.setPreConfHold(false);
				callMgr.advisePlayerOnHoldStart(currentConversation);
				Log.d(LOG_TAG, "splitFromConference(), holding call" + currentConversation.handle());
				return true;
			}
			else {
				Log.d(LOG_TAG, "splitFromConference(), call was held earlier " + currentConversation.handle());
				return false;
			}
		}
		else {
			Log.d(LOG_TAG, "splitFromConference(), call held already " + currentConversation.handle());
			return false;
		}
	}
	
	@Override
	void clean() {
		callMgr.removeConversationListener(currentConversation.getApi().getAccount(), handler);
	}

	private class CallConversationHandler extends SipCallListener {

		@Override
		public void onConversationMediaChangedEvent(SipConversation conversation,
				Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
			responseReceived = true;
			CallData callData = callMgr.getCall(conversation.handle());
			if (event.getLocalHold()) {
				callData.setAudioMediaStatus(EMediaStatus.INACTIVE);
				callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
				callData.setPrevCallState(callData.getCallState());
				callData.setCallState(ECallStates.STATE_ON_HOLD);
			} else {
				if (event.getRemoteHold()) {
					callData.setAudioMediaStatus(EMediaStatus.INACTIVE);
					callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
				} else {
					callData.setAudioMediaStatus(EMediaStatus.ACTIVE);
					callData.setVideoMediaStatus(EMediaStatus.ACTIVE);
				}
				callData.setPrevCallState(callData.getCallState());
				callData.setCallState(ECallStates.STATE_CONFIRMED);
			}
			callData.setOnHold(event.getLocalHold());
			callData.setRemoteHold(event.getRemoteHold());

			// Only the awaited conversation drives the walk: the held call is reported as progress
			// and the next call tried, or, if none is left, success carries the held call.
			if(currentConversation.handle() == conversation.handle()) {
				clean();
				if(getCurrentCall() != null) {
					fireProgressEvent(callData, 0);
					while(true) {
						if(splitFromConference()) {
							break;
						}
						if(getCurrentCall() == null) {
							Log.d(LOG_TAG, "Success");
							fireSuccessEvent(null);
							break;
						}
					}
				}
				else {
					Log.d(LOG_TAG, "Success");
					fireSuccessEvent(callData);
				}
			}
		}

		@Override
		public void onConversationEndedEvent(SipConversation conversation,
				Conversation.ConversationEvents.ConversationEndedEvent event) {
			responseReceived = true;
			CallData callData = callMgr.getCall(conversation.handle());
			// The ended call may already be gone from the call manager, in which case progress or
			// success is reported with null.
			if(callData != null) {
				callData.setCallState(ECallStates.STATE_DISCONNECTED);
				callData.setStatusCode(200);
				callData.setStatusText(event.getSignallingEndReason());
			}
			
			if(currentConversation.handle() == conversation.handle()) {
				clean();
				if(getCurrentCall() != null) {
					fireProgressEvent(callData, 0);
					while(true) {
						if(splitFromConference()) {
							break;
						}
						if(getCurrentCall() == null) {
							Log.d(LOG_TAG, "Success");
							fireSuccessEvent(null);
							break;
						}
					}
				}
				else {
					Log.d(LOG_TAG, "Success");
					fireSuccessEvent(callData);
				}
			}
		}
		
	}

}
