/*
 * One accept overload for each SDK conversation event type, each given the event and the id of the
 * conversation that raised it. SipCallListener asks the filter of every registered handler and
 * delivers the event to each handler whose filter returns true. A true from any filter also keeps
 * the event from the default listeners, so a filter that accepts too broadly takes events away
 * from them. Global listeners get events without any filter. Java picks the overload by the static
 * type of the event, so each lambda in SipCallListener calls the one matching its event.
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

/**
 * Decides which conversation events a listener registered with the call manager receives: each
 * method says whether the event of the conversation with the given id is for it.
 */
public interface SipCallEventFilter {
	/**
	 * convId is the sender's handle, as SipCallListener passes it; comparing it with a stored call
	 * id is how a filter selects one conversation.
	 */
	boolean accept(BroadsoftHoldEvent event, int convId);

	boolean accept(BroadsoftTalkEvent event, int convId);

	boolean accept(ConversationAdornmentEvent event, int convId);

	boolean accept(ConversationEndedEvent event, int convId);

	/**
	 * Media change requests and completed media changes are separate overloads, so a filter can
	 * accept one and reject the other.
	 */
	boolean accept(ConversationMediaChangeRequestEvent event, int convId);

	boolean accept(ConversationMediaChangedEvent event, int convId);

	boolean accept(ConversationStateChangeRequestEvent event, int convId);

	boolean accept(ConversationStateChangedEvent event, int convId);

	boolean accept(ConversationStatisticsUpdatedEvent event, int convId);

	boolean accept(HangupRequestEvent event, int convId);

	/**
	 * Filters run on the thread that delivers the SDK event, once per registered handler and
	 * event, so a slow filter delays every handler after it.
	 */
	boolean accept(NewConversationEvent event, int convId);

	boolean accept(RedirectRequestEvent event, int convId);

	boolean accept(TargetChangeRequestEvent event, int convId);

	/**
	 * Transfer progress and transfer requests are filtered separately, so a handler can take one
	 * without the other.
	 */
	boolean accept(TransferProgressEvent event, int convId);

	boolean accept(TransferRequestEvent event, int convId);
}
