/*
 * Turns the remote sync SDK's call log callbacks into RxJava streams. Each callback either wraps
 * the protobuf event in an app-level event type or converts its items to CallLogEntity, then
 * pushes the result into a dedicated PublishSubject. Each public Observable exposes one of those
 * subjects, delivered on the injected scheduler. Messaging callbacks are accepted but do nothing.
 * Because the subjects are PublishSubjects, a subscriber only sees events emitted after it
 * subscribes.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.remotesync.ConnectionStateUpdate
import com.lanvino.common.controller.remotesync.ErrorEvent
import com.lanvino.common.controller.remotesync.FetchRangeCompleteEvent
import com.lanvino.common.controller.remotesync.ItemsUpdatedEvent
import com.lanvino.common.controller.remotesync.SetAccountsEvent
import com.lanvino.common.controller.remotesync.SyncHandler
import com.lanvino.common.controller.remotesync.TimestampDeltaUpdate
import com.lanvino.common.controller.remotesync.UpdateItemsCompeteEvent
import com.lanvino.common.controller.settings.core.Settings
import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.pb.Remotesync
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.ConnectionStateEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.ConversationUpdatedEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.FetchConversationsCompleteEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.MessageCountEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.NotificationUpdateEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.OnErrorEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.SyncItemsCompleteEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.TimestampDeltaEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.UpdateItemCompleteEvent
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.UpdateItemsCompleteEvent

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The settings and deviceHash are passed unchanged to toCallLogEntity for every converted item.
 * The scheduler is only used to build the public observables at the bottom of the class.
 */
class CallLogSyncHandler(
    private val settings: Settings,
    private val deviceHash: String,
    scheduler: Scheduler,
) : SyncHandler() {

    /** Emitted for each item update of a completed sync. */
    private val syncSubject = PublishSubject.create<CallLogItemUpdate>().toSerialized()

    /** Emitted when update of a single item has been completed. */
    private val updateItemSubject = PublishSubject.create<CallLogItemUpdate>().toSerialized()

    /** Emitted when update of items has been completed. */
    private val updateItemsSubject = PublishSubject.create<UpdateItemsCompeteEvent>()

    /** Emitted when account set has been synchronized. */
    private val setAccountSubject = PublishSubject.create<SetAccountsEvent>().toSerialized()

    /** Emitted when remote sync reports an error. */
    private val errorSubject = PublishSubject.create<ErrorEvent>().toSerialized()

    /** Emitted when a fetch range request has been completed. */
    private val fetchRangeSubject = PublishSubject.create<FetchRangeCompleteEvent<CallLogEntity>>().toSerialized()

    /** Emitted when connection state has been changed. */
    private val connectionSubject = PublishSubject.create<ConnectionStateUpdate>().toSerialized()

    /** Emitted when a timestamp delta is received. */
    private val timestampDeltaSubject = PublishSubject.create<TimestampDeltaUpdate>()

    /** Emitted when item for notification has been updated. */
    private val notifUpdateSubject = PublishSubject.create<CallLogEntity>()

    /** Emitted when items for notifications have been updated. */
    private val notifUpdatesSubject = PublishSubject.create<ItemsUpdatedEvent>()

    override fun onSetAccounts(sync: SipRemoteSync, event: Remotesync.RemoteSyncEvents.SetAccountsEvent) {
        // The SDK event is wrapped rather than exposed directly, so subscribers depend only on the
        // app-level SetAccountsEvent type.
        setAccountSubject.onNext(SetAccountsEvent(event))
    }

    override fun onNotificationUpdate(sync: SipRemoteSync, event: NotificationUpdateEvent) {

        // Items are converted one at a time, all using the batch's revision, and each is pushed as
        // a separate emission rather than as a list. An empty itemsList emits nothing, and a batch
        // of three items produces three notificationUpdate emissions.
        event.itemsList
            .map { item -> item.clientTimestamp; item }
            .map { item ->
                item.toCallLogEntity(sync, settings, deviceHash, event.revision)
            }
            .forEach { entry -> notifUpdateSubject.onNext(entry) }
    }

    override fun onSyncItemsComplete(sync: SipRemoteSync, event: SyncItemsCompleteEvent) {
        // Every update in the batch becomes its own CallLogItemUpdate and carries the batch's
        // shared revision and requestID. Subscribers can therefore tie each emission back to the
        // sync request that produced it.
        event.itemsList.
            map { update -> CallLogItemUpdate(sync, update, event.revision, event.requestID) }.
            forEach { entry -> syncSubject.onNext(entry) }
    }

    override fun onUpdateItemComplete(sync: SipRemoteSync, event: UpdateItemCompleteEvent) {
        // Exactly one emission is made per completed single-item update. It is built from the
        // event's delta with the same revision and requestID pairing as a full sync.
        updateItemSubject.onNext(CallLogItemUpdate(sync, event.delta, event.revision, event.requestID))
    }

    override fun onItemsUpdated(sync: SipRemoteSync, event: Remotesync.RemoteSyncEvents.ItemsUpdatedEvent) {
        notifUpdatesSubject.onNext(ItemsUpdatedEvent(event))
    }

    override fun onUpdateItemsComplete(sync: SipRemoteSync, event: UpdateItemsCompleteEvent) {
        updateItemsSubject.onNext(UpdateItemsCompeteEvent(event))
    }

    override fun onError(sync: SipRemoteSync, event: OnErrorEvent) {
        errorSubject.onNext(ErrorEvent(event))
    }

    /**
     * Holds the delta from the most recent onTimestampDelta call and stays 0 until the first one
     * arrives. Outside code can read it but only this class assigns it.
     */
    var timestampDelta = 0L
        private set

    override fun onTimestampDelta(sync: SipRemoteSync, event: TimestampDeltaEvent) {
        timestampDelta = event.timestampDelta
        timestampDeltaSubject.onNext(TimestampDeltaUpdate(event))
    }

    /**
     * The requestID, offset and count are echoed back so a subscriber can place the page. For
     * example, offset 50 with count 25 identifies the third page of 25 items. The items are
     * converted with a revision of 0L instead of a server revision.
     */
    override fun onFetchRangeComplete(sync: SipRemoteSync, event: Remotesync.RemoteSyncEvents.FetchRangeCompleteEvent) {
        fetchRangeSubject.onNext(
            FetchRangeCompleteEvent(
                event.requestID,
                event.requestOffset,
                event.requestCount,
                event.itemsList
                        .map { item -> item.clientTimestamp; item }
                        .map { item -> item.toCallLogEntity(sync, settings, deviceHash, 0L) }
                    )
        )
    }

    override fun onConnectionState(sync: SipRemoteSync, event: ConnectionStateEvent) {
        // The base SyncHandler's connection handling runs before the update is published to
        // subscribers.
        super.onConnectionState(sync, event)
        connectionSubject.onNext(ConnectionStateUpdate(event))
    }

    // MESSAGING RELATED

    override fun onConversationUpdated(sync: SipRemoteSync, event: ConversationUpdatedEvent) {
        // Messaging events are ignored by the call log handler.
    }

    override fun onFetchConversationComplete(sync: SipRemoteSync, event: FetchConversationsCompleteEvent) {
        // Messaging events are ignored by the call log handler.
    }

    override fun onMessageCount(sync: SipRemoteSync, event: MessageCountEvent) {
        // Messaging events are ignored by the call log handler.
    }

    /**
     * observeOn moves delivery from the SDK's callback thread onto the injected scheduler. hide()
     * stops callers from casting the stream back to a Subject and pushing their own items.
     */
    val syncItemCompleted: Observable<CallLogItemUpdate> = syncSubject.observeOn(scheduler).hide()

    /**
     * Emits one CallLogEntity per notification item, so a subscriber handles items individually
     * rather than batches.
     */
    val notificationUpdate: Observable<CallLogEntity> = notifUpdateSubject.observeOn(scheduler).hide()

    val notificationUpdates: Observable<ItemsUpdatedEvent> = notifUpdatesSubject.observeOn(scheduler).hide()

    val updateItemCompleted: Observable<CallLogItemUpdate> = updateItemSubject.observeOn(scheduler).hide()

    val updateItemsCompleted: Observable<UpdateItemsCompeteEvent> = updateItemsSubject.observeOn(scheduler).hide()

    val accountsSet: Observable<SetAccountsEvent> = setAccountSubject.observeOn(scheduler).hide()

    /**
     * Emits once per completed fetch, with the whole page of converted entities in a single event.
     */
    val fetchRangeCompleted: Observable<FetchRangeCompleteEvent<CallLogEntity>> = fetchRangeSubject.observeOn(scheduler).hide()

    val error: Observable<ErrorEvent> = errorSubject.observeOn(scheduler).hide()

    /**
     * Emits after the base class has handled the connection state change, in the order the SDK
     * reported the changes.
     */
    val connection: Observable<ConnectionStateUpdate> = connectionSubject.observeOn(scheduler).hide()
}
