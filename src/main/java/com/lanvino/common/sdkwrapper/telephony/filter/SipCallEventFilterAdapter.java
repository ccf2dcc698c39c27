/*
 * Base for the filters in this package: it keeps the call id and gives each accept overload a
 * false answer, so a subclass rejects any event type it does not override. Subclasses override
 * just the types they handle, mostly returning callId == convId, while DefaultCallFilter returns
 * true. Java picks which overload runs from the static type of the event argument passed in.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.BroadsoftHoldEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.BroadsoftTalkEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationAdornmentEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStatisticsUpdatedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.HangupRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.NewConversationEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.RedirectRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.TargetChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.TransferProgressEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.TransferRequestEvent;

public class SipCallEventFilterAdapter implements SipCallEventFilter{

	/**
	 * Set once by the constructor and read by subclasses for the match against convId.
	 */
	protected int callId;

	/**
	 * Package-private, so filters can only be subclassed from inside this package; each public
	 * subclass constructor must pass its id through here.
	 */
	SipCallEventFilterAdapter(int callId) {
		this.callId = callId;
	}

	/**
	 * Each default returns false without reading event or convId, so for a type that is not
	 * overridden even a matching id, say callId 3 with convId 3, is rejected.
	 */
	@Override
	public boolean accept(TransferProgressEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(TransferRequestEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(TargetChangeRequestEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(ConversationAdornmentEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(ConversationEndedEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(ConversationMediaChangeRequestEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(ConversationMediaChangedEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(ConversationStateChangeRequestEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(ConversationStateChangedEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(HangupRequestEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(NewConversationEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(RedirectRequestEvent event, int convId) {
		return false;
	}

	/**
	 * Statistics-updated events are overridden by none of the filters here, so every one of them
	 * rejects these.
	 */
	@Override
	public boolean accept(ConversationStatisticsUpdatedEvent event, int convId) {
		return false;
	}

	@Override
	public boolean accept(BroadsoftHoldEvent event, int convId) {
		return false;
	}
	@Override
	public boolean accept(BroadsoftTalkEvent event, int convId) {
		return false;
	}


}
