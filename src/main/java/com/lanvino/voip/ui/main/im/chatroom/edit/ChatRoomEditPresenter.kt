/*
 * Backs a chat room edit screen: it loads a room by id into a working copy and an original copy,
 * lets the view change name, topic and description, and on save validates, checks the name for
 * duplicates and sends the update. Field errors reach the view through three replaying subjects;
 * an empty string clears a field's error. Outcomes such as saved, duplicate name, missing account
 * or dismissal go out as presenter events. Comparing the two copies decides whether leaving asks
 * to discard changes. The save and room-existence subscriptions are disposed on unsubscribe.
 */
package com.lanvino.voip.ui.main.im.chatroom.edit

import android.os.Bundle

import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.chatroom.ChatRoomFieldValidator
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.messagingandpresence.userAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class ChatRoomEditPresenter : AbstractPresenter() {
    companion object {
        private const val TAG = "ChatRoomEditPresenter"
    }

    private val accounts
        get() = BriaGraph.accounts

    private var chatRoomApi: ChatRoomApiImpl = BriaGraph.chatApi.chatRoomApi
    private var chatRoomRepo: ChatRepoImpl = BriaGraph.CHAT_REPO

    /**
     * Working copy edited by the update methods and sent on save; setChatID replaces it.
     */
    private var chatRoom: ChatRoom = ChatRoom()

    /**
     * BehaviorSubject replays the latest message to a view that subscribes later, and toSerialized
     * orders onNext calls made from different threads.
     */
    private val mNameErrorSubject: Subject<String> =
        BehaviorSubject.create<String>().toSerialized()

    val nameErrorObservable: Observable<String>
        get() = mNameErrorSubject

    private val mDescriptionErrorSubject: Subject<String> =
        BehaviorSubject.create<String>().toSerialized()

    val descriptionErrorObservable: Observable<String>
        get() = mDescriptionErrorSubject

    private val mTopicErrorSubject: Subject<String> =
        BehaviorSubject.create<String>().toSerialized()

    val topicErrorObservable: Observable<String>
        get() = mTopicErrorSubject

    private var disposables = CompositeDisposable()
    private var waitForSavedDisposable: Disposable? = null
    private var trackRoomExistenceDisposable: Disposable? = null

    /**
     * Starts as the same instance as chatRoom, so until setChatID stores separate copies, edits
     * change both and they compare equal.
     */
    private var originalChatRoom: ChatRoom = chatRoom

    fun handleSave() {
        chatRoom.name = chatRoom.name.trim()

        accounts.getAccounts(AccountsFilter.XMPP)
            .filter {
                // only registered accounts are used
                it.state == ERegistrationState.Registered
            }
            .firstOrNull()
            ?.let {
                // accountId is filled only when empty, so an existing room keeps its account, yet
                // a registered XMPP account is still required to save.
                if (chatRoom.accountId.isEmpty()) {
                    chatRoom.accountId = it.userAtDomain
                }
            }
            ?: run {
                firePresenterEvent(Events.NO_ACTIVE_ACCOUNT)
                return
            }

        // validate name/topic/desc
        val validationResult = ChatRoomFieldValidator.validate(chatRoom, context)
        val propertiesUserCanEdit = setOf(ChatRoom::name, ChatRoom::topic, ChatRoom::description)
        // Validator errors on any other property are ignored and never block the save.
        val errors = validationResult.errors.filter { it.property in propertiesUserCanEdit }
        for (error in errors) {
            when (error.property) {
                ChatRoom::name -> {
                    mNameErrorSubject.onNext(error.errorMessage)
                }

                ChatRoom::topic -> {
                    mTopicErrorSubject.onNext(error.errorMessage)
                }

                ChatRoom::description -> {
                    mDescriptionErrorSubject.onNext(error.errorMessage)
                }

                else -> {}
            }
        }
        // Returning only after the loop lets every invalid field show its own message at once.
        if (errors.isNotEmpty()) {
            return
        }

        // The duplicate check runs only when the name changed, so a room saved under its unchanged
        // name never collides with itself. Locally only ACTIVE rooms count, while any server room
        // with that name counts.
        if (chatRoom.name != originalChatRoom.name) {
            val activeRoomWithSameName = chatRoomRepo.allChatRooms.any {
                it.state == ChatRoomState.ACTIVE && it.name == chatRoom.name
            }
            if (activeRoomWithSameName) {
                firePresenterEvent(Events.ROOM_NAME_DUPLICATED)
                return
            }

            val roomWithSameNameExistsOnServer =
                chatRoomRepo.serverRoomsRepo.getAllRooms().any { it.name == chatRoom.name }
            if (roomWithSameNameExistsOnServer) {
                firePresenterEvent(Events.ROOM_NAME_DUPLICATED)
                return
            }
        }

        // Disposing the pending save leaves one subscription when save is tapped twice; the
        // earlier update's result is then not reported.
        waitForSavedDisposable?.dispose()
        waitForSavedDisposable =
            chatRoomApi.updateRoomDetails(chatRoom).subscribe({
                firePresenterEvent(Events.CHAT_ROOM_SAVED, Bundle(1).apply {
                    // Same "CHAT_ROOM" key that getChatRoomData uses, so receivers read the room
                    // id the same way on save and dismiss.
                    putLong("CHAT_ROOM", chatRoom.id)
                })
            }, {
                // On failure the error goes to CrashInDebug and the user gets a generic try-again
                // toast.
                CrashInDebug.with(TAG, it)
                firePresenterEvent(
                    Events.TOAST, getString(R.string.tSomethingWrongTryAgain)
                )
            })
    }

    val nameText: String?
        get() = chatRoom.name

    fun updateName(name: String) {
        chatRoom.name = name
        // An edit clears the field's shown error until the next save validates again.
        mNameErrorSubject.onNext("")
    }

    val descriptionText: String?
        get() = chatRoom.description

    fun updateDescription(description: String) {
        chatRoom.description = description
        mDescriptionErrorSubject.onNext("")
    }

    val topicText: String?
        get() = chatRoom.topic

    fun updateTopic(topic: String) {
        chatRoom.topic = topic
        mTopicErrorSubject.onNext("")
    }

    /**
     * Only the room's owner may change its data.
     */
    val isDataChangeEnabled: Boolean
        get() = chatRoom.isUserOwner

    fun handleDismissRoomBackKey() {
        // Any difference between the working and original copies asks to discard; otherwise the
        // room id goes back with DISMISSED.
        if (chatRoom != originalChatRoom) {
            firePresenterEvent(Events.SHOW_DISCARD_CHANGES_DIALOG)
        } else {
            firePresenterEvent(Events.DISMISSED, getChatRoomData())
        }
    }

    fun handleDismissRoomUpKey() {
        // Same rule as the back key.
        if (chatRoom != originalChatRoom) {
            firePresenterEvent(Events.SHOW_DISCARD_CHANGES_DIALOG)
        } else {
            firePresenterEvent(Events.DISMISSED, getChatRoomData())
        }
    }

    fun setChatID(id: Long) {
        // clear everything because otherwise when the chat room is missing the user will see the old chat rooms text
        chatRoom = ChatRoom()
        mNameErrorSubject.onNext("")
        mDescriptionErrorSubject.onNext("")
        mTopicErrorSubject.onNext("")

        offloadLightWork {
            // The local name shadows the field, so this.chatRoom is needed for the assignments
            // below.
            val chatRoom = chatRoomRepo.getChatRoom(id)
            if (chatRoom != null) {
                // Two separate copies keep edits off the repository's instance and keep the
                // original fixed for comparison.
                this.chatRoom = chatRoom.copy()
                this.originalChatRoom = chatRoom.copy()
                firePresenterEvent(Events.UPDATE_SCREEN)
                // Watching starts only once a room has loaded and its id is known.
                trackRoomExistence()
            } else {
                // chat room is missing
                firePresenterEvent(Events.DISMISSED)
            }
        }
    }

    private fun trackRoomExistence() {
        trackRoomExistenceDisposable?.dispose()
        val id = chatRoom.id
        // An id of 0L is never watched.
        if (id != 0L) {
            trackRoomExistenceDisposable = chatRoomRepo.getRoomExistsFlowable(id)
                .subscribe({
                    // A false emission means the room is gone, so the screen closes without a
                    // bundle.
                    if (!it) {
                        firePresenterEvent(Events.DISMISSED)
                    }
                }, {
                    CrashInDebug.with(TAG, it)
                })
        }
    }

    private fun getChatRoomData(): Bundle {
        // unsaved data is dropped, user will have to click on edit again
        // and choose to save the data this time
        return Bundle(1).apply {
            putLong("CHAT_ROOM", chatRoom.id)
        }
    }

    /**
     * Skips the change check, so pending edits are dropped, as after the user confirms discarding.
     */
    fun forceDismissChatRoom() {
        firePresenterEvent(Events.DISMISSED, getChatRoomData())
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // Re-established on each subscribe because onUnsubscribe disposes it.
        trackRoomExistence()
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()

        // clear, unlike dispose, keeps the composite usable after a later subscribe.
        disposables.clear()
        waitForSavedDisposable?.dispose()
        trackRoomExistenceDisposable?.dispose()
    }

    enum class Events : IPresenterEventTypeEnum {
        ROOM_NAME_DUPLICATED,
        UPDATE_SCREEN,
        NO_ACTIVE_ACCOUNT,
        SHOW_DISCARD_CHANGES_DIALOG,
        DISMISSED,
        TOAST,
        CHAT_ROOM_SAVED
    }
}
