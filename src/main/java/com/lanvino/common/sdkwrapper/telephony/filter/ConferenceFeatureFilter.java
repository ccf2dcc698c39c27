/*
 * Accepts state-changed, media-changed, new-conversation and transfer-progress events only when
 * convId equals callId; other types keep the adapter's false.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationStateChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.NewConversationEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.TransferProgressEvent;

public class ConferenceFeatureFilter extends SipCallEventFilterAdapter {

	public ConferenceFeatureFilter(int callId) {
		super(callId);
	}

	/**
	 * Matching is plain int equality: a filter built with 5 accepts convId 5 and rejects 6; the
	 * event itself is never read.
	 */
	public boolean accept(ConversationStateChangedEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationMediaChangedEvent event, int convId) {
		return callId == convId;
	}

	public boolean accept(NewConversationEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(TransferProgressEvent event, int convId) {
		return callId == convId;
	}
}
