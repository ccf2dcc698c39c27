package com.lanvino.voip.ui.main.im

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.ui.isVisible
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.ui.main.MainActivity
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView
import com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator
import com.lanvino.voip.ui.main.misc.EMainScreenList

class ConvScreen<Presenter : ConvPresenter> : AbstractScreen<Presenter, ConversationScreenBinding>(), View.OnKeyListener, ComposeMessageView.ActionsController {

    //region VARIABLES
    private val TAG: String = ConvScreen::class.java.simpleName

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: ConvAdapter
    protected lateinit var mSearchView: CustomSearchView
    private var lastListState: Bundle? = null; // bundle for conversation list

    private var menuItemClickEnabled: Boolean = true

    private lateinit var composeView: ComposeMessageView
    private lateinit var mSelectToolbar: LinearLayout
    private lateinit var mSelectNumber: TextView
    private lateinit var multiSelectDelete: ImageView
    private lateinit var moreMessagesContainer: LinearLayout
    private lateinit var expandedParticipantsContainer: ViewGroup
    private lateinit var typingContainer: TypingIndicator

    private var lastLongClickedItemId: Long = -1L;
    // endregion

    //region ANDROID LIFECYCLE
    override fun onResume() {
        super.onResume()

        hideKeyboard();

        presenter.validateConversation()
        updateScreen()
        adapter.parseHyperlinks(presenter.shouldParseHyperlinks())
        adapter.reloadConversationMessages();
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)

        // The scroll state is stored with the conversation id, so a restore can tell which
        // conversation the position belongs to.
        stateBundle.putParcelable("LAYOUT_CONVERSATION_STATE", layoutManager.onSaveInstanceState())
        stateBundle.putLong("LAYOUT_STATE_SAVED_CONVERSATION_ID", presenter.getId())
        stateBundle.putBoolean("LAYOUT_NEW_MESSAGES_STATE", moreMessagesContainer.visibility == View.VISIBLE)
        stateBundle.putBoolean("KEY_EXPANDED_PARTICIPANT_PANEL_VISIBLE", expandedParticipantsContainer.isVisible)
        stateBundle.putBundle("CONV_SCREEN_SEARCH_STATE", mSearchView.saveState())
        // -1 marks that no item was long clicked; onRestoreState reads the same default.
        stateBundle.putLong("LAST_LONG_CLICKED_ID", lastLongClickedItemId)
    }

    override fun onRestoreState(stateBundle: Bundle) {
        super.onRestoreState(stateBundle);

        // The saved list position is only kept when a scroll state exists; the saved conversation
        // id travels with it so the position can be matched to the conversation it came from.
        // Without a scroll state, the new-messages banner and participant panel keep their current
        // visibility.
        val scrollState = stateBundle.getParcelable<Parcelable>("LAYOUT_CONVERSATION_STATE")
        if (scrollState != null) {
            lastListState = Bundle()
            lastListState?.putParcelable("LAYOUT_CONVERSATION_STATE", scrollState)
            lastListState?.putLong("LAYOUT_STATE_SAVED_CONVERSATION_ID", stateBundle.getLong("LAYOUT_STATE_SAVED_CONVERSATION_ID", -1))

            val newMessagesVisibility = if (stateBundle.getBoolean("LAYOUT_NEW_MESSAGES_STATE", false)) View.VISIBLE else View.GONE
            moreMessagesContainer.visibility = newMessagesVisibility
            setExpandedParticipantsPanelVisibility(stateBundle.getBoolean("KEY_EXPANDED_PARTICIPANT_PANEL_VISIBLE", false))
        }
        mSearchView.restoreState(stateBundle.getBundle("CONV_SCREEN_SEARCH_STATE"))
        lastLongClickedItemId = stateBundle.getLong("LAST_LONG_CLICKED_ID", -1L)
    }


    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Prevent creation of multiple screens when menu item clicked multiple times
        if (menuItemClickEnabled) {
            // Clicks are ignored for 500 ms after one is handled, so a quick double tap cannot
            // open the same screen twice. The lock is cleared by a posted callback, not by the
            // handler finishing.
            menuItemClickEnabled = false
            post({
                menuItemClickEnabled = true
            }, 500)
            val bundle: Bundle?
            when (menuItem.getItemId()) {
                R.id.mi_chat_search -> {
                    // Search falls through to the base class handler, unlike the other items,
                    // which return true.
                    mSearchView.open(true)
                }

                R.id.mi_chat_delete,
                R.id.mi_chat_delete_room -> {
                    showDialog(13631492)
                    return true
                }

                R.id.mi_chat_start_conf -> {
                    presenter.startHostWithParticipantInvite()
                    return true
                }

                R.id.mi_invite_to_conf -> {
                    presenter.inviteParticipantToJoinConf()
                    return true
                }

                R.id.mi_chat_call -> {
                    presenter.call()
                    return true
                }

                R.id.mi_chat_add_more -> {
                    // The draft is stored before leaving for the buddy picker, so the typed text
                    // is not lost.
                    saveComposedText()
                    val participants = presenter.getParticipantList()
                    bundle = Bundle()
                    // The current participants go in as "present" so the picker can take them into
                    // account.
                    bundle.putStringArrayList("present", participants)
                    bundle.putSerializable("BUDDY_TYPE", XmppBuddy::class.java)
                    showScreenForResult(EMainScreenList.BUDDY_PICKER, bundle)
                    return true
                }

                R.id.mi_chat_add_buddy -> {
                    startAddMemberFlow()
                    return true
                }

                R.id.mi_chat_add_to_existing -> {
                    // The picker opens only when the contacts permission is already granted.
                    // Otherwise a request is made with code 134, and this click does nothing more.
                    if (checkOrRequestContactsPermission(134)) {
                        showScreenForResult(EMainScreenList.CONTACT_PICKER, null)
                    }
                    return true
                }

                R.id.mi_chat_add_contact -> {
                    if (checkOrRequestContactsPermission(136)) {
                        presenter.handleSaveContact()
                    }
                    return true
                }

                R.id.mi_chat_view_contact,
                R.id.mi_chat_view_buddy -> {
                    viewContact()
                    return true
                }

                R.id.mi_chat_leave_room -> {
                    presenter.handleDeleteConversation()
                    return true
                }

                R.id.mi_chat_room_configuration -> {
                    openChatRoomSettings()
                    return true
                }

                R.id.mi_chat_room_members -> {
                    bundle = Bundle(1)
                    // The !! throws if the presenter has no chat room. This item is expected only
                    // for room conversations.
                    bundle.putLong("KEY_CHAT_ROOM_ID", presenter.getChatRoom()?.id!!)
                    coordinator.flow()
                        .withBundle(bundle)
                        .goTo(EMainScreenList.CHAT_ROOM_MEMBERS_SCREEN_PARENT_CONV_SCREEN)
                    return true
                }
            }
        }

        // This is reached when clicks are locked or the item is not handled above, and then the
        // base class decides.
        return super.onMenuItemClick(menuItem)
    }

    fun startAddMemberFlow() {
        // Only SIP conversations need the contacts permission before saving a buddy; other types
        // save straight away.
        if (presenter.getType() == ChatType.SIP) {
            if (checkOrRequestContactsPermission(117)) {
                presenter.handleSaveBuddy()
            }
        } else {
            presenter.handleSaveBuddy()
        }
    }

    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)
        // Each item is removed from this menu instance when the presenter disallows it.
        // Call-related and delete items are also removed whenever the screen is shown inside the
        // call screen.
        if (!presenter.canAddMoreParticipants() || isInsideCallScreen()) {
            menu.removeItem(R.id.mi_chat_add_more)
        }
        if (!presenter.canCall() || isInsideCallScreen()) {
            menu.removeItem(R.id.mi_chat_call)
        }

        if (!presenter.getStartConferenceMenuItemVisible() || isInsideCallScreen()) {
            menu.removeItem(R.id.mi_chat_start_conf)
        }

        if (!presenter.getInviteToCurrentConferenceMenuItemVisible() || isInsideCallScreen()) {
            menu.removeItem(R.id.mi_invite_to_conf)
        }

        if (!presenter.isDeleteConversationMenuItemVisible() || isInsideCallScreen()) {
            menu.removeItem(R.id.mi_chat_delete)
        }

        if (!presenter.isDeleteChatRoomMenuItemVisible() || isInsideCallScreen()) {
            menu.removeItem(R.id.mi_chat_delete_room)
        }

        if (!presenter.isLeaveRoomMenuItemVisible() || isInsideCallScreen()) {
            menu.removeItem(R.id.mi_chat_leave_room)
        }

        if (!presenter.canSaveBuddy()) {
            menu.removeItem(R.id.mi_chat_add_buddy)
        }

        if (!presenter.canSaveContact()) {
            menu.removeItem(R.id.mi_chat_add_contact)
        }

        if (!presenter.canViewContact()) {
            menu.removeItem(R.id.mi_chat_view_contact)
        }
        if (!presenter.canViewBuddy()) {
            menu.removeItem(R.id.mi_chat_view_buddy)
        }
        if (!presenter.canAddToExisting()) {
            menu.removeItem(R.id.mi_chat_add_to_existing)
        }
    }

    internal fun viewContact() {
        val bundleData = presenter.getBundleForContactDisplay()
        // A missing bundle means the menu offered an item it should not have. Debug builds crash
        // to expose it, and release builds just return.
        if (bundleData == null) {
            CrashInDebug.with(TAG, "Clicked on 'view buddy' item, but no participant bundle available. " +
                    "Conversation data: ${presenter.getImConversationData()}, ${presenter.getChatRoom()}")
            return;
        }

        val intent = Intent(activity, MainActivity::class.java)
        intent.action = "INTENT_ACTION_SHOW_CONTACT"
        intent.putExtras(bundleData)
        Log.d(TAG, "Starting main activity, current activity: ${activity}")
        activity.startActivity(intent)
    }

    internal fun openChatRoomSettings() {
        // Settings open only while the room is active; otherwise the user gets a toast instead of
        // navigation.
        if (presenter.isActiveRoom()) {
            var bundle = Bundle(2)
            // The !! assumes an active room always has a chat room object.
            bundle.putLong("CHAT_ROOM", presenter.getChatRoom()?.id!!)
            coordinator.flow(bundle).goTo(EMainScreenList.CHAT_ROOM_DETAILS_SCREEN)
        } else {
            toastLong(getString(R.string.tChatRoomServiceNotReady))
        }
    }
    // endregion

    //region ADAPTER ITEM CLICKED
    private fun onItemClicked(position: Int) {
        // A plain click only toggles selection while selection mode is on, which means at least
        // one message is selected.
        if (adapter.getSelectedMessageCount() > 0)
            adapter.toggleSelectionByIndex(position);
    }

    private fun onItemLongClicked(position: Int) {
        // A long click starts selection mode when nothing is selected. Once selection mode is on,
        // it acts like a plain click.
        if (adapter.getSelectedMessageCount() == 0)
            adapter.toggleSelectionByIndex(position);
        else
            onItemClicked(position);
    }

    // Shows the selection toolbar instead of the main toolbar while messages are selected
    private fun updateSelectionToolbar(selectedMessageCount: Int) {
        // The toolbar count shows the raw number; 0 hides the selection toolbar and brings back
        // the main toolbar.
        multiSelectDelete.isVisible = presenter.isDeleteSelectedMessagesVisible()
        mSelectNumber.text = selectedMessageCount.toString()
        if (selectedMessageCount == 0) {
            mSelectToolbar.visibility = View.GONE
            mToolbar.visibility = View.VISIBLE
        } else {
            mSelectToolbar.visibility = View.VISIBLE
            mToolbar.visibility = View.GONE
        }
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        // Number choice reuses the generic dialog holder, with no title.
        if (whichScreen == EMainScreenList.CHOOSE_NUMBER_OF_BUDDY)
        // start reuse dialog as choose number dialog
            return ScreenHolderDialog.builder(activity)
                .screen(EMainScreenList.CHOOSE_NUMBER_OF_BUDDY)
                .style(0)
                .showTitle(false)
                .bundle(data)
                .build()

        if (whichScreen == EMainScreenList.BUDDY_PICKER || whichScreen == EMainScreenList.SMS_PICKER || whichScreen == EMainScreenList.CONTACT_PICKER) {
            // On tablets, pickers use style 9, tinted with the conversation toolbar color. On
            // phones they use style 4, with no tint.
            return if (isInTabletMode) {
                ScreenHolderDialog.builder(activity)
                    .screen(whichScreen)
                    .style(9)
                    .backgroundColor(Coloring.decodeColor(presenter.getToolbarColor()))
                    .bundle(data)
                    .build()
            } else {
                ScreenHolderDialog.builder(activity)
                    .screen(whichScreen)
                    .style(4)
                    .bundle(data)
                    .build()
            }
        }

        if (whichScreen == EMainScreenList.GALLERY) {
            return ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(4)
                .bundle(data)
                .build()
        }

        if (whichScreen == EMainScreenList.FILE_PICKER) {
            return ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(4)
                .bundle(data)
                .build()
        }

        return super.createDialogForResult(whichScreen, data)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        // A "not typing" notice goes out on pause and again on stop, so the other side never sees
        // a stale typing indicator.
        presenter.sendTypingNotification(false)
        presenter.unsubscribe(this)
        saveComposedText()
        dismissDialog(13631490)
        // The text watcher is detached before the compose state is saved, so text changes during
        // teardown do not send typing events.
        composeView.setTextWatcher(null)
        // The search view is closed and its handler dropped only when the screen is finishing. A
        // stop that is not final keeps the search open.
        if (finishing) {
            mSearchView.close()
            mSearchView.setEventHandler(null)
        }

        // Compose and typing indicator state are saved on every stop, not just when finishing, so
        // they survive the screen coming back.
        save("com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView.STATE", composeView.saveInstanceState())
        save("com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator.STATE", typingContainer.saveInstanceState())
    }

    override fun onPause(finishing: Boolean) {
        super.onPause(finishing)
        presenter.sendTypingNotification(false)
        hideKeyboard()
    }

    protected fun saveComposedText() {
        // The draft is stored only while the compose field is enabled, so a disabled field never
        // overwrites the saved draft.
        if (composeView.getCompose().isEnabled) {
            presenter.setLastUnsentMessage(composeView.getCompose().text);
        }
    }
}
// endregion
