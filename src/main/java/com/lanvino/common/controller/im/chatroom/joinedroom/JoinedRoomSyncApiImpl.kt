/*
 * Keeps the joined-room list, stored as the account's private storage data, in step with local
 * changes. Callers and read events queue room additions, removals and field updates as tasks on
 * imExecutorService. fetchAndUpdate asks the server for the stored list. onPrivateStorageDataEvent
 * merges the queued changes into that answer, writes the list back when something changed,
 * rebuilds roomsActive and publishes the result. The init block turns the repository's
 * message-read and room-read events into queued LAST_VIEWED_ID updates, debounced into one fetch.
 * A flag pair guarded by the instance lock keeps at most one storage read outstanding.
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.v2.InvalidJid
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.handler.XmppAccountHandler
import com.rendator.sdk.pb.Xmpp
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Construction registers this handler on xmppAccount and subscribes to the repository's read
 * streams; destroy undoes both.
 */
class JoinedRoomSyncApiImpl(
        val xmppAccount: XmppAccount,
        private val imExecutorService: ExecutorService,
        private val repo: ChatRepoImpl)
    : XmppAccountHandler {

    companion object {
        private const val TAG = "JoinedRoomSyncApiImpl"
    }

    /**
     * Holds the single read-event subscription made in init.
     */
    private val disposables = CompositeDisposable()
    /**
     * Messages keyed by Message.externalId, filled by getMessageByExternalId and not emptied
     * anywhere in this class.
     */
    private val cachedMessages = HashMap<String, Message>()

    init {
        xmppAccount.addHandler(this)

        disposables.add(repo.onMessagesReadObservable
                .map { messages ->
                    // get message with latest creation_time
                    val latestMessage = messages.maxByOrNull { m -> m.creationTime}
                    // An empty message list gives a null latest message, and a message whose chat
                    // room can't be found also falls through, so both become an InvalidJid paired
                    // with null, which the filter below drops.
                    latestMessage?.let {
                        // get jid of the chat room looked up by the message id
                        repo.getChatRoom(it.id)?.let {
                            it.chatKey to latestMessage
                        }
                    }
                            ?: InvalidJid() to null

                }
                .mergeWith(repo.onRoomReadObservable
                        .flatMapIterable(JoinedRoomSyncApiImplReadRoomsToIterable)
                        .map {
                            // Each read room is paired with its last stored message; a room with
                            // no messages becomes InvalidJid to null.
                            val lastMessage: Message? = repo.getLastMessageForChatRoom(it.id)
                            lastMessage?.let { message ->
                                it.chatKey to message
                            } ?: run { InvalidJid() to null }
                        })
                .filter {
                    // filter messages with time which is less or equal than saved lastViewedMsgId creation time
                    // it means if user read newer messages, this message will be ignored
                    val jid = it.first
                    val message = it.second
                    (jid !is InvalidJid && message != null && (roomsActive[jid]?.let {
                        val messageByExternalId = getMessageByExternalId(it.lastViewedMsgId)
                        messageByExternalId?.let {
                            message.creationTime > it.creationTime
                        } ?: run {
                            true
                        }
                    } ?: run {
                        true
                    }))
                }
                .observeOn(Schedulers.from(imExecutorService))
                .map {
                    // skipped if a newer read message is already queued for this room
                    val jid: Jid = it.first
                    it.second?.let {
                        Log.d(TAG, "mark read: ${jid} message: ${it.externalId}")
                        // Looks for a LAST_VIEWED_ID change already queued for this room, so the
                        // queue keeps at most one per room.
                        val alreadyUpdatedField = fieldsToBeUpdated.find { jid == it.first && it.second.first == JoinRoomStorageField.LAST_VIEWED_ID}
                        val alreadyUpdatedMessage = alreadyUpdatedField?.let { message -> getMessageByExternalId(message.second.second) }
                        // A queued id that can't be resolved counts as time 0, so any message
                        // replaces it. If a message at 50 is queued, a read at 70 replaces it and
                        // emits true, while a read at 40 leaves it and emits false.
                        if (alreadyUpdatedField == null || (alreadyUpdatedMessage?.creationTime ?: 0L) < it.creationTime) {
                            alreadyUpdatedField?.let {
                                fieldsToBeUpdated.remove(alreadyUpdatedField)
                            }
                            fieldsToBeUpdated.add(Pair(jid, Pair(JoinRoomStorageField.LAST_VIEWED_ID, it.externalId)))
                            true
                        } else {
                            false
                        }
                    } ?: run {
                        false
                    }
                }
                .filter(JoinedRoomSyncApiImplTrueFilter)
                .debounce(1000, TimeUnit.MILLISECONDS, Schedulers.from(imExecutorService))
                .subscribe ({
                    // update all changed fields
                    Log.d(TAG, "Calling fetchAndUpdate().")
                    // Because of the 1000 ms debounce, reads at 0, 400 and 900 ms lead to one
                    // fetch about 1900 ms in; the queued LAST_VIEWED_ID entries are applied when
                    // the storage answer is handled.
                    fetchAndUpdate()
                }, JoinedRoomSyncApiImplErrorHandler))
    }

    /**
     * Tries the cache first, then the repository, and stores a hit under its own externalId; a
     * miss is not cached, so it reaches the repository again next time.
     */
    private fun getMessageByExternalId(externalID: String?): Message? {
        var message = cachedMessages.get(externalID)
        if (message == null) {
            message = repo.getMessageByExternalId(externalID)
            message?.let { cachedMessages.put(it.externalId, it) }
        }
         return message
    }


    /**
     * Emits the merged room list after each storage answer is handled. Being a PublishSubject, it
     * replays nothing to late subscribers.
     */
    fun joinRoomsListChangedObservable(): Subject<List<JoinedRoomData>> {
        return joinedRoomsListChangedObservable
    }

    /**
     * toSerialized lets onNext be called from different threads without overlapping deliveries.
     */
    private val joinedRoomsListChangedObservable: Subject<List<JoinedRoomData>> = PublishSubject.create<List<JoinedRoomData>>().toSerialized()

    /**
     * These three queues are only touched inside tasks on imExecutorService: callers' tasks, the
     * read pipeline after observeOn, and the storage answer, which reads and then clears them.
     */
    private val roomsToBeAdded = mutableListOf<JoinedRoomData>()
    private val roomsToBeDeleted = mutableListOf<JoinedRoomData>()
    /**
     * Entries are (jid, (field, value)); updateField and the read pipeline each replace an earlier
     * entry for the same jid and field instead of adding a second.
     */
    private val fieldsToBeUpdated = mutableListOf<Pair<Jid, Pair<JoinRoomStorageField, String>>>()

    /** A read of the stored list is out (fetchPending), and another was asked for meanwhile (fetchAgain). Guarded by this. */
    private var fetchPending = false
    private var fetchAgain = false

    fun fetchAndUpdate() {
        Log.d(TAG, "fetchAndUpdate")
        // One read at a time: a read sent before the previous answer is merged and written back
        // brings the list as it was before that write, and applying it leaves the rooms just
        // joined. A read asked for meanwhile is sent once that answer is handled.
        synchronized(this) {
            if (fetchPending) {
                fetchAgain = true
                return
            }
            // Cleared only at the end of onPrivateStorageDataEvent.
            fetchPending = true
        }
        // The answer comes back through onPrivateStorageDataEvent.
        xmppAccount.GetPrivateStorageData()
    }

    fun addJoinedRoom(room: JoinedRoomData) {
        // Queued on the executor so the addition can't interleave with a merge in progress.
        imExecutorService.execute {
            Log.d(TAG, "Add joined room: " + room.toString())
            roomsToBeAdded += room
            Log.d(TAG, "Calling fetchAndUpdate().")
            fetchAndUpdate()
        }
    }

    fun addJoinedRooms(rooms: List<JoinedRoomData>) {
        Log.d(TAG, "Add joined rooms: ${rooms.map { it.roomName }.joinToString()}")
        // Like addJoinedRoom, this adds to the queue on imExecutorService. A copy is queued,
        // since callers clear their list right after this call.
        if (rooms.isNotEmpty()) {
            val roomsToAdd = rooms.toList()
            imExecutorService.execute {
                roomsToBeAdded.addAll(roomsToAdd)
                Log.d(TAG, "Calling fetchAndUpdate().")
                fetchAndUpdate()
            }
        }
    }

    /**
     * Removal is matched by userAtDomain at merge time; a room absent from the stored list simply
     * leaves the queue.
     */
    fun removeJoinedRoom(room: JoinedRoomData) {
        imExecutorService.execute {
            roomsToBeDeleted += room
            Log.d(TAG, "Calling fetchAndUpdate().")
            fetchAndUpdate()
        }
    }

    fun updateField(newField: Pair<Jid, Pair<JoinRoomStorageField, String>>) {
        imExecutorService.execute {
            Log.d(TAG, "updateField: jid ${newField.first} id ${newField.second.first} value ${newField.second.second}")
            // Compares the new value with the room's current value as text. If lastViewed is 500,
            // an update of LAST_VIEWED to "500" counts as the same and queues nothing. A room not
            // in roomsActive always counts as different.
            val isSame = roomsActive[newField.first]?.let { activeRoom ->
                val value = when (newField.second.first) {
                    JoinRoomStorageField.ROOM_NAME -> {
                        activeRoom.roomName
                    }
                    JoinRoomStorageField.JOIN_TIME -> {
                        activeRoom.joinTime.toString()
                    }
                    JoinRoomStorageField.LAST_VIEWED -> {
                        activeRoom.lastViewed.toString()
                    }
                    JoinRoomStorageField.LAST_VIEWED_ID -> {
                        activeRoom.lastViewedMsgId
                    }
                    JoinRoomStorageField.ROOM_ID -> {
                        activeRoom.roomJid.userAtDomain
                    }
                    JoinRoomStorageField.NOTIFICATION -> {
                        activeRoom.notification
                    }
                    JoinRoomStorageField.ROOM_CREATOR -> {
                        activeRoom.roomCreator
                    }
                }
                value == newField.second.second
            } ?: run {
                false
            }
            if (isSame) {
                Log.d(TAG, "value was same for ${newField.first}")
            }
            if (!isSame) {
                // remove(null) does nothing when no earlier entry exists, so the newest value for
                // a jid and field wins.
                fieldsToBeUpdated.remove(
                        fieldsToBeUpdated.find {
                            it.first == newField.first && it.second.first == newField.second.first
                        })
                fieldsToBeUpdated.add(newField)
                Log.d(TAG, "Calling fetchAndUpdate().")
                fetchAndUpdate()
            }
        }
    }

    /**
     * Returns -1 when the room is not in roomsActive.
     */
    fun getLastViewedMessageTimeInMs(chatKey: Jid) : Long {
        roomsActive[chatKey]?.let {
            return it.lastViewed
        }
        return -1
    }

    /**
     * Returns "" when the room is not in roomsActive or has no last-viewed id.
     */
    fun getMessageIdOfLastViewedMessage(chatKey: Jid) : String {
        roomsActive[chatKey]?.let {
            it.lastViewedMsgId?.let {
                return it
            }
        }
        return ""
    }

    fun isAlreadyRead(chatKey: Jid, time: Long): Boolean {
        return roomsActive[chatKey]?.let {
            // An id that can't be resolved to a message gives time 0.
            val lastViewedMsgId = getMessageByExternalId(it.lastViewedMsgId)?.let {
                it.creationTime
            } ?: run {
                0L
            }
            // The comparison is strict: if the last viewed message was created at 100, time 100 is
            // not read and time 99 is.
            return lastViewedMsgId > time
        } ?: run {
            false
        }
    }

    override fun onPrivateStorageDataEvent(xmppAccount: XmppAccount, evt: Xmpp.XmppAccountEvents.XmppPrivateStorageDataEvent) {
        imExecutorService.execute {
            Log.d(TAG, "Got XML: ${evt.xmppStorageData.map { "${it.name} ${it.value}" }.joinToString()}")
            val originalList = PrivateStorageJoinedRoomsParser.parseFromStorageData(evt.xmppStorageData.toMutableList())
            var shouldBeSent = false
            Log.d(TAG, "Original list: ${originalList.joinToString(transform = JoinedRoomSyncApiImplOriginalRoomToJidText)}")
            // The second list from removeDuplicates is not used here.
            val (newList, _) = originalList.toMutableList().removeDuplicates()

            roomsToBeAdded.forEach { addItem ->
                val alreadyInList = newList.find { newItem -> newItem.roomJid.userAtDomain == addItem.roomJid.userAtDomain }
                if (alreadyInList == null) {
                    newList += addItem
                    shouldBeSent = true
                }
            }
            roomsToBeAdded.clear()

            fieldsToBeUpdated.forEach { update ->
                val (jid, info) = update
                val (id, value) = info
                Log.d(TAG, "updating ${jid} id $id value $value")
                // Unlike additions and deletions, updates match on full Jid equality. Only a
                // ROOM_NAME update creates a missing room, appended to the list.
                val exiting = newList.find { room -> room.roomJid == jid }
                    ?: if (id ==JoinRoomStorageField.ROOM_NAME) {
                        JoinedRoomData(jid).apply {
                            newList += this
                        }
                    } else {
                        null
                    }
                // With exiting null, the null-safe comparisons below still set shouldBeSent for
                // the other fields, though no room changes.
                when(id) {
                    JoinRoomStorageField.ROOM_NAME -> {
                        if (exiting?.roomName != value) {
                            exiting?.roomName= value
                            shouldBeSent = true
                        }
                    }
                    JoinRoomStorageField.ROOM_CREATOR -> {
                        if (exiting?.roomCreator!= value) {
                            exiting?.roomCreator = value
                            shouldBeSent = true
                        }
                    }
                    JoinRoomStorageField.JOIN_TIME -> {
                        // A value that is not a number makes toLong throw, and the rest of this
                        // task does not run.
                        if (exiting == null || exiting.joinTime != value.toLong()) {
                            exiting?.joinTime = value.toLong()
                            shouldBeSent = true
                        }
                    }
                    JoinRoomStorageField.LAST_VIEWED -> {
                        // lastViewed only moves forward: a stored 1700 ignores "1600" and takes
                        // "1800".
                        if ((exiting?.lastViewed ?: 0L) < value.toLong()) {
                           exiting?.lastViewed = value.toLong()
                            shouldBeSent = true
                        }
                    }
                    JoinRoomStorageField.LAST_VIEWED_ID -> {
                        if (exiting?.lastViewedMsgId != value) {
                            exiting?.lastViewedMsgId = value
                            shouldBeSent = true
                        }
                    }
                    JoinRoomStorageField.NOTIFICATION -> {
                        if (exiting?.notification!= value) {
                            exiting?.notification = value
                            shouldBeSent = true
                        }
                    }
                    else -> {
                    }
                }
            }

            fieldsToBeUpdated.clear()

            Log.d(TAG, "Room to delete: ${roomsToBeDeleted.joinToString(transform = JoinedRoomSyncApiImplDeletedRoomToJidText)}")
            // Deletions run after additions and updates, so a room added and removed in the same
            // batch ends up absent.
            roomsToBeDeleted.forEach { deleteItem ->
                val deleteItemInList = newList.find { newItem -> newItem.roomJid.userAtDomain == deleteItem.roomJid.userAtDomain }
                deleteItemInList?.let {
                    newList.remove(it)
                    shouldBeSent = true
                }
            }
            roomsToBeDeleted.clear()
            // Converting times does not set shouldBeSent, so a list whose only change is a
            // converted time is not written back here.
            fixTimesToSeconds(newList)
            if (shouldBeSent) {
                val xmppStorageList = PrivateStorageJoinedRoomsParser.formatToStorageData(newList)
                Log.d(TAG, "Sending XML: ${xmppStorageList.map { "${it.name} ${it.value}" }.joinToString()}")
                xmppAccount.SetPrivateStorageData(xmppStorageList)
            }
            // roomsActive is rebuilt from the merged list even when nothing is sent.
            roomsActive.clear()
            newList.forEach{
                roomsActive[it.roomJid] = it
            }
            Log.d(TAG, "New list: ${roomsActive.values.toList().joinToString(separator = "/n")}")
            joinedRoomsListChangedObservable.onNext(newList)
            // Releases the read slot and, if a fetch was asked for while this answer was out,
            // starts it now.
            if (synchronized(this) { fetchPending = false; fetchAgain.also { fetchAgain = false } }) fetchAndUpdate()
        }

    }

    /**
     * Drops entries whose room jid matches an earlier entry. If a later copy has a longer jid,
     * it replaces the earlier one and takes over its room name and join time when those are missing.
     */
    private fun MutableList<JoinedRoomData>.removeDuplicates(): Pair<MutableList<JoinedRoomData>, MutableList<JoinedRoomData>> {
        var newList = mutableListOf<JoinedRoomData>()
        var ignoredInList = mutableListOf<JoinedRoomData>()

        forEach { item ->
            val alreadyInList = newList.find { newItem ->  item.roomJid.userAtDomain == newItem.roomJid.userAtDomain }
            if (alreadyInList == null) {
                newList += item
            } else {
                // check if new Item is better
                if (item.roomJid.userAtDomain.length > alreadyInList.roomJid.userAtDomain.length) {
                    newList.remove(alreadyInList)
                    newList.add(item)
                    // this copy will be accepted and old ignored
                    // set room name if not set
                    if (alreadyInList.roomName.length > 0 && item.roomName.length == 0) {
                        item.roomName = alreadyInList.roomName
                    }
                    if (item.joinTime == 0L && alreadyInList.joinTime > 0L) {
                        item.joinTime = alreadyInList.joinTime
                    }
                }
                // Every later entry with a matching userAtDomain is added to the second list.
                ignoredInList.add(item)
            }
        }
        return newList to ignoredInList
    }


    private fun fixTimesToSeconds(originalList: MutableList<JoinedRoomData>) {
        originalList.forEach {
            // Join times above 10^12 are divided by 1000, for example 1600000000000 becomes
            // 1600000000.
            if (it.joinTime > 1000000000000) {
                Log.e(TAG, "fixtimesToSeconds old ${it.joinTime} new: ${it.joinTime / 1000}")
                it.joinTime = it.joinTime / 1000
            }
        }
    }

    fun destroy() {
        // The Rx subscription in disposables is disposed here, so read events stop triggering
        // fetches.
        disposables.dispose()
        // After this, storage answers are no longer delivered to this handler.
        xmppAccount.removeHandler(this)
    }

    /**
     * The merged rooms keyed by room jid, replaced wholesale on each storage answer and read by
     * the getters and the read filter.
     */
    private val roomsActive = ConcurrentHashMap<Jid, JoinedRoomData>()

    /**
     * These account events are ignored; only private storage data events are acted on.
     */
    override fun onAccountStatusChangedEvent(xmppAccount: XmppAccount?, event: Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent?) {
    }

    override fun onError(xmppAccount: XmppAccount?, event: Xmpp.XmppAccountEvents.XmppErrorEvent?) {
    }

    override fun onXmppEntityTimeEvent(xmppAccount: XmppAccount?, event: Xmpp.XmppAccountEvents.XmppEntityTimeEvent?) {
    }

    override fun onStreamManagementState(xmppAccount: XmppAccount?, event: Xmpp.XmppAccountEvents.XmppStreamManagementStateEvent?) {
    }

    override fun onLicensingError(xmppAccount: XmppAccount?, event: Xmpp.XmppAccountEvents.XmppLicensingErrorEvent?) {
    }
}
