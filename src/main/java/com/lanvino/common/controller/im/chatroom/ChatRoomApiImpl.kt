/*
 * Manages XMPP multi-user chat rooms for every XMPP account: it creates, joins, configures,
 * invites to, leaves and deletes rooms through SDK chat objects, and mirrors their state, members
 * and messages into the chat repository. Most work is queued on imExecutorService, and results
 * come back through serialized Rx subjects (errors, room state, saved rooms, participant changes)
 * or through Singles that wait on repository and error events. The room cache, the per-account
 * maps and the per-room participant map are shared with separate handler and task classes that
 * receive this instance. Joined-room lists kept in server storage are applied through
 * applyServerData, which joins or refreshes rooms, marks the rest offline and then marks messages
 * read. Companion and top-level helpers parse server dates, build invite links and turn anonymity
 * modes into configuration form values.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.GroupChat
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.IsComposingSource
import com.lanvino.common.controller.im.chatroom.joinedroom.JoinRoomStorageField
import com.lanvino.common.controller.im.chatroom.joinedroom.JoinedRoomData
import com.lanvino.common.controller.im.chatroom.joinedroom.JoinedRoomSyncApiImpl
import com.lanvino.common.controller.im.chatroom.joinedroom.PrivateStorageJoinedRoomsParser
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.LocalRoomInfo
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomAnonymousMode
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.v2.InvalidJid
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.controller.im.xmppgroup.CollabChatInfo
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.messagingandpresence.userAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.Optional
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.common.xmpp.BareJid
import com.lanvino.common.xmpp.RoomConfigurationField
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppApiMultiUserChat
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.handler.XmppMultiUserChatHandler
import com.rendator.sdk.pb.Xmppmultiuserchat
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import android.net.Uri

/**
 * Gathers the repository, account controller, executor and SDK calls behind one object; getString
 * resolves string resources for error results, and imExecutorService is the thread most public
 * methods hand their work to.
 */
class ChatRoomApiImpl(
        val chatApi: ChatApi, val chatRepo: ChatRepoImpl, private val accountController: IAccounts,
        internal val groupChat: GroupChat, private val getString: (Int) -> String,
        internal val isComposingSource: IsComposingSource, val imExecutorService: ScheduledExecutorService) {

    /**
     * Links SDK chat objects to room keys, cache states and unsaved ChatRoom objects; nearly every
     * method finds the XmppMultiUserChat for a Jid through it, so a room missing here is treated
     * as not joined.
     */
    internal val cache = ChatRoomCache()

    /**
     * Collects the subscriptions made in init.
     */
    private val disposables = CompositeDisposable()
    /** Sent messages, keyed by send sequence id. */
    internal val sentMessages = mutableMapOf<Int, Message>()

    internal val alreadySavedMessages = mutableListOf<String>()

    /**
     * The room-added handler in init searches this set by userAtDomain, and updateRoomList asks
     * each of its accounts for a room list; accountDisconnected removes an account from it.
     */
    internal val activeAccounts = mutableSetOf<XmppAccount>()

    /**
     * One joined-room sync object per account, used to remove joined rooms, write notification
     * fields and read last-viewed times; accountDisconnected destroys it before dropping the map
     * entry.
     */
    internal val joinedRoomSyncApis = mutableMapOf<XmppAccount, JoinedRoomSyncApiImpl>()

    /**
     * Per-account subscription that accountDisconnected disposes of when it removes the entry.
     */
    internal val syncDisposables = mutableMapOf<XmppAccount, Disposable>()
    /**
     * Accounts (user@domain) for which the chat room service is available.
     */
    internal val serviceForAccount = hashMapOf<String/*user@domain*/, String /*service*/>()

    /**
     * toSerialized lets error events be emitted from several threads without overlapping onNext
     * calls; createRoomSingle filters this stream for the chat it just created.
     */
    internal val errorEventObservable: Subject<ChatRoomErrorEvent> =
            PublishSubject.create<ChatRoomErrorEvent>().toSerialized()
    /**
     * The public name refers to the same subject instance, so events pushed on either name reach
     * the same subscribers.
     */
    val onErrorEventObservable: Subject<ChatRoomErrorEvent> = errorEventObservable

    /**
     * SDK callback handler built around this instance; chatHandler returns this same object and
     * does not build a new one.
     */
    val handler: XmppMultiUserChatHandler = ChatRoomApiImplMultiUserChatHandler(this)
    val chatHandler: XmppMultiUserChatHandler
        get() {
            return handler
        }

    /**
     * Event sent when room state is changed
     */
    val onChatRoomStateObservable: Subject<ChatRoomStateEvent> =
            PublishSubject.create<ChatRoomStateEvent>().toSerialized()

    /**
     * The connect work runs as a task on imExecutorService, not on the caller's thread.
     */
    fun accountConnected(xmppAccount: XmppAccount) {
        imExecutorService.execute(ChatRoomApiImplAccountConnectedTask(this, xmppAccount))
    }

    internal val roomListChangedObserver: Subject<List<String>> =
            PublishSubject.create<List<String>>().toSerialized()

    internal val joinedRoomsToSync = mutableListOf<JoinedRoomData>()

    /**
     * Tears down the per-account state on the caller's thread; cache entries for the account stay,
     * and clearCacheForAccount is the separate call that removes them.
     */
    fun accountDisconnected(xmppAccount: XmppAccount) {
        Log.d(TAG, "accountDisconnected ${xmppAccount.userAtDomain}")
        activeAccounts.remove(xmppAccount)
        joinedRoomSyncApis[xmppAccount]?.destroy()
        joinedRoomSyncApis.remove(xmppAccount)
        // remove returns the stored disposable, which is disposed of only if one was present.
        syncDisposables.remove(xmppAccount)?.dispose()
        // With the service entry gone, isServiceAvailable is false for this account, so
        // sendMessage stores new messages without sending them and initCollabSync puts collab
        // requests on the waiting list.
        serviceForAccount.remove(xmppAccount.userAtDomain)
    }

    /**
     * Room Jid to affiliation number to participants; joinSyncedRooms fills and clears it, and the
     * debounced subscriber in init reads it to rebuild owners and members of public rooms.
     */
    internal val mapOfParticipantsPerRoom = mutableMapOf<Jid, MutableMap<Int, MutableSet<Participant>>>()
    /**
     * The emitted number is ignored by the subscriber; each emission restarts the one-second
     * debounce, so a burst of changes leads to one recalculation.
     */
    internal val participantChangedObservable: Subject<Int /* aff */> = PublishSubject.create<Int>().toSerialized()

    /**
     * Result of createRoomSynchronously; the Success case carries the SDK chat so createRoomSingle
     * can pick out error events for that chat.
     */
    internal sealed class CreateRoomResultPrivate {
        class Success(val xmppMultiUserChat: XmppMultiUserChat) : CreateRoomResultPrivate()

        object Error : CreateRoomResultPrivate()
    }

    /**
     * Result given to callers of createRoomSingle; ErrorTimeout is chosen when neither a saved
     * room nor an error arrives within 30 seconds.
     */
    sealed class CreateRoomResultPublic {
        class Success(val chatRoom: ChatRoom) : CreateRoomResultPublic()

        object Error : CreateRoomResultPublic()

        object ErrorTimeout : CreateRoomResultPublic()
    }

    /**
     * Starts room creation on the executor and gives no result back; startNewGroupChat learns the
     * outcome through roomSavedSubject.
     */
    fun createRoomOnExecutor(chatRoom: ChatRoom) {
        imExecutorService.execute(object : Runnable {
            override fun run() {
                createRoomSynchronously(chatRoom)
            }
        })
    }

    /**
     * Creates the room on the executor, then on success merges three sources: repository lists of
     * rooms with the same name (each room maps to Success), error events for this chat (map to
     * Error), and a 30-second timer (maps to ErrorTimeout). firstOrError keeps whichever comes
     * first and disposes of the rest. For example, a room saved after 5 seconds gives Success and
     * the timer is dropped; a creation that fails before the SDK call gives Error at once.
     */
    fun createRoomSingle(chatRoom: ChatRoom): Single<CreateRoomResultPublic> {
        // The 0 only triggers the chain; its value is never read.
        return Observable.just(0)
                .observeOn(Schedulers.from(imExecutorService))
                .map(object : Function<Int, CreateRoomResultPrivate> {
                    override fun apply(t: Int): CreateRoomResultPrivate {
                        return createRoomSynchronously(chatRoom)
                    }

                })
                .switchMap(object : Function<CreateRoomResultPrivate, ObservableSource<CreateRoomResultPublic>> {
                    override fun apply(it: CreateRoomResultPrivate): ObservableSource<CreateRoomResultPublic> =
                            when (it) {
                                is CreateRoomResultPrivate.Success ->
                                    Observable.merge(chatRepo.getRoomsByNameFlowable(chatRoom.name)
                                            .onBackpressureLatest()
                                            .toObservable()
                                            .flatMapIterable(ChatRoomApiImplCreateRoomListToIterable)
                                            .map(ChatRoomApiImplCreateRoomExistingRoomToSuccess),
                                            errorEventObservable
                                                    .filter(ChatRoomApiImplCreateRoomChatErrorFilter(it))
                                                    .map(ChatRoomApiImplCreateRoomErrorToErrorResult),
                                            Observable.timer(30L,
                                                    TimeUnit.SECONDS, Schedulers.computation())
                                                    .map(ChatRoomApiImplCreateRoomTimeoutToErrorResult))
                                // A failed setup gives an immediate Error without waiting on the
                                // repository or the timer.
                                CreateRoomResultPrivate.Error ->
                                    Observable.just(CreateRoomResultPublic.Error)
                            }
                })
                .firstOrError()
    }

    /**
     * Checks run in order: an XMPP account whose userAtDomain equals chatRoom.accountId,
     * registered, with an SDK account; the first check that fails logs and returns Error. On
     * success it creates and joins the chat with the account's username as nickname and a history
     * start from the room's last message, asks for the configuration form, and registers the chat
     * in the cache.
     */
    private fun createRoomSynchronously(chatRoom: ChatRoom): CreateRoomResultPrivate {
        val account: Account? = accountController.getAccounts()
                .filter { account: Account -> account.type == EAccountType.Xmpp }
                .firstOrNull { chatRoom.accountId == it.userAtDomain }
        if (account == null) {
            Log.e(TAG, "Account not found for ${chatRoom.accountId}")
            return CreateRoomResultPrivate.Error
        }
        // !== compares identity, which for enum constants is the same as equality.
        if (account.state !== ERegistrationState.Registered) {
            Log.e(TAG, "Account not registered.")
            return CreateRoomResultPrivate.Error
        }
        val sdkXmppAccount = account.sdkXmppAccount
        if (sdkXmppAccount == null) {
            Log.e(TAG, "No SDK account.")
            return CreateRoomResultPrivate.Error
        }
        // The chat is created with an empty room name; the cache entry added below is what ties it
        // to chatRoom.
        val chat = XmppApiMultiUserChat.get(sdkXmppAccount).createChat("");
        val settings = sdkXmppAccount.getSettings()
        chat.join(false, true, settings.getUsername(), "", getLastMessageDateString(chatRoom), arrayListOf<Xmppmultiuserchat.XmppMultiUserChatHistoryItem>())
        Log.d(TAG, "requestConfigurations")
        // Asks the server for the room configuration form; fillOutMucConfigForm is the method here
        // that answers a configuration-requested event.
        chat.requestConfigurations()
        // Cache entry and JOINED_WAITING_FOR_SYNC state are set before the result is returned, so
        // later lookups of this chat by key or by chat object succeed.
        cache.add(chat, chatRoom)
        cache.setState(chat, ChatRoomCacheState.JOINED_WAITING_FOR_SYNC)
        return CreateRoomResultPrivate.Success(chat)
    }

    /**
     * @return row id of the ChatRoom in database, or empty if the chat room service is not yet
     * available for the account.
     */
    fun initCollabChat(chatKey: Jid, username: String, password: String, account: XmppAccount):
            Single<Optional<Long>> {
        // Runs initCollabSync on imExecutorService through subscribeOn; a null row id becomes an
        // empty Optional instead of an error.
        return Single.fromCallable {
            val l = initCollabSync(chatKey, username, password, account)
            Optional.Companion.fromNullable(l)
        }
                .subscribeOn(Schedulers.from(imExecutorService))
    }

    /**
     * Without a chat service for the account, the request goes on the collab waiting list and null
     * is returned. Otherwise it finds or creates the database row. If the row existed and a chat
     * is cached, it returns at once. If the row existed but no chat is cached, the room's stored
     * messages are deleted and a new chat is joined with "since:0". For example, a known room
     * after a restart loses its local messages, refetches history and returns its old row id.
     */
    private fun initCollabSync(roomId: Jid, username: String, password: String, account: XmppAccount): Long? {
        if (null == serviceForAccount[account.userAtDomain]) {
            cache.addToCollabWaitingList(CollabChatInfo(roomId, username, password, account))
            return null
        }

        val xmppChat: XmppMultiUserChat? = cache.getXmppChat(roomId)
        val chatRoom = chatRepo.getChatRoomByJid(roomId)
        var dbChatId: Long
        if (null == chatRoom) {
            // New collab rows get a fixed name and the account's userAtDomain as owner account.
            val chatRoom = ChatRoom(type = ChatType.GROUPCHAT_COLLAB.typeId.toLong(),
                    chatKey = roomId, name = "Vccs Room", accountId = account.userAtDomain)
            dbChatId = chatRepo.addChatRoomSynchronously(chatRoom)
            Log.d(TAG, "initCollabChat: dbChat is created ${roomId}")
        } else {
            dbChatId = chatRoom.id
            if (xmppChat != null) return dbChatId
            deleteAllMessagesInRoom(roomId)
        }

        if (xmppChat == null) {
            Log.d(TAG, "initCollabChat: cachedChat is NULL, creating new one... ${roomId}")
            val chat = XmppApiMultiUserChat.get(account).createChat(roomId.userAtDomain)
            cache.addAsCollabChat(chat, roomId)
            Log.d(TAG, "initCollabChat: cachedChat joining... ${roomId}")
            // The cache state is set before configuration and join, so state observers see
            // JOINED_NOT_SYNCABLE before any join callbacks.
            setChatRoomState(roomId, ChatRoomCacheState.JOINED_NOT_SYNCABLE)
            chat.requestConfigurations()
            val emptyHistory = arrayListOf<Xmppmultiuserchat.XmppMultiUserChatHistoryItem>()

            // The as? cast gives null when the result is not an Account, which falls back to the
            // given username.
            val tmpAcc = BriaGraph.accounts.getAccount(AccountsFilter.FROM_SDK_XMPP_ACCOUNT(account)) as? Account

            val uName = if (tmpAcc != null && tmpAcc.isTemporary) {
                tmpAcc.getStr(EAccountSetting.DisplayName)
            } else {
                username
            }
            // "since:0" asks for history from time zero, which refills the messages cleared above
            // or fills a room that has just been created.
            chat.join(false, true, uName, "", "since:0", emptyHistory)
            Log.d(TAG, "initCollabChat: joined ${roomId}")
        } else {
            Log.d(TAG, "initCollabChat: cachedChat EXISTS ${roomId}")
        }
        return dbChatId
    }

    /**
     * The cache is updated before the event is emitted, so a subscriber that reads the cache on
     * receiving the event sees the new state.
     */
    internal fun setChatRoomState(roomId: Jid, state: ChatRoomCacheState) {
        val chatRoomState = ChatRoomStateEvent(roomId, state)
        cache.setState(chatRoomState)
        Log.d(TAG, "Room $roomId state changed: ${state.name}")
        onChatRoomStateObservable.onNext(chatRoomState)
    }

    /**
     * The account part is taken from the buddy key and any ":port" suffix is dropped, so it
     * matches keys built by XmppAccount.userAtDomain.
     */
    fun isGroupChatCapable(buddyKey: String): Boolean {
        val account = BuddyKeyUtils.getAccountFromNewBuddyKey(buddyKey)
        val accountNoPort = ImpsUtils.removePortFromDomain(account)
        return serviceForAccount.containsKey(accountNoPort)
    }

    /**
     * True when the cache reports the chat for this key as joined.
     */
    fun isChatRoomActive(chatKey: Jid): Boolean {
        return cache.joined(chatKey)
    }

    fun isServiceAvailable(userAtDomain: String): Boolean {
        return serviceForAccount.containsKey(userAtDomain)
    }

    /**
     * serviceForAccount is never null, so this is true exactly when at least one account has a
     * chat room service.
     */
    fun isServiceAvailableForAnyAccount(): Boolean {
        return !serviceForAccount.isNullOrEmpty()
    }

    /**
     * Returns the SDK account only for an XMPP account whose userAtDomain matches and which is
     * Registered; otherwise null.
     */
    private fun getXmppAccount(accId: String): XmppAccount? {
        return accountController.getAccounts(AccountsFilter.XMPP)
                .find { account: Account ->
                    accId == account.userAtDomain &&
                            account.state === ERegistrationState.Registered
                }
                ?.sdkXmppAccount
    }

    /**
     * Runs on the executor. With externalId null, a new message is built; with an externalId found
     * in the repository, that stored message is reused and updated; with an externalId not found,
     * a new message is built and inserted. Messages built here take the current time in
     * milliseconds as their externalId, even when an externalId was passed. Status is 1 when the
     * room can send now and 3 otherwise, and a failed send later sets it to 3.
     */
    fun sendMessage(chatRoom: ChatRoom, message: String, isReadyToSend: Boolean = true,
                    externalId: String? = null) {
        imExecutorService.execute(object : Runnable {
            override fun run() {
                Log.d(TAG, "sendMessage: isReadyToSend [${isReadyToSend}] externalId [${externalId}] " +
                        " room [${ImpsUtils.privateStringToLogFormat(chatRoom.name)}]")
                val now: Long = Date().getTime()

                val chatType = when {
                    chatRoom.isCollab -> ChatType.GROUPCHAT_COLLAB
                    chatRoom.isGroupChat -> ChatType.PCR_GROUPCHAT
                    else -> ChatType.CHAT_ROOM
                }

                // Sending needs both the caller's flag and an available service for the room's
                // account; otherwise the message is only stored.
                val isAccountOnline = isReadyToSend && isServiceAvailable(chatRoom.accountId)

                var isNewMessage = externalId == null
                val storedMessage: Message = when (externalId) {
                    null -> {
                        Message(chatId = chatRoom.id, chatType = chatType, status =
                        if (isAccountOnline) 1 else 3,
                                creationTime = now, modificationTime = now, text = message,
                                externalId = now.toString(),
                                readState = MessageReadState.READ, remoteAddress = chatRoom.chatKey.fullJid)
                    }
                    else -> {
                        chatRepo.getMessageByExternalId(externalId)
                                ?: Message(chatId = chatRoom.id, chatType = chatType, status =
                                if (isAccountOnline) 1 else 3,
                                        creationTime = now, modificationTime = now, text = message,
                                        externalId = now.toString(),
                                        readState = MessageReadState.READ, remoteAddress = chatRoom.chatKey.fullJid)
                                        .also { isNewMessage = true }
                    }
                }

                if (isAccountOnline) {
                    val chat: XmppMultiUserChat? = cache.getXmppChat(chatRoom.chatKey)
                    // A chat missing from the cache yields -1 and takes the same path as a send
                    // that returns -1.
                    val sequenceId: Int = chat?.sendMessage(message, "") ?: -1

                    when (sequenceId) {
                        -1 -> {
                            Log.e(TAG, "sendMessage: Chat room not found in cache, message does not sent")
                            // The status is written onto the message object, so a reused message
                            // from the repository is updated with it too.
                            storedMessage.status = 3
                        }
                        else -> {
                            storedMessage.status = 1
                            // Keeps the message under its SDK sequence id so a later callback for
                            // that id can find it.
                            sentMessages.put(sequenceId, storedMessage)
                            Log.d(TAG, "sendMessage: Sent id [${sequenceId}]")
                        }
                    }
                }

                when {
                    // New messages are inserted, while a reused stored message is updated in
                    // place.
                    isNewMessage -> chatRepo.addMessage(storedMessage)
                    else -> chatRepo.updateMessages(listOf(storedMessage))
                }
            }
        })
    }

    /**
     * For each room in the server's joined-room list, a chat that is already cached and joined
     * only has its database row updated: owners, join time, name, ACTIVE state, notification level
     * and last viewed time. Any other room is built or taken from the repository, filled from the
     * server data, attached to a cached or new chat in state WAITING_TO_JOIN_FROM_SYNC and kept as
     * the unsaved room of the cache item, and then room info is requested. Server times are in
     * seconds and are multiplied by 1000, so a join time of 1234 is stored as 1234000 ms.
     */
    private fun joinSyncedRooms(joinedRooms: List<JoinedRoomData>, account: XmppAccount) {
        val api = XmppApiMultiUserChat.get(account)

        val allRooms = mutableListOf<ChatRoom>()
        allRooms += chatRepo.getAllChatRooms()
        allRooms += chatRepo.getAllGroupChats()
        // Keys from both regular chat rooms and group chats, so a stored room of either kind is
        // reused instead of being duplicated.
        val allChatKeysInRepo = allRooms.map { it.chatKey }

        for (item in joinedRooms) {
            Log.d(TAG, "joinSyncedRooms: Cached in sync: ${item.roomJid}")
            val cachedChat = cache.getXmppChat(item.roomJid)
            if (cachedChat != null && cache.joined(item.roomJid)) {
                val chatRoom = allRooms.find { it.chatKey.userAtDomain == item.roomJid.userAtDomain }
                if (chatRoom == null) {
                    Log.w(TAG, "Chat room not found for ${item.roomJid.userAtDomain}")
                    continue
                }
                // An empty creator string gives an empty owner set, which differs from any set of
                // owners already stored.
                val roomCreator = if (item.roomCreator.isNotEmpty()) {
                    val newBuddyKey = BuddyKeyUtils.getNewBuddyKey(EAccountType.Xmpp, account.userAtDomain, item.roomCreator)
                    ParticipantsSet(newBuddyKey)
                } else {
                    ParticipantsSet()
                }
                // Owners are compared by their string form and only for private rooms; a change in
                // any listed field also refreshes join time, modification time and name.
                if ((chatRoom.owners.toString() != roomCreator.toString() && !chatRoom.publicRoom)
                        || chatRoom.joinTime != item.joinTime * 1000
                        || (item.roomName.isNotEmpty() && chatRoom.name != item.roomName)) {
                    if (!chatRoom.publicRoom) {
                        chatRoom.owners = roomCreator
                    }
                    chatRoom.joinTime = item.joinTime * 1000
                    // max keeps modTime from going back when the server join time is older than
                    // the last local change.
                    chatRoom.modTime = Math.max(item.joinTime * 1000, chatRoom.modTime)
                    if (item.roomName.isNotEmpty()) {
                        chatRoom.name = item.roomName
                    }
                }
                if (chatRoom.state != ChatRoomState.ACTIVE) {
                    Log.d(TAG, "joinSyncedRooms: [${chatRoom.name}] ACTIVE")
                    chatRoom.state = ChatRoomState.ACTIVE
                }
                val notificationLevel =
                        PrivateStorageJoinedRoomsParser.parseNotificationLevel(item.notification)
                if (chatRoom.notificationsLevel != notificationLevel) {
                    chatRoom.notificationsLevel = notificationLevel
                }
                // In this branch lastViewedMessage only moves forward; the branch for rooms not
                // yet joined below overwrites it without comparing.
                if (chatRoom.lastViewedMessage < item.lastViewed * 1000) {
                    chatRoom.lastViewedMessage = item.lastViewed * 1000
                }
                chatRepo.updateChatRoom(chatRoom)
            } else {
                Log.d(TAG, "Joining room from sync: ${item.roomJid} " +
                        "join time: ${item.joinTime}")
                val chatRoom: ChatRoom
                // New rows take their type from the server flag: group chat or regular chat room.
                if (!allChatKeysInRepo.contains(item.roomJid)) {
                    chatRoom = ChatRoom(
                            type = (if (item.isGroupChat) ChatType.PCR_GROUPCHAT.typeId else ChatType.CHAT_ROOM.typeId).toLong(),
                            chatKey = item.roomJid,
                            accountId = api.account.userAtDomain,
                            joinTime = item.joinTime * 1000,
                            modTime = item.joinTime * 1000,
                            notificationsLevel = PrivateStorageJoinedRoomsParser.parseNotificationLevel(item.notification))
                } else {
                    chatRoom = allRooms.first { it.chatKey.userAtDomain == item.roomJid.userAtDomain }
                }

                // For private rooms the creator is stored under affiliation key 3 in the
                // participant map and also becomes the only owner; the emission wakes the
                // debounced participant handler.
                if (item.roomCreator.isNotEmpty() && !chatRoom.publicRoom) {
                    val participant = Participant(item.roomCreator, EAccountType.Xmpp, account.userAtDomain)
                    mapOfParticipantsPerRoom.getOrPut(chatRoom.chatKey) { mutableMapOf() }.apply {
                        getOrPut(3) {
                            ParticipantsSet()
                        }.add(participant)
                    }
                    chatRoom.owners = ParticipantsSet(listOf(participant))
                    participantChangedObservable.onNext(1)
                }
                chatRoom.joinTime = item.joinTime * 1000
                chatRoom.modTime = Math.max(item.joinTime * 1000, chatRoom.modTime)
                // creationTime is filled from the join time only while unset and only when the
                // user owns the room.
                if (chatRoom.creationTime == 0L && chatRoom.isUserOwner) {
                    chatRoom.creationTime = item.joinTime * 1000
                }
                chatRoom.lastViewedMessage = item.lastViewed * 1000
                if (item.roomName.isNotEmpty()) {
                    chatRoom.name = item.roomName
                }
                val notificationLevel = PrivateStorageJoinedRoomsParser.parseNotificationLevel(item.notification)
                if (chatRoom.notificationsLevel != notificationLevel) {
                    chatRoom.notificationsLevel = notificationLevel
                }
                // Reuses the cached chat for this key if there is one, so a second sync does not
                // create a second SDK chat.
                val chat = cache.getOrCreateMultiUserChat(chatRoom.chatKey, api)
                setChatRoomState(chatRoom.chatKey, ChatRoomCacheState.WAITING_TO_JOIN_FROM_SYNC)
                // The unsaved room rides on the cache item so the participant handler and
                // fillOutMucConfigForm can find it before it has a database row.
                cache.getChatRoomCacheItem(chat)?.notSavedchatRoom = chatRoom
                // Every affiliation set for the room is emptied, and the map entry is created if
                // missing, so member lists are rebuilt from fresh server replies instead of mixing
                // with old ones.
                mapOfParticipantsPerRoom.getOrPut(chatRoom.chatKey) { mutableMapOf() }.apply {
                    values.forEach { it.clear() }
                }
                participantChangedObservable.onNext(0)
                // The room info request is the last step here; no join call is made in this
                // method.
                chat.getRoomInfo()
                Log.d(TAG, "Planning to Join to room ${chatRoom.chatKey} with string: " +
                        "${getLastMessageDateString(chatRoom)}")
            }
        }
    }

    /**
     * Every regular chat room in the repository whose userAtDomain is not in the synced list is
     * set OFFLINE and saved; rooms already OFFLINE are not rewritten. Only the stored state
     * changes, and no SDK call is made.
     */
    private fun leaveNonSyncedRooms(syncedRooms: List<JoinedRoomData>) {
        chatRepo.getAllChatRooms()
                .forEach { chatRoom ->
                    if (syncedRooms.find { it.roomJid.userAtDomain == chatRoom.chatKey.userAtDomain } == null) {
                        when (chatRoom.state) {
                            ChatRoomState.OFFLINE -> {
                            }
                            else -> {
                                chatRoom.state = ChatRoomState.OFFLINE
                                chatRepo.updateChatRoom(chatRoom)
                            }
                        }
                    }
                }
    }

    /**
     * The database row is deleted before the cache entry for its key.
     */
    private fun deleteRoomInRepository(chatRoom: ChatRoom) {
        Log.d(TAG, "deleteRoomInRepository: [${chatRoom.name}] ${chatRoom.chatKey}")
        chatRepo.deleteChatRoom(chatRoom)
        cache.deleteChatRoom(chatRoom.chatKey)
    }

    /**
     * A public room that is not in serverRoomsRepo and is not already OFFLINE is set OFFLINE,
     * saved, and removed from joined-room sync. Rooms are not filtered by account; each match is
     * removed through the sync object of sdkAccount.
     */
    internal fun markPublicRoomsNotOnServerAsOffline(sdkAccount: XmppAccount) {
        chatRepo.getAllChatRooms().forEach { room ->
            when {
                // The negated test makes the empty branch the case where nothing is done.
                !(room.publicRoom && !chatRepo.serverRoomsRepo.has(room.chatKey) &&
                        room.state != ChatRoomState.OFFLINE) -> {
                }
                else -> {
                    Log.d(TAG, "markPublicRoomsNotOnServerAsOffline: [${room.name}] goes OFFLINE")
                    room.state = ChatRoomState.OFFLINE
                    chatRepo.updateChatRoom(room)
                    val joinedRoomSyncApiImpl = joinedRoomSyncApis[sdkAccount]
                    when (joinedRoomSyncApiImpl) {
                        null -> {
                            // With no sync object for the account the room stays OFFLINE in the
                            // database, and the missing sync object is reported through
                            // CrashInDebug.
                            CrashInDebug.with(TAG, "No joinedRoomSyncApiImpl for ${sdkAccount.handle()}")
                        }
                        else -> {
                            Log.d(TAG, "Room not on server, removing from sync: ${room.name}, ${room.chatKey}")
                            joinedRoomSyncApiImpl.removeJoinedRoom(JoinedRoomData(roomJid = room.chatKey))
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the history start for a join from the newest stored message, converted from
     * milliseconds to whole seconds. For example, a modificationTime of 1234567 gives
     * "since:1234", and a room with no messages gives "since:0".
     */
    internal fun getLastMessageDateString(chatRoom: ChatRoom): String {
        val lastMessageForChatRoom = chatRepo.getLastMessageForChatRoom(chatRoom.id)
        return "since:" + ((lastMessageForChatRoom?.modificationTime ?: 0L).div(1000))
    }

    /**
     * Re-invite all uninvited users to a chat.
     */
    fun inviteMembers(chatRoom: ChatRoom) {
        // Queued on the executor; if no chat for the room is cached, nothing is sent and invited
        // stays as it is.
        imExecutorService.execute(object : Runnable {
            override fun run() {
                val chat = cache.getXmppChat(chatRoom.chatKey)
                if (chat != null) {
                    inviteUninvited(chatRoom, chat)
                }
            }
        })
    }

    /**
     * Saves the room first; only after that completes, the executor asks for the configuration
     * form again, so fillOutMucConfigForm can push the new name and description, and sends the
     * topic. If no chat is cached, only the database is updated.
     */
    fun updateRoomDetails(chatRoom: ChatRoom): Completable {
        var updateDbRoom = chatRepo.updateChatRoomCompletable(chatRoom)
                .andThen(Completable.fromRunnable(object : Runnable {
                    override fun run() {
                        val chat = cache.getXmppChat(chatRoom.chatKey)
                        if (chat != null) {
                            chat.requestConfigurations()
                            updateTopic(chatRoom.topic, chat)
                        }
                    }
                }).subscribeOn(Schedulers.from(imExecutorService)))
        return updateDbRoom
    }

    /**
     * A null or empty topic is sent as a single space, not an empty string.
     */
    private fun updateTopic(topic: String?, chat: XmppMultiUserChat) {
        when (topic.isNullOrEmpty()) {
            true -> {
                chat.changeSubject(" ")
            }
            else -> {
                chat.changeSubject(topic)
            }
        }
    }

    /**
     * Queued on the executor; sets the given JID's affiliation to 0 with "removeMember" as the
     * reason, or only logs when the room's chat is not cached.
     */
    fun removeMember(chatRoom: ChatRoom, jid: BareJid) {
        Log.d(TAG, "removeMember: $jid")
        imExecutorService.execute(object : Runnable {
            override fun run() {
                val chat = cache.getXmppChat(chatRoom.chatKey)
                if (chat == null) {
                    Log.w(TAG, "Chat object not found for ${chatRoom.chatKey}")
                    return
                }
                chat.changeJidAffiliation(jid.rawValue,
                        0,
                        "removeMember")

            }
        })
    }

    fun clearCacheForAccount(account: XmppAccount) {
        Log.d(TAG, "ClearCacheForAccount ${account.userAtDomain}")
        cache.clearCacheForAccount(account)
    }

    /**
     * Reuses or creates the cached chat for the key and asks for its room info.
     */
    fun getRoomInfo(api: XmppApiMultiUserChat, chatKey: Jid) {
        Log.d(TAG, "getRoomInfo: ${chatKey} ")
        val chat = cache.getOrCreateMultiUserChat(chatKey, api)
        chat.getRoomInfo()
    }

    fun getRoomInfo(localRoomInfo: LocalRoomInfo) {
        getRoomInfo(localRoomInfo.accId, localRoomInfo.jid)
    }

    /**
     * Finds a registered XMPP account for accId and its chat API; if there is none, the call does
     * nothing and reports nothing.
     */
    fun getRoomInfo(accId: String, jid: Jid) {
        getXmppAccount(accId)?.let {
            XmppApiMultiUserChat.get(it)?.let {
                getRoomInfo(it, jid)
            }
        }
    }

    /**
     * Returns whether a cached chat was found; the list requests themselves run later on the
     * executor.
     */
    fun requestMembersList(chatRoom: ChatRoom): Boolean {
        val chat = cache.getXmppChat(chatRoom.chatKey)
        if (chat != null) {
            requestMemberList(chat, chatRoom.chatKey)
            return true
        }
        return false
    }

    /**
     * Each room is built as a public chat room stamped with the same current time, attached to a
     * cached or new chat in state WAITING_TO_JOIN and kept as the unsaved room of the cache item;
     * none is written to the database here. Room info is requested for each one.
     */
    fun joinRooms(roomsJid: Collection<LocalRoomInfo>, account: XmppAccount) {
        imExecutorService.execute(object : Runnable {
            override fun run() {
                val api = XmppApiMultiUserChat.get(account)
                val now = System.currentTimeMillis()
                for (roomInfo in roomsJid) {
                    val chatRoom = ChatRoom(
                            type = ChatType.CHAT_ROOM.typeId.toLong(), chatKey = roomInfo.jid,
                            name = roomInfo.name, accountId = account.userAtDomain,
                            publicRoom = true, creationTime = now, modTime = now)

                    val chat = cache.getOrCreateMultiUserChat(chatRoom.chatKey, api)
                    setChatRoomState(chatRoom.chatKey, ChatRoomCacheState.WAITING_TO_JOIN)
                    cache.getChatRoomCacheItem(chat)?.notSavedchatRoom = chatRoom
                    chat.getRoomInfo()
                    Log.d(TAG, "Planning to Join to room ${chatRoom.chatKey} with string: " +
                            getLastMessageDateString(chatRoom))
                }
            }
        })
    }

    /**
     * Runs on the caller's thread. An owner destroys the room; anyone else sets their own
     * affiliation to 0 and leaves. The chat is removed from the cache and from joined-room sync,
     * and the database row is deleted whether or not a chat was cached.
     */
    fun deleteRoomSync(chatRoom: ChatRoom) {
        val chat = cache.getXmppChat(chatRoom.chatKey)
        if (chat != null) {
            if (chatRoom.isUserOwner) {
                chat.destroy("deleteRoom", "","");
            } else {
                chat.changeJidAffiliation(chat.api.account.userAtDomain,
                        0, "");
                chat.leave("deleteRoom")
            }
            cache.remove(chat)
            joinedRoomSyncApis[chat.api.account]?.removeJoinedRoom(JoinedRoomData(chatRoom.chatKey))
        }
        deleteRoomInRepository(chatRoom)
    }

    /**
     * Runs deleteRoomSync on the executor without reporting when it finishes.
     */
    fun deleteRoomAsync(chatRoom: ChatRoom) {
        imExecutorService.execute(object : Runnable {
            override fun run() {
                deleteRoomSync(chatRoom)
            }
        })
    }

    /**
     * Runs deleteRoomSync on the executor and completes when it returns.
     */
    fun deleteRoomCompletable(chatRoom: ChatRoom): Completable {
        return Completable.fromRunnable(object : Runnable {
            override fun run() {
                deleteRoomSync(chatRoom)
            }
        }).subscribeOn(Schedulers.from(imExecutorService))
    }

    /**
     * Leaves the chat and drops it from the cache if cached, then deletes the room's messages; the
     * database row of the room is kept.
     */
    fun deleteCollabChatRoom(jid: Jid) {
        imExecutorService.execute(Runnable {
            val chat = cache.getXmppChat(jid)
            if (chat != null) {
                chat.leave("deleteCollabChatRoom")
                cache.remove(chat)
            }
            deleteAllMessagesInRoom(jid)
        })
    }

    /**
     * blockingGet waits on the calling thread for the message list; a Jid with no stored room
     * deletes nothing.
     */
    private fun deleteAllMessagesInRoom(jid: Jid) {
        val chatRoom = chatRepo.getChatRoomByJid(jid)
        chatRoom?.let {
            val deletedMessages = chatRepo.getAllMessagesForChat(it.id).blockingGet()
            chatRepo.deleteMessages(deletedMessages)
            Log.d(TAG, "deleteAllMessagesInRoom: ${deletedMessages.size} messages are deleted!")
        }
    }

    /**
     * Queued on the executor; asks the server for two lists, 4 and then 2, whose replies come
     * through the SDK handler.
     */
    internal fun requestMemberList(chat: XmppMultiUserChat, chatKey: Jid) {
        imExecutorService.execute(object : Runnable {
            override fun run() {
                Log.d(TAG, "requestMemberList ${chatKey.userAtDomain} " +
                        "in cache: ${cache.getChatKeyByChat(chat)}")
                chat.requestList(4)
                chat.requestList(2)
            }
        });
    }

    /**
     * The refresh interval is fixed at 15; the idle interval is 15 while typing and 0 otherwise. A
     * room with no cached chat is ignored.
     */
    fun setComposingMessage(chatKey: Jid, isTyping: Boolean) {
        val chat = cache.getXmppChat(chatKey)
        chat?.let {
            val refreshInterval = 15
            val idleInterval = if (isTyping) refreshInterval else 0
            Log.d(TAG, "setComposingMessage: ChatRoomKey[${chatKey}]; isTyping[${isTyping}]; " +
                    "refreshInterval[${refreshInterval}]; idleInterval[${idleInterval}]")
            chat.setIsComposingMessage(refreshInterval, idleInterval)
        }
    }

    /**
     * Reports typing for the conversation when any participant in the room's composing data is
     * marked true; when none is, the map is emptied after reporting false. A room with no
     * composing data reports nothing.
     */
    fun isSomebodyTyping(chatKey: Jid, id: Long) {
        Log.d(TAG, "isSomebodyTyping: Checking composing cached data for chatId=${id}")
        composingCacheData[chatKey]?.let {
            val somebodyTyping: Boolean = it.containsValue(true)
            Log.d(TAG, "isSomebodyTyping: somebodyTyping=${somebodyTyping}")
            isComposingSource.setIsComposing(ConversationId.ChatRoomId(id), somebodyTyping)
            if (!somebodyTyping) {
                // Clear for next notification instance
                it.clear()
            }
        }
    }

    /**
     * Room Jid to per-participant key to typing flag, read and cleared by isSomebodyTyping.
     */
    internal val composingCacheData = mutableMapOf<Jid, MutableMap<String, Boolean>>()

    /**
     * Joining comes first so new or refreshed rows exist; then rooms missing from the list go
     * offline; then read marks from the last viewed message ids are applied.
     */
    internal fun applyServerData(activeJoinedRooms: List<JoinedRoomData>, xmppAccount: XmppAccount) {
        Log.d(TAG, "ApplyServerData rooms [${activeJoinedRooms.size}]")
        joinSyncedRooms(activeJoinedRooms, xmppAccount)
        leaveNonSyncedRooms(activeJoinedRooms)
        markMessagesRead(activeJoinedRooms)
    }

    /**
     * Looks up each room's last viewed message by externalId; ids with no local message are
     * skipped.
     */
    private fun markMessagesRead(activeJoinedRoom: List<JoinedRoomData>) {
        activeJoinedRoom.forEach {
            val message = chatRepo.getMessageByExternalId(it.lastViewedMsgId)
            if (message != null) {
                markMessagesReadUpToTimeForChatRoom(message.chatId, message.creationTime)
            }
        }
    }

    /**
     * Marks unread messages created at or before time. For example, unread messages at 100, 200
     * and 300 with time 200 mark the first two.
     */
    internal fun markMessagesReadUpToTimeForChatRoom(chatId: Long, time: Long) {
        val messages = chatRepo.getUnreadMessagesForChatRoom(chatId).blockingGet()
                .filter { it.creationTime <= time }
        val defaultState = MessageReadState.READ
        messages.forEach { it.readState = defaultState }
        chatRepo.markRead(messages)
    }

    /**
     * Only rooms already in serverRoomsRepo are touched, and nothing changes when the creation
     * date cannot be parsed. A creation time of 0 removes the entry; any other value also stores
     * description and subject and sets hasInfo.
     */
    internal fun updateLocalRoomInfo(jid: Jid, state: Xmppmultiuserchat.XmppMultiUserChatRoomState) {
        val info = chatRepo.serverRoomsRepo.get(jid)
        if (info != null) {
            parseStringToDate(state.creation)?.let {
                info.creationTime = it.time
                if (info.creationTime == 0L) {
                    chatRepo.serverRoomsRepo.remove(jid)
                } else {
                    info.description = state.description
                    info.topic = state.subject
                    info.hasInfo = true
                    chatRepo.serverRoomsRepo.update(info)
                }
            }
        }
    }

    /**
     * Queued on the executor; asks each active account's chat API for a room list, with replies
     * coming through the SDK handler.
     */
    fun updateRoomList() {
        imExecutorService.execute(object : Runnable {
            override fun run() {
                activeAccounts.forEach { account: XmppAccount ->
                    XmppApiMultiUserChat.get(account)?.getRoomList()
                }
            }
        })
    }

    /**
     * Runs on the caller's thread and asks every per-account sync object to fetch and update.
     */
    fun updateJoinedRooms() {
        joinedRoomSyncApis.values.forEach { joinedRoomSyncApiImpl ->
            Log.d(TAG, "Calling fetchAndUpdate().")
            joinedRoomSyncApiImpl.fetchAndUpdate()
        }
    }

    /**
     * Invite to newly created room.
     */
    internal fun inviteToNewRoom(chatRoom: ChatRoom, chat: XmppMultiUserChat) {
        // Chat rooms go through inviteUninvited. Group chats set every invited participant to
        // affiliation 2, clear invited, and then set the room's own account to 2. Other room types
        // send nothing.
        if (chatRoom.type == ChatType.CHAT_ROOM.typeId.toLong()) {
            inviteUninvited(chatRoom, chat);
        } else if (chatRoom.type == ChatType.PCR_GROUPCHAT.typeId.toLong()) {
            for (participant: Participant in chatRoom.invited) {
                Log.d(TAG, "Adding  ${participant.remoteAddress} as member to group chat ${chatRoom.chatKey}")
                chat.changeJidAffiliation(participant.remoteAddress, 2, "")
            }
            chatRoom.invited.clear()

            val accountId = chatRoom.accountId
            Log.d(TAG, "Change own ($accountId) affiliation to member.");
            chat.changeJidAffiliation(accountId, 2, "");
        }
    }

    /**
     * Participants already in members are skipped. In private rooms a group chat uses affiliation
     * 2 and other types use 3; in public rooms the invite link is sent as a one-to-one XMPP
     * message. invited is cleared afterwards in every case.
     */
    private fun inviteUninvited(chatRoom: ChatRoom, chat: XmppMultiUserChat) {
        for (participant: Participant in chatRoom.invited) {
            if (!chatRoom.members.containsRemoteAddress(participant.remoteAddress)) {
                if (!chatRoom.publicRoom) {
                    if (chatRoom.type == ChatType.PCR_GROUPCHAT.typeId.toLong()) {
                        Log.d(TAG, "Inviting as member ${participant.remoteAddress}")
                        chat.changeJidAffiliation(participant.remoteAddress, 2, "")
                    } else {
                        Log.d(TAG, "Inviting as owner ${participant.remoteAddress}")
                        chat.changeJidAffiliation(participant.remoteAddress, 3, "")
                    }
                } else {
                    chatApi.sendMessage(ParticipantsSet(setOf(participant)), getChatRoomInviteLink(chatRoom),
                            ImConversationData.Kind.Xmpp);
                }
                Log.d(TAG, "inviting ${participant.remoteAddress}")
            }
        }
        chatRoom.invited.clear()
    }

    /**
     * Queued on the executor. The invite is sent whenever the chat is cached; only private rooms
     * also get an affiliation set, 2 for group chats and 3 otherwise, while public rooms are
     * reported through CrashInDebug.
     */
    fun reInviteToPrivateRoom(chatRoom: ChatRoom, buddy: XmppBuddy) {
        Log.d(TAG, "reInviteToPrivateRoom ${chatRoom.describe()}, ${buddy.key}")
        imExecutorService.execute(object : Runnable {
            override fun run() {
                val chat = cache.getXmppChat(chatRoom.chatKey)
                if (chat == null) {
                    Log.e(TAG, "Chat object not found for ${chatRoom.chatKey}")
                    return
                }
                Log.d(TAG, "inviting as owner ${buddy.key}")
                chat.invite(buddy.key.jid.rawValue, "")
                if (!chatRoom.publicRoom) {
                    val affiliation = when (chatRoom.kind) {
                        ChatRoom.Kind.GroupChat -> 2
                        ChatRoom.Kind.Collab -> {
                            CrashInDebug.with(TAG, "Unexpected operation.")
                            3
                        }
                        ChatRoom.Kind.ChatRoom -> 3
                    }
                    chat.changeJidAffiliation(buddy.key.jid.rawValue, affiliation, "")
                } else {
                    CrashInDebug.with(TAG, "Re invite is only for private rooms.")
                }
            }
        })
    }

    /**
     * The sync object is found by matching the room's accountId to the account's userAtDomain, and
     * the room's notification level is written as a string field for its key.
     */
    fun updateNotificationInPrivateData(chatRoom: ChatRoom) {
        val entry = joinedRoomSyncApis.entries.find { it.key.userAtDomain == chatRoom.accountId }
        when {
            entry == null -> {
                CrashInDebug.with(TAG, "Entry not found for ${chatRoom.accountId}")
            }
            else -> {
                val syncApi = entry.value
                syncApi.updateField(chatRoom.chatKey to (JoinRoomStorageField.NOTIFICATION to PrivateStorageJoinedRoomsParser.notificationLevelToString(chatRoom.notificationsLevel)))
            }
        }
    }

    /**
     * Uses only the first participant's account and the account type taken from its key; an empty
     * set gives null.
     */
    private fun getAccountFromParticipantSet(participants: ParticipantsSet): Account? {
        val participant = participants.first ?: return null
        return accountController
                .getAccount(AccountsFilter.ALL_USER_AT_DOMAIN(participant.account,
                        BuddyKeyUtils.getAccountTypeFromBuddyKey(participant.key)))
    }

    /**
     * Timeout is chosen when no saved room arrives within 10 seconds of startNewGroupChat.
     */
    sealed class StartNewGroupChatResult {
        object Timeout : StartNewGroupChatResult()
        class Error(val message: String) : StartNewGroupChatResult()
        class Success(val chatRoom: ChatRoom) : StartNewGroupChatResult()
    }

    /**
     * A missing account gives an Error with the localized "no account" text. An existing group
     * chat with the same participants is returned as Success without creating anything; otherwise
     * a new one is started.
     */
    fun createGroupChat(buddyList: List<String>): Single<StartNewGroupChatResult> {
        val participants = ParticipantsSet().apply {
            buddyList.forEach {
                add(Participant(it))
            }
        }
        val account = getAccountFromParticipantSet(participants)
        when (account) {
            null -> {
                return Single.just(StartNewGroupChatResult.Error(getString(R.string.tNoAccountActive)))
            }
            else -> {
                val foundRoom = chatRepo.getAllGroupChats()
                        .find { groupChat.doParticipantsMatch(it, participants) }
                when (foundRoom) {
                    null -> {
                        return startNewGroupChat(participants, account)
                    }
                    else -> {
                        return Single.just(StartNewGroupChatResult.Success(foundRoom))
                    }
                }
            }
        }
    }

    /**
     * Builds a private, non-anonymous group chat created now by the account, with the participants
     * as invited, and returns a Single of the first saved room that the filter matches to it. If
     * none arrives within 10 seconds the Single gives Timeout.
     */
    fun startNewGroupChat(participants: ParticipantsSet, account: Account): Single<StartNewGroupChatResult> {
        val chatRoom = ChatRoom().apply {
            type = ChatType.PCR_GROUPCHAT.typeId.toLong()
            accountId = account.userAtDomain
            invited = participants
            publicRoom = false
            creationTime = System.currentTimeMillis()
            joinTime = creationTime
            modTime = creationTime
            anonymousMode = ChatRoomAnonymousMode.NON_ANONYMOUS
            roomCreator = account.userAtDomain
        }

        val result = roomSavedSubject
                .filter(ChatRoomApiImplStartNewGroupChatSameRoomFilter(chatRoom))
                .map(ChatRoomApiImplStartNewGroupChatSavedRoomToSuccess)
                .timeout(10, TimeUnit.SECONDS, Schedulers.computation(),
                        Observable.just(StartNewGroupChatResult.Timeout))
                .take(1)
                .singleOrError()

        // Creation starts on the executor here, at once, whether or not the returned Single has
        // been subscribed yet.
        createRoomOnExecutor(chatRoom)
        return result
    }

    /**
     * Returns false with no cached chat; otherwise sets every JID to affiliation 2 and asks for
     * fresh member lists.
     */
    fun addParticipantsToGroupChat(chatRoom: ChatRoom, jids: Collection<BareJid>): Boolean {
        val chat: XmppMultiUserChat? = cache.getXmppChat(chatRoom.chatKey)
        when (chat) {
            null -> {
                Log.e(TAG, "No chat object found for ${chatRoom.chatKey}.")
                return false
            }
            else -> {
                jids.forEach {
                    Log.d(TAG, "Inviting as member ${it.rawValue}")
                    chat.changeJidAffiliation(it.rawValue, 2, "")
                }
                requestMembersList(chatRoom)
                return true
            }
        }
    }

    /**
     * Serialized so saved-room events can be pushed from any thread; startNewGroupChat filters it
     * for its room.
     */
    internal val roomSavedSubject: Subject<ChatRoom> = PublishSubject.create<ChatRoom>().toSerialized()

    /**
     * Two subscriptions start at construction: one adds a local system message for each newly
     * added room that needs one, and the other rebuilds owners and members of public rooms after
     * participant changes settle.
     */
    init {
        disposables.add(chatRepo.onRoomAddedObservable
                .observeOn(Schedulers.from(imExecutorService))
                .subscribe({ list ->
                    Log.d(TAG, "rooms created")
                    // Each room in an added batch is handled on the executor with its own current
                    // time.
                    for (room in list) {
                        val now = System.currentTimeMillis()
                        val account = activeAccounts.find { it.userAtDomain == room.accountId }
                        // Joined before the last viewed message, so it was already seen on another device
                        val alreadyViewed = account != null && room.joinTime <
                                (joinedRoomSyncApis[account]?.getLastViewedMessageTimeInMs(room.chatKey) ?: 0L)
                        // && binds before ||, so the test is: not owned by the user, not collab,
                        // and either a group chat created by someone else or any private room.
                        if (!room.isUserOwner && !room.isCollab &&
                                (room.isGroupChat && room.roomCreator != room.accountId || !room.publicRoom)) {
                            Log.d(TAG, "Local message added: ${room.name} public: ${room.publicRoom}")
                            // Group chats get "ADDED", public rooms "LOCAL_JOINED" and private
                            // rooms "LOCAL_INVITED", each followed by "|" and the account id.
                            val text = when {
                                room.isGroupChat -> "ADDED|${room.accountId}"
                                room.publicRoom -> "LOCAL_JOINED|${room.accountId}"
                                else -> "LOCAL_INVITED|${room.accountId}"
                            }
                            // Only private rooms not yet viewed elsewhere get an unread message.
                            // For example, a join time of 5000 and a synced last view at 8000
                            // count as already viewed, so READ.
                            val readState = if (!room.publicRoom && !alreadyViewed)
                                MessageReadState.UNREAD_NOT_SWIPED else MessageReadState.READ
                            // creationTime is the room's join time, so the message sorts where the
                            // join happened, while modificationTime and externalId use now.
                            chatRepo.addMessage(Message(chatId = room.id,
                                    chatType = ChatType.typeFromInt(room.type.toInt()), status = 20,
                                    creationTime = room.joinTime, modificationTime = now, text = text,
                                    externalId = now.toString(), readState = readState))
                        }
                    }
                }, ChatRoomApiImplRoomAddedErrorHandler))

        // Waits for a one-second pause in participant changes, then works on the executor across
        // every room in the participant map.
        participantChangedObservable
                .debounce(1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(Schedulers.from(imExecutorService))
                .subscribe({
                    // The stored row is used if there is one; otherwise the unsaved room kept on
                    // the cache item.
                    for ((roomJid, participantsByAffiliation) in mapOfParticipantsPerRoom) {
                        val chatRoom = chatRepo.getChatRoomByJid(roomJid)
                                ?: cache.getChatRoomCacheItem(roomJid)?.notSavedchatRoom
                        if (chatRoom == null) {
                            Log.w(TAG, "No chat room for $roomJid")
                            continue
                        }
                        // Only public rooms are rebuilt here; private rooms keep owners set
                        // elsewhere.
                        if (chatRoom.publicRoom) {
                            // Owners are added to, not replaced, so owners found earlier stay.
                            chatRoom.owners.addAll(ParticipantsSet(participantsByAffiliation[3] ?: ParticipantsSet()))
                            // Without an explicit member list, everyone with any affiliation counts as member
                            val members = participantsByAffiliation[2]
                                    ?: (ParticipantsSet()
                                            + (participantsByAffiliation[4] ?: ParticipantsSet())
                                            + (participantsByAffiliation[5] ?: ParticipantsSet())
                                            + (participantsByAffiliation[0] ?: ParticipantsSet())
                                            + (participantsByAffiliation[1] ?: ParticipantsSet()))
                            // Members are replaced as a whole, then the room is saved.
                            chatRoom.members = ParticipantsSet(members)
                            chatRepo.updateChatRoom(chatRoom)
                        }
                    }
                }, ChatRoomApiImplParticipantChangedErrorHandler)
                .addTo(disposables)
    }

    internal val pendingRoomSyncing = mutableMapOf<XmppAccount, List<JoinedRoomData>>()

    /**
     * hide() gives callers a plain Observable, so they cannot push rooms into the subject.
     */
    fun getRoomSavedObservable(): Observable<ChatRoom> =
            roomSavedSubject.hide()

    /**
     * Finds the room for the chat, from the unsaved cache item when the key is an InvalidJid and
     * from the database otherwise, then fills every form field it recognizes and submits the whole
     * form. Unknown fields keep their values, and unknown required fields are also reported
     * through CrashInDebug.
     */
    internal fun fillOutMucConfigForm(chat: XmppMultiUserChat,
                                      evt: Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatConfigurationRequestedEvent) {

        Log.d(TAG, "fillOutMucConfigForm, h: ${chat.handle()}, form type: ${evt.xmppDataForm.type} , " +
                "form title: ${evt.xmppDataForm.title}, " +
                "form instructions: ${evt.xmppDataForm.instructions.joinToString(", ")}, " +
                "form field count: ${evt.xmppDataForm.fields.size}")

        val chatKey = cache.getChatKeyByChat(chat)
        if (chatKey == null) {
            Log.w(TAG, "Chat not found in cache.")
            return
        }
        // check ChatRoom/GroupChat
        val chatRoom = when (chatKey is InvalidJid) {
            // An InvalidJid key has no database row, so the unsaved room on the cache item is
            // used.
            true -> cache.getChatRoomCacheItem(chat)?.notSavedchatRoom
            else -> chatRepo.getChatRoomByJid(chatKey)
        }
        if (chatRoom == null) {
            Log.w(TAG, "Chat room not found.")
            return
        }
        evt.xmppDataForm.fields.forEach {
            val valueString = it.values.joinToString("||")
            Log.d(TAG, "label: ${it.label} ; name: ${it.name}; required: ${it.required}; type: ${it.type}; values:${valueString}")
            // Fields are matched only by exact field name.
            val configurationField = RoomConfigurationField.values().find { field ->
                field.fieldName == it.name
            }
            if (configurationField == null) {
                Log.w(TAG, "Don't know how to fill ${it.name}.")
                if (it.required) {
                    CrashInDebug.with(TAG, "Don't know how to fill ${it.name}.")
                }
                return@forEach
            }
            when (configurationField) {
                RoomConfigurationField.ROOM_NAME -> {
                    it.values = arrayOf(chatRoom.name)
                }
                RoomConfigurationField.ROOM_DESC -> {
                    it.values = arrayOf(chatRoom.description)
                }
                RoomConfigurationField.MEMBERS_ONLY -> {
                    // For example, a private chat room gives "1", while a collab room or a public
                    // room gives "0".
                    val membersOnly = !(chatRoom.isCollab || chatRoom.publicRoom)
                    it.values = arrayOf(when (membersOnly) {
                        true -> "1"
                        else -> "0"
                    })
                }
                RoomConfigurationField.PERSISTENT_ROOM -> {
                    // Collab rooms and group chats give "0"; other chat rooms, public or private,
                    // give "1".
                    val persistent = !(chatRoom.isCollab || chatRoom.type == ChatType.PCR_GROUPCHAT.typeId.toLong())
                    it.values = arrayOf(when (persistent) {
                        true -> "1"
                        else -> "0"
                    })
                }
                RoomConfigurationField.PUBLIC_ROOM -> {
                    // Only non-collab public rooms give "1".
                    val pub = !chatRoom.isCollab && chatRoom.publicRoom
                    it.values = arrayOf(when (pub) {
                        true -> "1"
                        else -> "0"
                    })
                }
                RoomConfigurationField.MAX_HISTORY_FETCH -> {
                    it.values = arrayOf(300.toString())
                }
                RoomConfigurationField.WHOIS -> {
                    it.values = arrayOf(getWhoisValue(chatRoom.anonymousMode))
                }
                RoomConfigurationField.ANONIMITY -> {
                    it.values = arrayOf(getAnonymityValue(chatRoom.anonymousMode))
                }
                RoomConfigurationField.ALLOW_INVITES -> {
                    it.values = arrayOf("1")
                }
                RoomConfigurationField.CHANGE_SUBJECT -> {
                    it.values = arrayOf("1")
                }
            }
        }

        // The edited form object is sent back as a whole, including fields left unchanged.
        chat.setConfigurations(evt.xmppDataForm)
    }

    companion object {
        private const val TAG = "ChatRoomApi"

        /**
         * Parses yyyy-MM-dd'T'HH:mm:ss'Z' or yyyyMMdd'T'HH:mm:ss, in GMT.
         */
        fun parseStringToDate(stringDate: String): Date? {
            // A string ending in 'Z' uses the dashed pattern and any other string the compact one;
            // blank input or a parse failure gives null, with failures logged.
            if (stringDate.isBlank()) {
                return null
            }

            val sdf = if (stringDate.last() == 'Z') SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'") else
                SimpleDateFormat("yyyyMMdd'T'HH:mm:ss")

            // Parsing in GMT makes the result independent of the device's time zone.
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            val date: Date

            try {
                date = sdf.parse(stringDate)
            } catch (e: Exception) {
                Log.e(TAG, "String to Date parser:", e)
                return null
            }

            return date
        }
    }
}

private const val MAX_HISTORY_FETCH_MESSAGES = 300

private const val TAG = "ChatRoomApi"

/**
 * Reads the username straight from the account settings.
 */
val XmppAccount.username: String
    get() = settings.username

/**
 * The port is stripped from the domain, giving the form used as a key in serviceForAccount and
 * compared with ChatRoom.accountId.
 */
val XmppAccount.userAtDomain: String
    get() = settings.username + '@' + ImpsUtils.removePortFromDomain(settings.domain)

/**
 * Uri.encode leaves '/' and ':' in the room name unescaped; the key is inserted through its string
 * form.
 */
val ChatRoom.chatRoomInviteLink: String
    get() = "pcr://$chatKey/join?roomName=" + Uri.encode(name, "/:")

/**
 * The when is exhaustive over the enum, so adding a mode stops compiling until it gets a value
 * here.
 */
private fun getWhoisValue(mode: ChatRoomAnonymousMode): String {
    return when (mode) {
        ChatRoomAnonymousMode.NON_ANONYMOUS -> "anyone"
        ChatRoomAnonymousMode.SEMI_ANONYMOUS -> "moderators"
        ChatRoomAnonymousMode.FULL_ANONYMOUS -> "none"
    }
}

/**
 * Maps each anonymity mode to the value written into the anonymity field of the room form.
 */
private fun getAnonymityValue(mode: ChatRoomAnonymousMode): String {
    return when (mode) {
        ChatRoomAnonymousMode.NON_ANONYMOUS -> "nonanonymous"
        ChatRoomAnonymousMode.SEMI_ANONYMOUS -> "semianonymous"
        ChatRoomAnonymousMode.FULL_ANONYMOUS -> "fullanonymous"
    }
}
