/*
 * Keeps the local call log tables in step with a remote sync server over one RemoteSyncConnection.
 * Construction collects the sync accounts and configures the connection. It then subscribes to the
 * handler's notification, completion, error and connection streams, storing every subscription in
 * one CompositeDisposable, and finally connects. Server events reach baseDao, hardDelete and
 * syncDao through the private stream builders. Local changes enter through add, remove and
 * markAsSeen: each sends a request and records SyncEntity rows that carry the returned request id.
 * Completion events delete those rows, errors reset their request id to 0, and after each round of
 * fetch-range completions the rows that are still stored are sent again.
 */
package com.lanvino.common.controller.calllog.remote

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogBaseDao
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.HardDelete
import com.lanvino.common.controller.calllog.db.synctable.Action
import com.lanvino.common.controller.calllog.db.synctable.SyncDao
import com.lanvino.common.controller.calllog.db.synctable.SyncEntity
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.remotesync.FetchRangeCompleteEvent
import com.lanvino.common.controller.remotesync.FetchRangeRevisionRequest
import com.lanvino.common.controller.remotesync.RemoteSyncConnection
import com.lanvino.common.controller.remotesync.SyncAccount
import com.lanvino.common.controller.remotesync.SyncItemRequest
import com.lanvino.common.controller.remotesync.SyncItemsRequest
import com.lanvino.common.controller.remotesync.UpdateItemRequest
import com.lanvino.common.controller.remotesync.UpdateItemsRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.android.BackgroundOrForegroundObservable
import com.lanvino.common.modules.android.BackgroundOrForegroundState
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.common.util.device.Device
import com.rendator.sdk.SipRemoteSyncApi
import com.rendator.sdk.pb.Remotesync
import com.rendator.sdk.pb.WebSocketSettings
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * syncApi and bacForObs are read only while the instance is built. The other constructor values
 * are kept and used by the streams and the public methods.
 */
internal class Module(syncApi: SipRemoteSyncApi, bacForObs: BackgroundOrForegroundObservable,
                      val accounts: IAccounts, internal val settings: Settings, internal val baseDao: CallLogBaseDao,
                      private val hardDelete: HardDelete, private val syncDao: SyncDao, private val context: Context) {

    private val TAG = "CallLogRemoteStorage-Module"

    /**
     * A single-thread executor means the tasks the handler schedules here run one at a time, in
     * the order they were submitted.
     */
    private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    /**
     * deviceInfo is a getter, so the handler receives the device hash from a freshly built
     * ClientDeviceInfo. timestampDelta on this same handler is used later when call logs are
     * converted for upload.
     */
    private val handler = CallLogSyncHandler(settings, deviceInfo.clientDeviceHash, scheduler)
    private val connection = RemoteSyncConnection(syncApi, handler)
    private val disposable = CompositeDisposable()

    /**
     * BehaviorSubject replays the latest connection state to each new subscriber. hide() on the
     * exposed view keeps callers from pushing states into it.
     */
    private val stateSub = BehaviorSubject.create<ERemoteSyncState>()
    val state: Observable<ERemoteSyncState> = stateSub.toSerialized().hide()

    init {
        Log.d(TAG, "Creating call log remote storage inner module")

        // Only SIP accounts that are not temporary are synced. The list is mutable so the
        // conference account can be added below.
        val allSipAccounts = accounts.getAccounts { it.type == EAccountType.Sip && !it.isTemporary }
                .map { acc -> SyncAccount(acc.data) }.toMutableList()

        // The conference account is added only when both collaboration settings are true.
        if (settings.getBool(ESetting.CollaborationEnabled) && settings.getBool(ESetting.FeatureCollaboration)) {
            allSipAccounts.add(SyncAccount(EAccountType.Sip, "conference@vccs"))
        }

        // The connection is configured before any stream is subscribed and before connect is
        // called at the end of init.
        connection.configure(RemoteSyncConnection.Settings(webSocSettings,
                deviceInfo, settings.getStr(ESetting.CallHistoryStrettoSyncPassword), allSipAccounts))

        // Server deletions arrive both as single notifications and as batches. Each server id is
        // hard-deleted locally.
        disposable += deleteUpdates(connection)
                .subscribe({ id ->
                    hardDelete.deleteByServerId(id)
                }, { e ->
                    CrashInDebug.with(TAG, "NotificationUpdate: Delete update handler", e)
                })


        // Each local row that matches a seen notification gets unread cleared and is written back.
        disposable += seenUpdates(connection, baseDao)
                .flatMapSingle { entity ->
                    entity.unread = false
                    baseDao.update(entity)
                }
                .subscribe({ inserted ->
                    Log.d(TAG, "NotificationUpdate: Seen update handler. Items updated $inserted")
                }, { e ->
                    CrashInDebug.with(TAG, "NotificationUpdate: Seen update handler", e)
                })

        // newItemUpdates emits the locally deleted row when one matches the server id and owner.
        // In every other case, meaning no local match or a match that is not deleted, it emits the
        // notified item itself, and put stores whatever arrives.
        disposable += newItemUpdates(connection, baseDao)
                .flatMapSingle { item ->
                    baseDao.put(item)
                }
                .subscribe({ id ->
                    Log.d(TAG, "NewItemsUpdates: item inserted id: $id")
                }, { e ->
                    CrashInDebug.with(TAG, "NotificationUpdate: New item handler")
                })

        // When a non-deleted notification matches a local row, the remote item is written with the
        // local row id, so the update overwrites that row.
        disposable += onMultipleClientsSyncedUpdate(connection, baseDao)
                .flatMapSingle { item ->
                    baseDao.update(item)
                }
                .subscribe({ count ->
                    Log.d(TAG, "NotificationUpdate: Already synced item updated count: $count")
                }, { e ->
                    CrashInDebug.with(TAG, "NotificationUpdate: Already synced item update")
                })

        // For sync completions that pass ModulePreexistingUpdateFilter and whose server id already
        // exists locally, the row the client created is removed, and the existing row takes the
        // server's call type and duration.
        disposable += handlePreexistingItems(connection.handler.syncItemCompleted)
                .subscribe({ id ->
                    Log.d(TAG, "SyncItemsCompleteEvent: Handling preexisting item. Deleted locally created item with server id: $id")
                }, { e ->
                    CrashInDebug.with(TAG, "SyncItemsCompleteEvent: Handling preexisting item. Error occurred.", e)
                })

        // After a completed upload has put its server id on the local row, the SYNC_ITEM sync row
        // for that log id is dropped. If no row matched the client id, nothing reaches this map.
        disposable += handleSyncItemUpdate(connection.handler.syncItemCompleted)
                .map { item ->
                    syncDao.deleteBy(item.id, Action.SYNC_ITEM)
                    item
                }
                .subscribe({ item ->
                    Log.d(TAG, "SyncItemsCompleteEvent: Handling sync item update. Synced call log entity updated. " +
                            "Server id: ${item.serverId}")
                }, { e ->
                    CrashInDebug.with(TAG, "SyncItemsCompleteEvent: Handling sync item update. Error occurred.", e)
                })

        // Sync completions flagged as deleted hard-delete the local row that has the same server
        // id.
        disposable += handleItemDeleted(connection.handler.syncItemCompleted)
                .subscribe({ serverId ->
                    Log.d(TAG, "SyncItemsCompleteEvent: Handling item deleted. Item deleted with server id : $serverId")
                }, { e ->
                    CrashInDebug.with(TAG, "SyncItemsCompleteEvent: Handling item deleted. Error!", e)
                })

        // A fetched item that matches a local row, where neither side is deleted, changes only the
        // unread flag, and only when the two flags differ.
        disposable += filterAndMergeRemoteUpdate(connection.handler.fetchRangeCompleted)
                .flatMapSingle { item ->
                    baseDao.update(item)
                }
                .subscribe({ updated ->
                    Log.d(TAG, "FetchRangeComplete: Handle not deleted items merge process. Update count: $updated.")
                }, { e ->
                    CrashInDebug.with(TAG, "FetchRangeComplete: Handle not deleted items. Error!", e)
                })

        // Each fetch-range event inserts, as one batch, the items that have no local row for this
        // owner.
        disposable += filterNewItems(connection.handler.fetchRangeCompleted)
                .flatMapSingle { items ->
                    baseDao.put(items)
                }
                .subscribe({ ids ->
                    Log.d(TAG, "FetchRangeCompleted.filterNewItems: items inserted count: ${ids.size}")
                }, { e ->
                    CrashInDebug.with(TAG, "FetchRangeComplete: Handle not deleted items. Error!", e)
                })


        // The server ids chosen by ModuleDeletedItemServerIdsMapper are hard-deleted, and their
        // count is logged.
        disposable += handleDeletedItems(connection.handler.fetchRangeCompleted)
                .subscribe({ removed ->
                    Log.d(TAG, "FetchRangeComplete: Handle deleted items. Items deleted: $removed")
                }, { e ->
                    CrashInDebug.with(TAG, "FetchRangeComplete: Handle deleted items. Error!", e)
                })


        // The same deleted-item handling as for sync completions, here applied to single update
        // completions.
        disposable += handleItemDeleted(connection.handler.updateItemCompleted)
                .subscribe({ serverId ->
                    Log.d(TAG, "UpdateItemCompleteEvent: Handling item deleted. Item deleted with server id : $serverId")
                }, { e ->
                    CrashInDebug.with(TAG, "UpdateItemCompleteEvent: Handling item deleted. Error!", e)
                })

        // A single update that completes without deletion removes the MARK_AS_SEEN sync row of the
        // matching local entry. Server ids with no local row for this owner are dropped by
        // flatMapMaybe.
        disposable += connection.handler.updateItemCompleted
                .filter { !it.deleted }
                .flatMapMaybe { update -> baseDao.getByServerId(update.serverId, settings.owner) }
                .subscribe({ item ->
                    syncDao.deleteBy(item.id, Action.MARK_AS_SEEN)
                    Log.d(TAG, "UpdateItemCompleteEvent: Handling sync item update. Synced call log entity updated. " +
                            "Server id: ${item.serverId}")
                }, { e ->
                    CrashInDebug.with(TAG, "UpdateItemCompleteEvent: Handling sync item update. Error occurred.", e)
                })

        // A batch read update finishes by deleting every sync row stamped with its request id.
        disposable += connection.handler.updateItemsCompleted
                .filter { it.read }
                .subscribe({ item ->
                    syncDao.deleteByRequestId(item.requestId)
                }, { e ->
                    CrashInDebug.with(TAG, "UpdateItemsCompleteEvent: Handling read items update. Error occurred.", e)
                })

        // Sync rows for the request are deleted first, and then the local call logs are
        // hard-deleted by the server ids the batch carried.
        disposable += connection.handler.updateItemsCompleted
                .filter { it.delete }
                .subscribe({ item ->
                    syncDao.deleteByRequestId(item.requestId)
                    hardDelete.deleteByServerIds(item.serverIds)
                }, { e ->
                    CrashInDebug.with(TAG, "UpdateItemsCompleteEvent: Handling delete items update. Error occurred.", e)
                })

        // Rows tied to a failed request keep their action and get request id 0, so they stay in
        // the sync table and no longer match that request.
        disposable += connection.handler.error
                .flatMapSingle({ error ->
                    syncDao.getByRequestId(error.requestId)
                })
                .map { entities -> entities.onEach { it.requestId = 0L } }
                .subscribe({ entities ->
                    syncDao.update(entities)
                }, { e ->
                    CrashInDebug.with(TAG, "Error handling stream", e)
                })

        // Each connection state change from the handler is forwarded to the public state stream.
        disposable += handler.connection
                .subscribe({ state ->
                    stateSub.onNext(state.currentState)
                }, { e ->
                    CrashInDebug.with(TAG, "Conneciton state stream", e)
                })

        // Every time the state becomes Connected, one fetch-range request is sent for each
        // configured account. The account list is read at that moment, and the state value itself
        // is ignored.
        disposable += connection.handler.connection
                .filter { it.currentState == ERemoteSyncState.Connected }
                .flatMapIterable { connection.accounts }
                .map(ModuleFetchRangeRequestMapper)
                .subscribe({ request ->
                    connection.send(request)
                }, { e ->
                    CrashInDebug.with(TAG, "Connection stream", e)
                })

        // buffer groups completions by the account count, taken once when the stream is
        // subscribed. With 2 accounts, the pending uploads are checked after every second
        // fetch-range completion. All SYNC_ITEM rows are then sent in one request, and the new
        // request id is written to each row.
        disposable += connection.handler.fetchRangeCompleted
                .buffer(connection.accounts.size)
                .flatMapSingle({ syncDao.getAllJoinedItemsBy(settings.owner) })
                .map { items -> items.filter { it.item.action == Action.SYNC_ITEM } }
                .filter { it.isNotEmpty() }
                .map { items ->
                    val requestId = connection.send(
                            SyncItemsRequest(items.map {
                                // Each call log is converted with the connection's history bits
                                // helper, the handler's timestamp delta, the accounts and a fresh
                                // device info.
                                it.callLog.toRemoteSyncItem(connection.historyBitsHelper,
                                        handler.timestampDelta, accounts, deviceInfo)
                            })
                    )

                    Pair(requestId, items.map { it.item })
                }
                .subscribe({ (requestId, items) ->
                    items.forEach { it.requestId = requestId }
                    syncDao.update(items)
                }, { e ->
                    CrashInDebug.with(TAG, "Up sync stream", e)
                })

        // The same round trigger resends the pending DELETE_ITEM rows as one batch update with
        // read false and delete true.
        disposable += connection.handler.fetchRangeCompleted
                .buffer(connection.accounts.size)
                .flatMapSingle({ syncDao.getAllJoinedItemsBy(settings.owner) })
                .map { items -> items.filter { it.item.action == Action.DELETE_ITEM } }
                .filter { it.isNotEmpty() }
                .subscribe({ items ->

                    val requestId = connection.send(
                            createUpdateItemsRequest(items.map { it.callLog }, false, true))

                    items.map { it.item }.forEach { it.requestId = requestId }
                    syncDao.update(items.map { it.item })
                }, { e ->
                    CrashInDebug.with(TAG, "Up sync stream", e)
                })


        // The same round trigger resends the pending MARK_AS_SEEN rows as one batch update with
        // read true and delete false.
        disposable += connection.handler.fetchRangeCompleted
                .buffer(connection.accounts.size)
                .flatMapSingle({ syncDao.getAllJoinedItemsBy(settings.owner) })
                .map { items -> items.filter { it.item.action == Action.MARK_AS_SEEN } }
                .filter { it.isNotEmpty() }
                .subscribe({ items ->
                    val requestId = connection.send(
                            createUpdateItemsRequest(items.map { it.callLog }, true, false))
                    items.map { it.item }.forEach { it.requestId = requestId }
                    syncDao.update(items.map { it.item })
                }, { e ->
                    CrashInDebug.with(TAG, "Up sync stream", e)
                })

        // Every foreground emission calls connect, including repeated foreground states.
        disposable += bacForObs.observable
                .filter({ it == BackgroundOrForegroundState.Foreground })
                .subscribe({
                    Log.d(TAG, "Calling connect on remote sync connection app is in foreground")
                    connection.connect()
                }, { e ->
                    CrashInDebug.with(TAG, "Error occurred on back/foreground stream", e)
                })

        // debounce lets a state through only after 5 seconds pass with no newer emission. For
        // example, background at 0 s and foreground at 3 s drops the background value; foreground
        // is emitted at 8 s and then filtered out, so no disconnect happens.
        disposable += bacForObs.observable
                .debounce(5, TimeUnit.SECONDS, Schedulers.computation())
                .filter({ it == BackgroundOrForegroundState.Background })
                .subscribe({
                    Log.d(TAG, "Calling disconnect on sync connection as app is in background more than 5 seconds")
                    connection.disconnect()
                }, { e ->
                    CrashInDebug.with(TAG, "Error occurred on back/foreground stream", e)
                })

        // The first connect comes after all subscriptions are in place, so the streams above are
        // already listening for the events it produces.
        connection.connect()

    }

    /**
     * A new WebSocketSettings is built on every read, taking the URL from settings. Logging of
     * JSON payloads follows the MaxLogging setting.
     */
    private val webSocSettings: WebSocketSettings
        get() {
            val webSocketSettings = WebSocketSettings()
            webSocketSettings.webSocketURL = settings.getStr(ESetting.CallHistoryStrettoSyncUrl)
            webSocketSettings.logJSONPayload = settings.getBool(ESetting.MaxLogging)
            return webSocketSettings
        }

    /**
     * A new ClientDeviceInfo is built on every read. If reading the hashed device id throws
     * SecurityException, the hash is left unset, while the name and platform are still filled in.
     */
    private val deviceInfo: Remotesync.ClientDeviceInfo
        get() {
            val info = Remotesync.ClientDeviceInfo()
            try {
                info.clientDeviceHash = Utils.System.getHashedDeviceId(context)
            } catch (e: SecurityException) {
                Log.e(TAG, "Currently, application will not be entered without phone permission: $e")
            }

            val device: Device = Utils.getDevice(context)
            info.clientDeviceName = device.deviceModelVerbose
            info.clientDevicePlatform = "Android"
            return info
        }

    /**
     * The state bits start at 0. The call history type bits come from the SDK call type, and the
     * feature utilization bits are then set on that result.
     */
    private fun getItemState(entity: CallLogEntity) =
            connection.historyBitsHelper.setCallFeatureUtilizationBitsHelper(
                    entity.utilizationStateFromCallType(),
                    connection.historyBitsHelper.setCallHistoryTypeBitsHelper(entity.callType.toSdkCallType(), 0)
            )

    /**
     * The request is built from parallel lists with one entry per entity: its sync account, the
     * constant 3 and its server id, plus an empty list. The read and delete flags apply to the
     * whole batch.
     */
    private fun createUpdateItemsRequest(entities: List<CallLogEntity>, read: Boolean, delete: Boolean) =
            UpdateItemsRequest(
                    entities.map { it.getSyncAccount(accounts).account },
                    entities.map { 3 },
                    emptyList(),
                    entities.map { it.serverId },
                    read, delete)

    /**
     * Single and batched deletion notifications are merged, and each batch is flattened into one
     * emission per server id.
     */
    private fun deleteUpdates(connection: RemoteSyncConnection<CallLogSyncHandler>): Observable<Long> =
            Observable.merge(listOf(
                    connection.handler.notificationUpdate
                            .filter { it.deleted }
                            .map { it.serverId },
                    connection.handler.notificationUpdates
                            .filter { it.deleted }
                            .flatMapIterable { it.serverIds }))

    /**
     * A single notification counts as seen when it is neither deleted nor unread; a batch counts
     * when its read flag is set. Server ids with no local row for this owner produce nothing.
     */
    private fun seenUpdates(connection: RemoteSyncConnection<CallLogSyncHandler>,
                            dao: CallLogBaseDao): Observable<CallLogEntity> =
            Observable.merge(listOf(
                    connection.handler.notificationUpdate
                            .filter { !it.deleted && !it.unread }
                            .map { it.serverId },
                    connection.handler.notificationUpdates
                            .filter { it.read }
                            .flatMapIterable { it.serverIds }))
                    .flatMapMaybe { dao.getByServerId(it, settings.owner) }

    /**
     * Every non-deleted single notification yields exactly one entity, because defaultIfEmpty
     * supplies the notified item whenever the local lookup or its deleted filter comes up empty.
     */
    private fun newItemUpdates(connection: RemoteSyncConnection<CallLogSyncHandler>,
                               dao: CallLogBaseDao): Observable<CallLogEntity> =
            connection.handler.notificationUpdate
                    .filter { !it.deleted }
                    .flatMapMaybe { update ->
                        dao.getByServerId(update.serverId, settings.owner)
                                .filter { it.deleted }
                                .defaultIfEmpty(update)
                    }

    /**
     * Emits only for notifications whose server id already has a local row for this owner. The
     * local lookup happens for each notification.
     */
    private fun onMultipleClientsSyncedUpdate(connection: RemoteSyncConnection<CallLogSyncHandler>,
                                              dao: CallLogBaseDao): Observable<CallLogEntity> =
            connection.handler.notificationUpdate
                    .filter { !it.deleted }
                    .flatMapMaybe { update ->
                        dao.getByServerId(update.serverId, settings.owner)
                                .map { local -> Pair(local, update) }
                    }
                    .map { (local, update) ->
                        // keep the local row id so the remote version replaces it
                        update.id = local.id
                        update
                    }

    /**
     * The deletion by client id runs in doOnNext, before the deleted check, so it happens even
     * when the matched server row is itself deleted. Such rows are then dropped and produce no
     * update.
     */
    private fun handlePreexistingItems(updates: Observable<CallLogItemUpdate>): Observable<Long> =
            updates.filter(ModulePreexistingUpdateFilter)
                    .flatMapMaybe { update ->
                        baseDao.getByServerId(update.serverId, settings.owner).map { Pair(update, it) }
                    }
                    .doOnNext { (update, _) ->
                        Log.d(TAG, "SyncItemsCompleteEvent: Handling preexisting item. Deleting locally created item.")
                        hardDelete.delete(update.clientId)
                    }
                    .filter { (_, entity) -> !entity.deleted }
                    .flatMapSingle { (update, entity) ->
                        entity.callType = fromSdkCallType(update.state)
                        entity.durationSeconds = update.duration
                        baseDao.update(entity).map { entity.serverId }
                    }

    /**
     * getById is called directly and may return null. A null result becomes an empty Maybe, so
     * nothing downstream runs for that update.
     */
    private fun handleSyncItemUpdate(updates: Observable<CallLogItemUpdate>): Observable<CallLogEntity> =
            updates.filter(ModuleSyncItemUpdateFilter)
                    .flatMapMaybe { update ->
                        val entity = baseDao.getById(update.clientId)
                        if (entity == null) {
                            Maybe.empty<CallLogEntity>()
                        } else {
                            entity.serverId = update.serverId
                            baseDao.update(entity).map { entity }.toMaybe()
                        }
                    }

    /**
     * The hard delete is a side effect inside map, so it happens once for each deleted event, for
     * every source this is subscribed to.
     */
    private fun handleItemDeleted(updates: Observable<CallLogItemUpdate>): Observable<Long> =
            updates.filter { it.deleted }
                    .map {
                        hardDelete.deleteByServerId(it.serverId)
                        it.serverId
                    }

    /**
     * The lookup for each item runs blockingGet on the thread that delivers the event. An item is
     * kept when its server id has no local row for this owner.
     */
    private fun filterNewItems(events: Observable<FetchRangeCompleteEvent<CallLogEntity>>): Observable<List<CallLogEntity>> =
            events.map { event -> event.items }
                    .flatMap<List<CallLogEntity>> { items ->
                        // keep only items that are not stored locally yet
                        Observable.fromIterable(items)
                                .filter { baseDao.getByServerId(it.serverId, settings.owner).isEmpty().blockingGet() }
                                .toList()
                                .toObservable()
                    }

    /**
     * Items are flattened from every event, and deleted remote items are skipped before any local
     * lookup.
     */
    private fun filterAndMergeRemoteUpdate(events: Observable<FetchRangeCompleteEvent<CallLogEntity>>): Observable<CallLogEntity> =
            events.flatMapIterable { it.items }
                    .filter { !it.deleted }
                    .flatMapMaybe { syncEnt ->
                        baseDao.getByServerId(syncEnt.serverId, settings.owner)
                                .filter { !it.deleted }
                                .map { local -> Pair(syncEnt, local) }
                    }
                    .filter { (remote, local) -> remote.unread != local.unread }
                    .map { (remote, local) ->
                        local.unread = remote.unread
                        local
                    }

    /**
     * Each event produces one hard delete call for the mapped server ids and emits how many ids
     * were passed.
     */
    private fun handleDeletedItems(events: Observable<FetchRangeCompleteEvent<CallLogEntity>>): Observable<Int> =
            events.map(ModuleDeletedItemServerIdsMapper)
                    .map {
                        hardDelete.deleteByServerIds(it)
                        it.size
                    }


    /**
     * The connection is disposed first, and then clear() disposes every subscription made in init.
     */
    fun dispose() {
        Log.d(TAG, "Disposing call log remote storage inner module")
        connection.dispose()
        disposable.clear()
    }

    /**
     * Only rows of the current owner are uploaded. A miss is reported together with a lookup by id
     * alone that shows owner, length and deletion details, and nothing is sent.
     */
    fun add(id: Long) {
        val entity = baseDao.getBlocking(id, settings.owner)
        if (entity == null) {
            val es = baseDao.getById(id)
            CrashInDebug.with(TAG, "ADD: No call log entity with id: $id," +
                    " alternative query: sameUser: ${es?.provisioningUser == settings.owner} " +
                    "userL: ${es?.provisioningUser?.length} ownerL: userL: ${settings.owner.length}" +
                    " deleted: ${es?.deleted}, acc: ${es?.accountDomain}")
            return
        }
        // The sync row stays stored until a completion deletes it, or until an error resets its
        // request id.
        val syncEntity = SyncEntity(logId = id, action = Action.SYNC_ITEM)

        syncEntity.requestId = connection.send(
                SyncItemRequest(entity.toRemoteSyncItem(connection.historyBitsHelper,
                        handler.timestampDelta, accounts, deviceInfo)))

        // The try count is incremented once for this send.
        ++syncEntity.tryCount
        syncDao.put(syncEntity)
    }
    /**
     * The return inside run leaves the whole function, not just the map. With ids [5, 9] and 9
     * missing, no request is sent and no sync rows are stored.
     */
    fun add(ids: List<Long>) {
        val entities = ids.map {
            baseDao.getBlocking(it, settings.owner) ?: run {
                CrashInDebug.with(TAG, "ADD: No call log entity with id: $it")
                return
            }
        }

        val requestId = connection.send(
                SyncItemsRequest(entities.map {
                    it.toRemoteSyncItem(connection.historyBitsHelper,
                            handler.timestampDelta, accounts, deviceInfo)
                })
        )
        // All rows share the batch request id, so one completion or error affects all of them
        // together.
        syncDao.put(entities.map { SyncEntity(logId = it.id, requestId = requestId,
                action = Action.SYNC_ITEM, tryCount = 1) })
    }

    /**
     * Rows already flagged deleted are included, so a row deleted locally can still be removed on
     * the server.
     */
    fun remove(id: Long) {
        val entity = baseDao.getBlocking(id, settings.owner, inclDel = true)
        if (entity == null) {
            CrashInDebug.with(TAG, "REMOVE: No call log entity with id: $id")
            return
        }
        // A server id of 0 together with a pending SYNC_ITEM row means the item never reached the
        // server. It is removed locally along with its sync rows, and no request is sent.
        if(entity.serverId == 0L) {
            val sync = syncDao.getByActionAndLogIdBlocking(id, Action.SYNC_ITEM, settings.owner)
                    .blockingGet()
            if (sync != null) {
                hardDelete.delete(id)
                syncDao.delete(sync.item)
                syncDao.deleteBy(id, Action.MARK_AS_SEEN)
                return
            }
        }
        // Pending MARK_AS_SEEN work for this row is cleared before the delete is queued.
        syncDao.deletePendingBy(id, Action.MARK_AS_SEEN)
        val syncEntity = SyncEntity(logId = id, action = Action.DELETE_ITEM)

        // The client id sent is the local row id as text, together with the current state bits and
        // duration.
        syncEntity.requestId = connection.send(
                UpdateItemRequest(entity.serverId, true, true,
                        state = getItemState(entity), clientId = entity.id.toString(),
                        callDuration = entity.durationSeconds)
        )
        ++syncEntity.tryCount
        syncDao.put(syncEntity)
    }
    /**
     * Unlike the single remove, every row with server id 0 is hard-deleted, whether or not a
     * SYNC_ITEM row exists. Only the SYNC_ITEM and MARK_AS_SEEN cleanup depends on that row.
     */
    fun remove(ids: List<Long>) {
        val entities = ids.mapNotNull {
            val ent = baseDao.getBlocking(it, settings.owner, inclDel = true)
            if (ent == null) {
                CrashInDebug.with(TAG, "MARK AS SEEN: No call log entity with id: $it")
                null
            } else {
                if (ent.serverId == 0L) {
                    val sync = syncDao.getByActionAndLogIdBlocking(it, Action.SYNC_ITEM, settings.owner)
                            .blockingGet()
                    hardDelete.delete(it)
                    if (sync != null) {
                        syncDao.delete(sync.item)
                        syncDao.deleteBy(it, Action.MARK_AS_SEEN)
                    }
                    return@mapNotNull null
                }
                ent
            }
        }

        // When every id was missing or handled locally, nothing is sent and no sync rows are
        // written.
        if (entities.isEmpty()) {
            return
        }

        // The cleanup receives all the ids passed in, including those dropped above.
        syncDao.deletePendingBy(ids, Action.MARK_AS_SEEN)

        // use UpdateItemsRequest to mark items as deleted on backend
        val requestId = connection.send(UpdateItemsRequest(
                entities.map { it.getSyncAccount(accounts).account },
                entities.map { 3 },
                emptyList(),
                entities.map { it.serverId }, false, true))

        // Each remaining entity gets one DELETE_ITEM row that carries the shared batch request id.
        syncDao.put(entities.map {
            SyncEntity(requestId = requestId, logId = it.id, action = Action.DELETE_ITEM, tryCount = 1)
        })
    }

    /**
     * Deleted rows are not included here, unlike in remove.
     */
    fun markAsSeen(id: Long) {
        val entity = baseDao.getBlocking(id, settings.owner) ?: run {
            CrashInDebug.with(TAG, "MARK AS SEEN: No call log entity with id: $id")
            return
        }
        // While the first upload of an unsynced row is still pending, no read update is sent and
        // no sync row is stored.
        if (entity.serverId == 0L) {
            val sync = syncDao.getByActionAndLogIdBlocking(id, Action.SYNC_ITEM, settings.owner).blockingGet()

            if (sync != null) {
                return
            }
        }
        val syncEntity = SyncEntity(logId = id, action = Action.MARK_AS_SEEN)

        // The read flag is sent with isDeleted false, the current state bits, the local id as the
        // client id, and the duration.
        syncEntity.requestId = connection.send(
                UpdateItemRequest(entity.serverId, isDeleted = false, isRead = true,
                        state = getItemState(entity), clientId = entity.id.toString(),
                        callDuration = entity.durationSeconds)
        )
        ++syncEntity.tryCount
        syncDao.put(syncEntity)
    }

    /**
     * Ids are dropped when the row is missing for this owner, or when it has no server id yet and
     * its upload is still pending.
     */
    fun markAsSeen(ids: List<Long>) {
        val entities = ids.mapNotNull {
            val ent = baseDao.getBlocking(it, settings.owner)
            if (ent == null) {
                CrashInDebug.with(TAG, "MARK AS SEEN: No call log entity with id: $it")
                null
            } else if (ent.serverId == 0L && syncDao.getByActionAndLogIdBlocking(ent.id, Action.SYNC_ITEM, settings.owner)
                    .blockingGet() != null) {
                null
            } else {
                ent
            }
        }

        // use UpdateItemsRequest to mark items as read on backend
        val requestId = connection.send(UpdateItemsRequest(
                entities.map { it.getSyncAccount(accounts).account },
                entities.map { 3 },
                emptyList(),
                entities.map { it.serverId }, true, false))
        entities.map {
            SyncEntity(requestId = requestId, logId = it.id, action = Action.MARK_AS_SEEN, tryCount = 1) }
                .forEach {
                    // Each row is stored separately, so a constraint failure from a parent call
                    // log that is already gone skips only that row. The request has already been
                    // sent.
                    try {
                        syncDao.put(it)
                    } catch (e: SQLiteConstraintException) {
                        Log.w(TAG, "Race condition! Parent CallLogEntity is missing. Aborting transaction.")
                    }
                }
    }

}
