/*
 * Builds the filtered, sorted member list of one chat room for a members screen, and handles the
 * actions taken on members: message, call, remove, invite and re-invite. initForRoom loads the
 * room on a worker, pushes it into chatRoomSubject, and then either publishes owners plus members
 * directly (public rooms) or asks chatRoomApi for the member list. Repository updates for the same
 * room id also feed participantsSubject. getData combines participants, debounced search tokens
 * and buddy presence changes into Items and fires DATA_LOADED. Methods that use chatRoom!! must
 * wait until initForRoom has loaded the room.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.ChooseNumberOfBuddyPresenter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

class ChatRoomMembersPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        SHOW_NUMBER_CHOOSER_FOR_CALL,
        GO_TO_IM_CONVERSATION,
        SHOW_MESSAGE_LONG,
        DATA_LOADED,
        DATA_LOADING,
        GO_UP,
        SHOW_SNACK,
        SHOW_PHONE_ITEM_ACTIONS_DIALOG
    }

    /**
     * One row of the list. equals compares only nameForDisplay and the content of rawAvatar, so
     * the key, buddy and avatarIcon are ignored. hashCode uses nameForDisplay alone, which stays
     * consistent with equals. Because nameForDisplay is a var, changing it changes the hash, so an
     * Item should not be changed while it sits in a hash-based collection.
     */
    class Item(
        val xmppChatParticipantKey: XmppChatParticipantKey,
        val xmppBuddy: XmppBuddy?,
        var nameForDisplay: CharSequence,
        val rawAvatar: ByteArray?,
        val avatarIcon: Bitmap?
    ) {
        override fun equals(other: Any?): Boolean {
            if (javaClass != other?.javaClass) {
                return false
            }
            other as Item

            // contentEquals on nullable arrays treats two null avatars as equal.
            return (nameForDisplay == other.nameForDisplay
                    && rawAvatar.contentEquals(other.rawAvatar))
        }

        override fun hashCode(): Int {
            return nameForDisplay.hashCode()
        }
    }

    /**
     * Each getter reads BriaGraph again on every access instead of keeping a reference.
     */
    private val phoneCtrl get() = BriaGraph.phoneCtrl
    private val accounts get() = BriaGraph.accounts
    private val singleTouchToCallHelper get() = BriaGraph.singleTouchToCallHelper
    private val xmppBuddies get() = BriaGraph.xmppBuddies
    internal val chatRoomApi get() = BriaGraph.chatRoomApi
    val settings get() = BriaGraph.settings
    private val chatRoomRepo get() = BriaGraph.CHAT_REPO
    private val toaster get() = BriaGraph.toaster
    private val branding get() = BriaGraph.branding
    private val networkStateReceiver get() = BriaGraph.networkStateReceiver

    /**
     * Serialized, so the worker block in initForRoom can emit into it. Being a BehaviorSubject, it
     * replays the latest room to late subscribers such as getAddMemberVisibleObservable.
     */
    private val chatRoomSubject: Subject<ChatRoom> = BehaviorSubject.create<ChatRoom>().toSerialized()
    /**
     * Starts as an empty set so combineLatest in getData can emit before any room has loaded.
     */
    private val participantsSubject: BehaviorSubject<Set<Participant>> = BehaviorSubject.createDefault(emptySet())
    private val searchStringSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * Stays 0 until initForRoom sets it, and the room-update filter in init compares against it.
     */
    var chatRoomId: Long = 0
    var chatRoom: ChatRoom? = null

    /**
     * Both getters dereference chatRoom with !!, so they throw until initForRoom has loaded the
     * room.
     */
    val activeMembers: Set<String> get() = ((chatRoom!!.members + chatRoom!!.owners).asSequence().map(ChatRoomMembersPresenterParticipantToKey).toSet())
    val tentativeMembers: Set<String> get() = chatRoom!!.invited.asSequence().map(ChatRoomMembersPresenterParticipantToRemoteAddress).toSet()

    /**
     * Replaced in initForRoom and filled in from the worker once the room is read.
     */
    var adapterState = ChatRoomMembersAdapter.State()

    val compositeDisposable = CompositeDisposable()

    init {
        // Flattens each batch of updated rooms and keeps only the one matching chatRoomId. Group
        // chats publish members only, while other types publish owners plus members.
        chatRoomRepo.onRoomUpdatedObservable
                .flatMapIterable(ChatRoomMembersPresenterRoomsToIterable)
                .filter { it.id == chatRoomId }
                .subscribe({ participantsSubject.onNext(if (it.isGroupChat) it.members else it.owners + it.members) }, ChatRoomMembersPresenterRoomUpdatedErrorHandler)
                .addTo(compositeDisposable)
        // Compared against chatRoom?.chatKey, so while no room is loaded only events whose chatKey
        // is null get through.
        chatRoomApi.onErrorEventObservable
                .filter { it.chatKey == chatRoom?.chatKey }
                .subscribe({
                    firePresenterEvent(Events.SHOW_SNACK, getString(R.string.tSomethingWrongTryAgain))
                    // Sends true, the same flag getData sends for an empty list, to end the
                    // loading state.
                    firePresenterEvent(Events.DATA_LOADED, true)
                }, ChatRoomMembersPresenterRoomErrorEventsErrorHandler)
                .addTo(compositeDisposable)
    }

    /**
     * Resets the adapter state and the search text and fires DATA_LOADING, then reads the room on
     * a worker. A missing room sends the view up.
     */
    fun initForRoom(roomId: Long) {
        chatRoomId = roomId
        adapterState = ChatRoomMembersAdapter.State()
        filterBy("")
        firePresenterEvent(Events.DATA_LOADING)
        offloadLightWork {
            chatRoom = chatRoomRepo.getChatRoom(roomId)
            if (chatRoom == null) {
                CrashInDebug.with("ChatRoomMembersPresenter", "Chat room not found for id: $roomId")
                firePresenterEvent(Events.GO_UP)
                return@offloadLightWork
            }
            chatRoom?.let {
                chatRoomSubject.onNext(it)
                adapterState.apply {
                    publicRoom = it.publicRoom
                    // isGroupChat is true only when the room type equals the PCR_GROUPCHAT type id
                    // widened to Long.
                    isGroupChat = it.type == ChatType.PCR_GROUPCHAT.typeId.toLong()
                    isOwner = it.isUserOwner
                }
                if (it.publicRoom) {
                    participantsSubject.onNext(it.owners + it.members)
                } else {
                    // A false return from requestMembersList is reported as a failure, which also
                    // ends loading.
                    if (!chatRoomApi.requestMembersList(it)) {
                        firePresenterEvent(Events.DATA_LOADED, true)
                        firePresenterEvent(Events.SHOW_SNACK, getString(R.string.tSomethingWrongTryAgain))
                    }
                }
            }
        }
    }

    /**
     * Requires the buddy's account to exist and be Registered. The bundle carries a single-element
     * list holding the new buddy key, plus the XMPP conversation type.
     */
    fun sendMessageTo(buddy: XmppBuddy) {
        val account = accounts.getAccount(buddy.key.accountIdentifier)
        if (account == null || account.state != ERegistrationState.Registered) {
            firePresenterEvent(Events.SHOW_MESSAGE_LONG, getString(R.string.tNoAccountActive))
            return
        }

        val bundle = Bundle().apply {
            putStringArrayList("BUDDY_IDS", ArrayList<String>().apply { add(BuddyKeyUtils.getNewBuddyKey(buddy)) })
            putInt("CONVERSATION_TYPE", ChatType.XMPP.typeId)
        }
        firePresenterEvent(Events.GO_TO_IM_CONVERSATION, bundle)
    }

    /**
     * Does nothing if no room is loaded. Otherwise it asks for the removal, then hands the room,
     * this presenter and the key to a background task.
     */
    fun removeFromChatRoom(xmppChatParticipantKey: XmppChatParticipantKey) {
        chatRoom?.let {
            chatRoomApi.removeMember(it, xmppChatParticipantKey.jid)
            offloadLightWork(ChatRoomMembersPresenterDelayedMembersListRequestTask(it, this, xmppChatParticipantKey))
        }
    }

    /**
     * Zero numbers are only logged, one number is called at once, and several numbers fire the
     * chooser with the buddy. The final size check is always true when reached.
     */
    fun call(buddy: XmppBuddy) {
        if (accounts.primaryAccount == null) {
            firePresenterEvent(Events.SHOW_SNACK, getString(R.string.tNoActiveAccount))
            return
        }

        val numbers = ChooseNumberOfBuddyPresenter.getNumbers(buddy)
        if (numbers.isEmpty()) {
            Log.e("ChatRoomMembersPresenter", "callXmppBuddy - unexpected case: xmpp buddy has no phone numbers")
        } else if (numbers.size == 1) {
            callXmppNumber(buddy, numbers[0])
        } else if (numbers.size > 1) {
            firePresenterEvent(Events.SHOW_NUMBER_CHOOSER_FOR_CALL, buddy)
        }
    }

    /**
     * Entry point for the number chooser's result. A null key is ignored, and the buddy is found
     * by scanning all buddies for an equal key.
     */
    fun callXmppNumber(xmppChatParticipantKey: XmppChatParticipantKey?, number: String?) {
        if (xmppChatParticipantKey == null) {
            return
        }

        val buddy = xmppBuddies.getAllBuddies().find { it.key == xmppChatParticipantKey }
        if (buddy == null) {
            CrashInDebug.with("ChatRoomMembersPresenter", "buddy not found for xmppChatParticipantKey: $xmppChatParticipantKey")
            return
        }

        callXmppNumber(buddy, number)
    }

    /**
     * Checks the primary account again because the public overload reaches this without passing
     * through call(). With single-touch calling the number is dialed directly; otherwise an
     * actions dialog is shown for a PhoneNumber built from it.
     */
    private fun callXmppNumber(buddy: XmppBuddy, number: String?) {
        val primaryAccount = accounts.primaryAccount
        if (primaryAccount == null) {
            firePresenterEvent(Events.SHOW_SNACK, getString(R.string.tNoActiveAccount))
            return
        }

        if (number.isNullOrBlank()) {
            Log.fail("ChatRoomMembersPresenter", "Number is blank.")
            return
        }

        val displayName = buddy.formattedNames.nameForDisplay
        if (singleTouchToCallHelper.shouldCallOnSingleTouch(primaryAccount)) {
            phoneCtrl.call(number, primaryAccount, displayName)
        } else {
            val phoneNumber = PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, number)
            firePresenterEvent(Events.SHOW_PHONE_ITEM_ACTIONS_DIALOG, PhoneActionsDialogParams(displayName, phoneNumber))
        }
    }

    /**
     * A null search string is published as "".
     */
    fun filterBy(searchString: String?) {
        searchStringSubject.onNext(searchString.orEmpty())
    }

    /**
     * Checks for network before sending, and requires a loaded room.
     */
    fun resendInvitation(buddy: XmppBuddy) {
        if (networkStateReceiver.getActiveNetworkEvent().hasNetwork) {
            chatRoomApi.reInviteToPrivateRoom(chatRoom!!, buddy)
            firePresenterEvent(Events.SHOW_SNACK, getString(R.string.tChatRoomInvitationSent))
        } else {
            firePresenterEvent(Events.SHOW_SNACK, getString(R.string.tNoInternetConnection))
        }
    }

    /**
     * Clears the init subscriptions before the base teardown.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Replaces the invited set with only the new buddies' keys, since earlier invitees are
     * dropped, then sends the invites. Public rooms get an immediate snack chosen by network
     * state; other rooms have the outcome checked later.
     */
    fun inviteMembers(buddies: List<XmppBuddy>) {
        chatRoom!!.invited.clear()

        val newBuddyKeys = buddies.map { it.buddyKey }.toSet()
        chatRoom!!.invited = ParticipantsSet(BuddyKeyUtils.getStringFromBuddyKeys(newBuddyKeys))
        chatRoomApi.inviteMembers(chatRoom!!)

        if (chatRoom == null || chatRoom!!.publicRoom) {
            firePresenterEvent(Events.SHOW_SNACK,
                    if (networkStateReceiver.getActiveNetworkEvent().hasNetwork) {
                        getString(R.string.tCollab_Error_InviteViaChatSuccess)
                    } else {
                        getString(R.string.tNoInternetConnection)
                    })
        } else {
            trackSuccessOfInvite(chatRoom!!, newBuddyKeys)
        }
    }

    /**
     * Runs on a worker for about four seconds. It re-reads the room from the repository and checks
     * that every invited key is now a member or owner. Example: inviting {a, b} when the room then
     * holds members {a} and owners {me} leaves b missing, so a long toast naming the room is
     * shown.
     */
    private fun trackSuccessOfInvite(roomToTrack: ChatRoom, newBuddyKeys: Set<String>) {
        offloadLightWork {
            // wait before and after refreshing the member list, then check that all invitees were added
            Thread.sleep(2000)
            chatRoomApi.requestMembersList(roomToTrack)
            Thread.sleep(2000)
            val updatedChatRoom = chatRoomRepo.getChatRoom(roomToTrack.id)

            if (updatedChatRoom == null) {
                CrashInDebug.with("ChatRoomMembersPresenter", "Chat room not found.")
                return@offloadLightWork
            }

            val membersSet = updatedChatRoom.members.setOfBuddyKeys + updatedChatRoom.owners.setOfBuddyKeys
            if (!membersSet.containsAll(newBuddyKeys)) {
                toaster.toastLongWhenInForeground(String.format(getString(R.string.tChatRoomFailedToAddMembersToRoom), roomToTrack.name))
            }
        }
    }

    /**
     * Returns false while no room is loaded.
     */
    fun amIOwner(): Boolean {
        return chatRoom?.isUserOwner ?: false
    }

    /**
     * The search text is debounced by 200 ms on the computation scheduler, so typing "a" then "ab"
     * within 200 ms yields tokens only for "ab".
     */
    private fun getQueryTokens(): Observable<QueryFilter.QueryTokens> {
        return searchStringSubject.debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation()).map(ChatRoomMembersPresenterQueryTokensMapper)
    }

    /**
     * Emits again whenever participants, search tokens or buddy presence change. startWith(1) lets
     * the first list appear before any presence event. After the further 300 ms debounce, a
     * keystroke can take up to about 500 ms to show. The map runs on the computation scheduler, so
     * DATA_LOADED is fired from that thread.
     */
    fun getData(): Observable<List<Item>> {
        return Observables.combineLatest(participantsSubject, getQueryTokens(), xmppBuddies.getBuddyPresenceChangedFlowable().toObservable().startWith(1))
                .debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map {
                    val (participants, queryTokens) = it

                    val queryFilter = QueryFilter(branding.colorBrandTint)

                    val chatParticipantKeys = participants.mapNotNull { participant ->
                        val keyFromBuddyKey = BuddyKeyUtils.getXmppChatParticipantKeyFromBuddyKey(participant.key)
                        // Keys that cannot be converted are reported and dropped by mapNotNull. So
                        // is the user's own account, matched when the jid's raw value equals the
                        // room's accountId.
                        if (keyFromBuddyKey == null) {
                            CrashInDebug.with("ChatRoomMembersPresenter", "Could not convert '${participant.key}' to chatParticipantKey")
                        }
                        // filter own account
                        if (keyFromBuddyKey?.jid?.rawValue == chatRoom?.accountId) null else keyFromBuddyKey
                    }

                    val result = chatParticipantKeys.map {
                        Pair(it, xmppBuddies.getBuddy(it))
                    }.filter {
                        val buddy = it.second
                        // Members with no known buddy are matched and shown by their raw jid.
                        val nameForDisplay = if (buddy != null) buddy.formattedNames.nameForDisplay else it.first.jid.rawValue
                        queryFilter.isMatch(nameForDisplay, queryTokens)
                    }.sortedWith(ChatRoomMembersPresenterParticipantNameComparator()).distinct().map {
                        val buddy = it.second
                        val nameForDisplayWithSignifiedSortOrder: CharSequence = if (buddy != null) buddy.formattedNames.nameForDisplayWithSignifiedSortOrder else it.first.jid.rawValue
                        val sequence = SpannableString(nameForDisplayWithSignifiedSortOrder)
                        val colorizedSequence = queryFilter.colorizeMatchesPossiblyModifyingCharSequence(sequence, queryTokens)
                        // If colorizing returns null, the displayed name falls back to an empty
                        // string.
                        Item(it.first, it.second, colorizedSequence ?: "", buddy?.vCard?.rawAvatar, buddy?.avatarIcon)
                    }

                    // Fires DATA_LOADED on every emission, carrying whether the filtered list is
                    // empty.
                    result.isEmpty().apply {
                        firePresenterEvent(Events.DATA_LOADED, this)
                    }
                    result
                }
    }

    /**
     * Public rooms always show the add-member control. Other rooms show it only for the owner or
     * for group chats. amIOwner reads the presenter's loaded room rather than the emitted one.
     */
    fun getAddMemberVisibleObservable(): Observable<Boolean> {
        return chatRoomSubject.map {
            when (it.publicRoom) {
                true -> true
                false -> amIOwner() || (it.type == ChatType.PCR_GROUPCHAT.typeId.toLong())
            }
        }
    }

    /**
     * Payload for SHOW_PHONE_ITEM_ACTIONS_DIALOG, pairing the buddy's display name with the number
     * to act on.
     */
    data class PhoneActionsDialogParams(
            val contactName: String?,
            val phoneNumber: PhoneNumber
    )
}
