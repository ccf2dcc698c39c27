// Stands in for the SIP/XMPP SDK: listener for SipConversation events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipConversation;
import com.rendator.sdk.pb.Conversation;

public interface SipConversationHandler {
    default void onNewConversationEvent(SipConversation sender, Conversation.ConversationEvents.NewConversationEvent event) { }
    default void onConversationEndedEvent(SipConversation sender, Conversation.ConversationEvents.ConversationEndedEvent event) { }
    default void onConversationStateChangedEvent(SipConversation sender, Conversation.ConversationEvents.ConversationStateChangedEvent event) { }
    default void onConversationStateChangeRequestEvent(SipConversation sender, Conversation.ConversationEvents.ConversationStateChangeRequestEvent event) { }
    default void onConversationMediaChangeRequestEvent(SipConversation sender, Conversation.ConversationEvents.ConversationMediaChangeRequestEvent event) { }
    default void onConversationMediaChangedEvent(SipConversation sender, Conversation.ConversationEvents.ConversationMediaChangedEvent event) { }
    default void onTransferRequestEvent(SipConversation sender, Conversation.ConversationEvents.TransferRequestEvent event) { }
    default void onTransferProgressEvent(SipConversation sender, Conversation.ConversationEvents.TransferProgressEvent event) { }
    default void onRedirectRequestEvent(SipConversation sender, Conversation.ConversationEvents.RedirectRequestEvent event) { }
    default void onTargetChangeRequestEvent(SipConversation sender, Conversation.ConversationEvents.TargetChangeRequestEvent event) { }
    default void onConversationStatisticsUpdatedEvent(SipConversation sender, Conversation.ConversationEvents.ConversationStatisticsUpdatedEvent event) { }
    default void onConversationAdornmentEvent(SipConversation sender, Conversation.ConversationEvents.ConversationAdornmentEvent event) { }
    default void onHangupRequestEvent(SipConversation sender, Conversation.ConversationEvents.HangupRequestEvent event) { }
    default void onBroadsoftTalkEvent(SipConversation sender, Conversation.ConversationEvents.BroadsoftTalkEvent event) { }
    default void onBroadsoftHoldEvent(SipConversation sender, Conversation.ConversationEvents.BroadsoftHoldEvent event) { }

    class SipConversationHandlerAdapter implements SipConversationHandler {
    }
}
