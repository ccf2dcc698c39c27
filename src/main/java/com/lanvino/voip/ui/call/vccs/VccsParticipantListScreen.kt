/*
 * Shows a conference's participants in three lists (active, invited, and those who have left),
 * each fed from the presenter's collections. onCreate builds one adapter per list from the
 * presenter's current data, and onStart decides which sections are shown. Between onResume and
 * onPause the screen is subscribed to the presenter, and onPresenterEvent refreshes adapters and
 * visibility as events arrive. Row clicks go through participantActionClickListener or
 * onMessageClicked, either into presenter calls or into a chat-starting intent for MainActivity.
 * Moderator-only menu items are removed for other users, and the buddy picker's result is
 * forwarded to the presenter as invitations.
 */
package com.lanvino.voip.ui.call.vccs

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.VccsParticipantListScreenBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.call.vccs.VccsParticipantListPresenter.Events
import com.lanvino.voip.ui.main.MainActivity
import com.lanvino.voip.ui.shared.pickers.ChatRoomMembersPickerScreen

class VccsParticipantListScreen :
    AbstractScreen<VccsParticipantListPresenter, VccsParticipantListScreenBinding>() {

    /**
     * The three adapters are assigned in onCreate and used by onPresenterEvent; the subscription
     * starts in onResume, which runs after onCreate, so events reach already built adapters.
     */
    private lateinit var activeParticipantsAdapter: VccsActiveParticipantsAdapter
    private lateinit var invitedParticipantsAdapter: VccsInvitedParticipantsAdapter
    private lateinit var participantsThatHaveLeftAdapter: VccsParticipantListParticipantsThatHaveLeftAdapter

    /**
     * Read from BriaGraph on every access rather than cached in the screen.
     */
    private val branding: Branding get() = BriaGraph.branding
    /**
     * A function reference handed to the active adapter so it can resolve string resources itself.
     */
    private val stringGetter
        get() = BriaGraph::getString

    override fun getTitle(): String = getString(R.string.tCollab_ParticipantsTitle)
    override fun getPresenterClass() = VccsParticipantListPresenter::class.java
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): VccsParticipantListScreenBinding =
        VccsParticipantListScreenBinding.inflate(inflater)

    /**
     * The moderator flag and the hide-private-chat flag are read once here and passed to the
     * active adapter; nothing in this screen passes them again, so later changes to either do not
     * reach that adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activeParticipantsAdapter = VccsActiveParticipantsAdapter(
            presenter.activeParticipantsAdapterState,
            presenter.activeParticipants,
            branding,
            stringGetter,
            presenter.isCurrentUserModerator(),
            presenter.getHidePrivateChat(),
            participantActionClickListener
        )
        // Only the active list gets a divider decoration; the invited and left lists do not.
        binding.vccsParticipantsRecyclerActive.apply {
            adapter = activeParticipantsAdapter
            addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
            layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }

        invitedParticipantsAdapter = VccsInvitedParticipantsAdapter(
            presenter.invitedParticipants,
            ::onMessageClicked,
            branding
        )
        binding.vccsParticipantsRecyclerInvited.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = invitedParticipantsAdapter
        }

        // The left list starts with the presenter's current snapshot; PARTICIPANTS_UPDATED later
        // replaces it through setItems.
        participantsThatHaveLeftAdapter =
            VccsParticipantListParticipantsThatHaveLeftAdapter(presenter.getParticipantsThatHaveLeft())
        binding.vccsParticipantsRecyclerLeft.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = participantsThatHaveLeftAdapter
        }
    }

    /**
     * Visibility is computed here, before the presenter subscription in onResume, so the sections
     * match whatever data exists when the screen starts.
     */
    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        updateVisibilities()
    }

    override fun onResume() {
        super.onResume()
        // Subscribed only while resumed; onPause unsubscribes, so this screen does not handle
        // presenter events while paused.
        presenter.subscribe(this)
    }

    override fun onPause(isFinishing: Boolean) {
        super.onPause(isFinishing)
        presenter.unsubscribe(this)
    }

    /**
     * The empty placeholder and the active list are mutually exclusive, while the invited and left
     * headers each show together with their list only when it has items. Example: 0 active, 2
     * invited, 0 left shows the placeholder and the invited section, and hides the active list and
     * the left section.
     */
    private fun updateVisibilities() {
        with(binding) {
            val hasActiveParticipants = presenter.activeParticipants.isNotEmpty()
            vccsParticipantsEmpty.visibility = if (hasActiveParticipants) View.GONE else View.VISIBLE
            vccsParticipantsRecyclerActive.visibility = if (hasActiveParticipants) View.VISIBLE else View.GONE

            val hasInvitedParticipants = presenter.invitedParticipants.isNotEmpty()
            vccsParticipantsInvited.setVisible(hasInvitedParticipants)
            vccsParticipantsRecyclerInvited.setVisible(hasInvitedParticipants)

            val hasLeavedParticipants = presenter.getParticipantsThatHaveLeft().isNotEmpty()
            vccsParticipantsLeft.setVisible(hasLeavedParticipants)
            vccsParticipantsRecyclerLeft.setVisible(hasLeavedParticipants)
        }
    }

    /**
     * Initialized as a property during construction, so it already exists when onCreate passes it
     * to the active adapter.
     */
    private val participantActionClickListener = object :
        VccsActiveParticipantsAdapter.OnParticipantActionClickListener {
        // The JID is resolved to a buddy key first; a null or empty key (TextUtils.isEmpty covers
        // both) only shows a toast and starts nothing. Otherwise the hosting dialog is dismissed
        // before MainActivity is launched with the chat action, the XMPP type id and a one-element
        // buddy list.
        override fun onPrivateChatClick(fromJid: String) {
            Log.d("VccsParticipantListScreen", "Requested a private chat with $fromJid.")
            val intent = Intent(activity, MainActivity::class.java)
            val buddies = ArrayList<String>()
            val xmppBuddyKey = presenter.getBuddyKeyForJid(fromJid)
            if (TextUtils.isEmpty(xmppBuddyKey)) {
                toastLong(R.string.tNoActiveXmppAccounts)
            } else {
                buddies.add(xmppBuddyKey)
                with(intent) {
                    action = "com.lanvino.voip.action.START_CHAT"
                    putExtra("START_CHAT_EXTRA_TYPE_ID", ChatType.XMPP.typeId)
                    putExtra("START_CHAT_EXTRA_BUDDY_IDS", buddies)
                }
                dismissScreenHolderDialog()
                activity.startActivity(intent)
            }
        }

        // The presenter takes the mute flag first and the id second, the reverse of this
        // callback's parameter order.
        override fun onMuteToggleClick(id: Int, isMute: Boolean) {
            presenter.muteParticipant(isMute, id)
            Log.d("VccsParticipantListScreen", "onMuteToggleClick:Mute clicked on ID = $id, now is: ${if (isMute) "ON" else "OFF"}")
        }

        // The participant is force-unwrapped, so a null argument throws a NullPointerException.
        override fun onPresenterIconClick(participant: ParticipantListItemData?) {
            with(participant!!) {
                // A designated participant is replaced by the host's own participant id
            val idToPass = if (isDesignated)
                presenter.getHostParticipantId()
            else
                participantHandle
            presenter.setScreenSharePresenter(idToPass)
            }
        }

        override fun onAssignVideoFloorClick(participant: ParticipantListItemData?) {
            // Toggles the floor: a participant that already holds it makes the call pass -1
            // instead of its handle. Example: handle 7 with the floor sends -1; handle 7 without
            // it sends 7.
            presenter.setVideoFloor(if (participant!!.hasVideoFloor) -1 else participant.participantHandle)
        }

        override fun onRemoveParticipantClick(participantHandle: Int) {
            presenter.kickParticipant(participantHandle)
        }
    }

    /**
     * Events whose type is not this presenter's Events enum are ignored; the cast below follows
     * that check.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type !is Events) return
        val type = event.type as Events
        debug("Presenter event logged: $type")

        when (type) {
            // Only the left list and the visibilities are refreshed here; the active adapter is
            // untouched by this event.
            Events.PARTICIPANTS_UPDATED -> {
                participantsThatHaveLeftAdapter.setItems(presenter.getParticipantsThatHaveLeft())
                updateVisibilities()
            }
            Events.ACTIVE_PARTICIPANTS_UPDATED -> {
                activeParticipantsAdapter.setNewItems(presenter.activeParticipants)

                updateVisibilities()
            }
            // Redraws the left list from the items it already holds instead of passing it a new
            // list.
            Events.CONFERENCE_FINISHED -> {
                participantsThatHaveLeftAdapter.notifyDataSetChanged()
                updateVisibilities()
            }
            // The payload must be an Int participant id, otherwise the cast throws; only that
            // participant's row is refreshed and section visibility is not recomputed.
            Events.PARTICIPANT_CHANGED -> {
                val id = event.data as Int
                activeParticipantsAdapter.notifyItemChangedFor(id)
            }
            Events.INVITE_SUCCESS -> {
                toastLong(R.string.tCollab_Error_InviteViaChatSuccess)
            }
            Events.INVITE_FAIL -> {
                toastLong(R.string.tCollab_Error_InviteViaChatFailure)
            }

            // Only the invited section's visibility is recomputed here, not the whole
            // updateVisibilities pass.
            Events.INVITED_PARTICIPANTS_CHANGED -> {
                invitedParticipantsAdapter.setNewData(presenter.invitedParticipants)
                val isToShow = presenter.invitedParticipants.isNotEmpty()
                binding.vccsParticipantsInvited.setVisible(isToShow)
                binding.vccsParticipantsRecyclerInvited.setVisible(isToShow)
            }
            else -> {
            }
        }
    }

    /**
     * Builds the same start-chat intent as onPrivateChatClick, but takes the buddy key straight
     * from the buddy, with no empty-key check.
     */
    private fun onMessageClicked(xmppBuddy: XmppBuddy) {
        Log.d("VccsParticipantListScreen", "Requested a private chat with ${xmppBuddy.key}")
        val intent = Intent(activity, MainActivity::class.java)
        with(intent) {
            action = "com.lanvino.voip.action.START_CHAT"
            putExtra("START_CHAT_EXTRA_TYPE_ID", ChatType.XMPP.typeId)
            val buddies = ArrayList<String>()
            buddies.add(xmppBuddy.buddyKey)
            putExtra("START_CHAT_EXTRA_BUDDY_IDS", buddies)
        }
        dismissScreenHolderDialog()
        activity.startActivity(intent)
    }

    /**
     * Non-moderators lose all five control items. A moderator keeps exactly one of the lock and
     * unlock items. Example: with the bridge mute not locked, unlock is removed and lock stays;
     * once locked, lock is removed and unlock stays.
     */
    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)
        if (!presenter.isCurrentUserModerator()) {
            menu.removeItem(R.id.mi_add_participant)
            menu.removeItem(R.id.mi_unmute_all_participants)
            menu.removeItem(R.id.mi_mute_all_participants)
            menu.removeItem(R.id.mi_unlock_bridge_mute)
            menu.removeItem(R.id.mi_lock_bridge_mute)
        } else if (!presenter.isLockBridgeMute()) {
            menu.removeItem(R.id.mi_unlock_bridge_mute)
        } else {
            menu.removeItem(R.id.mi_lock_bridge_mute)
        }
    }

    override fun getMenuId() = R.menu.participant_list_menu

    /**
     * Only results from the buddy picker are handled here: they are cast to the picker's Result
     * and its buddies are passed on as invitations. Results from any other screen go to the
     * superclass.
     */
    override fun onNewMessageObject(result: Any, senderScreen: IScreenEnum) {
        if (senderScreen === ECallScreenList.BUDDY_PICKER) {
            val buddyPickerResult = result as ChatRoomMembersPickerScreen.Result
            presenter.invitePeople(buddyPickerResult.buddies)
        } else
            super.onNewMessageObject(result, senderScreen)
    }

    /**
     * Each mute or lock item calls the presenter and then invalidateMenu, so updateMenuItems runs
     * again and can swap the lock and unlock items. Handled items return true; unknown ids fall
     * through to the superclass.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.mi_add_participant -> {
            showScreenForResult(ECallScreenList.BUDDY_PICKER)
            true
        }
        R.id.mi_mute_all_participants -> {
            presenter.toggleMuteAllParticipant(true)
            invalidateMenu()
            true
        }
        R.id.mi_unmute_all_participants -> {
            presenter.toggleMuteAllParticipant(false)
            invalidateMenu()
            true
        }
        R.id.mi_lock_bridge_mute -> {
            presenter.toggleLockBridgeMute(true)
            invalidateMenu()
            true
        }
        R.id.mi_unlock_bridge_mute -> {
            presenter.toggleLockBridgeMute(false)
            invalidateMenu()
            true
        }
        else -> super.onMenuItemClick(menuItem)
    }

    /**
     * The buddy picker opens as a popup anchored to a toolbar view in tablet mode, and as a styled
     * dialog otherwise; every other screen uses the superclass dialog.
     */
    override fun createDialogForResult(
        screenToOpen: IScreenEnum,
        arguments: Bundle
    ): ScreenHolderDialog {
        if (screenToOpen === ECallScreenList.BUDDY_PICKER) {
            if (isInTabletMode) {
                // The presenter's toolbar color is decoded once and used for both the arrow and
                // the background, so the popup matches the toolbar. The toolbar is
                // force-unwrapped, so this branch throws if no toolbar exists.
                val colorInt = Coloring.decodeColor(presenter.toolbarColor)
                return ScreenHolderDialog.builder(activity)
                    .screen(screenToOpen)
                    .anchorView(toolbar!!.findViewById(R.id.conversation_list_new))
                    .gravity(Gravity.BOTTOM)
                    .arrowColor(colorInt).backgroundColor(colorInt)
                    .bundle(arguments)
                    .build()
            } else {
                // On phones the picker uses style 4 with a white background and no anchor view.
                return ScreenHolderDialog.builder(activity)
                    .screen(screenToOpen)
                    .style(4)
                    .bundle(arguments)
                    .backgroundColor(Color.WHITE)
                    .build()
            }
        } else
            return super.createDialogForResult(screenToOpen, arguments)
    }
}
