/*
 * Answers true for thirteen event types without looking at the conversation id, so it passes
 * events from any call; adornment and statistics-updated events are not overridden and stay
 * rejected by the adapter.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.BroadsoftHoldEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.BroadsoftTalkEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.HangupRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.NewConversationEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.RedirectRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.TargetChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.TransferProgressEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.TransferRequestEvent;

/** Default filter - accepts the events it handles regardless of the call id.
 */
public class DefaultCallFilter extends SipCallEventFilterAdapter {

	/**
	 * Package-private, so only classes in this package can create it; callId is stored by the
	 * adapter but no method here reads it.
	 */
	DefaultCallFilter(int callId) {
		super(callId);
	}

	/**
	 * Neither event nor convId is read, so a null event or any id, such as 0 or -1, yields true.
	 */
	public boolean accept(TransferProgressEvent event, int convId) {
		return true;
	}

	public boolean accept(TransferRequestEvent event, int convId) {
		return true;
	}

	public boolean accept(TargetChangeRequestEvent event, int convId) {
		return true;
	}

	public boolean accept(ConversationEndedEvent event, int convId) {
		return true;
	}

	public boolean accept(ConversationMediaChangeRequestEvent event, int convId) {
		return true;
	}

	public boolean accept(ConversationMediaChangedEvent event, int convId) {
		return true;
	}

	public boolean accept(ConversationStateChangeRequestEvent event, int convId) {
		return true;
	}

	public boolean accept(ConversationStateChangedEvent event, int convId) {
		return true;
	}

	public boolean accept(HangupRequestEvent event, int convId) {
		return true;
	}

	public boolean accept(NewConversationEvent event, int convId) {
		return true;
	}

	/**
	 * Redirect requests pass for every call here, unlike OutgoingCallFilter, which admits them
	 * only for its own conversation id.
	 */
	public boolean accept(RedirectRequestEvent event, int convId) {
		return true;
	}

	/**
	 * The two Broadsoft hold and talk events are accepted only by this filter among the subclasses
	 * here; the others leave them to the adapter's false.
	 */
	@Override
	public boolean accept(BroadsoftHoldEvent event, int convId) {
		return true;
	}
	@Override
	public boolean accept(BroadsoftTalkEvent event, int convId) {
		return true;
	}
}
