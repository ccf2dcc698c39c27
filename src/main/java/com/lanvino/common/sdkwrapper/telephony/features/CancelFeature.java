/*
 * Ends one call and reports how it ended. canExecute allows this only while the call found for the
 * conversation handle is not yet disconnected. execute registers a handler filtered to this
 * conversation and then asks the conversation to end. The handler receives either an ended event
 * or a hangup request, unregisters itself, writes the final status and disconnected state onto the
 * call, and fires success.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.telephony.filter.CancelFeatureFilter;
import com.lanvino.common.sdkwrapper.telephony.listener.SipCallListener;
import com.lanvino.common.util.Log;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.pb.Conversation;

public class CancelFeature extends BaseTelephonyFeature {
	
	private final String LOG_TAG = "CancelFeature";
	private SipConversation conversation;
	private CallConversationHandler handler;
	private CallData activeCall; 
	
	public CancelFeature(CallManager callMgr, SipConversation conv) {
		// A null conversation gives call id -1 and leaves activeCall null, so canExecute returns
		// false.
		super(callMgr, (conv==null)?-1:conv.handle());
		if(conv != null) {
			this.conversation = conv;
			activeCall = callMgr.getCall(conv.handle());
		}
	}
	
	public boolean canExecute() {
		if(activeCall != null) {
			return (activeCall.getCallState() != ECallStates.STATE_DISCONNECTED)?true:false;
		} else
			return false;
		
	}
	
	public void execute() throws Exception {
		Log.d(LOG_TAG, "execute()");
		if(callMgr.getCall(activeCall.getCallId()) == null) {
			throw new Exception("Call id " + activeCall.getCallId() + " not available in the call list");
		}
		if(callId == -1) {
		    callId = activeCall.getCallId();
		}
		handler = new CallConversationHandler();
		
		// The handler is registered before end() is called, so events for this handle that follow
		// the end request can reach it.
		callMgr.addConversationListener(
		        conversation.getApi().getAccount(), 
		        handler, 
		        new CancelFeatureFilter(conversation.handle()));
		
		conversation.end();
		Log.d(LOG_TAG, "execute(), ending call " + conversation.handle());
	}
	
	void clean() {
		callMgr.removeConversationListener(conversation.getApi().getAccount(), handler);
	}
	
	private class CallConversationHandler extends SipCallListener {

		@Override
		public void onConversationEndedEvent(
				SipConversation origConversation,
				Conversation.ConversationEvents.ConversationEndedEvent event) {
				responseReceived = true;
				
				clean();
				
				// end reasons 1120 and 1110 come from the SDK when no SIP response code is present
				if (event.getSipResponseCode() != 0) {
					activeCall.setStatusCode(event.getSipResponseCode());
				} else if (event.getEndReason() == 1120) {
					if(activeCall.getCallState() == ECallStates.STATE_INCOMING ||
							activeCall.getCallState() == ECallStates.STATE_EARLY) {
						activeCall.setStatusCode(487);
					} else {
						activeCall.setStatusCode(200);
					}
				} else if (event.getEndReason() == 1110) {
					activeCall.setStatusCode(200);
				}
				
			    activeCall.setStatusText(event.getSignallingEndReason());				
				// Keeps the state the call was in before it ended, since the next line overwrites
				// it.
				activeCall.setPrevCallState(activeCall.getCallState());
				activeCall.setCallState(ECallStates.STATE_DISCONNECTED);
				
				if (event.getCallQualityReport() != null){
				    Log.i(LOG_TAG, "CancelFeature::" +  "onConversationEndedEvent has quality report");
				    activeCall.getAnalyticsData().setVQmonReport(event.getCallQualityReport());
				}
				
				Log.d(LOG_TAG, "Success  callid = " + activeCall.getCallId());
				fireSuccessEvent(activeCall);
		}

		@Override
		public void onHangupRequestEvent(SipConversation origConversation,
				Conversation.ConversationEvents.HangupRequestEvent event) {
			
			responseReceived = true;
			// The remote hangup request is accepted before cleanup; unlike the ended path, no
			// status text or quality report is recorded here.
			origConversation.accept();
			clean();
			//When we receive bye success sipCode always set as 200
			activeCall.setStatusCode(200);
			activeCall.setPrevCallState(activeCall.getCallState());
			activeCall.setCallState(ECallStates.STATE_DISCONNECTED);

			
			Log.d(LOG_TAG, "Success");
			fireSuccessEvent(activeCall);
		}
	}
}
