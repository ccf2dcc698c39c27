/*
 * Keeps the local XMPP message store and a remote sync server in step, acting both as the sender
 * of sync requests and as the SipRemoteSyncHandler that receives their results. Outgoing work (new
 * messages, read marks, deletions) goes out over connection, and each stored SyncRequestEntity
 * gets the returned request id and a higher try count so that a later completion or error event
 * can find it and delete or reset it. On connect it sends the local conversation list and re-sends
 * unsent messages. The server's conversation pages then drive per-conversation range fetches, and
 * the completion of each fetch flushes that conversation's pending requests. Events pushed by the
 * server update, mark read or remove local messages and conversations, and clockDiff, set by
 * onTimestampDelta, is applied to timestamps in both directions.
 */
package com.lanvino.common.controller.im.remotestorage.xmppsync

import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ImLocalStorage
import com.lanvino.common.controller.im.remotestorage.createBuddyKeyFromItem
import com.lanvino.common.controller.im.remotestorage.mapXmppSyncItemToConverData
import com.lanvino.common.controller.im.remotestorage.xmppsync.converters.createSyncXmppConversationId
import com.lanvino.common.controller.im.remotestorage.xmppsync.converters.createXmppSyncAccount
import com.lanvino.common.controller.im.remotestorage.xmppsync.converters.hasMalformedUID
import com.lanvino.common.controller.im.remotestorage.xmppsync.converters.mapImToXmppSyncItem
import com.lanvino.common.controller.im.remotestorage.xmppsync.converters.mapXmppSyncItemToIM
import com.lanvino.common.controller.im.remotestorage.xmppsync.converters.parseExternalId
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.markRead
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.sync.ImSyncEntMerge
import com.lanvino.common.controller.im.storiodb.sync.RecordType
import com.lanvino.common.controller.im.storiodb.sync.RequestType
import com.lanvino.common.controller.im.storiodb.sync.SyncRequestEntity
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.remotesync.FetchConversationsListRequest
import com.lanvino.common.controller.remotesync.FetchConversationsRequest
import com.lanvino.common.controller.remotesync.FetchRangeRevisionRequest
import com.lanvino.common.controller.remotesync.RemoteSyncConnection
import com.lanvino.common.controller.remotesync.SyncItemRequest
import com.lanvino.common.controller.remotesync.SyncItemsRequest
import com.lanvino.common.controller.remotesync.ThreadSyncHandler
import com.lanvino.common.controller.remotesync.UpdateConversationRequest
import com.lanvino.common.controller.remotesync.UpdateItemRequest
import com.lanvino.common.controller.remotesync.UpdateItemsRequest
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.handler.SipRemoteSyncHandler
import com.rendator.sdk.pb.Remotesync.RemoteSyncConversationThreadItem
import com.rendator.sdk.pb.Remotesync.RemoteSyncItem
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

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * storage is a function called on every access rather than a stored instance, so each step works
 * on whatever ImLocalStorage it returns at that moment.
 */
internal class Module(
        private val storage : () -> ImLocalStorage
) :  SipRemoteSyncHandler {

    private val TAG = "Module"

    /**
     * Backs state. A PublishSubject delivers only the states emitted after a subscriber joins, so
     * no current state is replayed to late subscribers.
     */
    private val stateSub = PublishSubject.create<ERemoteSyncState>()
    /**
     * Starts at zero, so until onTimestampDelta arrives, outgoing client timestamps are sent
     * unchanged and incoming items are mapped with a zero offset.
     */
    private var clockDiff : Long = 0
    /**
     * Must be assigned before any send or destroyInstance, because reading this lateinit property
     * earlier throws UninitializedPropertyAccessException. Each send returns the id that is stored
     * on SyncRequestEntity rows.
     */
    lateinit var connection: RemoteSyncConnection<ThreadSyncHandler>

    /**
     * Every read wraps the subject in a new serialized, hidden view, so callers can subscribe but
     * cannot push states or cast it back to a subject.
     */
    val state: Observable<ERemoteSyncState>
        get() = stateSub.toSerialized().hide()

    /**
     * Disposes the connection only. The state subject is not completed here.
     */
    fun destroyInstance() {
        Log.d(TAG, "shutDown()")
        connection.dispose()
    }

    /**
     * Sends one message as a SyncItemRequest. The mapped item's clientTimestamp is shifted by
     * clockDiff before sending, so a local timestamp of 1000 with clockDiff 250 goes out as 1250.
     * The row then gets the new request id and a higher try count. If the message's conversation
     * is missing, nothing is sent and the row is not touched.
     */
    fun add(im: InstantMessageData, request : SyncRequestEntity) {
        val conv = storage().getConversationById(im.conversationId)
        if (conv == null) {
            CrashInDebug.with(TAG, "Failed to find conversation id")
            return
        }
        SyncItemRequest(mapImToXmppSyncItem(im, conv)).let {
            val clientTimeStamp = it.item.clientTimestamp
            it.item.clientTimestamp = clientTimeStamp + clockDiff;
            // onSyncItemsComplete and onError later look the row up by this id, so it has to be
            // saved before the update.
            request.requestId = connection.send(it)
            request.tryCount++
            storage().syncDao.update(request)
        }
    }

    /**
     * Batch form. All messages go in one SyncItemsRequest and every row shares the single returned
     * request id, so one completion event clears the whole batch. If any message's conversation is
     * missing, the method returns before sending anything and leaves every row in the batch
     * unchanged.
     */
    fun add(items: List<Pair<InstantMessageData, SyncRequestEntity>>) {
        val converted = mutableListOf<RemoteSyncItem>()

        for ((im, _) in items) {
            val conv = storage().getConversationById(im.conversationId)
            if (conv == null) {
                CrashInDebug.with(TAG, "Failed to find conversation id")
                return
            }
            mapImToXmppSyncItem(im, conv).let {
                val clientTimeStamp = it.clientTimestamp
                it.clientTimestamp = clientTimeStamp + clockDiff;
                converted.add(it)
            }
        }
        val requestId = connection.send(SyncItemsRequest(converted))

        for ((_, request) in items) {
            request.requestId = requestId
            request.tryCount++
        }
        // All rows are written back in one update, after each has its id and tryCount set.
        storage().syncDao.update(items.map { it.second })
    }

    /**
     * First deletes every request row that carries the event's id. Then each returned item is
     * matched to a local message by the external id parsed from it, and that message gets the
     * item's server id and the event's revision. Items with no local message are reported in debug
     * and skipped.
     */
    override fun onSyncItemsComplete(ignored: SipRemoteSync, event: SyncItemsCompleteEvent) {
        Log.d(TAG, "OnSyncItemsComplete, reqID: ${event.requestID}")

        storage().syncDao.deleteByRequestId(event.requestID)
        for (item in event.itemsList) {
            val messageData = storage().getMessageByExternalId(parseExternalId(item))
            if (messageData == null) {
                CrashInDebug.with(TAG, "Item synced but not present in db?")
                continue
            }

            messageData.serverId = item.serverID
            messageData.syncRev = event.revision

            storage().updateMessage(messageData)
        }

    }

    /**
     * Requests one page of at most 50 conversations starting at offset, with the two zero
     * arguments passed unchanged. Results arrive in onFetchConversationComplete, which decides
     * whether to ask for the next page.
     */
    private fun fetchConversations(offset: Int) {
        Log.d(TAG, "fetching conversations, offset: $offset")

        FetchConversationsRequest(0L, 0L, 50, offset).let {
            this.connection.send(it)
        }
    }

    override fun onFetchConversationComplete(ignored: SipRemoteSync, event: FetchConversationsCompleteEvent) {
        Log.d(TAG, "OnFetchConversationComplete  items count: ${event.itemsCount}")

        // A response whose request count and offset are both zero is treated as the initial list
        // response. Stale local conversations are pruned, paging starts at offset 0, and the items
        // of this response are not merged one by one.
        if (event.requestCount == 0 && event.requestOffset == 0) {
            handleInitialFetchResponse(event)
            fetchConversations(0)
            return
        }

        // Items with no latest message are ignored. Each remaining item is matched by the buddy
        // key built from its latest message: an unknown key creates a conversation, a locally
        // deleted one has its delete re-sent, and the rest are reconciled.
        for (item in event.itemsList.filter { it.latestMessage != null }) {
            val conversation = storage().getConversationByRemoteKeyAndType(createBuddyKeyFromItem(item.latestMessage), ChatType.XMPP.typeId)
            if (conversation == null) {
                handleNewConversation(item)
            } else if (conversation.isDeleted) {
                handleDeletedLocally(conversation)
            } else {
                handleExistingConversation(item, conversation)
            }
        }

        // a full page means more conversations may follow, so the next page is requested
        if (event.requestCount > 0 && event.itemsCount >= event.requestCount) {
            // Example: a page requested with count 50 at offset 100 that returns 50 items asks
            // next for offset 150. If it returns 37 items, paging stops.
            fetchConversations(event.requestOffset + event.itemsCount)
        }
    }

    /**
     * Prunes local XMPP conversations that the server no longer reports. A conversation is kept if
     * it has any SYNC_ITEM request, or if its remote key matches the conversation data built from
     * one of the server's latest messages. For example, with local keys A, B and C, where C has a
     * SYNC_ITEM request and the server reports only A, just B is removed.
     */
    private fun handleInitialFetchResponse(event: FetchConversationsCompleteEvent) {
        val items = event.itemsList.filter { it.latestMessage != null }
        val latesMessages = items.map { mapXmppSyncItemToConverData(it.latestMessage) }

        // local xmpp conversations without pending sync item requests
        val unsyncedLocalConversations = storage()
                .allConversations
                .filter {
                    it.isXmpp && storage()
                            .syncDao
                            .getAllImRequestsByConversation(it.id)
                            .none { it.requset.requestType == RequestType.SYNC_ITEM }
                }
                .toMutableList()

        for(c in latesMessages) {
            // if already sync, do not remove.
            val localItem = unsyncedLocalConversations.firstOrNull { it.remoteKey == c.remoteKey }
            if(localItem!=null)
                unsyncedLocalConversations.remove(localItem)
        }

        // delete every local conversation which is not among those stored remotely
        for (conversation in unsyncedLocalConversations) {
            // The conversation is looked up again by remote key and type. Its pending IM requests
            // and any pending conversation-level UPDATE_AS_SEEN request are deleted before the
            // conversation itself is physically removed.
            val existing = storage().getConversationByRemoteKeyAndType(conversation.remoteKey, ChatType.XMPP.typeId)
            if (existing != null) {
                storage().syncDao.delete(storage().syncDao.getAllPendingImRequestsByConversation(existing.id).map { it.requset })
                storage().syncDao.getPendingRequest(existing.id, RequestType.UPDATE_AS_SEEN, RecordType.CONVERSATION)?.let {
                    storage().syncDao.delete(it)
                }
                storage().physicalRemoveConversationByRemoteKey(conversation.remoteKey, ChatType.XMPP.typeId)
            }
        }
    }

    // conversation was deleted locally but is still present on the server,
    // so the delete request is (re)sent
    private fun handleDeletedLocally(conversation : ImConversationData) {
        // Reuses the stored DELETE_ITEM request if there is one. Otherwise a new one is created
        // and saved, so that remove has a row to attach the new request id to.
        var deleteConversationRequest = storage().syncDao.getPendingRequest(conversation.id, RequestType.DELETE_ITEM, RecordType.CONVERSATION)
        if (deleteConversationRequest == null) {
            CrashInDebug.with(TAG, "Conversation deleted locally but there is no request for it stored")
            deleteConversationRequest = SyncRequestEntity.generateFrom(conversation, RequestType.DELETE_ITEM)
            storage().syncDao.add(deleteConversationRequest)
        }
        remove(conversation, deleteConversationRequest)
    }

    private fun handleNewConversation(item: RemoteSyncConversationThreadItem) {
        // if conversation is not stored locally we:
        // a) add it
        // b) add its latest message
        // c) fetch more messages
        val conversationToStore = mapXmppSyncItemToConverData(item.latestMessage)
        val conversationId = storage().addConversationNew(conversationToStore)

        // The conversation is already stored at this point, so a malformed latest message leaves a
        // new conversation with no message and no follow-up fetch.
        if(item.latestMessage.hasMalformedUID()){
            Log.w(TAG , "Malformed UID ${item.latestMessage.uniqueID}" )
            return
        }
        val im = mapXmppSyncItemToIM(item.latestMessage, clockDiff)
        im.conversationId = conversationId
        storage().addMessageBlocking(im) {}

        // request all unread messages if there are more than 50,
        // all messages if there are fewer than 50, otherwise 50
        var count = 50
        // Examples: 80 unread gives 80; 10 unread of 30 total gives 30; 10 unread of 200 total
        // gives 50; exactly 50 unread keeps 50 whatever the total.
        if (item.unreadMessages > 50) {
            count = item.unreadMessages
        } else if (item.unreadMessages < 50 && item.totalMessages < 50) {
            count = item.totalMessages
        }
        fetchMoreMessages(conversationToStore, 0, count)
    }

    /**
     * Compares the server's latest message with the last stored message returned by
     * getLastMessageForConversationDeleteFlagExcluded, and takes one of four actions. With no
     * stored message it fetches 50. If that message is marked deleted, it fetches 50 including
     * deleted items. If both messages share a server id, it only copies the read state. Otherwise
     * it inserts the remote message when its server id is unknown and fetches a range that
     * includes deleted items.
     */
    private fun handleExistingConversation(item: RemoteSyncConversationThreadItem, conversation :ImConversationData) {
        if(item.latestMessage.hasMalformedUID()){
            Log.w(TAG , "Malformed UID ${item.latestMessage.uniqueID}" )
            return
        }
        val remoteMessage = mapXmppSyncItemToIM(item.latestMessage, clockDiff)
        remoteMessage.conversationId = conversation.id
        val lastMessage = storage().getLastMessageForConversationDeleteFlagExcluded(conversation.id)
        if (lastMessage == null) {
            Log.d(TAG, "Last message is null but conversation is present locally, fetching more messages...")
            fetchMoreMessages(conversation, 0, 50)
        } else if (lastMessage!!.deleted) {
            fetchMoreMessages(conversation, 0, 50, true)
        } else if (lastMessage!!.serverId == remoteMessage.serverId) {
            // the last message is the same on both sides
            if (!lastMessage.isRead && remoteMessage.isRead) {
                // Read state only moves toward read here. A remote read marks the whole
                // conversation read locally, while a local read against a remote unread changes
                // nothing.
                storage().markMessagesRead(conversation)
            }
        } else {
            // database has at least one message, but with different
            // server id, so a range revision is fetched
            if (storage().getMessageByServerId(remoteMessage.serverId) == null) {
                storage().addMessageBlocking(remoteMessage) {}
            }
            // same count as in handleNewConversation()
            var count = 50
            if (item.unreadMessages > 50) {
                count = item.unreadMessages
            } else if (item.unreadMessages < 50 && item.totalMessages < 50) {
                count = item.totalMessages
            }
            fetchMoreMessages(conversation, 0, count, true)
        }
    }

    /**
     * Asks the server for up to count items starting at offset, optionally including deleted ones,
     * and the results come back through onFetchRangeComplete. If no sync conversation id can be
     * built for the conversation, nothing is sent. The zero values and the single-element list are
     * passed unchanged.
     */
    fun fetchMoreMessages(conversation: ImConversationData, offset: Int, count: Int, incluedeDeleted:Boolean = false) {
        val remoteSyncAccount = createXmppSyncAccount(conversation)
        val remoteSyncConversation = createSyncXmppConversationId(conversation)
        if (remoteSyncConversation == null)
            return;
        FetchRangeRevisionRequest(
                0L,
                0L,
                mutableListOf(0),
                remoteSyncConversation,
                remoteSyncAccount,
                incluedeDeleted,
                count,
                offset,
                false).let {
            connection.send(it)
        }
    }

    /**
     * Merges a fetched range into the conversation found from the first item, so every item in the
     * event is attached to that one conversation. For each item: an unknown server id is inserted;
     * an item the server reports deleted has its pending IM requests dropped and is removed
     * locally; and a remote read marks an unread local copy read. An empty range returns at once
     * and skips the pending-request flush below.
     */
    override fun onFetchRangeComplete(ignored: SipRemoteSync, event: FetchRangeCompleteEvent) {
        Log.d(TAG, "OnFetchRangeComplete items count: ${event.itemsCount}, reqID: ${event.requestID}")

        if (event.itemsList.isEmpty())
            return

        val conversation = storage().getConversationByRemoteKeyAndType(createBuddyKeyFromItem(event.itemsList.first()), ChatType.XMPP.typeId)

        if (conversation == null) {
            CrashInDebug.with(TAG, "Fetch range revision returned for conversation that is not present locally")
            return
        }

        for (item in event.itemsList) {
            if(item.hasMalformedUID()){
                Log.w(TAG , "Malformed UID ${item.uniqueID}" )
                continue
            }
            val im = mapXmppSyncItemToIM(item, clockDiff)
            im.conversationId = conversation.id
            val existing = storage().getMessageByServerId(item.serverID)
            if (existing == null) {
                storage().addMessageBlocking(im) {}
            } else if (item.itemDeleted) {
                // drop any pending requests for the deleted message
                storage().syncDao.delete(storage().syncDao.getAllRequestsByRecordId(existing.id, RecordType.IM))
                existing.deleted = true
                storage().removeMessage(existing)
            } else if(im.isRead && !existing.isRead) {
                existing.markRead()
                storage().markMessagesRead(listOf(existing))
            }
        }

        // A pending conversation-level seen update is re-sent before any message-level request.
        storage().syncDao.getPendingRequest(conversation.id, RequestType.UPDATE_AS_SEEN, RecordType.CONVERSATION)?.let {
            Log.d(TAG, "Re-sending seen pending update for conversation: ${conversation.remoteKey}")
            updateAsSeen(conversation, it)
        }

        // now we can send all unprocessed request
        val addPending = mutableListOf<ImSyncEntMerge>()
        val updateReadPending = mutableListOf<ImSyncEntMerge>()
        val deletePending = mutableListOf<ImSyncEntMerge>()

        // Pending requests are grouped by type so that each group goes out as one batch. Request
        // types other than these three are left untouched.
        for (request in storage().syncDao.getAllPendingImRequestsByConversation(conversation.id)) {
            when(request.requset.requestType) {
                RequestType.SYNC_ITEM -> addPending.add(request)
                RequestType.UPDATE_AS_SEEN -> updateReadPending.add(request)
                RequestType.DELETE_ITEM -> deletePending.add(request)
                else -> {}
            }
        }

        if (addPending.isNotEmpty()) {
            add(addPending.map { Pair(it.im, it.requset)})
        }

        if (updateReadPending.isNotEmpty()) {
            updateAsSeen(updateReadPending.map { Pair(it.im, it.requset)})
        }

        if (deletePending.isNotEmpty()) {
            remove(deletePending.map { Pair(it.im, it.requset)})
        }
    }

    /**
     * Sends a seen update for one message as an UpdateItemRequest. It differs from the
     * single-message remove only in the third argument, which is false here and true there. The
     * fourth argument is 1 for incoming messages and 0 otherwise.
     */
    fun updateAsSeen(im: InstantMessageData, request : SyncRequestEntity) {
        request.requestId = connection.send(UpdateItemRequest(
                im.serverId,
                true,
                false,
                if (im.isIncoming) 1 else 0,
                im.externalId))
        request.tryCount++
        storage().syncDao.add(request)
    }

    /**
     * Batches seen updates into one UpdateItemsRequest. A message whose conversation is missing,
     * or whose sync conversation id cannot be built, adds no account, conversation or server id to
     * the lists. Every input row still receives the shared request id and a higher try count.
     */
    fun updateAsSeen(items : List<Pair<InstantMessageData, SyncRequestEntity>>) {
        val accounts = mutableListOf<String>()
        val serverIds = mutableListOf<Long>()
        val conversations = mutableListOf<String>()

        for ((im, _) in items) {
            val conv = storage().getConversationById(im.conversationId)
            if (conv == null) {
                CrashInDebug.with(TAG, "Unable to find conversation with id: ${im.conversationId}")
                continue
            }

            val convId = createSyncXmppConversationId(conv) ?: continue
            conversations.add(convId)
            accounts.add(createXmppSyncAccount(conv))
            serverIds.add(im.serverId)
        }
        // The last two flags are true, false here and false, true in the batch remove, so the pair
        // is inverted between the two.
        val requestId = connection.send(UpdateItemsRequest(
                accounts,
                items.map { 0 },
                conversations,
                serverIds,
                true,
                false))

        val mutatedReqs = items.map { it.second }
        for (r in mutatedReqs) {
            r.requestId = requestId
            r.tryCount++
        }
        storage().syncDao.update(mutatedReqs)
    }

    /**
     * The result comes back through onUpdateItemComplete, matched by the request id stored here.
     */
    fun remove(im: InstantMessageData, request : SyncRequestEntity) {
        request.requestId = connection.send(UpdateItemRequest(
                im.serverId,
                true,
                true,
                if (im.isIncoming) 1 else 0,
                im.externalId))
        request.tryCount++
        storage().syncDao.update(request)
    }

    /**
     * Batch delete counterpart of the list form of updateAsSeen. Completion arrives in
     * onUpdateItemsComplete, which removes the messages only when the event reports deletion.
     */
    fun remove(items : List<Pair<InstantMessageData, SyncRequestEntity>>) {
        val accounts = mutableListOf<String>()
        val serverIds = mutableListOf<Long>()
        val conversations = mutableListOf<String>()

        for ((im, _) in items) {
            val conv = storage().getConversationById(im.conversationId)
            if (conv == null) {
                CrashInDebug.with(TAG, "Unable to find conversation with id: ${im.conversationId}")
                continue
            }

            val convId = createSyncXmppConversationId(conv) ?: continue
            conversations.add(convId)
            accounts.add(createXmppSyncAccount(conv))
            serverIds.add(im.serverId)
        }
        val requestId = connection.send(UpdateItemsRequest(
                accounts,
                items.map { 0 },
                conversations,
                serverIds,
                false,
                true))

        val mutatedReqs = items.map { it.second }
        for (r in mutatedReqs) {
            r.requestId = requestId
            r.tryCount++
        }
        storage().syncDao.update(mutatedReqs)
    }

    /**
     * Clears the request rows for the event's id, then applies the returned delta to the message
     * with the delta's server id. A deleted delta removes the message. Otherwise the message gets
     * the server id and revision, and an incoming message gets status 11 when the delta is read
     * and 10 when it is not. Outgoing messages keep their status.
     */
    override fun onUpdateItemComplete(ignored: SipRemoteSync, event: UpdateItemCompleteEvent) {
        Log.d(TAG, "OnUpdateItemComplete, reqID: ${event.requestID}")
        storage().syncDao.deleteByRequestId(event.requestID)

        val delta = event.delta
        val item = storage().getMessageByServerId(delta.serverID)
        if (item == null) {
            CrashInDebug.with(TAG, "Update item completed for im that is not present locally")
            return
        }
        if (delta.itemDeleted)
            storage().removeMessage(item)
        else {
            item.serverId = delta.serverID;
            item.syncRev = event.revision

            if(item.isIncoming){
                item.status = if(delta.itemRead) 11 else 10
            }
            storage().updateMessage(item)
        }
    }

    /**
     * Only deletions change local data. For any other update the request rows are cleared and
     * nothing else happens. Server ids with no local message are skipped silently, and afterwards
     * any affected conversation left with no last message is removed.
     */
    override fun onUpdateItemsComplete(ignored: SipRemoteSync, event: UpdateItemsCompleteEvent) {
        Log.d(TAG, "OnUpdateItemsComplete, reqID: ${event.requestID}")

        storage().syncDao.deleteByRequestId(event.requestID)

        if (event.isDeleted) {
            val items = mutableListOf<InstantMessageData>()
            for (id in event.serverIDs) {
                val item = storage().getMessageByServerId(id)
                if (item != null) {
                    items.add(item)
                }
            }

            storage().removeMessagesBlocking(items)
            checkAndDeleteEmptyConversations(items.map { it.conversationId }.distinct())
        }
    }

    /**
     * Handles server-pushed changes to existing items. Unknown server ids are reported in debug
     * and skipped. The deletion and read flags are applied independently, so an event carrying
     * both removes the items and then runs the read marking on the same list.
     */
    override fun onItemsUpdated(ignored: SipRemoteSync, event: ItemsUpdatedEvent) {
        Log.d(TAG, "OnNotificationUpdate  items count: ${event.serverIDs.size}")
        val items = mutableListOf<InstantMessageData>()
        for (id in event.serverIDs) {
            val item = storage().getMessageByServerId(id)
            if (item == null) {
                CrashInDebug.with(TAG, "Item with server id :$id updated on server but it is not present locally.")
                continue
            }
            items.add(item)
        }

        if(event.isDeleted) {
            storage().removeMessagesBlocking(items)
            checkAndDeleteEmptyConversations(items.map { it.conversationId }.distinct())
        }

        if (event.isRead) {
            for (item in items) {
                item.markRead()
            }
            storage().markMessagesRead(items)
        }

    }

    /**
     * Merges pushed items one at a time, matching the conversation by buddy key and the message by
     * external id, whereas range merges match messages by server id. Each mapped message carries
     * the event's revision. A deleted item for an unknown conversation is skipped instead of
     * creating a conversation.
     */
    override fun onNotificationUpdate(ignored: SipRemoteSync, event: NotificationUpdateEvent) {
        Log.d(TAG, "OnNotificationUpdate  items count: ${event.itemsCount}")

        // it could be that conversation has been added
        for (item in event.itemsList) {
            val conversation = storage().getConversationByRemoteKeyAndType(createBuddyKeyFromItem(item), ChatType.XMPP.typeId)
            if(item.hasMalformedUID()){
                Log.w(TAG , "Malformed UID ${item.uniqueID}" )
                continue
            }
            val im = mapXmppSyncItemToIM(item, clockDiff)
            im.syncRev = event.revision
            if (conversation == null) {
                if (item.itemDeleted) {
                    CrashInDebug.with(TAG, "Delete update but conversation is not stored locally")
                    continue
                }

                // conversation is not present locally, add it together with the message
                val conversationToStore = mapXmppSyncItemToConverData(item)
                im.conversationId = storage().addConversationNew(conversationToStore)
                storage().addMessageBlocking(im) {}
            } else {
                val existing = storage().getMessageByExternalId(im.externalId)
                if (existing == null) {
                    Log.d(TAG, "Message with ${im.externalId} not present in db. Inserting in db")
                    im.conversationId = conversation.id

                    storage().addMessageBlocking(im) {}
                }
                else {
                    Log.d(TAG, "Message with ${im.externalId} present in db.");
                    if (im.deleted) {
                        existing.deleted = true;
                        storage().removeMessage(existing)
                    }
                    else if (im.isRead && !existing.isRead) {
                        existing.markRead()
                        storage().markMessagesRead(listOf(existing))
                    }
                }
            }

        }
    }

    /**
     * Asks the server to delete the whole conversation, and the result arrives in
     * onConversationUpdated with the request id stored here. If no sync conversation id can be
     * built, it returns without touching the row.
     */
    fun remove(conversation: ImConversationData, request: SyncRequestEntity) {
        val account = createXmppSyncAccount(conversation)
        val conversationId = createSyncXmppConversationId(conversation) ?: return
        request.requestId = connection.send(UpdateConversationRequest(
                account,
                conversationId,
                0,
                true,
                true))
        request.tryCount++
        storage().syncDao.update(request)
    }

    /**
     * Sends the same conversation update as remove, except that the final flag is false.
     */
    fun updateAsSeen(conversation: ImConversationData, request : SyncRequestEntity) {
        val account = createXmppSyncAccount(conversation)
        val conversationId = createSyncXmppConversationId(conversation) ?: return
        request.requestId = connection.send(UpdateConversationRequest(
                account,
                conversationId,
                0,
                true,
                false));
        request.tryCount++
        storage().syncDao.update(request)
    }

    override fun onConversationUpdated(ignored: SipRemoteSync, event: ConversationUpdatedEvent) {
        Log.d(TAG, "OnConversationUpdated, reqID: ${event.requestID}" +
                "conversationID: ${event.conversationID} items read: ${event.setItemsRead} items deleted: ${event.setItemsDeleted}")
        // our request
        if (event.requestID > 0) {
            if (event.setItemsDeleted) {
                // conversation deleted on server, delete it locally
                Log.d(TAG, "Conversation with id ;;; deleted from server...deleting it locally ");
                // The event is matched by request id here, so the conversation is found through
                // the stored request's recordId rather than through the event's conversation id.
                val request = storage().syncDao.getByRequestId(event.requestID)
                if (request == null) {
                    CrashInDebug.with(TAG, "Conversation updated but request is not stored")
                    return
                }

                val conversation = storage().getConversationById(request.recordId)

                if (conversation == null) {
                    CrashInDebug.with(TAG, "Conversation delete updated returned but conversation already deleted")
                    return
                }

                storage().physicalRemoveConversation(conversation)
            }

            storage().syncDao.deleteByRequestId(event.requestID)
        } else {
            // Expects a conversation id with at least three colon-separated parts; the second and
            // third parts form the XMPP buddy key.
            val converationSplit = event.conversationID.split(':')
            val buddy = BuddyKeyUtils.getNewBuddyKey(EAccountType.Xmpp, converationSplit[1], converationSplit[2])
            val storedConversation = storage().getConversationByRemoteKeyAndType(buddy, ChatType.XMPP.typeId)
            if (storedConversation == null) {
                CrashInDebug.with(TAG, "Conversation updated that is not stored locally")
                return
            }

            // conversation deleted remotely: remove its messages and the conversation
            if (event.setItemsDeleted) {
                val storedMessages = storage().getAllMessagesForConversation(storedConversation.id, true)
                storage().removeMessagesBlocking(storedMessages)
                storage().physicalRemoveConversation(storedConversation)
            } else if (event.setItemsRead) {
                storage().updateConversation(storedConversation)
                // mark messages as read
                storage().markMessagesRead(storedConversation)
            }
        }
    }

    /**
     * Maps the numeric states 0, 1 and 2 to Disconnected, Connecting and Connected, maps any other
     * value to Failed, and then emits the result. Entering state 2 first sends the list of local
     * conversations that have a sync id, then re-sends unsent SYNC_ITEM requests as one batch.
     * Connected is therefore emitted only after those send calls return.
     */
    override fun onConnectionState(ignored: SipRemoteSync, event: ConnectionStateEvent) {
        val state = when (event.currentState) {
            0 -> {
                ERemoteSyncState.Disconnected
            }
            1 -> {
                ERemoteSyncState.Connecting
            }
            2 -> {
                // request the list of locally known conversations from server
                val listOfXmppConversation = storage()
                        .allConversations
                        .mapNotNull { createSyncXmppConversationId(it) }
                connection.send(FetchConversationsListRequest(listOfXmppConversation))

                // resend messages which were not sent yet
                val filetaedMessageBack = storage().syncDao.getAllNotSentByType(RequestType.SYNC_ITEM, RecordType.IM)
                val signalToSend = mutableListOf<Pair<InstantMessageData, SyncRequestEntity>>()
                for (request in filetaedMessageBack) {
                    // A request whose message is gone is deleted. A request whose conversation is
                    // missing or is not XMPP is skipped but kept.
                    val image = storage().getMessageById(request.recordId)
                    if (image == null) {
                        storage().syncDao.delete(request)
                        CrashInDebug.with(TAG, "Im with id: ${request.recordId} not present in database")
                        continue
                    }

                    val manche = storage().getConversationById(image.conversationId)
                    if (manche == null || !manche.isXmpp)
                        continue

                    signalToSend.add(Pair(image, request))
                }

                if (signalToSend.isNotEmpty()) {
                    add(signalToSend)
                }

                ERemoteSyncState.Connected
            }
            else -> {
                ERemoteSyncState.Failed
            }
        }

        stateSub.onNext(state)
    }

    override fun onError(ignored: SipRemoteSync, event: OnErrorEvent) {
        Log.d(TAG, "Error IM SYNC id:${event.requestID} message:${event.errorMessage} code:${event.errorCode}" )
        // mark the failed request as not sent

        storage().syncDao.getByRequestId(event.requestID)?.let {
            // Setting -1 detaches the row from the failed id, so later events carrying that id no
            // longer match it; the row itself is kept.
            it.requestId = -1
            storage().syncDao.update(it)
        }
    }

    override fun onSetAccounts(ignored: SipRemoteSync, event: SetAccountsEvent) {
        Log.d(TAG, "OnSetAccounts - reqID: ${event.requestID}")
    }

    /**
     * The new value replaces the old offset rather than adding to it. Outgoing items then add it
     * to their client timestamps, and incoming items are mapped with it.
     */
    override fun onTimestampDelta(ignored: SipRemoteSync, event: TimestampDeltaEvent) {
        Log.d(TAG, "OnTimestampDelta, reqID: ${event.timestampDelta}")

        Log.d(TAG, "previous difference: $clockDiff")
        clockDiff = event.timestampDelta
        Log.d(TAG, "new difference: $clockDiff")
    }

    override fun onMessageCount(ignored: SipRemoteSync, event: MessageCountEvent) {
        Log.d(TAG, "OnMessageCount, reqID: ${event.requestID}")
    }

    /**
     * Removes each listed conversation that no longer has a last message. Both callers pass
     * distinct ids, and an id whose conversation is already gone is skipped by the null check.
     */
    private fun checkAndDeleteEmptyConversations(ids : List<Long>) {
        for(id in ids) {
            if(storage().getLastMessageForConversation(id) == null){
                storage().getConversationById(id)?.let{
                    storage().physicalRemoveConversation(it)
                }
            }
        }
    }
}
