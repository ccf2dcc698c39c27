/*
 * Keeps the local SMS message store and a remote sync server in step for one account. The init
 * block builds websocket and device settings, configures a RemoteSyncConnection and starts
 * connecting. Server events then come back through the SipRemoteSyncHandler overrides. Outgoing
 * changes (add, remove, updateAsSeen) send a request, then store the returned request id and a
 * raised try count on the SyncRequestEntity. The matching completion or error callback later finds
 * that entity by request id. On connect, conversations are fetched and unsent sync items are
 * resent. Items arriving in fetch and notification events get a domain suffix before they are
 * matched to local buddy keys. clockDiff is written only by onTimestampDelta and shifts outgoing
 * and incoming timestamps.
 */
package com.lanvino.common.controller.im.remotestorage.smssync

import android.content.Context

import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ImLocalStorage
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.remotestorage.createBuddyKeyFromItem
import com.lanvino.common.controller.im.remotestorage.isItemCreatedByAccount
import com.lanvino.common.controller.im.remotestorage.mapSmsSyncItemToConverData
import com.lanvino.common.controller.im.remotestorage.smssync.converters.mapIMToSmsSyncItem
import com.lanvino.common.controller.im.remotestorage.smssync.converters.mapSmsSyncItemToIM
import com.lanvino.common.controller.im.remotestorage.smssync.converters.createSmsSyncAccount
import com.lanvino.common.controller.im.remotestorage.smssync.converters.createSyncSmsConversationId
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.markRead
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.sync.ImSyncEntMerge
import com.lanvino.common.controller.im.storiodb.sync.RecordType
import com.lanvino.common.controller.im.storiodb.sync.RequestType
import com.lanvino.common.controller.im.storiodb.sync.SyncRequestEntity
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.remotesync.FetchConversationsRequest
import com.lanvino.common.controller.remotesync.FetchRangeRevisionRequest
import com.lanvino.common.controller.remotesync.RemoteSyncConnection
import com.lanvino.common.controller.remotesync.SyncAccount
import com.lanvino.common.controller.remotesync.SyncItemRequest
import com.lanvino.common.controller.remotesync.SyncItemsRequest
import com.lanvino.common.controller.remotesync.ThreadSyncHandler
import com.lanvino.common.controller.remotesync.UpdateConversationRequest
import com.lanvino.common.controller.remotesync.UpdateItemRequest
import com.lanvino.common.controller.remotesync.UpdateItemsRequest
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.common.util.im.Participant
import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.SipRemoteSyncApi
import com.rendator.sdk.handler.SipRemoteSyncHandler
import com.rendator.sdk.pb.Remotesync.ClientDeviceInfo
import com.rendator.sdk.pb.Remotesync.RemoteSyncConversationThreadItem
import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents
import com.rendator.sdk.pb.Remotesync.RemoteSyncItem
import com.rendator.sdk.pb.WebSocketSettings

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.Executors

/**
 * One instance serves one account and also acts as the handler that receives the remote sync
 * callbacks. storage is a function that is called on each use, so every access goes through
 * storage() rather than through a reference held by this class.
 */
internal class Module(private val data: AccountData,
                      private val settings: ISettingsReader<ESetting>,
                      private val storage : () -> ImLocalStorage,
                      context: Context,
                      api: SipRemoteSyncApi)
    : SipRemoteSyncHandler
{
    private val TAG = "SmsSyncModule-Module"
    // Offset taken from onTimestampDelta. It stays zero until the first delta arrives, so
    // timestamps handled before then are not shifted.
    private var clockDiff = 0L
    // onConnectionState pushes each mapped state into this subject. A PublishSubject does not
    // replay, so a subscriber that joins late sees only the states emitted after it subscribed.
    private val stateSub = PublishSubject.create<ERemoteSyncState>()
    // hide() exposes only the Observable side, so callers cannot cast it back to the subject and
    // emit states themselves.
    val state : Observable<ERemoteSyncState> = stateSub.hide()
    // Assigned once, inside the nested lets of init. Kotlin accepts the val because init always
    // assigns it before construction ends.
    private val connection : RemoteSyncConnection<ThreadSyncHandler>

    init {
        WebSocketSettings()
                .apply {
                    webSocketURL = data.getStr(EAccountSetting.RemoteSyncServer)
                    // Payload logging follows the global MaxLogging setting, not an account
                    // setting.
                    logJSONPayload = settings.getBool(ESetting.MaxLogging)
                }.let { wsSettings ->
                    ClientDeviceInfo()
                            .apply {
                                // If hashing the device id throws, clientDeviceHash is left unset.
                                // The exception is logged and init carries on building the device
                                // info and the connection.
                                try{
                                    clientDeviceHash = Utils.System.getHashedDeviceId(context)
                                }catch (e : Exception){
                                    Log.e(TAG, "Currently, application will not be entered without phone permission: $e")
                                }
                                Utils.getDevice(context).let { device ->
                                    clientDeviceName = device.deviceModelVerbose
                                    clientDevicePlatform = "Android"
                                }
                            }.let { deviceInfo ->
                        connection = RemoteSyncConnection(
                                api,
                                ThreadSyncHandler(this, Executors.newSingleThreadExecutor())
                        ).apply {
                            // configure runs before connect(), so the first connection attempt
                            // already has the websocket settings, the device info, the account
                            // password and a single SyncAccount built from this account's data.
                            configure(
                                    RemoteSyncConnection.Settings(
                                            wsSettings,
                                            deviceInfo,
                                            data.getStr(EAccountSetting.RemoteSyncPassword),
                                            listOf(SyncAccount(data))
                                    )
                            )
                            // Connecting is part of construction. There is no separate start call,
                            // and callbacks go to the ThreadSyncHandler built just above, which
                            // wraps this module together with a single-thread executor.
                            connect()
                        }
                    }
                }
    }

    // Ends the sync session by disposing the connection created in init. The class holds no other
    // teardown logic.
    fun dispose(){
        connection.dispose()
    }

    // Sends one message as a SyncItemRequest and records the attempt. When the message's
    // conversation is not found locally, nothing is sent and request is left unchanged.
    fun add(im: InstantMessageData, request: SyncRequestEntity){
        storage().getConversationById(im.conversationId)
                ?.let { conversation ->
                    SyncItemRequest(mapIMToSmsSyncItem(im, conversation))
                            .apply {
                                // Shifts the client timestamp by the server clock offset. For
                                // example, a clientTimestamp of 1000 with a clockDiff of 250 is
                                // sent as 1250.
                                item.clientTimestamp = item.clientTimestamp + clockDiff
                            }.let { req ->
                                request.requestId = connection.send(req)
                                // tryCount rises with every send. The update stores both requestId
                                // and tryCount, so onSyncItemsComplete or onError can find this
                                // row by the request id the connection returned.
                                request.tryCount += 1
                                storage().syncDao.update(request)
                            }
                }
    }

    // Sends all messages in one SyncItemsRequest. Because only one request is sent, every
    // SyncRequestEntity in the batch ends up with the same request id.
    fun add(items: List<Pair<InstantMessageData, SyncRequestEntity>>){
        items.map { (im, _) ->
            storage().getConversationById(im.conversationId)
                    ?.let { conv ->
                        mapIMToSmsSyncItem(im, conv)
                                .apply {
                                    clientTimestamp += clockDiff
                                }
                    } ?: run {
                        CrashInDebug.with(TAG, "Failed to find conversation id")
                        // This return exits add itself, not just the map lambda. If any
                        // conversation is missing, no request is sent and no entity in the batch
                        // is changed.
                        return
                    }
        }.let { items ->
            connection.send(SyncItemsRequest(items))
        }.let { requestId ->
            items.map { (_, request) ->
                 request.requestId = requestId
                 request.tryCount += 1
                 // Each entity is changed in place and returned, so the whole list can be written
                 // in the single update call that follows.
                 request
            }
        }.let {
            storage().syncDao.update(it)
        }
    }

    // Handles the server's reply to a SyncItemRequest or SyncItemsRequest. All pending rows with
    // this request id are deleted first. Each acknowledged item is then looked up by its clientID,
    // which holds the local externalId, and given the server id and the event revision.
    override fun onSyncItemsComplete(ignored: SipRemoteSync, event: RemoteSyncEvents.SyncItemsCompleteEvent) {
        Log.d(TAG, "SMS API EVENT: $event")
        storage().syncDao.deleteByRequestId(event.requestID)

        event.itemsList.forEach { update ->
            storage().getMessageByExternalId(update.clientID)
                    ?.also { message ->
                        message.serverId = update.serverID
                        message.syncRev = event.revision
                        // Status 2 is set on each acknowledged message. onError sets status 3 when
                        // a SYNC_ITEM request fails.
                        message.status = 2
                        storage().updateMessage(message)
                    }  ?: CrashInDebug.with(TAG, "Item synced but not present in db?")
        }
    }

    private fun fetchConversations(offset : Int){
        // Asks for one page of 50 conversations starting at offset. Its only caller is
        // onConnectionState, which passes offset 0, so only the first page is requested.
        connection.send(FetchConversationsRequest(0, 0, 50, offset))
    }

    // Reconciles the fetched conversation list. Each thread's latest message first gets the domain
    // suffix. The message is then matched to a local SMS_API conversation by buddy key. Threads
    // with no match are created, and matched threads are compared with local data.
    override fun onFetchConversationComplete(ignored: SipRemoteSync, event: RemoteSyncEvents.FetchConversationsCompleteEvent) {
        Log.d(TAG, "SMS API EVENT: $event")
        // map is used here only for its side effect of changing each latest message. The resulting
        // list is discarded.
        event.itemsList.map {
            it.latestMessage?.let { msg ->
                msg.alignWithXmpp()
            }
        }

        // Threads without a latest message are skipped. The !! below depends on this filter.
        event.itemsList
                .filter { it.latestMessage != null }
                .forEach { item ->
                    storage().getConversationByRemoteKeyAndType(
                            item.latestMessage!!.createBuddyKeyFromItem(),
                            ChatType.SMS_API.typeId
                    ).let { conversation ->
                        if(conversation == null){
                            handleNewConversation(item)
                        }else{
                            handleExistingConversation(item, conversation)
                        }
                    }
                }
    }

    // Creates a local conversation from the thread's latest message, stores that message in it,
    // and then requests a page of earlier messages.
    private fun handleNewConversation(item: RemoteSyncConversationThreadItem){
        val conversation = item.latestMessage
                .let { last ->
                    mapSmsSyncItemToConverData(last)
                }

        // addConversationNew returns the new row id. That id must be set as the message's
        // conversationId before the message is stored.
        storage().addConversationNew(conversation)
                .let { conId ->
                    item.latestMessage
                            .let { last ->
                                mapSmsSyncItemToIM(last, clockDiff)
                            }
                            .apply {
                                conversationId = conId
                            }
                }.let { im ->
                    storage().addMessageBlocking(im) {}
                }

        // Picks how many messages to fetch. With 70 unread, 70 are fetched. With 10 unread and 30
        // total, 30 are fetched. With 10 unread and 80 total, 50 are fetched. With exactly 50
        // unread, neither branch matches, so the else gives 50.
        fetchMoreMessages(
                conversation,
                0,
               when {
                   item.unreadMessages > 50 -> item.unreadMessages
                   // Both counts below 50 means the whole thread fits in one page, so the total
                   // count is used.
                   item.unreadMessages < 50 && item.totalMessages < 50 -> item.totalMessages
                   else -> 50
               }
        )
    }

    // Compares the server's latest message with the last local message returned by
    // getLastMessageForConversationDeleteFlagExcluded. Depending on the result, it refetches, only
    // syncs read state, or stores the new message and then fetches more.
    private fun handleExistingConversation(item: RemoteSyncConversationThreadItem, conversation: ImConversationData) {
        item.latestMessage
                .let { last ->
                    mapSmsSyncItemToIM(last, clockDiff)
                }
                .apply {
                    conversationId = conversation.id
                }
                .let { last ->
                    storage().getLastMessageForConversationDeleteFlagExcluded(conversation.id)
                            ?.also { localLast ->
                                if(localLast.deleted){
                                    // When the local last message is flagged deleted, the range is
                                    // refetched with deleted items included. The return leaves
                                    // handleExistingConversation at once and skips the other
                                    // checks.
                                    fetchMoreMessages(conversation, 0, 50, true)
                                    return
                                }
                                // The same server id means the latest message is already stored,
                                // so only its read state can differ. The whole conversation is
                                // marked read only when the server copy is read and the local one
                                // is not.
                                if(localLast.serverId == last.serverId ){
                                    if(!localLast.isRead && last.isRead){
                                        storage().markMessagesRead(conversation)
                                    }
                                }else{
                                    // Looking the message up by externalId first prevents a
                                    // message that is already stored from being added a second
                                    // time.
                                    if(storage().getMessageByExternalId(last.externalId) == null){
                                        storage().addMessageBlocking(last) {}
                                    }
                                    // Same count rule as in handleNewConversation. For example, 60
                                    // unread fetches 60, and 20 unread with 200 total fetches 50.
                                    val msgsToFetch =
                                            if(item.unreadMessages > 50) item.unreadMessages
                                            else if (item.unreadMessages < 50 && item.totalMessages < 50) item.totalMessages
                                            else 50

                                    // Deleted items are included, so onFetchRangeComplete can
                                    // remove local copies of messages that were deleted on the
                                    // server.
                                    fetchMoreMessages(conversation, 0, msgsToFetch, true)
                                }
                            }
                            ?: CrashInDebug.with(TAG, "Last message is null but conversation is present locally")
                }
    }

    // Requests count messages starting at offset for one conversation, using a
    // FetchRangeRevisionRequest. When createSyncSmsConversationId returns null, nothing is sent.
    // The reply arrives in onFetchRangeComplete.
    fun fetchMoreMessages(conversation: ImConversationData, offset : Int, count : Int, includeDeleted : Boolean = false){
        conversation.createSmsSyncAccount()
                .let { acc ->
                    conversation.createSyncSmsConversationId()
                            ?.let { conversationId ->
                            FetchRangeRevisionRequest(
                                    0,
                                    0,
                                    mutableListOf(2),
                                    conversationId,
                                    acc,
                                    includeDeleted,
                                    count,
                                    offset,
                                    false)
                                        .apply {
                                            connection.send(this)
                                        }
                            }
                }
    }

    // Applies one page of fetched messages to the local store. It then resends whatever requests
    // are still pending for that conversation.
    override fun onFetchRangeComplete(ignored: SipRemoteSync, event: RemoteSyncEvents.FetchRangeCompleteEvent) {
        Log.d(TAG, "SMS API EVENT: $event")

        // An empty page returns at once, because the conversation is found from the first item and
        // there is nothing to match against.
        if(event.itemsList.isEmpty()){
            return
        }

        // The domain suffix must be added before createBuddyKeyFromItem runs, or the key will not
        // match local conversations.
        event.itemsList.alignWithXmpp()

        // Every item in the page is applied to the conversation found from the first item.
        storage().getConversationByRemoteKeyAndType(event.itemsList.first().createBuddyKeyFromItem(), ChatType.SMS_API.typeId)
                .also { conversation ->
                    if(conversation == null){
                        CrashInDebug.with(TAG, "Fetch range revision returned for conversation that is not present locally")
                        // This return leaves the whole function, which is why the !! that follows
                        // cannot throw.
                        return
                    }
                }!!
                .let { conversation ->

                    event.itemsList.forEach { item ->
                        mapSmsSyncItemToIM(item, clockDiff)
                                .apply {
                                    conversationId = conversation.id
                                }.let { msg ->

                                    storage().getMessageByExternalId(msg.externalId)
                                            ?.also { localMsg ->
                                                if(item.itemDeleted){
                                                    // Pending sync requests for a message the server
                                                    // reports as deleted are dropped before the message
                                                    // is removed, so they are not sent again later.
                                                    storage().syncDao.getAllRequestsByRecordId(localMsg.id, RecordType.IM)
                                                            .let { list ->
                                                                storage().syncDao.delete(list)
                                                            }
                                                    localMsg.deleted = true
                                                    storage().removeMessage(localMsg)
                                                }else{
                                                    // Read state only moves from unread to read here. An
                                                    // item that is unread on the server never clears a
                                                    // local read flag.
                                                    if(msg.isRead && !localMsg.isRead){
                                                        localMsg.markRead()
                                                        storage().markMessagesRead(listOf(localMsg))
                                                    }
                                                }
                                            } ?: storage().addMessageBlocking(msg) {}
                                }
                    }

                    // A pending UPDATE_AS_SEEN request for the conversation itself is sent again
                    // through updateAsSeen(conversation, request), which stores a new request id
                    // and try count.
                    storage().syncDao.getPendingRequest(conversation.id, RequestType.UPDATE_AS_SEEN, RecordType.CONVERSATION)
                            ?.also {
                                updateAsSeen(conversation, it)
                            }

                    // Pending message-level requests are sorted by type into three batches. Any
                    // other request type is left as it is.
                    val toReposnd = ArrayList<ImSyncEntMerge>()
                    val toDelete = ArrayList<ImSyncEntMerge>()
                    val toMarkReadOk = ArrayList<ImSyncEntMerge>()

                    storage().syncDao.getAllPendingImRequestsByConversation(conversation.id)
                            .forEach { item ->
                                when (item.requset.requestType) {
                                    RequestType.SYNC_ITEM -> {
                                        // Each message waiting for a SYNC_ITEM resend is saved
                                        // with status 1 before the batch goes out.
                                        item.im.status = 1
                                        storage().updateMessage(item.im)
                                        toReposnd.add(item)
                                    }
                                    RequestType.DELETE_ITEM -> {
                                        toDelete.add(item)
                                    }
                                    RequestType.UPDATE_AS_SEEN -> {
                                        toMarkReadOk.add(item)
                                    }
                                    else -> {}
                                }
                            }

                    // Each non-empty batch goes out as a single request through the list
                    // overloads. On these non-null lists, isNullOrEmpty behaves like isEmpty.
                    if(!toReposnd.isNullOrEmpty()) add(toReposnd.map {it.im to it.requset})
                    if(!toMarkReadOk.isNullOrEmpty()) updateAsSeen(toMarkReadOk.map { it.im to it.requset })
                    if(!toDelete.isNullOrEmpty()) remove(toDelete.map { it.im to it.requset})
                }
    }

    fun remove(im: InstantMessageData, request: SyncRequestEntity) {
        // Sends one UpdateItemRequest carrying the server id and externalId, with 1 for incoming
        // and 0 for outgoing messages. The third argument is true here and false in updateAsSeen,
        // which otherwise sends the same fields.
        connection.send(UpdateItemRequest(im.serverId, true, true, if(im.isIncoming) 1 else 0, im.externalId))
                .also { reqId ->
                    request.requestId = reqId
                    request.tryCount += 1
                    storage().syncDao.update(request)
                }
    }

    // Builds parallel lists of account name, sync conversation id and server id. Only messages
    // whose conversation and sync conversation id are both found get an entry, yet every
    // SyncRequestEntity still receives the returned request id.
    fun remove(items: List<Pair<InstantMessageData, SyncRequestEntity>>){
        val accNames = ArrayList<String>()
        val serverIds = ArrayList<Long>()
        val convIds = ArrayList<String>()
        items.forEach {item ->
            storage().getConversationById(item.first.conversationId)
                    ?.also { conversation ->
                        conversation.createSyncSmsConversationId()
                                ?.also { convId ->
                                    convIds.add(convId)
                                    accNames.add(conversation.createSmsSyncAccount())
                                    serverIds.add(item.first.serverId)
                                }
                    } ?: CrashInDebug.with(TAG, "Unable to find conversation with id: ${item.first.conversationId}")
        }

        // The last two flags are false, true here, and true, false in the batch updateAsSeen. The
        // other arguments are built the same way in both.
        connection.send(
                UpdateItemsRequest(
                        accNames,
                        items.map { 2 },
                        convIds,
                        serverIds,
                        false,
                        true
                )
        ).also { reqId ->
            items.map { it.second }.forEach { request ->
                request.requestId = reqId
                request.tryCount += 1
            }
            // All entities are written in one update after their requestId and tryCount have been
            // set.
            storage().syncDao.update( items.map { item ->
                item.second
            })
        }
    }

    fun updateAsSeen(im: InstantMessageData, request: SyncRequestEntity) {
        // Same fields as the single remove, but with the third argument false.
        connection.send(UpdateItemRequest(im.serverId, true, false, if (im.isIncoming) 1 else 0, im.externalId ))
                .also { reqId ->
                    request.requestId = reqId
                    request.tryCount += 1
                    storage().syncDao.update(request)
                }
    }
    // Handles the reply to a batch UpdateItemsRequest. The pending rows for its request id are
    // deleted whether or not the batch was a delete.
    override fun onUpdateItemsComplete(ignored: SipRemoteSync, event: RemoteSyncEvents.UpdateItemsCompleteEvent) {
        Log.d(TAG, "SMS API EVENT: $event")
        storage().syncDao.deleteByRequestId(event.requestID)

        // For deletes, server ids with no local message are dropped by mapNotNull. The remaining
        // messages are removed, and each affected conversation is then checked for emptiness.
        if(event.isDeleted){
            event.serverIDs
                    .mapNotNull { id ->
                        storage().getMessageByServerId(id)
                    }
                    .let { items ->
                        storage().removeMessagesBlocking(items)
                        // distinct makes sure a conversation that lost several messages is checked
                        // only once. For example, ids 7, 7 and 9 become 7 and 9.
                        items.map { it.conversationId }.distinct()
                    }.also {convIds ->
                        checkAndDeleteEmptyConversations(convIds)
                    }
        }
    }
    // Handles the reply to a single UpdateItemRequest. The request row is cleared first, then the
    // local message is matched by the delta's clientID.
    override fun onUpdateItemComplete(ignored: SipRemoteSync, event: RemoteSyncEvents.UpdateItemCompleteEvent) {
        Log.d(TAG, "SMS API EVENT: $event")
        storage().syncDao.deleteByRequestId(event.requestID)
        val update = event.delta

        storage().getMessageByExternalId(update.clientID)
                ?.also { local ->

                    if(update.itemDeleted){
                        // A delete on the server removes the local message, and the return skips
                        // the server id, revision and status updates below.
                        storage().removeMessage(local)
                        return
                    }

                    local.serverId = update.serverID
                    local.syncRev = event.revision
                    if(local.isIncoming){
                        // Only incoming messages get a status from the read flag: 11 when read and
                        // 10 when not. Outgoing messages keep their current status.
                        local.status = if(update.itemRead) 11 else 10
                    }
                    storage().updateMessage(local)
                } ?: CrashInDebug.with(TAG, "Update item completed for im that is not present locally")

    }

    // Sends an UpdateConversationRequest for the whole conversation. It differs from
    // updateAsSeen(conversation) only in its last flag, which is true here. If no sync
    // conversation id can be made, nothing is sent and request stays unchanged.
    fun remove(conversation: ImConversationData, request: SyncRequestEntity){
        conversation.createSmsSyncAccount()
                .also { accName ->
                    conversation.createSyncSmsConversationId()
                            ?.also {convId ->
                                connection.send(UpdateConversationRequest(
                                        accName,
                                        convId,
                                        0,
                                        true,
                                        true
                                )).also { reqId ->
                                    request.requestId = reqId
                                    request.tryCount += 1
                                    storage().syncDao.update(request)
                                }
                            }
                }
    }

    // Same request as the conversation-level remove, but with the last flag false.
    fun updateAsSeen(conversation: ImConversationData, request: SyncRequestEntity){
        conversation.createSmsSyncAccount()
                .also { accName ->
                    conversation.createSyncSmsConversationId()
                            ?.also {convId ->
                                connection.send(UpdateConversationRequest(
                                        accName,
                                        convId,
                                        0,
                                        true,
                                        false
                                )).also { reqId ->
                                    request.requestId = reqId
                                    request.tryCount += 1
                                    storage().syncDao.update(request)
                                }
                            }
                }
    }

    // Builds the lists the same way as the batch remove, but sends 0 per item and the flags true
    // and false.
    fun updateAsSeen(items : List<Pair<InstantMessageData, SyncRequestEntity>>){
        val accNames = ArrayList<String>()
        val serverIds = ArrayList<Long>()
        val convIds = ArrayList<String>()
        items.forEach {item ->
            storage().getConversationById(item.first.conversationId)
                    ?.also { conversation ->
                        conversation.createSyncSmsConversationId()
                                ?.also { convId ->
                                    convIds.add(convId)
                                    accNames.add(conversation.createSmsSyncAccount())
                                    serverIds.add(item.first.serverId)
                                }
                    } ?: CrashInDebug.with(TAG, "Unable to find conversation with id: ${item.first.conversationId}")
        }

        connection.send(
                UpdateItemsRequest(
                    accNames,
                    items.map { 0 },
                    convIds,
                    serverIds,
                    true,
                    false
            )
        ).also { reqId ->
            items.map { it.second }.forEach { request ->
                request.requestId = reqId
                request.tryCount += 1
            }
            storage().syncDao.update( items.map { item ->
                item.second
            })
        }
    }
    // Applies changes the server pushes, identified only by server ids. Ids with no local message
    // are reported and then dropped by mapNotNull.
    override fun onItemsUpdated(ignored: SipRemoteSync, event: RemoteSyncEvents.ItemsUpdatedEvent) {
        Log.d(TAG, "OnNotificationUpdate  items count: ${event.serverIDs.size}")
        val items =  event.serverIDs.map { serverId ->
            storage().getMessageByServerId(serverId)
                    .also {
                        if(it == null){
                            CrashInDebug.with(TAG, "Item with server id :$serverId updated on server but it is not present locally.")
                        }
                    }
        }.mapNotNull { it }

        // The delete and read flags are checked separately. An event with both flags first removes
        // the messages and then marks the same objects read.
        if(event.isDeleted){
            storage().removeMessagesBlocking(items)
            items.map { it.conversationId }
                    .distinct()
                    .also { checkAndDeleteEmptyConversations(it) }
        }
        if(event.isRead) {
            items.forEach {
                // markRead changes each object in memory, and markMessagesRead then stores the
                // list.
                it.markRead()
            }
            storage().markMessagesRead(items)
        }
    }

    // A positive requestID means the event answers a conversation request this module sent.
    // Otherwise the change came from elsewhere, and the conversation is found from the parsed
    // conversation id.
    override fun onConversationUpdated(ignored: SipRemoteSync, event: RemoteSyncEvents.ConversationUpdatedEvent) {
        Log.d(TAG, "SMS API EVENT: $event")
        if(event.requestID > 0){
            if(event.setItemsDeleted){
                Log.d(TAG, "Conversation with id ;;; deleted from server...deleting it locally ")
                // The stored request's recordId is used as the local conversation id to remove.
                storage().syncDao.getByRequestId(event.requestID)
                        .also { request ->
                            if(request == null) {
                                CrashInDebug.with(TAG, "Conversation updated but request is not stored")
                                // The return exits the handler, so in this case the request row is
                                // not deleted below.
                                return
                            }
                        }
                        .let { request ->
                            storage().getConversationById(request!!.recordId)
                                    .also { conv ->
                                        if(conv == null){
                                            CrashInDebug.with(TAG, "Conversation delete updated returned but conversation already deleted")
                                            // This return also skips the deleteByRequestId call,
                                            // so the request row stays.
                                            return
                                        }
                                    }
                                    .let {
                                        storage().physicalRemoveConversation(it!!)
                                    }
                        }
            }
            // Reached for both delete and non-delete replies, so the request row is cleared either
            // way.
            storage().syncDao.deleteByRequestId(event.requestID)
            return
        }

        // parseConversationId throws IllegalStateException for an id with fewer than three parts.
        // Nothing here catches it.
        event.parseConversationId(data)
                .let {convId ->
                    storage().getConversationByRemoteKeyAndType(
                            BuddyKeyUtils.getNewBuddyKey(EAccountType.SmsApi, convId.localAddress, convId.remoteAddress),
                            ChatType.SMS_API.typeId
                    )
                }.also {conv ->
                    if(conv == null){
                        CrashInDebug.with(TAG, "Conversation updated that is not stored locally")
                        // The return exits the handler, so the !! below only runs when a
                        // conversation was found.
                        return
                    }
                }!!
                .let { conv ->
                    if(event.setItemsDeleted){
                        // All messages returned by getAllMessagesForConversation with the true
                        // flag are removed before the conversation row itself.
                        storage().removeMessagesBlocking(storage().getAllMessagesForConversation(conv.id, true))
                        storage().physicalRemoveConversation(conv)
                    }else if(event.setItemsRead){
                        // The conversation row is saved and then all of its messages are marked
                        // read.
                        storage().updateConversation(conv)
                        storage().markMessagesRead(conv)
                    }
                }
    }

    // Applies items the server pushes as notifications. Each item is matched to a conversation by
    // buddy key. If an item from another party has no match, it is checked against every SMS_API
    // conversation by phone number, and a hit rewrites that conversation's remote key.
    override fun onNotificationUpdate(ignored: SipRemoteSync, event: RemoteSyncEvents.NotificationUpdateEvent) {
        Log.d(TAG, "SMS API EVENT: $event")
        Log.d(TAG, "Items size: ${event.itemsCount}")
        event.itemsList
                .apply {
                    this.alignWithXmpp()
                }.forEach { item ->
                    var conversation = item.getConversation()
                    Log.d(TAG, "Sync conversation before check $conversation")
                    // Items created by this account are not rematched by number. When their key
                    // finds nothing, they go straight to the new-conversation path.
                    if(conversation == null && !item.isItemCreatedByAccount()){
                        val address = ImpsUtils.getUsernameFromAddress(item.from)
                            storage().getAllConversationsByType(ChatType.SMS_API.typeId)
                                    .forEach { conv ->
                                        Participant(conv.remoteKey)
                                                .also { remoteParticipant ->
                                                    if(ImpsUtils.isSameSMSNumber(ImpsUtils.getUsernameFromAddress(remoteParticipant.remoteAddress), address)){
                                                        Log.d(TAG, "SMS number '$address' matches with '$remoteParticipant'")
                                                        conv.remoteKey = BuddyKeyUtils.getNewBuddyKey(EAccountType.SmsApi, item.to, item.from)
                                                        // participants is set to the same rebuilt key, so
                                                        // both fields stay equal.
                                                        conv.participants = conv.remoteKey
                                                        storage().updateConversation(conv)
                                                        conversation = conv
                                                    }
                                                }
                                    }

                    }


                    // syncRev comes from the event revision. Messages here are matched by
                    // serverId, whereas the fetch handlers match them by externalId.
                    mapSmsSyncItemToIM(item, clockDiff)
                            .apply {syncRev = event.revision}
                            .also { msg ->
                                Log.d(TAG, "Sync conversation after check  $conversation")
                                if(conversation == null){
                                    // A delete for a conversation that is not stored creates
                                    // nothing and is only reported.
                                    if(item.itemDeleted) {
                                        CrashInDebug.with(TAG, "Delete update but conversation is not stored locally")
                                    }else{
                                        // A conversation is created from the item, and its new id
                                        // is set on the message before the message is stored.
                                        msg.conversationId = storage().addConversationNew(mapSmsSyncItemToConverData(item))
                                        storage().addMessageBlocking(msg) {}
                                        Log.d(TAG, "Conversation added  $conversation")
                                    }
                                }else{
                                    msg.conversationId = conversation!!.id
                                    Log.d(TAG, "Querying db for message with server id: ${msg.serverId}")
                                    storage().getMessageByServerId(msg.serverId)
                                            .also { Log.d(TAG, "Query result: $it") }
                                            .also { storedMsg ->
                                                if(storedMsg == null){
                                                    Log.d(TAG, "Storing message")
                                                    storage().addMessageBlocking(msg){
                                                        Log.d(TAG, "Message stored")
                                                    }
                                                }else{
                                                    Log.d(TAG, "Local im is not null")
                                                    // When a message is both deleted and read, delete
                                                    // wins and the read branch is skipped.
                                                    if(msg.deleted){
                                                        Log.d(TAG, "Delete update")
                                                        storedMsg.deleted = true
                                                        storage().removeMessage(storedMsg)
                                                    }else if(msg.isRead && !storedMsg.isRead ){
                                                        Log.d(TAG, "Read update")
                                                        storedMsg.markRead()
                                                        storage().markMessagesRead(listOf(storedMsg))
                                                    }
                                                }
                                            }
                                }

                            }

                }
    }


    override fun onMessageCount(ignored: SipRemoteSync, event: RemoteSyncEvents.MessageCountEvent) {
        // Only logged. The count is not used.
        Log.d(TAG, "SMS API EVENT: $event")
    }

    // Records a failed send. For a SYNC_ITEM request the message gets status 3. In every case
    // where the reset runs, the request row is kept but its requestId becomes -1.
    override fun onError(ignored: SipRemoteSync, event: RemoteSyncEvents.OnErrorEvent) {
        Log.d(TAG, "SMS API EVENT: $event")

        storage().syncDao.getByRequestId(event.requestID)
                ?.also { syncRequest ->
                    if(syncRequest.requestType == RequestType.SYNC_ITEM){
                        storage().getMessageById(syncRequest.recordId)
                                ?.also { message ->
                                    message.status = 3
                                    storage().updateMessage(message)
                                }
                                ?: run {
                                    CrashInDebug.with(TAG, "Bad state. Message with id: ${syncRequest.recordId} is missing from db.")
                                    // If the message is missing, the return skips the reset, and
                                    // the request keeps the request id that failed.
                                    return
                                }
                    }
                    syncRequest.requestId = -1
                    storage().syncDao.update(syncRequest)
                }
    }

    override fun onTimestampDelta(ignored: SipRemoteSync, event: RemoteSyncEvents.TimestampDeltaEvent) {
        Log.d(TAG, "SMS API EVENT: $event")
        // Later sends and mappings use this offset. Timestamps that were stored earlier are not
        // recomputed.
        clockDiff = event.timestampDelta
    }

    // Turns the numeric state into an ERemoteSyncState and publishes it: 0 is Disconnected, 1
    // Connecting, 2 Connected and any other value Failed.
    override fun onConnectionState(ignored: SipRemoteSync, event: RemoteSyncEvents.ConnectionStateEvent) {
        event.currentState.let { state ->
            when(state){
                0 -> ERemoteSyncState.Disconnected
                1 -> ERemoteSyncState.Connecting
                2 -> {
                    // on connect fetch conversations and unsent items
                    fetchConversations(0)
                    // Unsent SYNC_ITEM requests are gathered for resending. A request whose
                    // message is missing is deleted, and return@forEach moves on to the next
                    // request.
                    val pending = ArrayList<Pair<InstantMessageData, SyncRequestEntity>>()
                    storage().syncDao.getAllNotSentByType(RequestType.SYNC_ITEM, RecordType.IM)
                            .forEach{ req ->
                                storage().getMessageById(req.recordId)
                                        .also {  mag ->
                                            if(mag == null){
                                                storage().syncDao.delete(req)
                                                CrashInDebug.with(TAG, "Im with id: ${req.recordId} not present in database")
                                                return@forEach
                                            }
                                        }.let { im ->
                                            storage().getConversationById(im!!.conversationId)
                                                    ?.also { conv ->
                                                        if(conv.isSMSApiType){
                                                            // Only messages in SMS API conversations are resent,
                                                            // and each is saved with status 1 first.
                                                            im.status = 1
                                                            storage().updateMessage(im)
                                                            pending.add(im to req)
                                                        }
                                                    }
                                        }
                            }

                    // All pending items go out as one batch that shares one request id.
                    if(!pending.isNullOrEmpty()){
                        add(pending)
                    }

                    // Connected is published only after the conversation fetch and the resend have
                    // been handed to the connection.
                    ERemoteSyncState.Connected
                }
                else -> ERemoteSyncState.Failed
            }.also {state ->
                stateSub.onNext(state)
            }
        }
    }

    override fun onSetAccounts(ignored: SipRemoteSync, event: RemoteSyncEvents.SetAccountsEvent) {
        // Only logged. The accounts event changes no state.
        Log.d(TAG, "SMS API EVENT: $event")
    }

    private fun RemoteSyncEvents.ConversationUpdatedEvent.parseConversationId(data : AccountData) : ConversationId {
        conversationID.split(':')
                .also {list ->
                    if(list.size < 3){
                        throw IllegalStateException("Invalid format of conversationID: $conversationID")
                    }
                }.let { list ->
                    data.getStr(EAccountSetting.Domain).let { domain ->
                        "${list[1]}@${domain}" to "${list[2]}@${domain}"
                    }
                }.let { addresses ->
                    return ConversationId(addresses.first, addresses.second)
                }
    }

    // Finds the SMS_API conversation for an item by its buddy key. onNotificationUpdate calls it
    // only after alignWithXmpp has run on the list.
    private fun RemoteSyncItem.getConversation() = storage().getConversationByRemoteKeyAndType(this.createBuddyKeyFromItem(), ChatType.SMS_API.typeId)

    // Appends the XMPP domain to the item's addresses so they match local buddy keys
    private fun RemoteSyncItem.alignWithXmpp() {
        // Appending is not idempotent, so a second call would add the suffix again. Each handler
        // here aligns an item once.
        account = "$account@chat-domain.example"
        to = "$to@chat-domain.example"
        from = "$from@chat-domain.example"
    }

    // map is used for its side effect. Callers ignore the returned list of Unit values.
    private fun List<RemoteSyncItem>.alignWithXmpp() = map {item ->
        item.alignWithXmpp()
    }

    // Removes each listed conversation whose last-message lookup returns null. Ids with no stored
    // conversation are skipped, and conversations that still have messages are left untouched.
    private fun checkAndDeleteEmptyConversations(items: List<Long>){
        items.forEach {
            if(storage().getLastMessageForConversation(it) == null){
                storage().getConversationById(it)
                        ?.also {
                            storage().physicalRemoveConversation(it)
                        }
            }
        }
    }

}
