/*
 * Bridges local IM changes to remote sync servers for XMPP accounts, but only if the remote-sync
 * feature setting is on when the object is built. It listens to per-channel registration events
 * and keeps one Module per sync server URL, each owning a RemoteSyncConnection built on the SIP
 * stack's remote sync API. Local message and conversation changes reach it through the visitor and
 * executor methods: each change is first stored as a SyncRequestEntity through the sync DAO, then
 * the item and entity pair is passed to every module. initStorage must run before any of those
 * calls, because storage is a lateinit lambda. Connections are created only after the stack
 * observable has supplied the API.
 */
package com.lanvino.common.controller.im.remotestorage.xmppsync

import android.app.Application

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.ImLocalStorage
import com.lanvino.common.controller.im.remotestorage.AcceptSyncItemVisitor
import com.lanvino.common.controller.im.remotestorage.SyncExecutor
import com.lanvino.common.controller.im.remotestorage.SyncModule
import com.lanvino.common.controller.im.remotestorage.SyncTask
import com.lanvino.common.controller.im.storiodb.entities.isFileTransfer
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.sync.RecordType
import com.lanvino.common.controller.im.storiodb.sync.RequestType
import com.lanvino.common.controller.im.storiodb.sync.SyncRequestEntity
import com.lanvino.common.controller.remotesync.RemoteSyncConnection
import com.lanvino.common.controller.remotesync.SyncAccount
import com.lanvino.common.controller.remotesync.ThreadSyncHandler
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.rendator.sdk.SipRemoteSyncApi
import com.rendator.sdk.pb.Remotesync
import com.rendator.sdk.pb.WebSocketSettings

import io.reactivex.disposables.Disposable

import java.util.concurrent.Executor

/**
 * Acts as account observer, sync module, task executor and the visitor that tasks use to decide
 * whether they apply.
 */
class XmppSyncModule(private val application: Application,
                     private val accounts: IAccounts,
                     private val imData: ImData,
                     private val settings: Settings,
                     private val executor: Executor) : IAccountsStateObserver, SyncModule, SyncExecutor, AcceptSyncItemVisitor {

    companion object {
        const val REMOTE_SYNC_IM_COUNT = 50
    }

    /**
     * Set from the stack observable; onChannelStateChanged checks isInitialized, so registration
     * events that arrive before the stack is ready are dropped.
     */
    internal lateinit var api: SipRemoteSyncApi
    private var apiDisposable: Disposable? = null
    /**
     * Called again on every use, so each access reads whatever storage the supplied lambda returns
     * at that moment.
     */
    private lateinit var storage: () -> ImLocalStorage

    /**
     * Accounts whose sync server URL matches share one module; a module is dropped when its last
     * account unregisters.
     */
    private val modules = mutableSetOf<Module>()

    /**
     * Keeps its initial value if reading the hashed device id throws, and generateSettings then
     * sends that value.
     */
    private var deviceHash = ""
    /**
     * Read on every access, but only init() consults it, so switching the setting later does not
     * attach or detach anything on an existing instance.
     */
    private val feature: Boolean
        get() = settings.getBool(ESetting.FeatureRemoteSync)

    val uiHelper = XmppSyncUiHelper()
    private val TAG = "RemoteSyncMessagesModule"

    init {
        Log.d(TAG, "Init")
        init()
    }

    /**
     * Observers are detached before the modules are torn down, so no further registration or sync
     * calls reach modules that are being destroyed.
     */
    fun destroyInstance() {
        Log.d(TAG, "Destroy instance called...shutting down")
        accounts.detachStateObserver(this)
        imData.detachSyncModule(this)
        modules.forEach {
            it.connection.disconnect()
            it.destroyInstance()
        }
        modules.clear()
        apiDisposable?.dispose()
    }

    private fun init() {
        if (feature) {
            Log.d(TAG, "Feature on starting initialization")
            accounts.attachStateObserver(this)
            // Each new stack manager value replaces api; connections that already exist keep the
            // API instance they were built with.
            apiDisposable = SipStackManagerInstanceObservable.observable
                    .doOnNext({ Log.d(TAG, "StackManager initialized!") })
                    .subscribe({
                        api = SipRemoteSyncApi.get(it.sipPhone)
                    }, {
                        CrashInDebug.with(TAG, "Error on SipStackManager new value stream", it)
                    })

            imData.attachSyncModule(this)
            initDeviceHash()
            Log.d(TAG, "Initialization finished")

        } else Log.d(TAG, "Feature off skipping initialization.")
    }

    private fun initDeviceHash() {
        try {
            deviceHash = Utils.System.getHashedDeviceId(application.applicationContext)
        } catch (e: Exception) {
            Log.e(TAG, "Currently, application will not be entered without phone permission", e)
        }
    }

    override fun initStorage(storage: () -> ImLocalStorage) {
        this.storage = storage
    }

    override fun onStateChanged(account: Account, state: ERegistrationState) {
        // WE IGNORE THIS CALLBACK, INSTEAD WE USE onChannelStateChanged where we are able to check particular ChannelState (e.g. XMPP)
    }

    override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
        // Three guards: the API must be ready, the account must be XMPP, and remote sync must be
        // enabled in that account's own settings.
        if (::api.isInitialized.not()) return
        if (account.type != EAccountType.Xmpp) return
        if (account.data.getBool(EAccountSetting.RemoteSyncEnabled).not()) return
        when (state.state) {
            ERegistrationState.Registered -> {
                // Matching is by server URL, so a second account on the same server joins the
                // existing connection and the UI helper gets that module's shared state.
                modules.find { it.connection.isSameUrl(account.data.getStr(EAccountSetting.RemoteSyncServer)) }?.let {
                    // a module for this server already exists, so we only add the new account to it
                    with(it.connection) {
                        addAccounts(listOf(SyncAccount(account.data)))
                    }
                    uiHelper.add(account, it.state)
                } ?: run {
                    // if there is not module so we just create a brand new one
                    val config = generateSettings(account)
                    // The module exists before the connection because ThreadSyncHandler needs it
                    // as its handler; the connection is then assigned back and connect() runs only
                    // after the module is in the set.
                    val newModule = Module(storage)
                    val syncHandler = ThreadSyncHandler(newModule, executor)
                    val connection = RemoteSyncConnection(api, syncHandler).apply {
                        configure(config)
                    }
                    newModule.connection = connection
                    modules.add(newModule)

                    connection.connect()
                    uiHelper.add(account, newModule.state)
                }
            }
            ERegistrationState.Unregistered, ERegistrationState.RegistrationFailed -> {
                // Handles only accounts found in some module; unknown accounts are ignored.
                if (modules.isEmpty()) return
                val syncAccount = SyncAccount(account.data)

                // try to find module with same account
                val module = modules.find {
                    it.connection.accounts.any { it == syncAccount }
                } ?: return
                // With other accounts left, only this one is dropped from the connection; the last
                // account destroys the whole module.
                if (module.connection.accounts.size > 1) {
                    module.connection.removeAccount(listOf(syncAccount))
                } else {
                    module.destroyInstance()
                    modules.remove(module)
                }
                uiHelper.remove(account)
            }
            // Registering and Unregistering are passing states; the next event decides.
            else -> {}
        }
    }

    /**
     * Builds a connection config whose initial account list holds only this account; the password
     * comes from this account's settings, and JSON payload logging follows the MaxLogging setting.
     */
    private fun generateSettings(account: Account): RemoteSyncConnection.Settings {
        val config = WebSocketSettings()
        config.webSocketURL = account.data.getStr(EAccountSetting.RemoteSyncServer)
        config.logJSONPayload = settings.getBool(ESetting.MaxLogging)
        var info = Remotesync.ClientDeviceInfo()
        info.clientDeviceHash = deviceHash
        val device = Utils.getDevice(application.applicationContext)
        info.clientDeviceName = device.deviceModelVerbose
        info.clientDevicePlatform = "Android"
        return RemoteSyncConnection.Settings(
                config,
                info,
                account.data.getStr(EAccountSetting.RemoteSyncPassword),
                listOf(SyncAccount(account.data))
        )
    }

    /**
     * The task receives this object twice: first as visitor to decide whether it applies, then as
     * executor to run it.
     */
    override fun execute(task: SyncTask) {
        Log.d(TAG, "Received sync task")
        if (task.shouldHandle(this)) {
            Log.d(TAG, "Executing sync task")
            task.execute(this)
        } else Log.d(TAG, "Task rejected")
    }

    /**
     * Example: an outgoing message with status 3 in an XMPP conversation is rejected, while an
     * incoming one is accepted whatever its status; a message whose conversation is not found is
     * rejected.
     */
    override fun accept(item: InstantMessageData): Boolean {
        if (item.isFileTransfer)
            return false // file transfer items are not synced

        val conversation = storage().getConversationById(item.conversationId) ?: return false
        if (!conversation.isXmpp) // only XMPP conversations are synced
            return false

        // incoming messages, or messages in status 2, 4 or 6
        return item.isIncoming || item.status == 2
                || item.status == 4 || item.status == 6
    }

    override fun accept(items: List<InstantMessageData>): Boolean {
        // Every item is checked (map does not short-circuit), each with its own conversation
        // lookup; an empty list makes reduce throw.
        return items.map { accept(it) }.reduce { acc, b -> acc && b }
    }

    override fun accept(item: ImConversationData): Boolean {
        return item.isXmpp
    }

    override fun add(item: InstantMessageData) {

        // Add to local SQLite a sync entity.
        val syncEntity = SyncRequestEntity.generateFrom(item, RequestType.SYNC_ITEM)
        // The row id from the insert is set before the modules get the entity, so they receive it
        // with the id of the stored row.
        syncEntity.id = storage().syncDao.add(syncEntity)
        modules.forEach {
            it.add(item, syncEntity)
        }
    }

    /**
     * All rows are written first, then each module gets the complete list in a single call.
     */
    override fun add(items: List<InstantMessageData>) {
        val addedItemsWithSyncEntity = mutableListOf<Pair<InstantMessageData, SyncRequestEntity>>()
        items.forEach {
            val syncEntity = SyncRequestEntity.generateFrom(it, RequestType.SYNC_ITEM)
            syncEntity.id = storage().syncDao.add(syncEntity)
            addedItemsWithSyncEntity.add(it to syncEntity)
        }
        modules.forEach {
            it.add(addedItemsWithSyncEntity)
        }
    }

    override fun remove(item: InstantMessageData) {
        //if there exists add entry on this item the just remove this items from database and from local storage
        var prevSyncRequest = storage().syncDao.getPendingRequest(item.id, RequestType.SYNC_ITEM, RecordType.IM)
        if (prevSyncRequest != null) {
            storage().removeMessage(item)
            storage().syncDao.delete(prevSyncRequest)
        } else {
            val syncEntity = SyncRequestEntity.generateFrom(item, RequestType.DELETE_ITEM)
            syncEntity.id = storage().syncDao.add(syncEntity)
            modules.forEach {
                it.remove(item, syncEntity)
            }
        }
    }

    override fun remove(items: List<InstantMessageData>) {
        val removedItemsWithSyncEntity = mutableListOf<Pair<InstantMessageData, SyncRequestEntity>>()
        items.forEach { data ->
            //check if item was ADD/SYNC...if yes then both record can be removed and excluded from server ride
            if (data.serverId == 0L) {
                var prevSyncRequest = storage().syncDao.getPendingRequest(data.id, RequestType.SYNC_ITEM, RecordType.IM)
                if (prevSyncRequest != null) {
                    storage().removeMessage(data)
                    storage().syncDao.delete(prevSyncRequest)
                    return@forEach
                }
            }

            val syncEntity = SyncRequestEntity.generateFrom(data, RequestType.DELETE_ITEM)
            syncEntity.id = storage().syncDao.add(syncEntity)
            removedItemsWithSyncEntity.add(data to syncEntity)
        }
        modules.forEach {
            it.remove(removedItemsWithSyncEntity)
        }
    }

    override fun updateAsSeen(item: InstantMessageData) {
        // skip if a pending SYNC_ITEM request exists for this item
        var prevSyncRequest = storage().syncDao.getPendingRequest(item.id, RequestType.SYNC_ITEM, RecordType.IM)
        // Only when no SYNC_ITEM is pending; otherwise the call writes nothing and tells no
        // module.
        if (prevSyncRequest == null) {
            val syncEntity = SyncRequestEntity.generateFrom(item, RequestType.UPDATE_AS_SEEN)
            syncEntity.id = storage().syncDao.add(syncEntity)
            modules.forEach {
                it.updateAsSeen(item, syncEntity)
            }
        }
    }

    override fun updateAsSeen(items: List<InstantMessageData>) {
        val seenItemsWithSyncEntity = mutableListOf<Pair<InstantMessageData, SyncRequestEntity>>()
        items.forEach { data ->
            //check if item was ADD/SYNC...if yes then dont generate update_as_seen command for such item
            if (data.serverId == 0L) {
                // skip if a pending SYNC_ITEM request exists for this item
                var prevSyncRequest = storage().syncDao.getPendingRequest(data.id, RequestType.SYNC_ITEM, RecordType.IM)
                if (prevSyncRequest != null)
                    return@forEach//item was not yet send to sync so no need to generate update_as_seen on it
            }

            val syncEntity = SyncRequestEntity.generateFrom(data, RequestType.UPDATE_AS_SEEN)
            syncEntity.id = storage().syncDao.add(syncEntity)
            seenItemsWithSyncEntity.add(data to syncEntity)
        }
        modules.forEach {
            it.updateAsSeen(seenItemsWithSyncEntity)
        }
    }

    override fun remove(conversation: ImConversationData) {
        //remove the pending update_as_seen request
        val prevUpdateAsSeenSyncRequestForTheConversation = storage().syncDao.getPendingRequest(conversation.id, RequestType.UPDATE_AS_SEEN, RecordType.CONVERSATION)
        if (prevUpdateAsSeenSyncRequestForTheConversation != null)
            storage().syncDao.delete(prevUpdateAsSeenSyncRequestForTheConversation)

        //delete all add_item for this conversation that will not get to server
        storage().syncDao.getAllPendingImRequestsByConversation(conversation.id).let {
            if (it.isNotEmpty()) {
                storage().syncDao.delete(it.map { it.requset })
            }
        }

        // After cleanup a DELETE_ITEM for the conversation itself is always queued and passed to
        // every module.
        val syncEntity = SyncRequestEntity.generateFrom(conversation, RequestType.DELETE_ITEM)
        syncEntity.id = storage().syncDao.add(syncEntity)
        modules.forEach {
            it.remove(conversation, syncEntity)
        }
    }

    override fun updateAsSeen(conversation: ImConversationData) {
        // Add to local SQLite a sync entity.
        val syncEntity = SyncRequestEntity.generateFrom(conversation, RequestType.UPDATE_AS_SEEN)
        // No pending-request check here, so each call adds another UPDATE_AS_SEEN row for the
        // conversation.
        syncEntity.id = storage().syncDao.add(syncEntity)
        modules.forEach {
            it.updateAsSeen(conversation, syncEntity)
        }
    }

    /**
     * Writes no sync entity; the paging request is just forwarded to every module with the given
     * offset and count.
     */
    override fun fetchMoreMessages(conversation: ImConversationData, offset: Int, count: Int) {
        modules.forEach {
            it.fetchMoreMessages(conversation, offset, count)
        }
    }
}
