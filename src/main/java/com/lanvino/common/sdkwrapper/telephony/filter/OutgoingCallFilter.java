/*
 * Accepts seven event types (state changes and their requests, hangup and redirect requests, media
 * changes, adornments and the conversation's end) only when convId equals callId; the rest return
 * false through the adapter.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationAdornmentEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.HangupRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.RedirectRequestEvent;

/**
 * Every override compares ints only, so a filter built for call 12 accepts an event tagged 12 and
 * rejects 13 whatever the event carries.
 */
public class OutgoingCallFilter extends SipCallEventFilterAdapter{

	public OutgoingCallFilter(int callId) {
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

	@Override
	public boolean accept(HangupRequestEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationEndedEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationMediaChangedEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(RedirectRequestEvent event, int convId) {
		return callId == convId;
	}

	/**
	 * The only filter here that accepts adornment events; DefaultCallFilter leaves them rejected.
	 */
	@Override
	public boolean accept(ConversationAdornmentEvent event, int convId) {
		return callId == convId;
	}
}
