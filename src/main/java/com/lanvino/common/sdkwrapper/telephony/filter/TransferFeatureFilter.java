/*
 * Accepts transfer-progress, media change request, media-changed and conversation-ended events
 * only for the conversation whose id equals callId; other types, including transfer requests,
 * remain rejected by the adapter.
 */
package com.lanvino.common.sdkwrapper.telephony.filter;

import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationEndedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangeRequestEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.ConversationMediaChangedEvent;
import com.rendator.sdk.pb.Conversation.ConversationEvents.TransferProgressEvent;

public class TransferFeatureFilter extends SipCallEventFilterAdapter {

	public TransferFeatureFilter(int callId) {
		super(callId);
	}

	public boolean accept(TransferProgressEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationEndedEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationMediaChangeRequestEvent event, int convId) {
		return callId == convId;
	}

	@Override
	public boolean accept(ConversationMediaChangedEvent event, int convId) {
		return callId == convId;
	};
}
