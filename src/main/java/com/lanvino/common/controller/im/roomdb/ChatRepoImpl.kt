/*
 * Keeps one owner's chat rooms and messages in a Room database and mirrors its chat rooms in an
 * in-memory cache, so room lookups never touch the database. Writes go to the database first and
 * then to the cache. Each change is then announced on serialized subjects, which can safely be fed
 * from the executor thread and from callers' threads. The database in use is also published
 * through a BehaviorSubject, and most Flowable queries switchMap over it, so they move to the new
 * database when changeOwner swaps it. Much of the work is posted to the shared executor, so many
 * calls return before their change is stored.
 */
package com.lanvino.common.controller.im.roomdb

import android.content.Context

import androidx.room.Room

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.controller.im.roomdb.entities.MessageTypeConverters
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.kotlin.addMigrationsList
import com.lanvino.common.mdm.Factories
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService

class ChatRepoImpl(val context: Context, var owner : String, private val imExecutorService: ScheduledExecutorService) {

    /**
     * Holds copies of the cached rooms, not the objects given to or emitted by this class, so
     * subscribers cannot change cached state. It starts empty and is filled by reloadCache on the
     * executor, so lookups made just after construction or an owner change may miss rooms.
     * CHAT_ROOM and PCR_GROUPCHAT rooms are loaded, and the write paths replace entries by
     * chatKey.
     */
    private val roomsCache = CopyOnWriteArrayList<ChatRoom>()
    val serverRoomsRepo = ServerRoomsRepoImpl()

    /**
     * Replays the current database to every new subscriber, and getRoomIdsFlowable and similar
     * streams switchMap over it. Pushing a new database here cancels their queries on the old one.
     */
    private val imDbSubject: BehaviorSubject<ImProviderDb> = BehaviorSubject.create()

    private val observableChatRoomAdded : Subject<List<ChatRoom>> = PublishSubject.create<List<ChatRoom>>().toSerialized()
    private val observableChatRoomUpdated: Subject<List<ChatRoom>> = PublishSubject.create<List<ChatRoom>>().toSerialized()
    private val observableChatRoomMessagesRead: Subject<List<ChatRoom>> = PublishSubject.create<List<ChatRoom>>().toSerialized()

    private val observableMessageAdded: Subject<Message> = PublishSubject.create<Message>().toSerialized()
    private val observableMessagesUpdated: Subject<List<Message>> = PublishSubject.create<List<Message>>().toSerialized()
    private val observableMessagesRemoved: Subject<List<Message>> = PublishSubject.create<List<Message>>().toSerialized()
    private val observableMessagesRead: Subject<List<Message>> = PublishSubject.create<List<Message>>().toSerialized()

    val onRoomAddedObservable: Observable<List<ChatRoom>> = observableChatRoomAdded

    val onRoomUpdatedObservable: Observable<List<ChatRoom>> = observableChatRoomUpdated
    val onRoomReadObservable: Observable<List<ChatRoom>> = observableChatRoomMessagesRead

    val onMessagesUpdatedObservable: Subject<List<Message>> = observableMessagesUpdated

    val onMessageAddedObservable: Observable<Message> = observableMessageAdded
    val onMessagesRemovedObservable: Observable<List<Message>> = observableMessagesRemoved
    val onMessagesReadObservable: Observable<List<Message>> = observableMessagesRead

    /**
     * Replaced by changeOwner, so callers should not keep their own reference across an owner
     * change.
     */
    var imDb: ImProviderDb

    init {
        imDb = createImProviderDb()
        imDbSubject.onNext(imDb)

        reloadCache()
    }

    val allChatRooms: List<ChatRoom>
        @JvmName("allChatRooms") get() = getAllChatRooms()

    fun getAllChatRooms(): List<ChatRoom> {
        // Only CHAT_ROOM rooms are returned here; group chats come from getAllGroupChats. Both
        // lists put the most recently modified room first.
        return roomsCache.filter { chatRoom -> chatRoom.type == ChatType.CHAT_ROOM.typeId.toLong() }.sortedByDescending { it.modTime }
    }

    fun getAllGroupChats(): List<ChatRoom> {
        return roomsCache.filter { it.isGroupChat }.sortedByDescending { it.modTime }
    }

    fun getChatRoomByJid(jid: Jid): ChatRoom? {
        return roomsCache.firstOrNull { it.chatKey == jid }
    }

    fun getChatRoom(id: Long): ChatRoom? {
        return roomsCache.firstOrNull { it.id == id }
    }

    fun addMessage(message: Message) {
        // A message whose externalId is already stored is skipped with a warning, and no added
        // event is emitted for it.
        if (imDb.messageDao.getMessageByExternalId(message.externalId) == null) {
            message.id = imDb.messageDao.insertMessage(message)

            if (message.chatType == ChatType.CHAT_ROOM || message.chatType == ChatType.PCR_GROUPCHAT) {
                val chatRoom = roomsCache.firstOrNull { chatRoom -> chatRoom.id == message.chatId }
                chatRoom?.let {
                    // The room's modTime only moves forward. With modTime 100 and creationTime 150
                    // it becomes 150, is saved and announced. A creationTime of 90 changes
                    // nothing. The cached object is changed in place, and only a copy is emitted.
                    if (it.modTime < message.creationTime) {
                        it.modTime = message.creationTime
                        imDb.chatRoomDao.updateChatRoom(it)
                        observableChatRoomUpdated.onNext(listOf(it.copy()) )
                    }
                } ?: CrashInDebug.with("ChatRepoImpl", "Chat room not found for id: ${message.chatId}")
            }

            observableMessageAdded.onNext(message)
        } else {
            Log.w("ChatRepoImpl", "Message ${message.externalId} already in the database.")
        }
    }

    /**
     * The lock keeps concurrent inserts from both adding a cache entry for the same chatKey. The
     * returned id is the one the DAO generated, and it is also set on the cached copy.
     */
    @Synchronized
    fun addChatRoomSynchronously(chatRoom: ChatRoom): Long {
        // Registers the room with the server rooms repo before the database insert, using an empty
        // string, false and 0 for the remaining fields.
        serverRoomsRepo.add(LocalRoomInfo(chatRoom.name, chatRoom.accountId, chatRoom.chatKey, "",false,0))
        val roomId = imDb.chatRoomDao.insertRoom(chatRoom)
        val oldObj = roomsCache.firstOrNull { it.chatKey == chatRoom.chatKey }
        oldObj?.let {
            roomsCache.remove(it)
        }
        val roomToCache = chatRoom.copy()
        roomToCache.id = roomId
        roomsCache.add(roomToCache)
        observableChatRoomAdded.onNext(listOf(roomToCache.copy()))
        return roomToCache.id
    }

    /**
     * Only the handoff to the executor runs under the lock. The update itself runs later on the
     * executor, and unlike updateChatRoomCompletable it leaves serverRoomsRepo untouched.
     */
    @Synchronized
    fun updateChatRoom(chatRoom: ChatRoom) {
        imExecutorService.execute {
            updateChatRoomSynchronous(chatRoom)
        }
    }

    fun updateChatRoomCompletable(chatRoom: ChatRoom): Completable {
        // Nothing runs until the Completable is subscribed. It then stores the room, refreshes the
        // cache and notifies listeners on the executor. After that it updates serverRoomsRepo.
        val completable = Completable.fromRunnable {
            updateChatRoomSynchronous(chatRoom)
            serverRoomsRepo.update(LocalRoomInfo(chatRoom))
        }.subscribeOn(Schedulers.from(imExecutorService))

        return completable
    }

    private fun updateChatRoomSynchronous(chatRoom: ChatRoom) {
        imDb.chatRoomDao.updateChatRoom(chatRoom)
        // Replaces the cached entry with the same chatKey. If none exists the room is still added,
        // so an update can put a room into the cache.
        val oldObj = roomsCache.firstOrNull { it.chatKey == chatRoom.chatKey }
        oldObj?.let {
            roomsCache.remove(it)
        }
        roomsCache.add(chatRoom.copy())

        observableChatRoomUpdated.onNext(listOf(chatRoom.copy()))
    }

    fun deleteChatRoom(chatRoom: ChatRoom) {
        Log.d("ChatRepoImpl", "deleteChatRoom: ${chatRoom.chatKey}")
        // Blocks the calling thread until the room's messages are loaded.
        val chatMessages = imDb.messageDao.getAllMessagesForChat(chatRoom.id).blockingGet()
        if (chatMessages.isNotEmpty()) {
            // deleteMessages runs on the executor, so the room row can be deleted before its
            // messages are. No event is emitted for the removed room, only the later
            // messages-removed event.
            deleteMessages(chatMessages)
        }
        imDb.chatRoomDao.deleteRoom(chatRoom)
        val oldObj = roomsCache.firstOrNull { it.chatKey == chatRoom.chatKey }
        oldObj?.let {
            roomsCache.remove(it)
        }
    }

    fun getLastMessageForChatRoom(id: Long): Message? {
        return imDb.messageDao.getLastMessageForChat(id, ChatType.CHAT_ROOM.typeId)
    }

    fun getLastMessageForRoom(id: Long): Maybe<Message> {
        return imDb.messageDao.getLastMessageForRoom(id)
    }

    fun getUnreadMessagesNotSwipedAllChatRooms(): Single<List<Message>> {
        return imDb.chatRoomDao.getUnreadNotSwipedMessagesForChatRooms()
    }

    fun getUnreadMessagesForChatRoom(id: Long): Single<List<Message>> {
        return imDb.chatRoomDao.getUnreadMessagesForChatRoom(id)
    }

    fun getTextMessagesForChatRoomWithErrorStatus(id: Long): List<Message> {
        // The DAO takes the outgoing error states as an IntArray.
        return imDb.chatRoomDao.getTextMessagesForChatRoomWithErrorStatus(id, ImStatusData.OUTGOING_ERROR_STATE_LIST.toIntArray())
    }

    fun changeOwner(owner: String) {
        // Repeating the current owner leaves the database open and the cache unchanged.
        if (owner == this.owner) {
            Log.d("ChatRepoImpl", "Same owner: $owner")
            return
        }

        this.owner = owner
        // The old database is closed before the new one is opened. Callers still holding it, and
        // the Flowables built on imDb directly, are left with a closed database.
        imDb.close()
        imDb = createImProviderDb()
        serverRoomsRepo.clear()
        // The reload is asynchronous, so until it finishes the cache still holds the previous
        // owner's rooms.
        reloadCache()

        // Published last, so switchMap-based streams start on the new database after it is fully
        // built.
        imDbSubject.onNext(imDb)
    }

    private fun createImProviderDb(): ImProviderDb {
        // Each owner gets a separate database file, named "im" followed by the owner string, built
        // with the shared open-helper factory and all known migrations.
        return Room.databaseBuilder(context.applicationContext, ImProviderDb::class.java, "im${owner}")
                    .openHelperFactory(Factories.dBFactory.sqLiteOpenHelperFactory)
                    .addMigrationsList( ImProviderDb.allMigrations )
                    .build()
    }

    fun getMessageByExternalId(externalID: String?): Message? {
        return imDb.messageDao.getMessageByExternalId(externalID)
    }

    fun updateMessages(messages: List<Message>): Int {
        val result = imDb.messageDao.updateMessages(messages)
        // Listeners are notified with the given list even when the DAO reports zero updated rows.
        observableMessagesUpdated.onNext(messages)

        return result
    }

    fun deleteMessages(messages: List<Message>) {
        // Runs later on the executor. The removed event carries the same list instances the caller
        // passed in.
        imExecutorService.execute {
            imDb.messageDao.deleteMessages(messages)
            observableMessagesRemoved.onNext(messages)
        }
    }

    fun markRead(messages: List<Message>) {
        // An empty list schedules no work and emits no event.
        if (messages.isEmpty()) return

        imExecutorService.execute {
            // The caller's Message objects are changed to READ before the database is updated by
            // id, so the emitted list already shows the new state.
            messages.forEach { it.readState = MessageReadState.READ }
            imDb.messageDao.markRead(messages.map { it.id })
            observableMessagesRead.onNext(messages)
        }
    }

    fun markReadChatRoom(chatRoomId: Long) {
        imExecutorService.execute {
            imDb.messageDao.markReadChat(chatRoomId)
            val chatRoom = getChatRoom(chatRoomId)

            // If the room is not cached, listeners receive a list holding a default ChatRoom() in
            // its place. Both the updated and the read subjects get the same list.
            listOf(chatRoom ?: ChatRoom()).let {
                observableChatRoomUpdated.onNext(it)
                observableChatRoomMessagesRead.onNext(it)
            }
        }
    }

    fun getNMessageWithOffsetForChat(id: Long, offset: Int, limit: Int): List<Message> {
        return imDb.messageDao.getNMessageWithOffsetForChat(id, offset, limit)
    }

    fun getMessageByIdSynchronously(id: Long): Message?{
        return imDb.messageDao.getMessageByIdSynchronously(id)
    }

    fun getMessagesWithIds(messageIds: List<Long>): Single<List<Message>> {
        return imDb.messageDao.getMessagesWithIds(messageIds)
    }

    fun cachedRoomsContainJid(jid: Jid): Boolean {
        return roomsCache.any{it.chatKey == jid}
    }

    fun destroy() {
        imDb.close()
    }

    /**
     * Follows the current database through imDbSubject and emits the room ids as a Set. Only the
     * latest value is kept when the consumer falls behind.
     */
    fun getRoomIdsFlowable(): Flowable<Set<Long>> = imDbSubject.toFlowable(BackpressureStrategy.LATEST).switchMap(RoomIdsSource).map(RoomIdsToSetMapper)
    /**
     * Binds to the database that is current when it is called, not to imDbSubject, so it keeps
     * querying that database after changeOwner. It counts both unread states, swiped and not
     * swiped, as stored strings.
     */
    fun getFlowableUnreadMessageCount(chatKey: String) : Flowable<Int> = listOf(MessageReadState.UNREAD_NOT_SWIPED, MessageReadState.UNREAD_SWIPED).map { MessageTypeConverters().toStateString(it) }.let { imDb.messageDao.getFlowableMessageCountBy(chatKey, it) }
    fun getUnreadNonCollabThreadCountFlowable(): Flowable<Int> = listOf( MessageReadState.UNREAD_NOT_SWIPED,
        MessageReadState.UNREAD_SWIPED ).map { MessageTypeConverters().toStateString(it) }.let { readStates -> imDbSubject.toFlowable(BackpressureStrategy.LATEST).switchMap(UnreadNonCollabThreadCountFlowableMapper(readStates)) }
    fun getUnreadGroupChatThreadCountFlowable(): Flowable<Int> = listOf( MessageReadState.UNREAD_NOT_SWIPED,
        MessageReadState.UNREAD_SWIPED ).map { MessageTypeConverters().toStateString(it) }.let { readStates -> imDbSubject.toFlowable(BackpressureStrategy.LATEST).switchMap(UnreadGroupChatThreadCountFlowableMapper(readStates)) }
    /**
     * Runs on the calling thread against the current database.
     */
    fun getCountOfUnreadMessages(): Int = imDb.messageDao.getCountOfUnreadMessages()
    fun getAllMessagesForChat(chatId: Long): Single<List<Message>> = imDb.messageDao.getAllMessagesForChat(chatId)
    fun getRoomExistsFlowable(chatRoomId: Long): Flowable<Boolean> = imDbSubject.toFlowable(BackpressureStrategy.LATEST).switchMap(RoomExistsFlowableMapper(chatRoomId))
    fun getRoomsByNameFlowable(name: String): Flowable<List<ChatRoom>> = imDbSubject.toFlowable(BackpressureStrategy.LATEST).switchMap(RoomsByNameFlowableMapper(name))
    fun trackAllRoomChanges() : Flowable<GenericSignal> = imDbSubject.toFlowable(BackpressureStrategy.LATEST).switchMap(TrackAllRoomChangesMapper)
    fun trackAllMessageChanges() : Flowable<GenericSignal> = imDbSubject.toFlowable(BackpressureStrategy.LATEST).switchMap(TrackAllMessageChangesMapper)
    fun trackAllChanges(): Flowable<GenericSignal> {
        // Emits on any room or message change. Signals carry no detail, and when a consumer is
        // slow only the latest one is kept.
        return Flowable.merge<GenericSignal?>(trackAllRoomChanges(), trackAllMessageChanges()).onBackpressureLatest()
    }

    private fun reloadCache() {
        // Subscribing and observing on the same executor keeps the clear-and-refill of the cache
        // off the caller's thread. A failure is only logged, and the cache keeps its previous
        // contents.
        imDb.chatRoomDao.getAllRooms(listOf(ChatType.CHAT_ROOM.typeId, ChatType.PCR_GROUPCHAT.typeId))
                .subscribeOn(Schedulers.from(imExecutorService))
                .observeOn(Schedulers.from(imExecutorService))
                .subscribe({
                    roomsCache.clear()
                    roomsCache.addAll( it )
                }, {
                    Log.e("ChatRepoImpl", "Chat room cache reload failed", it)
                })
    }

    fun getUnreadNotSwipedGroupChatMessages() : List<Message> {
        return imDb.chatRoomDao.getUnreadNotSwipedGroupChatMessages(ChatType.PCR_GROUPCHAT)
    }
    fun getNumberOfUnreadMessagesForConversation(conversationId: Long) = imDb.messageDao.getNumberOfUnreadMessagesForConversation(conversationId)

    fun getLastMessageForConversation(conversationId: Long) = imDb.messageDao.getLastMessageForConversation(conversationId)

    fun markConversationSwiped(conversationId: Long) {
        // Both unread states are passed to the DAO for this conversation.
        imDb.messageDao.markConversationSwiped(conversationId, MessageReadState.UNREAD_NOT_SWIPED, MessageReadState.UNREAD_SWIPED)
    }

}
