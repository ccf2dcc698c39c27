/*
 * Drives a screen that builds one new chat room: setters and getters edit and expose a single
 * ChatRoom held here, and handleAccept validates it and then asks the chat room API to create it.
 * Validation runs on an io thread in three steps: field rules, then names in the local repository,
 * then names in a refreshed server room list. Every outcome reaches the view as a presenter event.
 * A BehaviorSubject tracks whether a save is in flight, both to reject repeat accepts and for the
 * view to observe, and cleanup swaps in a fresh room and clears that flag.
 */
package com.lanvino.voip.ui.main.im.chatroom.add

import android.os.Bundle
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.chatroom.ChatRoomFieldValidator
import com.lanvino.common.controller.im.chatroom.avatarColor
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.messagingandpresence.userAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.voip.R
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class ChatRoomCreationPresenter : AbstractPresenter() {

    private var stateBundle : Bundle? = null
    private var chatRoomRepo: ChatRepoImpl = BriaGraph.CHAT_REPO
    private var chatRoom = ChatRoom()
    var disposable = CompositeDisposable()
    /**
     * Starts false and replays its latest value, so blockingFirst in handleAccept returns the
     * current flag at once; it is serialized because the io thread and the API callback both push
     * values.
     */
    private val mIsSavingSubject: Subject<Boolean> = BehaviorSubject.createDefault(false).toSerialized()

    var title: String = this.context.getString(R.string.tCreatChatRoom)

    enum class Events : IPresenterEventTypeEnum {
        INVALIDATE_MENU,
        PROPERTY_VALIDATION_FAILED,
        ROOM_NAME_DUPLICATED,
        UPDATE_SCREEN,
        NO_ACTIVE_ACCOUNT,
        UPDATE_AVATAR_COLOR,
        DISMISSED,
        SHOW_DISCARD_CHANGES_DIALOG,
        UPDATE_INITIALS,
        CHAT_ROOM_SAVED,
        TOAST
    }

    private val accounts: IAccounts get() = BriaGraph.accounts
    private val chatRoomApi: ChatRoomApiImpl get() = BriaGraph.chatApi.chatRoomApi

    fun handleAccept() {
        // Rejects a second accept while validation or creation from an earlier one is still
        // running.
        if (mIsSavingSubject.blockingFirst()) {
            firePresenterEvent(Events.TOAST, this.getString(R.string.tStillWorking))
            return
        }
        // Trims the name so surrounding spaces play no part in the duplicate name comparisons; a
        // null name throws here.
        chatRoom.name = chatRoom.name!!.trim().trimStart()
        // Takes the first XMPP account whose state is Registered, the same lookup setActionNew
        // uses.
        val acc = accounts.getAccounts(AccountsFilter.XMPP).firstOrNull { it.state == ERegistrationState.Registered }
        if (acc == null) {
            firePresenterEvent(Events.NO_ACTIVE_ACCOUNT)
            return
        }
        // Owners and account are only filled here when setActionNew found no registered account,
        // so an account already set on the room is kept.
        if (chatRoom.accountId.isEmpty()) {
            chatRoom.owners = ParticipantsSet(getSelfInfoKey(acc))
            chatRoom.accountId = acc.userAtDomain
        }
        // Raised before subscribing; the invalid branch below lowers it, and on success creation
        // lowers it once its Single terminates.
        mIsSavingSubject.onNext(true)
        disposable.add(validateRoom()
                .subscribeOn(Schedulers.io())
                .subscribe ({ valid ->
                    if (valid) {
                        dataValidCreateChatRoom()
                    } else {
                        mIsSavingSubject.onNext(false)
                    }
                },{
                    CrashInDebug.with(TAG, it);
                }))
    }

    private fun dataValidCreateChatRoom() {
        val currentTimeMillis = System.currentTimeMillis()
        // All three timestamps come from one clock read, so they are equal.
        chatRoom.creationTime = currentTimeMillis
        chatRoom.joinTime = currentTimeMillis
        chatRoom.modTime = currentTimeMillis
        // A public room is created with no invited list, whatever was picked earlier.
        if (chatRoom.publicRoom) {
            chatRoom.invited.clear()
        }
        chatRoomApi.createRoomSingle(chatRoom)
                .doAfterTerminate { mIsSavingSubject.onNext(false) }
                .subscribe({
                    when (it) {
                        is ChatRoomApiImpl.CreateRoomResultPublic.Success -> {
                            val bundle = Bundle(1)
                            bundle.putLong("CHAT_ROOM", it.chatRoom.id)
                            // The id is read from the result before cleanup replaces the room, so
                            // the saved event still carries it.
                            cleanup()
                            firePresenterEvent(Events.CHAT_ROOM_SAVED, bundle)
                        }
                        // On error or timeout the room is kept as it is, so the user can accept
                        // again.
                        ChatRoomApiImpl.CreateRoomResultPublic.Error -> {
                            Log.d(TAG, "Generic error while creating chat room.")
                            firePresenterEvent(Events.TOAST, this.getString(R.string.tAnErrorOccuredWhileCreatingTheChatRoom))

                        }
                        ChatRoomApiImpl.CreateRoomResultPublic.ErrorTimeout -> {
                            Log.d(TAG, "Saving of chat room timed out.")
                            firePresenterEvent(Events.TOAST, this.getString(R.string.tOperationHasTimedOut))
                        }
                    }
                },{
                    CrashInDebug.with(TAG, it);

                }).addTo(disposable)
    }

    /**
     * Resolves true only when all checks pass; events fired inside the callable are sent from the
     * io thread.
     */
    private fun validateRoom(): Single<Boolean> {
        Log.d(TAG, "ValidateRoom 1")
        return Single.fromCallable {
            val validationResult = ChatRoomFieldValidator.validate(chatRoom, this.context)
            if (!validationResult.isValid) {
                Log.d(TAG, "ValidateRoom 2 not valid property")
                firePresenterEvent(Events.PROPERTY_VALIDATION_FAILED, validationResult)
                return@fromCallable false
            }

            Log.d(TAG, "ValidateRoom 3 checking local room list")
            // none stops at the first room with the same name but a different chatKey. For
            // example, a local room "Team" with key A against this room "Team" with key B fires
            // ROOM_NAME_DUPLICATED and yields false.
            return@fromCallable chatRoomRepo.allChatRooms.none { room ->
                val b = (room.name == chatRoom.name && room.chatKey != chatRoom.chatKey)
                if (b) {
                    firePresenterEvent(Events.ROOM_NAME_DUPLICATED)
                }
                return@none b
            }.run {
                // The server is asked only when the local check passed; the sleep blocks the io
                // thread before serverRoomsRepo is read, and this check compares names alone,
                // without chatKey.
                if (this) {
                    Log.d(TAG, "ValidateRoom 4 get Room list")
                    chatRoomApi.updateRoomList()
                    // Wait for the Room list fetching
                    Thread.sleep(2000)
                    Log.d(TAG, "ValidateRoom 45 Room list Received")
                    val b = chatRoomRepo.serverRoomsRepo.getAllRooms().any { room -> room.name == chatRoom.name }
                    if (b) {
                        firePresenterEvent(Events.ROOM_NAME_DUPLICATED)
                    }
                    return@run !b
                }
                // A local duplicate passes through as false without any server query.
                return@run this
            }
        }
    }

    /**
     * Replaces the invited set with participants built from the given buddy keys.
     */
    fun invitedMembersUpdated(buddyList: List<String>) {
        chatRoom.invited.clear()
        chatRoom.invited = ParticipantsSet(BuddyKeyUtils.getStringFromBuddyKeys(buddyList.toSet()))
    }

    /**
     * Combines members and invited into one ParticipantsSet to produce the short display text.
     */
    val membersText get() =
        with(ParticipantsSet(chatRoom.members)) {
            this.addAll(chatRoom.invited)
            return@with this.getShortParticipantList(this@ChatRoomCreationPresenter.context)
        }

    val invitedMembers get() = chatRoom.invited.serializedParticipantKeys
    val nameText get() = chatRoom.name
    val ownersText get() = chatRoom.owners.participantsString
    val topicText get() = chatRoom.topic
    fun updateTopic(topic: String) {
        chatRoom.topic = topic
    }
    /**
     * Owners are counted as active alongside members; converting to a set collapses addresses that
     * appear in both.
     */
    val activeMembers get() = (chatRoom.members + chatRoom.owners).map { participant ->
        return@map participant.remoteAddress}.toSet()
    val tentativeMembers get() = chatRoom.invited.map { it.remoteAddress }.toSet()
    /**
     * Initials and avatar colour both depend on the name, so the view is told to refresh each on
     * every edit.
     */
    fun updateName(name: String) {
        chatRoom.name = name
        firePresenterEvent(Events.UPDATE_INITIALS, initials)
        firePresenterEvent(Events.UPDATE_AVATAR_COLOR)
    }
    /**
     * Falls back to "#" when the room yields no initials, for example while the name is still
     * empty.
     */
    val initials get() = chatRoom.getInitials().ifEmpty { "#" }
    val avatarColor get() = chatRoom.avatarColor
    private fun getSelfInfoKey(acc: Account) = BuddyKeyUtils.getNewBuddyKey(EAccountType.Xmpp, acc.userAtDomain, acc.userAtDomain)

    fun handleDismissRoomBackKey() {
        firePresenterEvent(Events.DISMISSED)
    }

    fun handleDismissRoomUpKey() {
        firePresenterEvent(Events.DISMISSED)
    }

    fun updateDescription(description: String) {
        chatRoom.description = description
    }

    /**
     * With no registered XMPP account the room stays without owner and account, and handleAccept
     * later reports NO_ACTIVE_ACCOUNT if none has registered by then.
     */
    fun setActionNew() {
        accounts.getAccounts(AccountsFilter.XMPP).firstOrNull { it.state == ERegistrationState.Registered }?.let {
            chatRoom.owners = ParticipantsSet(getSelfInfoKey(it))
            chatRoom.accountId = it.userAtDomain
        }
        firePresenterEvent(Events.UPDATE_SCREEN)
    }

    companion object {
        private const val TAG = "ChatRoomConfPresenter"
    }

    val isPublicRoom get() = chatRoom.publicRoom

    val descriptionText get() = chatRoom.description

    /**
     * Discards every edit made so far and clears the saving flag, so the next session starts
     * blank.
     */
    fun cleanup() {
        chatRoom = ChatRoom()
        mIsSavingSubject.onNext(false)
    }

    /**
     * Drops the room without a discard prompt before telling the view to close.
     */
    fun forceDismissChatRoom() {
        cleanup()
        firePresenterEvent(Events.DISMISSED)
    }

    fun setIsPublic(isPublic: Boolean) {
        chatRoom.publicRoom = isPublic
    }

    /**
     * The bundle is only stored and returned here; the presenter never reads its contents.
     */
    fun getStateBundle(): Bundle? = stateBundle

    fun setStateBundle(stateBundle: Bundle?) {
        this.stateBundle = stateBundle
    }

    enum class SaveError {
        Timeout;
    }

    /**
     * Hands out the subject itself, which emits its current value to each new subscriber.
     */
    fun isSavingObservable() = mIsSavingSubject
}
