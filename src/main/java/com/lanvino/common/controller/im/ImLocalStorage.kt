/*
 * Keeps the local instant-messaging store. It wraps the DAOs of OwnedImDatabase to insert, update,
 * remove and query conversations and messages, and announces each successful write on one of seven
 * serialized PublishSubjects that callers read through hide()-wrapped accessors. Some writes run
 * on the caller's thread and return or call back at once; most run in a Single on the io scheduler
 * and emit from there, so subscribers can be called on either kind of thread. Message writes also
 * keep the owning conversation's modTime in step with its messages. The instance registers itself
 * as an accounts observer when built, removes the XMPP conversations of removed accounts, and
 * detaches in destroy().
 */
package com.lanvino.common.controller.im

import android.app.Application
import android.util.ArraySet
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.OwnedImDatabase
import com.lanvino.common.controller.im.storiodb.entities.getStatusDescription
import com.lanvino.common.controller.im.storiodb.entities.markRead
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.sync.ImSyncDao
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.Executor

/**
 * Tag for this class's Log and CrashInDebug calls; one file-transfer status line in updateMessage
 * logs under its own tag instead.
 */
private const val TAG = "ImLocalStorage"

/**
 * application and imExecutor are used only to build OwnedImDatabase; mSettings is shared with it
 * and is also read here for feature flags, and mAccounts is used only for observer registration.
 */
class ImLocalStorage(
    private val application: Application,
    private val mSettings: Settings,
    private val mAccounts: IAccounts,
    private val imExecutor: Executor,
) : IAccountsChangeObserver {
    /**
     * Every DAO call below reads ownedImDatabase.current again instead of caching a DAO, so each
     * operation uses whichever database is current when it runs; for the async calls that is when
     * the io thread executes the callable, not when the method was called.
     */
    val ownedImDatabase: OwnedImDatabase = OwnedImDatabase(application, mSettings, imExecutor)
    /**
     * Holds the conversation-cleanup subscriptions started by onAccountsChanged.
     */
    private val composite = CompositeDisposable()

    /**
     * Runs only when accounts were removed, and, with provisioning enabled, only while logged in.
     * Each removed XMPP account becomes a participants string user@domain. All conversations are
     * then streamed through a filter built from that set, and each match is passed to a mapper
     * that is given this storage, so the removals happen on io rather than on the caller's thread.
     */
    override fun onAccountsChanged(changes: AccountsChangeInfo) {
        if (!changes.hasRemovedAccounts()) return
        // With FeatureProvisioning on, any login state other than LoggedIn skips cleanup entirely;
        // with it off, the login state is never consulted.
        if (mSettings.getBool(ESetting.FeatureProvisioning) &&
            BriaGraph.getProvisioning().loginState !== EProvisioningState.LoggedIn
        ) return

        // A set, so two removed accounts with the same user name and host yield one entry.
        val toBeRemoved = ArraySet<String>()
        changes.removedAccounts.forEach {
            if (it.type != EAccountType.Xmpp) return@forEach
            // Any port suffix is cut at the first colon: domain host:5222 with user name u1 gives
            // u1@host; a domain without a colon is used unchanged.
            var domain = it.getStr(EAccountSetting.Domain)
            val indexOfPort = domain.indexOf(':')
            if (indexOfPort != -1)
                domain = domain.substring(0, indexOfPort)
            val conversationParticipants = "${it.getStr(EAccountSetting.UserName)}@$domain"
            toBeRemoved.add(conversationParticipants)
        }
        // When no removed account was XMPP there is nothing to match, so no database read is
        // started.
        if (toBeRemoved.isEmpty()) return
        // getAllConversations() is evaluated here, on the calling thread, before subscribeOn takes
        // effect; only the filtering, mapping and the logger and error-handler callbacks run on
        // io.
        composite += Observable.fromIterable(getAllConversations())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .filter(ImLocalStorageRemovedAccountConversationFilter(toBeRemoved))
            .flatMapSingle(ImLocalStorageConversationRemovalMapper(this))
            .subscribe(ImLocalStorageConversationRemovedLogger, ImLocalStorageAccountsChangedCleanupErrorHandler)
    }

    /**
     * Evaluated on every access, so it returns the sync DAO of whichever database is current at
     * that moment.
     */
    val syncDao: ImSyncDao
        get() = ownedImDatabase.current.syncDao

    /**
     * Only moves a conversation's modTime forward. With modTime 100, a time of 150 sets it to 150,
     * while 90 or 100 leave it unchanged. Unknown ids are ignored. The write goes through
     * updateConversation, so it finishes asynchronously.
     */
    private fun updateConversationModTime(modTime: Long, conversationId: Long) {
        val conversation = getConversationById(conversationId) ?: return
        if (conversation.modTime < modTime) {
            conversation.modTime = modTime
            updateConversation(conversation)
        }
    }

    /**
     * Recomputes modTime after a removal. If the conversation's modTime is already below the
     * removed message's modTime, nothing changes. Otherwise it is taken from
     * getLastMessageForConversation: conversation 200, removed message 200 and a remaining result
     * of 150 give 150. When the lookup returns null, the modTime stays as it is. Callers run this
     * after the delete, so the lookup sees only the remaining rows.
     */
    private fun updateConversationModTimeForRemovedMessage(modTime: Long, conversationId: Long) {
        val conversation = getConversationById(conversationId) ?: return
        if (conversation.modTime < modTime) {
            return
        }
        val lastMessageForConversation = getLastMessageForConversation(conversationId)
        if (lastMessageForConversation != null){
            conversation.modTime = lastMessageForConversation.modTime
            updateConversation(conversation)
        }
    }

    /**
     * Inserts synchronously on the caller's thread. A non-negative id is copied into the passed
     * object before conversationAdded subscribers are notified, so they see the stored id; a
     * negative id only triggers CrashInDebug and is still returned to the caller.
     */
    fun addConversationNew(conversation: ImConversationData): Long {
        val conversationId = ownedImDatabase.current.conversationDao.insert(conversation)
        if (conversationId >= 0) {
            conversation.id = conversationId
            conversationAddedSub.onNext(conversation)

            val conversations = arrayListOf<ImConversationData>()
            conversations.add(conversation)
        } else {
            CrashInDebug.with(TAG, "Failed to insert conversation. id: $conversationId")
        }
        return conversationId
    }

    /**
     * Writes on the caller's thread; onInserted runs on that same thread before this returns, and
     * only if the insert succeeded.
     */
    fun addMessageBlocking(im: InstantMessageData, onInserted: (conversationId: Long) -> Unit) {
        Log.d(TAG, "Add to db: ${im.externalId} conv: ${im.conversationId} with callback blocking method ")
        addMessageInternalBlocking(im, onInserted)
    }

    /**
     * The order matters. The row id is copied into im before both events, so subscribers get the
     * stored id. messagesAdded receives a one-element list and messageAdded the object itself.
     * Then the conversation modTime is advanced to im.time, and last of all onInserted is invoked
     * with the new message row id. A negative insert result skips every one of these steps without
     * any report.
     */
    private fun addMessageInternalBlocking(im: InstantMessageData, onInserted: (conversationId: Long) -> Unit) {
        Log.d(TAG, "addMessage internal blocking")
        val insertedId = ownedImDatabase.current.messageDao.insert(im)
        Log.d(TAG, "insertedId: $insertedId")
        if (insertedId >= 0) {
            im.id = insertedId
            val messages = mutableListOf<InstantMessageData>()
            messages.add(im)
            messagesAddedSub.onNext(messages)
            messageAddedSub.onNext(im)
            updateConversationModTime(im.time, im.conversationId)
            onInserted.invoke(insertedId)
        }
    }

    /**
     * Updates asynchronously on io. If a row changed and the conversation carries the deleted
     * flag, removeConversation runs next; that method writes through the DAO directly rather than
     * back through here, so the flag cannot loop. Zero rows goes to CrashInDebug; exceptions go to
     * the named error handler.
     */
    fun updateConversation(conversation: ImConversationData) {
        Single.fromCallable { ownedImDatabase.current.conversationDao.update(conversation) }
            .subscribeOn(Schedulers.io())
            .subscribe({ affectedRows ->
                if (affectedRows > 0) {
                    if (conversation.isDeleted) {
                        removeConversation(conversation)
                    }
                } else {
                    CrashInDebug.with(TAG, "No rows affected for ${conversation.id}")
                }
            }, ImLocalStorageUpdateConversationErrorHandler)
    }

    /**
     * Blocking counterpart of updateMessage: it runs on the caller's thread and emits on
     * messagesUpdated only when at least one row changed.
     */
    fun updateMessageSynchronously(im: InstantMessageData) {
        Log.d(TAG, "UpdateMessage: ${im.externalId}, conv: ${im.conversationId}, isRead: ${im.isRead}, revision: ${im.syncRev}")
        if (ownedImDatabase.current.messageDao.update(im) > 0) {
            val messages = mutableListOf<InstantMessageData>()
            messages.add(im)
            messagesUpdatedSub.onNext(messages)
        } else {
            CrashInDebug.with(TAG, "No rows affected for ${im.id}")
        }
    }

    /**
     * The same update run as a Single on io; the callback, and so the messagesUpdated emission,
     * happens on an io thread.
     */
    fun updateMessage(im: InstantMessageData) {
        Log.d(TAG, "UpdateMessage: ${im.externalId}, conv: ${im.conversationId}, isRead: ${im.isRead}, revision: ${im.syncRev}")
        Single.fromCallable { ownedImDatabase.current.messageDao.update(im) }
            .subscribeOn(Schedulers.io())
            .subscribe({ affectedRows ->
                if (affectedRows > 0) {
                    Log.d("FileTransfer", "Message Status: ${im.getStatusDescription()}")
                    val messages = mutableListOf<InstantMessageData>()
                    messages.add(im)
                    messagesUpdatedSub.onNext(messages)
                } else {
                    CrashInDebug.with(TAG, "No rows affected for ${im.id}")
                }
            }, ImLocalStorageUpdateMessageErrorHandler)
    }

    /**
     * Batch update: messagesUpdated receives the whole input list as soon as any row changed, even
     * if only part of the list matched stored rows; zero changed rows produces no event and no
     * CrashInDebug.
     */
    fun updateMessages(listIm: List<InstantMessageData>) {
        Single.fromCallable { ownedImDatabase.current.messageDao.update(listIm) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { affectedRows ->
                    if (affectedRows > 0) {
                        messagesUpdatedSub.onNext(listIm)
                    }
                },
                ImLocalStorageUpdateMessagesErrorHandler
            )
    }

    /**
     * Deletes the conversation's messages first, then either flags the conversation deleted and
     * updates it (FeatureRemoteSync on) or deletes its row. The if/else is the lambda's last
     * expression, so affectedRows is the count from the conversation step alone: a message delete
     * of 30 rows is not counted, and only the conversation write decides whether
     * conversationRemoved fires.
     */
    fun removeConversation(conversation: ImConversationData) {
        Single.fromCallable {
            Log.i(TAG, "Removing conversation: ${conversation.id}.")
            ownedImDatabase.current.messageDao.deleteMessagesForConversation(conversation.id)

            if (mSettings.getBool(ESetting.FeatureRemoteSync)) {
                conversation.isDeleted = true
                ownedImDatabase.current.conversationDao.update(conversation)
            } else {
                ownedImDatabase.current.conversationDao.delete(conversation)
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ affectedRows ->
                if (affectedRows > 0) {
                    conversationRemovedSub.onNext(conversation)
                } else {
                    CrashInDebug.with(TAG, "Affected rows: $affectedRows id: ${conversation.id}")
                }
            }, ImLocalStorageRemoveConversationErrorHandler)
    }

    /**
     * Synchronous hard delete of the conversation row only: it leaves the messages alone and
     * ignores FeatureRemoteSync. It emits conversationRemoved for any non-zero count and returns
     * the count.
     */
    fun physicalRemoveConversation(conversation: ImConversationData): Int {
        Log.i(TAG, "Removing conversation: ${conversation.id}.")
        val affectedRows = ownedImDatabase.current.conversationDao.delete(conversation)
        if (affectedRows != 0) {
            conversationRemovedSub.onNext(conversation)
        }
        return affectedRows
    }

    /**
     * Looks the conversation up by remote key and type, then deletes it as
     * physicalRemoveConversation does; a missing conversation returns 0 without emitting.
     */
    fun physicalRemoveConversationByRemoteKey(remoteKey: String, sessionType: Int): Int {
        val conversation = ownedImDatabase.current.conversationDao.getConversationByRemoteKeyAndType(remoteKey, sessionType)
        if (conversation == null) {
            CrashInDebug.with(TAG, "Trying to delete non existent conversation with remote key: $remoteKey and type: $sessionType")
            return 0
        }

        Log.i(TAG, "Removing conversation: ${conversation.id}.")
        val affectedRows = ownedImDatabase.current.conversationDao.delete(conversation)
        if (affectedRows > 0) {
            conversationRemovedSub.onNext(conversation)
        } else {
            CrashInDebug.with(TAG, "Affected rows: $affectedRows id: ${conversation.id}")
        }
        return affectedRows
    }

    /**
     * Async delete on io. After a successful delete, the conversation's modTime is recomputed from
     * the remaining messages, and then messagesRemoved gets a one-element list. The recompute
     * reads the conversation and the last message synchronously on that io thread, and its own
     * write is a further async update.
     */
    fun removeMessage(im: InstantMessageData) {
        Log.d(TAG, "RemoveMessage: ${im.externalId}, conv: ${im.conversationId}")
        Single.fromCallable { ownedImDatabase.current.messageDao.delete(im) }
            .subscribeOn(Schedulers.io())
            .subscribe({ affectedRows ->
                if (affectedRows > 0) {
                    updateConversationModTimeForRemovedMessage(im.modTime, im.conversationId)
                    val messages = mutableListOf<InstantMessageData>()
                    messages.add(im)
                    messagesRemovedSub.onNext(messages)
                } else {
                    CrashInDebug.with(TAG, "No rows affected for ${im.id}")
                }
            }, ImLocalStorageRemoveMessageErrorHandler)
    }

    /**
     * Blocking batch delete. modTime is recomputed only when rows were deleted, but
     * messagesRemoved receives the input list in every case, including an empty list or zero
     * deleted rows.
     */
    fun removeMessagesBlocking(listIm: List<InstantMessageData>) {
        Log.i(TAG, "Removing messages: ${listIm.map { it.id }}.")
        if (ownedImDatabase.current.messageDao.delete(listIm) > 0)
            updateConversationModTime(listIm)
        messagesRemovedSub.onNext(listIm)
    }

    /**
     * Same steps as removeMessagesBlocking, run on io, with the event also emitted on io.
     */
    fun removeMessagesNonBlocking(listIm: List<InstantMessageData>) {
        Log.i(TAG, "Removing messages: ${listIm.map { it.id }}.")
        Single.fromCallable { ownedImDatabase.current.messageDao.delete(listIm) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { rowsAffected: Int ->
                    if (rowsAffected > 0)
                        updateConversationModTime(listIm)
                    messagesRemovedSub.onNext(listIm)
                },
                ImLocalStorageRemoveMessagesNonBlockingErrorHandler
            )
    }

    /**
     * Soft delete. isDeleted is set on each passed object inside the callable, so the flags change
     * when the io thread runs it, not when this returns; the objects are then written as an
     * update. Subscribers learn of it through messagesRemoved, the same stream as real deletes,
     * and the modTime is recomputed just as for a delete.
     */
    fun markMessagesAsDeleted(listIm: List<InstantMessageData>) {
        Single.fromCallable {
            listIm.forEach { it.isDeleted = true }
            Log.i(TAG, "Marking as deleted: ${listIm.map { it.id }}.")
            ownedImDatabase.current.messageDao.update(listIm)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { rowsAffected: Int ->
                    if (rowsAffected > 0)
                        updateConversationModTime(listIm)
                    messagesRemovedSub.onNext(listIm)
                },
                ImLocalStorageMarkMessagesAsDeletedErrorHandler
            )
    }

    /**
     * Recomputes modTime once per batch, from one selected message. Its modTime and conversationId
     * drive the single recompute, so a batch that spans several conversations updates only the
     * selected message's conversation. An empty list does nothing.
     */
    private fun updateConversationModTime(listIm: List<InstantMessageData>) {
        // picks the message with the lowest time (the last one on ties)
        var oldest: InstantMessageData? = null
        for (message in listIm) {
            // With times 5, 3, 3 the >= keeps replacing on ties, so the third message is selected.
            if (oldest == null || oldest.time >= message.time) {
                oldest = message
            }
        }
        oldest?.let { updateConversationModTimeForRemovedMessage(it.modTime, it.conversationId) }
    }

    /**
     * Writes the caller's already changed objects as they stand; messagesRead gets the list only
     * when rows changed.
     */
    fun markMessagesRead(listIm: List<InstantMessageData>) {
        Log.d(TAG, "markMessagesRead ${listIm.size} without callback")
        Single.fromCallable { ownedImDatabase.current.messageDao.update(listIm) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { affectedRows ->
                    if (affectedRows > 0) {
                        messagesReadSub.onNext(listIm)
                    }
                },
                ImLocalStorageMarkMessagesReadErrorHandler
            )
    }

    // messages with status 10 get status 11, all other unread messages are marked read
    fun markMessagesRead(conversationData: ImConversationData) {
        Log.d(TAG, "markMessagesRead : without callback")
        val conversationId = conversationData.id
        // Only rows returned by the unread query (unread statuses, deleted 0) are considered; when
        // there are none, nothing is written and no event fires.
        val messagesList = getUnreadMessagesForConversation(conversationId)
        if (messagesList.isEmpty()) {
            return
        }
        val messagesToMarkAsRead = arrayListOf<InstantMessageData>()
        val unreadNonFtList = arrayListOf<InstantMessageData>()
        // The split leads to two writes. Status-10 messages are changed in memory but are not
        // written by markMessagesRead(list); the conversation-wide DAO call below writes them. All
        // other messages get markRead() and go through the list update.
        for (messageData in messagesList) {
            // change status 10 to 11
            if (messageData.status == 10) {
                messageData.status = 11
                unreadNonFtList.add(messageData)
            } else {
                messageData.markRead()
                messagesToMarkAsRead.add(messageData)
            }
        }
        // then update changes
        markMessagesRead(messagesToMarkAsRead)

        // Runs independently of the list update above, and both run on io, so the two messagesRead
        // emissions can arrive in either order. Completion emits unreadNonFtList even when it is
        // empty.
        Completable.fromRunnable {
            // this will change statuses in db
            ownedImDatabase.current.messageDao.markMessagesInConversationRead(
                    conversationData.id,
                    10,
                    11
            )
        }
        .subscribeOn(Schedulers.io())
        .subscribe({
            messagesReadSub.onNext(unreadNonFtList)
        }, ImLocalStorageMarkConversationReadErrorHandler)

    }

    /**
     * Synchronous on the caller's thread; no event is emitted.
     */
    fun markConversationSwiped(conversationId: Long) {
        ownedImDatabase.current.messageDao.markConversationSwiped(conversationId)
    }

    /**
     * isSync only chooses which DAO query runs; the literal 0 arguments are passed through as they
     * are.
     */
    fun getAllMessagesForConversation(conversationId: Long, isSync: Boolean): List<InstantMessageData> {
        return if (isSync) {
            ownedImDatabase.current.messageDao.getAllMessagesForConversationIsSync(conversationId, 0, 0)
        } else {
            ownedImDatabase.current.messageDao.getAllMessagesForConversationIsNotSync(conversationId, 0)
        }
    }

    /**
     * The outgoing error states are converted to an IntArray on every call.
     */
    fun getAllTextMessagesForConversationWithErrorStatus(conversationId: Long) =
        ownedImDatabase.current.messageDao.getAllTextMessagesForConversationWithErrorStatus(conversationId, ImStatusData.OUTGOING_ERROR_STATE_LIST.toIntArray())



    fun getConversationById(conversationId: Long): ImConversationData? = ownedImDatabase.current.conversationDao.getById(conversationId)

    /**
     * Synchronous full read; onAccountsChanged calls it on whatever thread delivers account
     * changes.
     */
    fun getAllConversations(): List<ImConversationData> = ownedImDatabase.current.conversationDao.getAll()

    val allConversations: List<ImConversationData>
        @JvmName("allConversations") get() = getAllConversations()

    fun getAllConversationsByType(type: Int): List<ImConversationData> = ownedImDatabase.current.conversationDao.getAllConversationsByType(type)

    fun getConversationByParticipants(participants: String): ImConversationData? =
        ownedImDatabase.current.conversationDao.getConversationByParticipants(participants)

    fun getConversationByRemoteKeyAndType(remoteKey: String, sessionType: Int): ImConversationData? =
        ownedImDatabase.current.conversationDao.getConversationByRemoteKeyAndType(remoteKey, sessionType)

    fun getMessageByExternalId(externalId: String): InstantMessageData? = ownedImDatabase.current.messageDao.getMessageByExternalId(externalId)

    fun getMessageByServerId(serverId: Long): InstantMessageData? = ownedImDatabase.current.messageDao.getMessageByServerId(serverId)

    fun getMessageById(id: Long): InstantMessageData? = ownedImDatabase.current.messageDao.getById(id)

    /**
     * Passes 0 and 20 through to the DAO; updateConversationModTimeForRemovedMessage takes the
     * modTime after a removal from this result.
     */
    fun getLastMessageForConversation(conversationId: Long) =
        ownedImDatabase.current.messageDao.getLastMessageForConversation(conversationId, 0, 20)

    fun getLastMessageForConversationDeleteFlagExcluded(conversationId: Long): InstantMessageData? {
        return ownedImDatabase.current.messageDao.getLastMessageForConversation2(
                conversationId,
                20
        )
    }
    /**
     * offset and numberOfMessages go straight to the DAO, together with the fixed 0.
     */
    fun getNMessageWithOffsetForConversation(conversationId: Long, offset: Int, numberOfMessages: Int): List<InstantMessageData> =
        ownedImDatabase.current.messageDao.getNMessageWithOffsetForConversation(conversationId, 0, offset, numberOfMessages)

    /**
     * Uses the same unread status set and deleted 0 as getUnreadMessagesForConversation.
     */
    fun getNumberOfUnreadMessagesForConversation(conversationId: Long): Int =
        ownedImDatabase.current.messageDao.getNumberOfUnreadMessagesForConversation(
                conversationId = conversationId,
                statuses = InstantMessageData.getUnreadInts(),
                deleted = 0
        )

    fun getNumberOfMessages(conversationTypes: IntArray, statuses: IntArray, deleted: Int) =
        ownedImDatabase.current.messageDao.getNumberOfMessages(conversationTypes, statuses, deleted)

    /**
     * Returns the DAO's Single without subscribing, so nothing is read until the caller
     * subscribes.
     */
    fun getUnreadMessages(): Single<List<InstantMessageData>> {
        val messageDao = ownedImDatabase.current.messageDao
        val unreadInts = InstantMessageData.getUnreadInts()
        val deleted = 0
        return messageDao.getUnreadMessages(unreadInts, deleted)
    }

    fun getUnreadMessagesNotSwiped(): Single<List<InstantMessageData>> {
        val messageDao = ownedImDatabase.current.messageDao
        val unreadInts = InstantMessageData.getUnreadInts()
        val swiped = 0
        val deleted = 0
        return messageDao.getUnreadMessagesNotSwiped(unreadInts, swiped, deleted)
    }

    fun getUnreadIMsNotSwiped(): Single<List<InstantMessageData>> {
        val messageDao = ownedImDatabase.current.messageDao
        val imInts = ImConversationData.isIMInts()
        val unreadInts = InstantMessageData.getUnreadInts()
        val deleted = 0
        return messageDao.getUnreadIMsNotSwiped(imInts, unreadInts, deleted)
    }

    /**
     * Reuses the DAO's getUnreadIMsNotSwiped query, with the SMS conversation types in place of
     * the IM ones.
     */
    fun getUnreadSMSsNotSwiped(): Single<List<InstantMessageData>> {
        val messageDao = ownedImDatabase.current.messageDao
        val smsInts = ImConversationData.isSMSInts()
        val unreadInts = InstantMessageData.getUnreadInts()
        val deleted = 0
        return messageDao.getUnreadIMsNotSwiped(smsInts, unreadInts, deleted)
    }

    fun getUnreadMessagesForConversation(conversationId: Long) =
        ownedImDatabase.current.messageDao.getUnreadMessagesForConversation(
            conversationId = conversationId,
            statuses = InstantMessageData.getUnreadInts(),
            deleted = 0
        )

    /**
     * The SIP and XMPP chat types together make up the IM list; SMS and SMS_API make up the SMS
     * list below.
     */
    fun getAllImConversationsByModTime(): List<ImConversationData> =
        ownedImDatabase.current.conversationDao.getAllImConversationsByModTime(ChatType.SIP.typeId, ChatType.XMPP.typeId)

    fun getAllSmsConversationsByModTime(): List<ImConversationData> =
        ownedImDatabase.current.conversationDao.getAllSmsConversationsByModTime(ChatType.SMS.typeId, ChatType.SMS_API.typeId)

    // -----------------------------------------------------
    // rx

    fun messagesAdded(): Observable<List<InstantMessageData>> = messagesAddedSub.hide()

    /**
     * Each accessor hides its subject, so callers can subscribe but cannot cast back to Subject
     * and push events. These are PublishSubjects: a subscriber sees only events emitted after it
     * subscribed, with no replay.
     */
    fun messageAdded(): Observable<InstantMessageData> = messageAddedSub.hide()

    fun messagesRemoved(): Observable<List<InstantMessageData>> = messagesRemovedSub.hide()

    fun messagesRead(): Observable<List<InstantMessageData>> = messagesReadSub.hide()

    fun messagesUpdated(): Observable<List<InstantMessageData>> = messagesUpdatedSub.hide()

    fun conversationAdded(): Observable<ImConversationData> = conversationAddedSub.hide()

    fun conversationRemoved(): Observable<ImConversationData> = conversationRemovedSub.hide()

    /**
     * Synchronous; the status set comes from getUnfinishedFTInts and no conversation filter is
     * applied.
     */
    fun getUnfinishedFileTransfers(): List<InstantMessageData> {
        val messageDao = ownedImDatabase.current.messageDao
        val unfinishedFTInts = InstantMessageData.getUnfinishedFTInts()
        return messageDao.getUnfinishedFileTransfers(unfinishedFTInts)
    }

    /**
     * The Flowable is built from the DAO of the database current at call time, so an existing
     * Flowable stays bound to that DAO even if ownedImDatabase.current changes later.
     */
    fun getUnreadSmsThreadCountFlowable(): Flowable<Int> {
        val messageDao = ownedImDatabase.current.messageDao
        val smsInts = ImConversationData.isSMSInts()
        val unreadInts = InstantMessageData.getUnreadInts()
        return messageDao.getFlowableThreadCountBy(smsInts, unreadInts)
    }

    fun getUnreadImThreadCountFlowable(): Flowable<Int> {
        val messageDao = ownedImDatabase.current.messageDao
        val imInts = ImConversationData.isIMInts()
        val unreadInts = InstantMessageData.getUnreadInts()
        return messageDao.getFlowableThreadCountBy(imInts, unreadInts)
    }

    /**
     * Each DAO emission is mapped to a Set<Long> by ImLocalStorageConversationIdsToSet.
     */
    fun getConversationIdsFlowable(): Flowable<Set<Long>> =
        ownedImDatabase.current.conversationDao.getConversationIdsFlowable()
            .map(ImLocalStorageConversationIdsToSet)

    /**
     * Undoes the registration made in init; afterwards, account removals no longer start
     * conversation cleanup.
     */
    fun destroy() {
        mAccounts.detachChangeObserver(this)
    }

    /**
     * Serialized because onNext is called both from callers' threads in the blocking methods and
     * from io-scheduler callbacks, while a plain PublishSubject requires calls that do not
     * overlap.
     */
    private val messagesAddedSub: Subject<List<InstantMessageData>> = PublishSubject.create<List<InstantMessageData>>().toSerialized()

    private val messageAddedSub: Subject<InstantMessageData> = PublishSubject.create<InstantMessageData>().toSerialized()

    private val messagesRemovedSub: Subject<List<InstantMessageData>> = PublishSubject.create<List<InstantMessageData>>().toSerialized()

    private val messagesReadSub: Subject<List<InstantMessageData>> = PublishSubject.create<List<InstantMessageData>>().toSerialized()

    private val messagesUpdatedSub: Subject<List<InstantMessageData>> = PublishSubject.create<List<InstantMessageData>>().toSerialized()

    private val conversationAddedSub: Subject<ImConversationData> = PublishSubject.create<ImConversationData>().toSerialized()

    private val conversationRemovedSub: Subject<ImConversationData> = PublishSubject.create<ImConversationData>().toSerialized()

    // end rx
    // -----------------------------------------------------


    init {
        // Kotlin runs property initializers and init blocks in declaration order, so placing this
        // last means ownedImDatabase and all the subjects exist before any account change can be
        // delivered.
        mAccounts.attachChangeObserver(this)
    }
}
