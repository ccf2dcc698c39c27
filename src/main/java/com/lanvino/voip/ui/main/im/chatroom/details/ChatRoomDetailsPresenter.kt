/*
 * Backs a chat room details screen. setChatId loads the room from the repository on a background
 * worker, caches it in chatRoom along with the creator's name, and fires UPDATE_SCREEN so the view
 * re-reads the getters. Each getter falls back to an empty or default value while no room is
 * loaded. onCreate subscribes to repository updates and swaps in any updated room whose id matches
 * chatRoom, so updates only apply once setChatId has loaded a room; onDestroy disposes that
 * subscription. Leaving and inviting go through the chat room API, and results reach the view as
 * SHOW_INFO and GO_UP events.
 */
package com.lanvino.voip.ui.main.im.chatroom.details

import android.os.Bundle
import android.text.format.DateUtils

import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomNotificationLevel
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.voip.R

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ChatRoomDetailsPresenter : AbstractPresenter() {
	private val chatApi: ChatApi
		get() = BriaGraph.chatApi

	private val chatRoomApi: ChatRoomApiImpl
		get() = chatApi.chatRoomApi

	private val chatRoomRepo: ChatRepoImpl
		get() = BriaGraph.CHAT_REPO

	private val toaster: Toaster
		get() = BriaGraph.toaster

	private val networkStateReceiver: NetworkStateReceiver
		get() = BriaGraph.networkStateReceiver

	private val buddies: Buddies
		get() = BriaGraph.buddies

	var chatRoom: ChatRoom? = null
		private set
	var creatorName: String = ""

	/**
	 * The lookup runs off the calling thread; if no room has this id, nothing changes and no event
	 * fires.
	 */
	fun setChatId(id: Long) {
		offloadLightWork(Runnable {
			val theChatRoom = chatRoomRepo.getChatRoom(id)
			if (theChatRoom != null) {
				chatRoom = theChatRoom
				// The creator name comes from the first owner, and only when that owner is an
				// XmppBuddy; otherwise it stays blank.
				val creatorName =
					(theChatRoom.owners.firstParticipant as? XmppBuddy)?.formattedNames?.nameForDisplay

				this.creatorName = creatorName ?: ""

				firePresenterEvent(Events.UPDATE_SCREEN)
			}
		})
	}

	fun getName(): String {
		return chatRoom?.name ?: ""
	}

	fun getDescription(): String {
		return chatRoom?.description ?: ""
	}

	fun getTopic(): String {
		return chatRoom?.topic ?: ""
	}

	/**
	 * Owners see the creation time with the creator's name, and everyone else sees their join
	 * time, both as relative spans at day resolution.
	 */
	fun getCreationInfo(): String {
		val theChatRoom = chatRoom ?: return ""

		return if (theChatRoom.isUserOwner) {
			val timeAgo = DateUtils.getRelativeTimeSpanString(
				theChatRoom.creationTime,
				System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE
			)
			context.getString(R.string.tChatRoomCreatedInfo, timeAgo, creatorName)

		} else {
			context.getString(
				R.string.tChatRoomJoinedInfo, DateUtils.getRelativeTimeSpanString(
					theChatRoom.joinTime,
					System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE
				)
			)
		}
	}

	/**
	 * -1 signals that no room is loaded.
	 */
	val id: Long
		get() = chatRoom?.id ?: -1

	fun leaveRoom() {
		// A pending leave request is disposed first, so only the latest attempt produces events.
		leaveRoomDisposable?.dispose()

		val theChatRoom = chatRoom
		if (theChatRoom == null) {
			CrashInDebug.with("ChatRoomDetailsPresenter", "No room.")
			return
		}

		// If the service for the room's account is unavailable, the user is told and no deletion
		// is attempted.
		if (!chatApi.isServiceAvailable(theChatRoom.accountId)) {
			firePresenterEvent(
				Events.SHOW_INFO,
				getString(R.string.tChatRoomServiceNotReady)
			)
			return
		}

		// After 2 seconds on the computation scheduler the request times out, and a timeout takes
		// the error branch with the try-again message.
		leaveRoomDisposable =
			chatApi.chatRoomApi
				.deleteRoomCompletable(theChatRoom)
				.timeout(2, TimeUnit.SECONDS, Schedulers.computation())
				.subscribe(
					{
						firePresenterEvent(Events.SHOW_INFO, getString(R.string.tSessionDeleted))
						firePresenterEvent(Events.GO_UP, chatRoomData)
					},
					{
						firePresenterEvent(
							Events.SHOW_INFO,
							getString(R.string.tSomethingWrongTryAgain)
						)
						CrashInDebug.with("ChatRoomDetailsPresenter", it)
					})
	}

	private var leaveRoomDisposable: Disposable? = null

	/**
	 * Throws IllegalStateException before a room is loaded. Keys go into a set, so a user listed
	 * as both member and owner appears once.
	 */
	val activeMembers: Set<String>
		get() = checkNotNull(chatRoom).let { theChatRoom ->
			(theChatRoom.members + theChatRoom.owners).mapTo(mutableSetOf()) { it.key }
		}

	val chatRoomData: Bundle
		get() =
			Bundle(1).apply {
				// Falls back to 0 when no room is loaded.
				putLong("CHAT_ROOM", chatRoom?.id ?: 0)
			}

	fun inviteMembers(buddies: List<XmppBuddy>) {
		val theChatRoom = checkNotNull(chatRoom)
		// The invited set is replaced with only the buddies passed here before the API is asked to
		// invite them.
		theChatRoom.invited.clear()

		val buddyKeys = buddies.mapTo(mutableSetOf()) { it.buddyKey }
		theChatRoom.invited = ParticipantsSet(BuddyKeyUtils.getStringFromBuddyKeys(buddyKeys))
		chatRoomApi.inviteMembers(theChatRoom)

		val currentRoom = chatRoom
		// Private rooms get a delayed membership check. Public rooms get an immediate message
		// chosen by whether a network is currently available.
		if (currentRoom != null && !currentRoom.publicRoom) {
			trackSuccessOfInvite(currentRoom, buddyKeys)

		} else {
			firePresenterEvent(
				Events.SHOW_INFO,
				if (networkStateReceiver.getActiveNetworkEvent().hasNetwork)
					getString(R.string.tCollab_Error_InviteViaChatSuccess)
				else
					getString(R.string.tNoInternetConnection)
			)
		}
	}

	/**
	 * On a worker thread this waits 2 s, requests a fresh member list, and waits 2 s more before
	 * rereading the room. A toast appears only if some invited key is missing from both members
	 * and owners; success is silent.
	 */
	private fun trackSuccessOfInvite(chatRoom: ChatRoom, newBuddyKeys: Set<String>) {
		offloadLightWork {
			// wait a bit in case it takes a moment to update the members list.
			Thread.sleep(2000)

			chatRoomApi.requestMembersList(chatRoom)

			Thread.sleep(2000)

			val recentRoom = chatRoomRepo.getChatRoom(chatRoom.id)

			if (recentRoom == null) {
				CrashInDebug.with("ChatRoomDetailsPresenter", "Chat room not found.")
				return@offloadLightWork
			}

			val persistedKeys =
				recentRoom.members.setOfBuddyKeys + recentRoom.owners.setOfBuddyKeys
			if (!persistedKeys.containsAll(newBuddyKeys)) {
				toaster.toastLongWhenInForeground(
					String.format(
						getString(R.string.tChatRoomFailedToAddMembersToRoom),
						chatRoom.name
					)
				)
			}
		}
	}

	val notificationValue: String
		get() {
			// With no room loaded, the level reads as ALL.
			val level =
				chatRoom?.notificationsLevel ?: ChatRoomNotificationLevel.ALL

			return when (level) {
				ChatRoomNotificationLevel.ALL -> context.getString(R.string.tAllNewMessages)
				ChatRoomNotificationLevel.MENTIONS -> context.getString(R.string.tMentions)
				ChatRoomNotificationLevel.MUTE -> context.getString(R.string.tMute)
			}
		}

	val isPublic: Boolean
		get() = chatRoom?.publicRoom ?: false

	val isUserOwner: Boolean
		get() = chatRoom?.isUserOwner ?: false

	fun cleanup() {
		chatRoom = null
		creatorName = ""
	}

	/**
	 * True only when a room is loaded and its state is LEFT.
	 */
	fun isLeft() = (chatRoom?.state == ChatRoomState.LEFT)

	override fun onCreate() {
		super.onCreate()

		roomUpdatedDisposable?.dispose()
		// Updates arrive as batches of rooms; flatMapIterable checks each room on its own against
		// the current id.
		roomUpdatedDisposable = chatRoomRepo
			.onRoomUpdatedObservable
			.flatMapIterable { it }
			.filter { it.id == chatRoom?.id }
			.subscribe(
				{
					chatRoom = it
					firePresenterEvent(Events.UPDATE_SCREEN)
				},
				{
					CrashInDebug.with("ChatRoomDetailsPresenter", it)
				})
	}

	override fun onDestroy() {
		roomUpdatedDisposable?.dispose()
		super.onDestroy()
	}

	private var roomUpdatedDisposable: Disposable? = null

	val owner: CharSequence
		get() {
			// Takes the first owner in iteration order. A known XmppBuddy's display name is
			// preferred, else the owner's stored name.
			val owner = chatRoom?.owners?.iterator()?.run { if (hasNext()) next() else null }
			if (owner == null) return ""

			val buddy = buddies.getBuddyByNewKey(owner.key) as? XmppBuddy

			return if (buddy == null) {
				owner.name
			} else {
				buddy.formattedNames.nameForDisplay
			}
		}

	enum class Events : IPresenterEventTypeEnum {
		UPDATE_SCREEN,
		SHOW_INFO,
		GO_UP
	}
}
