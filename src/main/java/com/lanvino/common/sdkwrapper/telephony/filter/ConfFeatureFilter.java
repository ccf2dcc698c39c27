/*
 * Passes media-changed and conversation-ended events only when their conversation id equals
 * callId; other event types keep the adapter's false.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;

public class ConfFeatureFilter extends SipCallEventFilterAdapter {

	public ConfFeatureFilter(int callId, int capturedCallId) {
		super(callId);
	}
	public ConfFeatureFilter(int callId) {
		super(callId);
	}

	public boolean accept(ConversationMediaChangedEvent event, int convId) {
		return callId == convId;
	};

	public boolean accept(ConversationEndedEvent event, int convId) {
		return callId == convId;
	};
}
