// Stands in for the SIP/XMPP SDK: listener for XmppMultiUserChat events.
package com.rendator.sdk.handler;

import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.XmppMultiUserChat;
import com.rendator.sdk.pb.Xmppmultiuserchat;

public interface XmppMultiUserChatHandler {
    default void onLocalUserLeft(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.LocalUserLeftEvent event) { }
    default void onMultiUserChatConfigurationRequested(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatConfigurationRequestedEvent event) { }
    default void onMultiUserChatError(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatErrorEvent event) { }
    default void onMultiUserChatInvitationDeclined(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatInvitationDeclinedEvent event) { }
    default void onMultiUserChatInvitationReceived(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatInvitationReceivedEvent event) { }
    default void onMultiUserChatListRequested(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatListRequestedEvent event) { }
    default void onMultiUserChatNewMessage(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatNewMessageEvent event) { }
    default void onMultiUserChatReady(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatReadyEvent event) { }
    default void onMultiUserChatRoomStateChanged(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent event) { }
    default void onMultiUserChatSubjectChanged(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatSubjectChangedEvent event) { }
    default void onParticipantAdded(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantAddedEvent event) { }
    default void onParticipantChatStateReceived(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantChatStateEvent event) { }
    default void onParticipantRemoved(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantRemovedEvent event) { }
    default void onParticipantSelfUpdated(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantSelfUpdatedEvent event) { }
    default void onParticipantUpdated(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantUpdatedEvent event) { }
    default void onRoomBookmarksReceived(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.RoomBookmarksReceivedEvent event) { }
    default void onSendMessageFailure(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.SendMessageFailureEvent event) { }
    default void onSendMessageSuccess(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.SendMessageSuccessEvent event) { }
    default void onServiceAvailability(XmppMultiUserChat sender, Xmppmultiuserchat.XmppMultiUserChatEvents.ServiceAvailabilityEvent event) { }
    default void onRoomListRetrieved(XmppAccount sender, Xmppmultiuserchat.XmppMultiUserChatEvents.RoomListRetrievedEvent event) { }
}
