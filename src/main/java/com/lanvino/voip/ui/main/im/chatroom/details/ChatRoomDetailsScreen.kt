/*
 * Shows a chat room's details, taken from its presenter, and sends taps to the edit, member list,
 * member picker, notification settings and leave actions. The presenter is subscribed in onStart
 * and unsubscribed in onStop, and its events redraw the screen, navigate up or show a toast. The
 * room id is written to saved state and handed back to the presenter on restore. If the screen is
 * restored with no id and the presenter has no room, it navigates away. The member picker's result
 * comes back through onNewMessageObject and is passed on as invitations.
 */
package com.lanvino.voip.ui.main.im.chatroom.details

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.lanvino.common.databinding.RoomDetailsScreenBinding
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.shared.pickers.ChatRoomMembersPickerScreen

class ChatRoomDetailsScreen : AbstractScreen<ChatRoomDetailsPresenter, RoomDetailsScreenBinding>() {

    companion object {
        /**
         * Key for the room id in this screen's own saved state only; bundles sent to other screens
         * use the separate literal key "KEY_CHAT_ROOM_ID".
         */
        const val KEY_CHAT_ROOM_ID = "CHAT_ROOM"

        // Confirmation dialog shown when the owner leaves (deletes) the room
        private const val ID_DELETE_CHAT_ROOM_DIALOG = 17
    }

    /**
     * Each getter reads binding again on every access rather than caching a view.
     */
    private val roomNameView get() = binding.roomDetailsRoomName
    private val creationInfoView get() = binding.roomDetailsRoomCreationInfo
    private val ownerView get() = binding.roomDetailsRoomOwnerInfo
    private val descriptionView get() = binding.roomDetailsRoomDescriptionValue
    private val topicView get() = binding.roomDetailsRoomTopicValue
    private val editButton get() = binding.roomDetailsEdit
    private val addIcon get() = binding.roomDetailsAddMembersIcon
    private val addText get() = binding.roomDetailsAddMembersText
    private val btnAddMembers get() = binding.roomDetailsAddMembersOverlay
    private val membersOverlay get() = binding.roomDetailsMembersOverlay
    private val notificationsOverlay get() = binding.roomDetailsNotificationsOverlay
    private val notificationsValue get() = binding.roomDetailsNotificationsValue
    private val leaveOverlay get() = binding.roomDetailsLeaveRoomOverlay
    private val leaveIcon get() = binding.roomDetailsLeaveRoomIcon
    private val leaveText get() = binding.roomDetailsLeaveRoomText

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) =
        RoomDetailsScreenBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar = binding.toolbarLeft.screenToolbarLeft
        // A restored state whose id is missing (-1) and a presenter with no loaded room leave
        // nothing to show, so the screen goes up. The navigation is posted so that it runs after
        // onCreate returns.
        if (savedInstanceState != null
            && savedInstanceState.getLong(KEY_CHAT_ROOM_ID, -1L) == -1L
            && presenter.chatRoom == null
        )
            post {
                coordinator.flow().goUp()
            }

        editButton.onClick { editChatRoom() }
        membersOverlay.onClick { showMembers() }
        btnAddMembers.onClick { addMembers() }
        notificationsOverlay.onClick { showNotificationSettings() }
        leaveOverlay.onClick { leaveRoom() }
    }

    override fun getTitle(): String {
        return activity.getString(R.string.tRoomSettings)
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // Subscribing first lets presenter events reach this screen. updateScreen then draws from
        // whatever state the presenter already holds, before any restored id is applied.
        presenter.subscribe(this)
        updateScreen()
        if (savedInstanceState != null) {
            // Falls back to -1 when the key is absent, which is the same sentinel that onCreate
            // checks.
            val id = savedInstanceState.getLong(KEY_CHAT_ROOM_ID, -1L)
            presenter.setChatId(id)
        }
    }

    override fun onSaveState(outState: Bundle) {
        // presenter.id is stored here and read back in both onCreate and onStart.
        outState.putLong(KEY_CHAT_ROOM_ID, presenter.id)
        super.onSaveState(outState)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        // The presenter is released only when the screen is finishing, so it is kept when the
        // screen is destroyed without finishing.
        if (finishing) {
            destroyPresenter()
        }
    }

    private fun editChatRoom() {
        val bundle = Bundle().apply {
            // Sends 0 when no room is loaded. The edit screen receives the id under the literal
            // key, not KEY_CHAT_ROOM_ID.
            putLong("KEY_CHAT_ROOM_ID", presenter.chatRoom?.id ?: 0L)
        }
        coordinator.flow(bundle).goTo(EMainScreenList.CHAT_ROOM_EDIT_SCREEN)
    }

    private fun addMembers() {
        // Copied into an ArrayList because putStringArrayList requires one; the picker receives
        // the current active members.
        val members = ArrayList(presenter.activeMembers)
        val bundle = Bundle().apply {
            putStringArrayList("CHAT_ROOM_MEMBERS", members)
        }
        // The picker's selection returns through onNewMessageObject, not through this method.
        showScreenForResult(EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN, bundle)
    }

    private fun showMembers() {
        val bundle = Bundle(1).apply {
            // Uses presenter.id directly, whereas edit and notification settings use the loaded
            // room's id with a fallback of 0.
            putLong("KEY_CHAT_ROOM_ID", presenter.id)
        }
        coordinator.flow().withBundle(bundle).goTo(EMainScreenList.CHAT_ROOM_MEMBERS_SCREEN_PARENT_CHAT_ROOM_DETAILS)
    }

    private fun showNotificationSettings() {
        val bundle = Bundle().apply {
            putLong("KEY_CHAT_ROOM_ID", presenter.chatRoom?.id ?: 0L)
        }
        coordinator.flow(bundle).goTo(EMainScreenList.CHAT_ROOM_NOTIFICATION_SETTINGS_SCREEN)
    }

    private fun leaveRoom() {
        // Owners must confirm in a dialog first; other users leave at once with no prompt.
        if (presenter.isUserOwner) {
            showDialog(ID_DELETE_CHAT_ROOM_DIALOG)
        } else {
            presenter.leaveRoom()
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return when (which) {
            ID_DELETE_CHAT_ROOM_DIALOG -> {
                // Not cancelable, so only Yes or No closes it. Yes calls the same
                // presenter.leaveRoom() that non-owners reach directly.
                return AlertDialog.Builder(activity)
                    .setMessage(R.string.tChatRoomAreYouSureYouWantToDeleteThisRoom)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.tYes)) { _, _ ->
                        presenter.leaveRoom()
                    }
                    .setNegativeButton(getString(R.string.tNo)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
            }
            else -> super.createDialog(which, data)
        }
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog? {
        if (whichScreen == EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN) {
            // On phones the picker opens as a style-4 dialog. On tablets it opens as a popup
            // anchored below the "add" text.
            return if (!isInTabletMode) {
                ScreenHolderDialog.builder(activity)
                    .screen(whichScreen)
                    .style(4)
                    .bundle(data)
                    .build()
            } else {
                // The presenter's toolbar colour is decoded once and used for both the popup arrow
                // and its background.
                val color = Coloring.decodeColor(presenter.toolbarColor)
                ScreenHolderDialog.builder(activity)
                    .screen(whichScreen)
                    .anchorView(addText)
                    .gravity(Gravity.BOTTOM)
                    .arrowColor(color)
                    .backgroundColor(color)
                    .bundle(data)
                    .build()
            }
        }

        return super.createDialogForResult(whichScreen, data)
    }

    override fun onNewMessageObject(data: Any, from: IScreenEnum) {
        if (from == EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN) {
            // The cast assumes the picker always sends a ChatRoomMembersPickerScreen.Result.
            // Messages from any other screen go to super.
            val result = data as ChatRoomMembersPickerScreen.Result
            presenter.inviteMembers(result.buddies)
        } else {
            super.onNewMessageObject(data, from)
        }
    }

    override fun getPresenterClass(): Class<ChatRoomDetailsPresenter> {
        return ChatRoomDetailsPresenter::class.java
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // Every event is cast to this presenter's Events type; any case not matched below is
        // ignored.
        val e = event.type as ChatRoomDetailsPresenter.Events
        Log.d("ChatRoomDetailsScreen", "OnPresenterEvent ${e.name}")
        when (e) {
            ChatRoomDetailsPresenter.Events.UPDATE_SCREEN -> updateScreen()
            // GO_UP carries a Bundle as its data, and it is passed to the flow on the way up.
            ChatRoomDetailsPresenter.Events.GO_UP -> coordinator.flow(event.data as Bundle).goUp()
            ChatRoomDetailsPresenter.Events.SHOW_INFO -> toastLong(event.data as String)
            else -> {}
        }
    }

    override fun onUpNavigationClicked(view: View?) {
        // The presenter is cleaned up before the base class handles the up navigation.
        presenter.cleanup()
        super.onUpNavigationClicked(view)
    }

    private fun updateScreen() {
        roomNameView.text = presenter.getName()
        descriptionView.text = presenter.getDescription()
        topicView.text = presenter.getTopic()

        creationInfoView.text = presenter.getCreationInfo()
        ownerView.text = presenter.owner
        // The label shows "delete" for the owner and "leave" for everyone else.
        leaveText.text = getString(if (presenter.isUserOwner) R.string.tDeleteChatRoom else R.string.tLeaveChatRoom)
        notificationsValue.text = presenter.notificationValue

        // The add row is hidden only for a private room the user does not own. For example, a
        // public room with a non-owner shows "Invite members", while a private room with its owner
        // shows "Add members".
        if (!presenter.isPublic && !presenter.isUserOwner) {
            addIcon.visibility = View.GONE
            addText.visibility = View.GONE
        } else {
            addIcon.visibility = View.VISIBLE
            addText.visibility = View.VISIBLE
            addText.text = getString(if (presenter.isPublic) R.string.tInviteMembers else R.string.tAddMembers)
        }

        // Once the user has left the room, the whole leave row is hidden; otherwise it is shown.
        if (presenter.isLeft()) {
            leaveOverlay.visibility = View.GONE
            leaveText.visibility = View.GONE
            leaveIcon.visibility = View.GONE
        } else {
            leaveOverlay.visibility = View.VISIBLE
            leaveText.visibility = View.VISIBLE
            leaveIcon.visibility = View.VISIBLE
        }
    }
}
