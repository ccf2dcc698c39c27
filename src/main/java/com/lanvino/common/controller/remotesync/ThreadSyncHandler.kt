/*
 * Moves remote sync callbacks onto another thread: each override receives an event from the SDK
 * and queues a call that passes the same sync object and event to the wrapped handler. The
 * override returns as soon as the work is queued, so the wrapped handler runs later, on whatever
 * thread the executor chooses. How far apart queued callbacks run, and in what order, depends on
 * the executor that is passed in.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.handler.SipRemoteSyncHandler
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.ConnectionStateEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.ConversationUpdatedEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.FetchConversationsCompleteEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.FetchRangeCompleteEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.ItemsUpdatedEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.MessageCountEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.NotificationUpdateEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.OnErrorEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.SetAccountsEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.SyncItemsCompleteEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.TimestampDeltaEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.UpdateItemCompleteEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.UpdateItemsCompleteEvent
import java.util.concurrent.Executor

/**
 * The handler receives the forwarded events and the executor decides where they run; both are
 * fixed when the object is built.
 */
class ThreadSyncHandler(private val handler: SipRemoteSyncHandler, private val executor: Executor) : SyncHandler() {
    override fun onSyncItemsComplete(sync: SipRemoteSync, event: SyncItemsCompleteEvent) {
        executor.execute { handler.onSyncItemsComplete(sync, event) }
    }

    override fun onFetchConversationComplete(sync: SipRemoteSync, event: FetchConversationsCompleteEvent) {
        executor.execute { handler.onFetchConversationComplete(sync, event) }
    }

    override fun onConnectionState(sync: SipRemoteSync, event: ConnectionStateEvent) {
        // The base class version runs first, at once, on the calling thread; only after it returns
        // is the wrapped handler's call queued.
        super.onConnectionState(sync, event)
        executor.execute { handler.onConnectionState(sync, event) }
    }

    override fun onSetAccounts(sync: SipRemoteSync, event: SetAccountsEvent) {
        executor.execute { handler.onSetAccounts(sync, event) }
    }

    override fun onUpdateItemsComplete(sync: SipRemoteSync, event: UpdateItemsCompleteEvent) {
        executor.execute { handler.onUpdateItemsComplete(sync, event) }
    }

    /**
     * Both arguments may be null here and are passed on unchanged, so the wrapped handler has to
     * accept nulls.
     */
    override fun onNotificationUpdate(sync: SipRemoteSync?, event: NotificationUpdateEvent?) {
        executor.execute { handler.onNotificationUpdate(sync, event) }
    }

    override fun onUpdateItemComplete(sync: SipRemoteSync, event: UpdateItemCompleteEvent) {
        executor.execute { handler.onUpdateItemComplete(sync, event) }
    }

    override fun onMessageCount(sync: SipRemoteSync, event: MessageCountEvent) {
        executor.execute { handler.onMessageCount(sync, event) }
    }

    override fun onConversationUpdated(sync: SipRemoteSync, event: ConversationUpdatedEvent) {
        executor.execute { handler.onConversationUpdated(sync, event) }
    }

    override fun onError(sync: SipRemoteSync, event: OnErrorEvent) {
        executor.execute { handler.onError(sync, event) }
    }

    override fun onTimestampDelta(sync: SipRemoteSync, event: TimestampDeltaEvent) {
        executor.execute { handler.onTimestampDelta(sync, event) }
    }

    override fun onFetchRangeComplete(sync: SipRemoteSync, event: FetchRangeCompleteEvent) {
        executor.execute { handler.onFetchRangeComplete(sync, event) }
    }

    override fun onItemsUpdated(sync: SipRemoteSync, event: ItemsUpdatedEvent) {
        executor.execute { handler.onItemsUpdated(sync, event) }
    }
}
