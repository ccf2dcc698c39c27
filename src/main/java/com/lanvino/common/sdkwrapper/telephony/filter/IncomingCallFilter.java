/*
 * Follows a single conversation through state and media change requests, the resulting state and
 * media changes, and its end, accepting each only when convId equals callId; other types,
 * including hangup requests, stay rejected by the adapter.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangedEvent;

public class IncomingCallFilter extends SipCallEventFilterAdapter {

	public IncomingCallFilter(int callId) {
		super(callId);
	}

	@Override
	public boolean accept(ConversationStateChangedEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationStateChangeRequestEvent event, int convId) {
		return callId == convId;
	}

	/**
	 * Media change requests pass here but not in OutgoingCallFilter, which instead accepts hangup,
	 * redirect and adornment events.
	 */
	@Override
	public boolean accept(ConversationMediaChangeRequestEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationMediaChangedEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationEndedEvent event, int convId) {
		return callId == convId;
	}
}
