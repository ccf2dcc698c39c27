/*
 * Accepts only conversation-ended and hangup-request events whose conversation id equals the
 * stored call id; every other event type falls back to the adapter's false.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.HangupRequestEvent;

public class CancelFeatureFilter extends SipCallEventFilterAdapter {

	public CancelFeatureFilter(int callId) {
		super(callId);
	}

	public boolean accept(ConversationEndedEvent event, int convId) {
		return callId == convId;
	}
	
	@Override
	public boolean accept(HangupRequestEvent event, int convId) {
		return callId == convId;
	}
}
