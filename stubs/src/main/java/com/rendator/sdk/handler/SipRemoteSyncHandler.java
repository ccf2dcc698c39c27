// Stands in for the SIP/XMPP SDK: listener for SipRemoteSync events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipRemoteSync;
import com.rendator.sdk.pb.Remotesync;

public interface SipRemoteSyncHandler {
    default void onSetAccounts(SipRemoteSync sender, Remotesync.RemoteSyncEvents.SetAccountsEvent event) { }
    default void onNotificationUpdate(SipRemoteSync sender, Remotesync.RemoteSyncEvents.NotificationUpdateEvent event) { }
    default void onMessageCount(SipRemoteSync sender, Remotesync.RemoteSyncEvents.MessageCountEvent event) { }
    default void onFetchRangeComplete(SipRemoteSync sender, Remotesync.RemoteSyncEvents.FetchRangeCompleteEvent event) { }
    default void onFetchConversationComplete(SipRemoteSync sender, Remotesync.RemoteSyncEvents.FetchConversationsCompleteEvent event) { }
    default void onConversationUpdated(SipRemoteSync sender, Remotesync.RemoteSyncEvents.ConversationUpdatedEvent event) { }
    default void onSyncItemsComplete(SipRemoteSync sender, Remotesync.RemoteSyncEvents.SyncItemsCompleteEvent event) { }
    default void onUpdateItemComplete(SipRemoteSync sender, Remotesync.RemoteSyncEvents.UpdateItemCompleteEvent event) { }
    default void onUpdateItemsComplete(SipRemoteSync sender, Remotesync.RemoteSyncEvents.UpdateItemsCompleteEvent event) { }
    default void onItemsUpdated(SipRemoteSync sender, Remotesync.RemoteSyncEvents.ItemsUpdatedEvent event) { }
    default void onError(SipRemoteSync sender, Remotesync.RemoteSyncEvents.OnErrorEvent event) { }
    default void onConnectionState(SipRemoteSync sender, Remotesync.RemoteSyncEvents.ConnectionStateEvent event) { }
    default void onTimestampDelta(SipRemoteSync sender, Remotesync.RemoteSyncEvents.TimestampDeltaEvent event) { }
}
