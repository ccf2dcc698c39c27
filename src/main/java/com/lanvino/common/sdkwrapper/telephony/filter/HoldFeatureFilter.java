/*
 * Accepts media-changed and conversation-ended events only for the conversation whose id equals
 * callId, and inherits false for every other event type.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;

public class HoldFeatureFilter extends SipCallEventFilterAdapter {

	public HoldFeatureFilter(int callId) {
		super(callId);
	}

	public boolean accept(ConversationMediaChangedEvent event, int convId) {
		return callId == convId;
	}

	public boolean accept(ConversationEndedEvent event, int convId) {
		return callId == convId;
	};
}
