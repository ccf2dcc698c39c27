/*
 * Turns the stored messages of one conversation, either one-on-one or a chat room, into list items
 * for the conversation screen and keeps them current. setChatData runs on imExecutorService: it
 * resets paging and selection, subscribes to the store's change streams and to transfer progress,
 * then loads the first page. Loads and change events rewrite `messages`, and publish then filters
 * that list, marks selected rows, inserts dividers, stores the result in `list` and emits it on
 * itemsProcessor. `messages` and `selectedIds` are each guarded by their own lock because readers
 * such as isSelected and getMessageWithId run on the caller's thread. clean disposes every
 * subscription.
 */
package com.lanvino.common.controller.im.dataprovider

import android.content.Context
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ConversationMessage
import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.filetransfer.FileDownloads
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.controller.im.getAccount
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.isTransfer
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uireusable.datatypes.MessageListItemData
import com.lanvino.common.util.Log
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService


private const val TAG = "InstantMessageDataProvider"

/**
 * Returns the ConversationId of the one-on-one conversation if given, otherwise of the chat room,
 * or null if neither is given.
 */
internal fun getConversationId(imConversationData: ImConversationData?, chatRoom: ChatRoom?): ConversationId? {
    return if (imConversationData != null) {
        ConversationId.OneOnOneId(imConversationData.id)
    } else if (chatRoom != null) {
        ConversationId.ChatRoomId(chatRoom.id)
    } else null
}

/**
 * The messages of the open conversation (one-on-one or chat room) as list items for the
 * conversation screen: loaded a page at a time, newest last, with a divider per day, kept up to
 * date from the stores' change streams and from file upload and download progress, optionally
 * filtered by a search phrase, with a selection.
 */
class InstantMessageDataProvider(
    private val context: Context,
    private val getString: (Int) -> String,
    private val resendMessage: (MessageListItemData) -> Unit,
    private val cancelFileUpload: (FileUpload.Upload) -> Unit,
    private val retryFileUpload: (MessageListItemData) -> Unit,
    private val cancelDownload: (FileDownloads.Info) -> Unit,
    private val onListLoaded: (Int) -> Unit,
    internal val imExecutorService: ScheduledExecutorService,
    private val fileUpload: FileUpload,
    private val xmppBuddies: XmppBuddies,
    private val accounts: IAccounts,
    private val fileDownloads: FileDownloads,
    private val startADownload: (ConversationId, ConversationMessageId, String, String) -> Unit,
    internal val imData: ImData,
) {
    /**
     * Kind of change handed to apply: MESSAGES_REMOVED_EVENT only drops items by id, while the
     * other two replace items by id and re-sort.
     */
    enum class Event {
        MESSAGES_ADDED_EVENT,
        MESSAGES_UPDATED_EVENT,
        MESSAGES_REMOVED_EVENT
    }

    /**
     * someWereSkipped is true when the selection held transfers, which have no text to copy.
     */
    data class GetSelectedMessagesAsStringResult(val text: String, val someWereSkipped: Boolean)

    /**
     * When both this and chatRoom are set, load and subscribeToChanges use chatRoom.
     */
    @JvmField
    @Volatile
    var imConversationData: ImConversationData? = null

    /**
     * A non-null value also makes selectedMessagesAsString use the chat-room ordering and text.
     */
    @JvmField
    @Volatile
    var chatRoom: ChatRoom? = null

    /** All loaded messages of the conversation, by time; changed on the IM executor. */
    private val messages = ArrayList<MessageListItemData>()

    /** The items shown, as last emitted: filtered messages with their dividers. */
    @Volatile
    internal var list: List<MessageListItemData> = emptyList()

    /**
     * Parent of every subscription this provider makes, including the current
     * conversationDisposables; clean disposes it.
     */
    internal val disposables = CompositeDisposable()
    /**
     * Replaced on each subscribeToChanges, because a disposed CompositeDisposable cannot be
     * reused.
     */
    private var conversationDisposables = CompositeDisposable()

    /**
     * Database ids of the selected messages, guarded by its own monitor.
     */
    private val selectedIds = LinkedHashSet<Long>()
    /**
     * Starts at 0 so a new subscriber sees the current count at once.
     */
    private val selectedCountSubject = BehaviorSubject.createDefault(0)

    @JvmField
    val selectedMessageCountObservable: Observable<Int> = selectedCountSubject.hide()

    /**
     * Replays the last emitted list to each new subscriber.
     */
    private val itemsProcessor = BehaviorProcessor.create<List<MessageListItemData>>()
    private var filter: CharSequence = ""
    /**
     * Grows by PAGE_SIZE per loadMoreMessages; load always reads from offset 0, so two calls give
     * a window of 150 that is re-read in full each time.
     */
    private var pageSize = PAGE_SIZE
    /**
     * Set by load when a page came back short; it stops loadMoreMessages and allows the
     * NoMoreMessagesDivider.
     */
    private var allLoaded = false

    private val executor: Executor get() = imExecutorService

    fun getChatRoom(): ChatRoom? = chatRoom

    fun getFilter(): CharSequence = filter

    /**
     * Emits the visible items whenever they change, the current ones first.
     */
    fun sourceOfMessages(): Flowable<List<MessageListItemData>> = itemsProcessor.onBackpressureLatest()

    /**
     * Everything runs as one executor task, so it is ordered with loads and change events queued
     * on the same executor.
     */
    fun setChatData(imConversationData: ImConversationData?, chatRoom: ChatRoom?) {
        executor.execute {
            this.imConversationData = imConversationData
            this.chatRoom = chatRoom
            pageSize = PAGE_SIZE
            synchronized(selectedIds) { selectedIds.clear() }
            selectedCountSubject.onNext(0)
            // Subscribing before loading means change events are delivered on the executor and
            // queue behind this load.
            subscribeToChanges()
            load(notifyLoaded = true)
        }
    }

    fun loadMoreMessages() {
        executor.execute {
            // Once a load returned fewer than pageSize messages, a bigger window cannot bring
            // more.
            if (allLoaded) return@execute
            pageSize += PAGE_SIZE
            load(notifyLoaded = false)
        }
    }

    fun reloadConversationMessages() {
        // Re-reads the current window without growing it and without calling onListLoaded.
        executor.execute { load(notifyLoaded = false) }
    }

    /**
     * Rebuilds the items, e.g. after a permission answer changed what a download row offers.
     */
    fun triggerRefresh() {
        executor.execute { load(notifyLoaded = false) }
    }

    fun filterData(filter: String) {
        executor.execute {
            // Only republishes: the phrase filters the messages already loaded and never triggers
            // a load.
            this.filter = filter
            publish()
        }
    }

    /**
     * After this, subscriptions added to the disposed composite by later deletes are disposed as
     * they are added.
     */
    fun clean() {
        conversationDisposables.dispose()
        disposables.dispose()
    }

    //region Visibility and selection

    fun setVisibleMessages(first: Int, last: Int) {
        // The task runs on the executor, after any load or change already queued there.
        executor.execute(InstantMessageDataProviderMarkVisibleMessagesReadTask(this, last, first))
    }

    fun isSelected(id: Long): Boolean = synchronized(selectedIds) { selectedIds.contains(id) }

    fun toggleSelection(id: Long) {
        executor.execute {
            // remove returns false when the id was absent, so the id is added instead; toggling 5
            // in {3} gives {3, 5} and a count of 2.
            val count = synchronized(selectedIds) {
                if (!selectedIds.remove(id)) selectedIds.add(id)
                selectedIds.size
            }
            selectedCountSubject.onNext(count)
            // Republishing refreshes each item's selected flag.
            publish()
        }
    }

    fun clearSelection() {
        executor.execute {
            synchronized(selectedIds) { selectedIds.clear() }
            selectedCountSubject.onNext(0)
            publish()
        }
    }

    fun getSelectedMessagesCount(): Int = synchronized(selectedIds) { selectedIds.size }

    fun getSelectedMessageCountObservable(): Observable<Int> = selectedMessageCountObservable

    /**
     * Ids are copied under one lock and messages filtered under the other, so the locks are never
     * nested; the result keeps the order of `messages`, and selected ids that are no longer loaded
     * are ignored.
     */
    private fun selectedItems(): List<MessageListItemData> {
        val ids = synchronized(selectedIds) { selectedIds.toSet() }
        return synchronized(messages) { messages.filter { it.id in ids } }
    }

    /**
     * The text of the selected messages, oldest first, one per line; transfers have no text and
     * are left out.
     */
    val selectedMessagesAsString: GetSelectedMessagesAsStringResult
        get() {
            // Runs on the caller's thread, reading the snapshot from selectedItems.
            val selected = selectedItems()
            val texts = selected.filter { !it.isTransfer }
            // Chat-room items are joined from their Message by that comparator, one-on-one items
            // from the item's raw text.
            val text = if (chatRoom != null) {
                texts.mapNotNull { it.message }
                    .sortedWith(InstantMessageDataProviderRoomMessageCreationTimeComparator())
                    .joinToString("\n", transform = InstantMessageDataProviderRoomMessageToText)
            } else {
                texts.sortedWith(InstantMessageDataProviderItemTimeComparator())
                    .joinToString("\n", transform = InstantMessageDataProviderItemToRawText)
            }
            // With three selected messages of which one is a transfer, the text holds two lines
            // and someWereSkipped is true.
            return GetSelectedMessagesAsStringResult(text, texts.size != selected.size)
        }

    /**
     * The text of one message, or null when it is unknown or a transfer.
     */
    fun getSelectedMessageAsString(id: Long): String? =
        getMessageWithId(id)?.takeIf { !it.isTransfer }?.rawText

    /**
     * Selected items that are transfers, in the order of `messages`.
     */
    val selectedFileTransferMessages: List<MessageListItemData>
        get() = selectedItems().filter { it.isTransfer }

    fun hasTransferMessagesInSelection(): Boolean = selectedItems().any { it.isTransfer }

    //endregion

    //region Lookup

    fun getMessageWithId(id: Long?): MessageListItemData? =
        id?.let { synchronized(messages) { messages.firstOrNull { item -> item.id == it } } }

    /**
     * Position of the message among the visible items, or null when it is not shown.
     */
    fun getMessagePosition(id: Long): Int? =
        list.indexOfFirst { it.id == id && it.isMessage() }.takeIf { it >= 0 }

    /**
     * Null for a divider or an index outside `list`.
     */
    fun getMessageAtPositionOrNull(position: Int): MessageListItemData? =
        list.getOrNull(position)?.takeIf { it.isMessage() }

    //endregion

    //region Deleting

    fun deleteSelectedMessages() {
        // The selection is copied on the caller's thread, so a toggle queued before the task runs
        // does not change what gets deleted.
        val selected = selectedItems()
        Completable.fromAction {
            delete(selected)
            // The selection is cleared only after delete returned; a throw skips this and goes to
            // the error handler.
            synchronized(selectedIds) { selectedIds.clear() }
            selectedCountSubject.onNext(0)
        }
            .subscribeOn(Schedulers.from(executor))
            .subscribe({ Log.d(TAG, "Deleted ${selected.size} messages") }, InstantMessageDataProviderDeleteSelectedMessagesErrorHandler)
            .also { disposables += it }
    }

    fun deleteMessageWithDbId(id: Long) {
        // The id is looked up when the task runs; an unknown id deletes nothing and still
        // completes.
        Completable.fromAction { getMessageWithId(id)?.let { delete(listOf(it)) } }
            .subscribeOn(Schedulers.from(executor))
            .subscribe(InstantMessageDataProviderDeleteMessageWithDbIdCompletionHandler, InstantMessageDataProviderDeleteMessageWithDbIdErrorHandler)
            .also { disposables += it }
    }

    /**
     * Items are split by kind, and each store is called only when it has something to delete.
     */
    private fun delete(items: List<MessageListItemData>) {
        val oneOnOne = items.mapNotNull { it.instantMessageData }
        if (oneOnOne.isNotEmpty()) imData.removeMessages(oneOnOne)
        val roomMessages = items.mapNotNull { it.message }
        if (roomMessages.isNotEmpty()) imData.chatRepo.deleteMessages(roomMessages)
    }

    //endregion

    //region Loading and updates

    private fun load(notifyLoaded: Boolean) {
        // The volatile fields are read once, so one load never mixes a room with a conversation.
        val room = chatRoom
        val conversation = imConversationData
        val items = when {
            // Always offset 0 with the full window, so the newest pageSize messages replace
            // whatever was loaded.
            room != null -> imData.chatRepo.getNMessageWithOffsetForChat(room.id, 0, pageSize).map { toItem(it) }
            conversation != null -> imData.localStorage
                .getNMessageWithOffsetForConversation(conversation.id, 0, pageSize).map { toItem(it) }
            else -> emptyList()
        }
        // With pageSize 100, 73 results set allLoaded; exactly 100 leaves it false, and the next
        // loadMoreMessages finds out with a window of 150.
        allLoaded = items.size < pageSize
        synchronized(messages) {
            messages.clear()
            // Duplicate ids keep their first occurrence, then the list takes the natural order of
            // MessageListItemData.
            messages.addAll(items.distinctBy(InstantMessageDataProviderItemIdSelector).sorted())
        }
        publish()
        if (notifyLoaded) {
            // Local joined/left notices alone do not make a conversation
            onListLoaded(items.count { !InstantMessageDataProviderIsJoinedLeftLocalMessage(it) })
        }
    }

    private fun subscribeToChanges() {
        // Order matters: dispose the old streams, detach them from the parent (delete does not
        // dispose), then register the fresh composite so clean still reaches it.
        conversationDisposables.dispose()
        disposables.delete(conversationDisposables)
        conversationDisposables = CompositeDisposable()
        disposables += conversationDisposables
        val room = chatRoom
        val conversation = imConversationData
        // Each source is mapped to a pair of event kind and list items; with no conversation set,
        // nothing is subscribed.
        val events: Observable<Pair<Event, List<MessageListItemData>>> = when {
            room != null -> {
                val repo = imData.chatRepo
                // Store events cover all rooms, so items outside this room are dropped before
                // conversion.
                fun ofRoom(messages: List<Message>) = messages.filter { it.chatId == room.id }.map { toItem(it) }
                // A room-read event re-reads the newest messages using pageSize at the time of the
                // event, and transfer progress is reported as an update.
                Observable.merge(listOf(
                    repo.onMessageAddedObservable.map { ofRoom(listOf(it)) }.map(InstantMessageDataProviderChatRoomAddedEventMapper),
                    repo.onMessagesUpdatedObservable.map { ofRoom(it) }.map(InstantMessageDataProviderChatRoomUpdatedEventMapper),
                    repo.onMessagesRemovedObservable.map { ofRoom(it) }.map(InstantMessageDataProviderChatRoomRemovedEventMapper),
                    repo.onMessagesReadObservable.map { ofRoom(it) }.map(InstantMessageDataProviderChatRoomMessagesReadAsUpdatedEventMapper),
                    repo.onRoomReadObservable
                        .filter { rooms -> rooms.any { it.id == room.id } }
                        .map { ofRoom(repo.getNMessageWithOffsetForChat(room.id, 0, pageSize)) }
                        .map(InstantMessageDataProviderChatRoomReadAsUpdatedEventMapper),
                    transferUpdates().map { ofRoom(it.second) }.map(InstantMessageDataProviderChatRoomUpdatedEventMapper),
                ))
            }
            conversation != null -> {
                val storage = imData.localStorage
                // Messages flagged deleted are dropped from added, updated and read events; the
                // removed stream below filters only by conversation, so removals always apply.
                fun ofConversation(messages: List<InstantMessageData>) =
                    messages.filter { it.conversationId == conversation.id && !it.deleted }.map { toItem(it) }
                Observable.merge(listOf(
                    storage.messagesAdded().map { ofConversation(it) }.map(InstantMessageDataProviderConversationAddedEventMapper),
                    storage.messagesUpdated().map { ofConversation(it) }.map(InstantMessageDataProviderConversationUpdatedEventMapper),
                    storage.messagesRemoved().map { it.filter { m -> m.conversationId == conversation.id }.map { m -> toItem(m) } }
                        .map(InstantMessageDataProviderConversationRemovedEventMapper),
                    storage.messagesRead().map { ofConversation(it) }.map(InstantMessageDataProviderConversationReadAsUpdatedEventMapper),
                    transferUpdates().map { ofConversation(it.first) }.map(InstantMessageDataProviderConversationUpdatedEventMapper),
                ))
            }
            else -> return
        }
        // Empty lists come from events for other conversations and would only cause a needless
        // publish; observing on the executor serializes apply with loads and selection changes.
        conversationDisposables += events
            .filter { it.second.isNotEmpty() }
            .observeOn(Schedulers.from(executor))
            .subscribe({ apply(it.first, it.second) }, InstantMessageDataProviderChangeEventsErrorHandler)
    }

    /**
     * Messages whose upload or download changed: one-on-one ones first, chat-room ones second.
     */
    private fun transferUpdates(): Observable<Pair<List<InstantMessageData>, List<Message>>> {
        // Download and upload progress is flattened to single entries, kept when it belongs to a
        // one-on-one message, and mapped to that message's database id; the loader then fetches
        // the message so it can be rebuilt as an item.
        val oneOnOne = Flowable.merge(
            fileDownloads.flowable.flatMapIterable(InstantMessageDataProviderOneOnOneDownloadsFlattener)
                .filter(InstantMessageDataProviderIsOneOnOneDownload)
                .map(InstantMessageDataProviderOneOnOneDownloadToMessageDbId),
            fileUpload.flowable.flatMapIterable(InstantMessageDataProviderOneOnOneUploadsFlattener)
                .map(InstantMessageDataProviderOneOnOneUploadToConversationMessageId)
                .filter(InstantMessageDataProviderIsOneOnOneMessageId)
                .map(InstantMessageDataProviderOneOnOneMessageIdToDbId),
        )
            .flatMapMaybe(InstantMessageDataProviderOneOnOneMessageLoader(this))
            .map { it!! }
            .map(InstantMessageDataProviderOneOnOneMessageToList)
            .map { it to emptyList<Message>() }
        // The same path for chat-room transfers, which yields Message rows instead.
        val rooms = Flowable.merge(
            fileDownloads.flowable.flatMapIterable(InstantMessageDataProviderChatRoomDownloadsFlattener)
                .filter(InstantMessageDataProviderIsChatRoomDownload)
                .map(InstantMessageDataProviderChatRoomDownloadToMessageDbId),
            fileUpload.flowable.flatMapIterable(InstantMessageDataProviderChatRoomUploadsFlattener)
                .map(InstantMessageDataProviderChatRoomUploadToConversationMessageId)
                .filter(InstantMessageDataProviderIsChatRoomMessageId)
                .map(InstantMessageDataProviderChatRoomMessageIdToDbId),
        )
            .flatMapMaybe(InstantMessageDataProviderChatRoomMessageLoader(this))
            .map(InstantMessageDataProviderChatRoomMessageToList)
            .map { emptyList<InstantMessageData>() to it }
        // Each pair has exactly one side filled; subscribeToChanges reads only the side matching
        // the open conversation.
        return Flowable.merge(oneOnOne, rooms).toObservable()
    }

    /**
     * An update replaces an item by id, so an updated item flagged deleted simply vanishes; an
     * added message lands in sorted position even outside the loaded window.
     */
    private fun apply(event: Event, items: List<MessageListItemData>) {
        synchronized(messages) {
            val ids = items.map { it.id }.toSet()
            messages.removeAll { it.id in ids }
            if (event != Event.MESSAGES_REMOVED_EVENT) {
                messages.addAll(items.filter { !it.deleted })
                messages.sort()
            }
        }
        // Removed messages also leave the selection, and the count is re-sent.
        if (event == Event.MESSAGES_REMOVED_EVENT) {
            val count = synchronized(selectedIds) {
                selectedIds.removeAll(items.map { it.id }.toSet())
                selectedIds.size
            }
            selectedCountSubject.onNext(count)
        }
        publish()
    }

    /**
     * Emits the loaded messages that match the filter, with their selection, a divider before each
     * day, and a marker on top once the whole conversation is loaded.
     */
    private fun publish() {
        // The phrase is trimmed and matched case-insensitively in rawText, so "  Hi " finds "oh hi
        // there".
        val phrase = filter.toString().trim()
        val shown = synchronized(messages) { messages.toList() }
            .filter { phrase.isEmpty() || it.rawText.contains(phrase, ignoreCase = true) }
        val selected = synchronized(selectedIds) { selectedIds.toSet() }
        val items = ArrayList<MessageListItemData>()
        // The top marker shows only for a fully loaded, unfiltered, non-empty list; a filtered
        // view may just lack older matches.
        if (allLoaded && phrase.isEmpty() && shown.isNotEmpty()) {
            items.add(MessageListItemData.NoMoreMessagesDivider)
        }
        // A divider is inserted whenever the built divider differs from the previous one; with
        // time-sorted messages, three messages yielding divider A, A, B produce A, m1, m2, B, m3.
        var lastDay: MessageListItemData.DateDivider? = null
        for (message in shown) {
            val day = MessageListItemData.DateDivider.build(message.time)
            if (day != lastDay) {
                items.add(day)
                lastDay = day
            }
            // The flag is set on the same objects held in `messages`, so earlier emitted lists see
            // the change too.
            message.selected = message.id in selected
            items.add(message)
        }
        // `list` is assigned before emitting, so position lookups match what subscribers receive.
        list = items
        itemsProcessor.onNext(items)
    }

    /**
     * Dividers carry neither backing row, which is how they are told apart from messages.
     */
    private fun MessageListItemData.isMessage() = instantMessageData != null || message != null

    private fun toItem(message: InstantMessageData): MessageListItemData {
        val conversationMessage = ConversationMessage.OneOnOne(message)
        // Only file-share messages get the richer item carrying the current upload, the downloads
        // and the callbacks; all others are plain items.
        if (!conversationMessage.isCpFileShare) return MessageListItemData(message)
        return MessageListItemData.CpFileShareMessage(
            getString, resendMessage, conversationMessage, FileUpload.tryParseMetadata(message.message), message,
            cancelFileUpload, retryFileUpload, uploadOf(conversationMessage.id), downloadsOf(conversationMessage.id),
            cancelDownload, downloadAction(ConversationId.OneOnOneId(message.conversationId), conversationMessage)
        )
    }

    private fun toItem(message: Message): MessageListItemData {
        val conversationMessage = ConversationMessage.ChatRoom(message)
        if (!conversationMessage.isCpFileShare) return MessageListItemData(message)
        // The sender is looked up as a buddy keyed by the room's account identifier and the remote
        // address; when any step yields null, the raw address and Avatar.None are shown.
        val sender = chatRoom?.getAccount(accounts)
            ?.let { XmppChatParticipantKey.fromRawComponents(it.identifier, message.remoteAddress) }
            ?.let { xmppBuddies.getBuddy(it) }
        return MessageListItemData.CpFileShareMessage(
            sender?.formattedNames?.nameForDisplay ?: message.remoteAddress,
            sender?.avatarIcon?.let { Avatar.Bitmap(it) } ?: Avatar.None,
            getString, resendMessage, conversationMessage, FileUpload.tryParseMetadata(message.text), message,
            cancelFileUpload, retryFileUpload, uploadOf(conversationMessage.id), downloadsOf(conversationMessage.id),
            cancelDownload, downloadAction(ConversationId.ChatRoomId(message.chatId), conversationMessage)
        )
    }

    /**
     * First upload whose message id matches, or null when none is running.
     */
    private fun uploadOf(id: ConversationMessageId): FileUpload.Upload? = fileUpload.uploads.firstOrNull { it.messageId == id }

    private fun downloadsOf(id: ConversationMessageId): Collection<FileDownloads.Info> =
        fileDownloads.currentState.filter { it.conversationMessageId == id }

    /**
     * The file name comes from the message's metadata, otherwise from the URL after its last '/':
     * a URL ending in "/files/report.pdf" gives "report.pdf", and a URL without '/' is used whole.
     */
    private fun downloadAction(conversationId: ConversationId, message: ConversationMessage): (String) -> Unit = { url ->
        val name = FileUpload.tryParseMetadata(message.text)?.filename ?: url.substringAfterLast('/')
        startADownload(conversationId, message.id, url, name)
    }

    //endregion

    companion object {
        /**
         * Messages added to the window per loadMoreMessages, and the window size after
         * setChatData.
         */
        private const val PAGE_SIZE = 50
    }
}
