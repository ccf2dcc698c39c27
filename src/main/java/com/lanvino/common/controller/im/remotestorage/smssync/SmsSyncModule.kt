/*
 * Routes SMS conversations and their non-file-transfer messages to a remote sync module. Each add,
 * remove or mark-as-seen change is first saved as a SyncRequestEntity through storage().syncDao,
 * which assigns its id. The change is then handed to the inner Module, which exists only while
 * connected; otherwise the request is only stored. The class registers itself with ImData on
 * construction, and initStorage must run before connect or any storage() call. If a message still
 * has a pending SYNC_ITEM request, removing it deletes it locally and drops that request rather
 * than sending a delete.
 */
package com.lanvino.common.controller.im.remotestorage.smssync

import android.content.Context

import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.ImLocalStorage
import com.lanvino.common.controller.im.remotestorage.AcceptSyncItemVisitor
import com.lanvino.common.controller.im.remotestorage.SyncExecutor
import com.lanvino.common.controller.im.remotestorage.SyncModule
import com.lanvino.common.controller.im.remotestorage.SyncTask
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.isFileTransfer
import com.lanvino.common.controller.im.storiodb.sync.RecordType
import com.lanvino.common.controller.im.storiodb.sync.RequestType
import com.lanvino.common.controller.im.storiodb.sync.SyncRequestEntity
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.SipRemoteSyncApi
import com.rendator.sdk.android.SipPhoneAndroid

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

class SmsSyncModule(private val settings: ISettingsReader<ESetting>,
	                    private val data: AccountData,
	                    private val phone: SipPhoneAndroid,
	                    private val imData: ImData,
	                    private val context: Context): SyncModule, AcceptSyncItemVisitor, SyncExecutor {

	private val TAG = "SmsSyncModule"

	/**
	 * Provider that is invoked on every use; it is unset until initStorage, so reading it earlier
	 * throws.
	 */
	private lateinit var storage: () -> ImLocalStorage

	/**
	 * Null before connect and after disconnect; every module?. call below is then skipped, leaving
	 * only the saved request.
	 */
	private var module: Module? = null
	private var disp: Disposable? = null
	/**
	 * Replays the latest state to new subscribers and starts at Disconnected.
	 */
	private val stateSub = BehaviorSubject.createDefault(ERemoteSyncState.Disconnected)
	/**
	 * hide() exposes read-only access, so callers cannot push states.
	 */
	val state: Observable<ERemoteSyncState> = stateSub.hide()

	init {
		// Detached again in destroy.
		imData.attachSyncModule(this)
	}

	fun connect() {
		// Only one Module at a time; disconnect clears it so connect can run again.
		if (module != null) {
			Log.d(TAG, "Failed to connect Sms account. Module is already created")
			return
		}
		// Reading storage here requires initStorage to have been called already.
		module = Module(data, settings, storage, context, SipRemoteSyncApi.get(phone))
		// Drops any earlier subscription before forwarding the new module's states.
		disp?.dispose()
		// Module states are forwarded; stream errors go to CrashInDebug.
		disp = module?.state?.subscribe({ stateSub.onNext(it) }, { CrashInDebug.with(TAG, it) })
	}

	fun disconnect() {
		module?.dispose()
		disp?.dispose()
		module = null
	}

	fun destroy() {
		imData.detachSyncModule(this)
		disp?.dispose()
	}

	/** SyncExecutor **/

	override fun execute(task: SyncTask) {
		// The task decides whether this executor handles it.
		if (task.shouldHandle(this))
			task.execute(this)
	}

	/** SyncModule **/

	override fun initStorage(storage: () -> ImLocalStorage) {
		this.storage = storage
	}

	override fun accept(item: InstantMessageData): Boolean {
		if (item.isFileTransfer)
			// File transfers are never synced.
			return false
		// An unknown conversation id gives false.
		return storage().getConversationById(item.conversationId)?.isSMSApiType ?: false
	}

	override fun accept(item: ImConversationData): Boolean = item.isSMSApiType

	override fun accept(items: List<InstantMessageData>): Boolean
		= items.map { accept(it) }.reduce { x, y -> x && y }

	override fun add(item: InstantMessageData) {
		val req = SyncRequestEntity.generateFrom(item, RequestType.SYNC_ITEM)
		// Saving first gives the request its dao id before the module sees it.
		req.id = storage().syncDao.add(req)
		module?.add(item, req)
	}

	override fun add(items: List<InstantMessageData>) {
		val query = items.map {
			val req = SyncRequestEntity.generateFrom(it, RequestType.SYNC_ITEM)
			req.id = storage().syncDao.add(req)
			Pair(it, req)
		}
		module?.add(query)
	}

	override fun remove(item: InstantMessageData) {
		val r = storage().syncDao.getPendingRequest(item.id, RequestType.SYNC_ITEM, RecordType.IM)
		// A pending SYNC_ITEM request means the message was never sent, so it is removed locally
		// and the request cancelled, with no server delete.
		if (r != null) {
			storage().removeMessage(item)
			storage().syncDao.delete(r)
		}
		else {
			// Otherwise a DELETE_ITEM request is saved and sent.
			val req = SyncRequestEntity.generateFrom(item, RequestType.DELETE_ITEM)
			req.id = storage().syncDao.add(req)
			module?.remove(item, req)
		}
	}

	override fun remove(items: List<InstantMessageData>) {
		val query = items.map {
			// Pending sync requests are only looked up when serverId is 0, so a message
			// already on the server always gets a delete request.
			val r = if (it.serverId == 0L)
				storage().syncDao.getPendingRequest(it.id, RequestType.SYNC_ITEM, RecordType.IM)
			else
				null
			if (r == null) {
				val req = SyncRequestEntity.generateFrom(it, RequestType.DELETE_ITEM)
				req.id = storage().syncDao.add(req)
				Pair(it, req)
			}
			else {
				// Handled locally and left out of the batch; filterNotNull drops the null.
				storage().removeMessage(it)
				storage().syncDao.delete(r)
				null
			}
		}.filterNotNull()
		module?.remove(query)
	}

	override fun updateAsSeen(item: InstantMessageData) {
		// Unlike the batch version, this checks for a pending request whatever the serverId; a
		// message still waiting to sync gets no seen request.
		val r = storage().syncDao.getPendingRequest(item.id, RequestType.SYNC_ITEM, RecordType.IM)
		if (r == null) {
			val req = SyncRequestEntity.generateFrom(item, RequestType.UPDATE_AS_SEEN)
			req.id = storage().syncDao.add(req)
			module?.updateAsSeen(item, req)
		}
	}

	override fun updateAsSeen(items: List<InstantMessageData>) {
		val query = items.map {
			// This check matches the one in remove(items): only messages with serverId 0
			// are checked for a pending sync request, and those that have one are skipped.
			val r = if (it.serverId == 0L)
				storage().syncDao.getPendingRequest(it.id, RequestType.SYNC_ITEM, RecordType.IM)
			else
				null
			if (r == null) {
				val req = SyncRequestEntity.generateFrom(it, RequestType.UPDATE_AS_SEEN)
				req.id = storage().syncDao.add(req)
				Pair(it, req)
			}
			else
				null
		}.filterNotNull()
		module?.updateAsSeen(query)
	}

	override fun remove(conversation: ImConversationData) {
		// Any pending seen request and all pending message requests for this conversation are
		// deleted from the dao before its delete request is added.
		storage().syncDao.getPendingRequest(conversation.id, RequestType.UPDATE_AS_SEEN,
				RecordType.CONVERSATION)?.let {
			storage().syncDao.delete(it)
		}
		val q = storage().syncDao.getAllPendingImRequestsByConversation(conversation.id)
		if (q.isNotEmpty())
			storage().syncDao.delete(q.map { it.requset })
		val req = SyncRequestEntity.generateFrom(conversation, RequestType.DELETE_ITEM)
		req.id = storage().syncDao.add(req)
		module?.remove(conversation, req)
	}

	override fun updateAsSeen(conversation: ImConversationData) {
		val req = SyncRequestEntity.generateFrom(conversation, RequestType.UPDATE_AS_SEEN)
		req.id = storage().syncDao.add(req)
		module?.updateAsSeen(conversation, req)
	}

	override fun fetchMoreMessages(conversation: ImConversationData, offset: Int, count: Int) {
		// Passed as count then offset, the reverse of this method's parameter order.
		module?.fetchMoreMessages(conversation, count, offset)
	}
}
