// Stands in for the SIP/XMPP SDK: listener for XmppChat events.
package com.rendator.sdk.handler;

import com.rendator.sdk.XmppChat;
import com.rendator.sdk.pb.Xmppchat;

public interface XmppChatHandler {
    default void onNewChat(XmppChat sender, Xmppchat.XmppChatEvents.NewChatEvent event) { }
    default void onNewMessage(XmppChat sender, Xmppchat.XmppChatEvents.NewMessageEvent event) { }
    default void onIsComposingMessage(XmppChat sender, Xmppchat.XmppChatEvents.IsComposingMessageEvent event) { }
    default void onSendMessageSuccess(XmppChat sender, Xmppchat.XmppChatEvents.SendMessageSuccessEvent event) { }
    default void onSendMessageFailure(XmppChat sender, Xmppchat.XmppChatEvents.SendMessageFailureEvent event) { }
    default void onMessageDelivered(XmppChat sender, Xmppchat.XmppChatEvents.MessageDeliveredEvent event) { }
    default void onMessageDeliveryError(XmppChat sender, Xmppchat.XmppChatEvents.MessageDeliveryErrorEvent event) { }
    default void onMessageDisplayed(XmppChat sender, Xmppchat.XmppChatEvents.MessageDisplayedEvent event) { }
    default void onNotifyMessageDeliveredSuccess(XmppChat sender, Xmppchat.XmppChatEvents.NotifyMessageDeliveredSuccessEvent event) { }
    default void onNotifyMessageDisplayedSuccess(XmppChat sender, Xmppchat.XmppChatEvents.NotifyMessageDisplayedSuccessEvent event) { }
    default void onChatEnded(XmppChat sender, Xmppchat.XmppChatEvents.ChatEndedEvent event) { }
    default void onValidateChatHandleResult(XmppChat sender, Xmppchat.XmppChatEvents.ValidateChatHandleResultEvent event) { }
    default void onError(XmppChat sender, Xmppchat.XmppChatEvents.ErrorEvent event) { }
}
