/*
 * Shows the friends tab of the contacts area: a list of friends and, above it, any pending buddy
 * requests with accept-all and decline-all buttons. The presenter owns the data and reports
 * changes as events, and the screen copies the new lists into its two adapters and recomputes
 * which views are visible. The screen listens to the presenter between onStart and onStop. Search
 * messages from the contact root screen set the presenter's search text and toggle search mode,
 * which hides the request container, the alphabet indexer and the add button. A tap opens a
 * friend's details. A long press on a phone opens a popup menu for IM, view, edit and delete. Add
 * and edit open as a dialog on tablets and as a navigation flow on phones.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.BuddyRequest
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.colorFastRecycler
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.Log
import com.lanvino.common.util.genband.FriendUtils
import com.lanvino.common.util.im.Participant
import com.lanvino.voip.R
import com.lanvino.voip.databinding.FriendTabScreenLayoutBinding
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.contacts.genband.FriendEditPresenter
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.shared.pickers.FriendListItem

/**
 * Also serves the online filter by passing the availability value straight through to the
 * presenter's buddyFilterType.
 */
class FriendTabScreen : AbstractScreen<FriendTabPresenter, FriendTabScreenLayoutBinding>(),
    ICareAboutOnlineFilter {

    // >>> PRIVATE
    private lateinit var adapter: FriendAdapter
    private lateinit var friendRequestAdapter: BuddyRequestAdapter
    /**
     * Every assignment reruns the indexer and add-button updates, even if the value is unchanged.
     * The request container is not refreshed here, so callers follow with setVisibilities, as
     * onNewMessage does.
     */
    private var isSearchViewOpen: Boolean = false
        set(value) {
            field = value
            updateIndexerVisibility()
            updateAddButtonVisibility()
        }
    private val branding: Branding
        get() = BriaGraph.branding
    /**
     * These getters read the view binding on each access, so they are only usable while the
     * binding exists.
     */
    private val friendRecycler get() = binding.friendTabScreenLayoutRecycler
    private val friendRequestRecycler get() = binding.friendRequestRecycler
    private val friendRequestRootContainer get() = binding.friendRequestRootContainer
    private val buttonAcceptAll get() = binding.friendRequestsButtonAcceptAll
    private val buttonDeclineAll get() = binding.friendRequestsButtonDeclineAll
    private val friendRequestsButtons get() = binding.friendRequestsButtonContainer
    private val addButton get() = binding.friendListAddButton
    private val noData get() = binding.friendListScreenNoData

    // <<<

    override fun getPresenterClass() = FriendTabPresenter::class.java
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) =
        FriendTabScreenLayoutBinding.inflate(inflater)

    /**
     * Events whose type is not FriendTabPresenter.Events are ignored. LIST_UPDATED loads
     * presenter.data into the adapter and then reruns all the visibility checks. REQUESTS_UPDATED
     * touches only the request adapter and the request views.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type is FriendTabPresenter.Events) {
            val eventType = event.type as FriendTabPresenter.Events
            Log.i(TAG, "Presenter Event: ${eventType.name}")
            when (eventType) {
                FriendTabPresenter.Events.LIST_UPDATED -> {
                    adapter.setData(presenter.data)
                    setVisibilities()
                    updateIndexerVisibility()
                    updateRecyclerVisibility()
                }
                FriendTabPresenter.Events.SHOW_TOAST -> {
                    // The payload is cast to String, so a SHOW_TOAST event carrying any other data
                    // type throws.
                    toastShort(event.data as String)
                }
                FriendTabPresenter.Events.REQUESTS_UPDATED -> {
                    friendRequestAdapter.setItems(presenter.buddyRequestItems)
                    setVisibilities()
                }
                else -> {
                }
            }
        }
    }

    override fun getTitle() = getString(R.string.tFriends)

    /**
     * The two lateinit adapters are assigned here, before onStart subscribes to the presenter, so
     * presenter events find them set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        buttonAcceptAll.onClick { presenter.acceptAllFriendRequests() }
        buttonDeclineAll.onClick { presenter.declineAllFriendRequests() }
        friendRecycler.colorFastRecycler()
        // The layout manager must be in place before the restore call below. Otherwise the safe
        // call on layoutManager would skip restoring the saved scroll state.
        friendRecycler.layoutManager = PatchedLinearLayoutManager(activity)

        // The adapter starts from the presenter's current request list. Tapping a request routes
        // it to onBuddyRequestClicked.
        friendRequestAdapter = BuddyRequestAdapter(
            presenter.buddyRequestItems, { onBuddyRequestClicked(it) }, branding
        )
        friendRequestRecycler.adapter = friendRequestAdapter

        adapter = FriendAdapter(
            { onItemClick(it) }, { v, i -> onItemLongClick(v, i) }, branding,
            presenter.data, presenter.adapterState
        )
        friendRecycler.adapter = adapter

        // Reads back the state stored by onSaveState under RECYCLER_STATE. On a first creation the
        // bundle is null, so null is passed.
        friendRecycler.layoutManager?.onRestoreInstanceState(
            savedInstanceState?.getParcelable(
                RECYCLER_STATE
            )
        )
        updateAddButtonVisibility()
        addButton.onClick { handleAddFriend() }
    }

    /**
     * Opens the request-actions screen for a result and passes the request's uri.
     * createDialogForResult builds that screen as a style 8 dialog with no title.
     */
    private fun onBuddyRequestClicked(buddyRequest: BuddyRequest) {
        showScreenForResult(
            EMainScreenList.GENBAND_BUDDY_REQUEST_ACTIONS,
            Bundle().apply {
                putString(BUDDY_REQUEST_URI, buddyRequest.uri)
            }
        )
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // Paired with unsubscribe in onStop, so the screen only gets presenter events while
        // started.
        presenter.subscribe(this)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorFloatingActionButton(addButton, ESetting.ColorBrandDefault)
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        // Saves the friend list's scroll position for the restore in onCreate.
        stateBundle.putParcelable(RECYCLER_STATE, friendRecycler.layoutManager?.onSaveInstanceState())
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the request views and the menu from the presenter's current state each time
        // the screen resumes.
        setVisibilities()
    }

    private fun setVisibilities() {
        // While search is open, the request container stays hidden even when requests exist. The
        // buttons row depends only on the presenter. invalidateMenu asks for the options menu to
        // be rebuilt after the change.
        friendRequestRootContainer.visibility =
            if (presenter.isFriendRequestRecyclerContainerVisible() && !isSearchViewOpen) View.VISIBLE else View.GONE
        friendRequestsButtons.visibility =
            if (presenter.isFriendRequestButtonsContainerVisible()) View.VISIBLE else View.GONE
        invalidateMenu()
    }

    private fun updateRecyclerVisibility() {
        // Checks the presenter's list, not the adapter. With zero items the recycler is replaced
        // by the empty-friends text, and the first added friend swaps them back.
        if (presenter.data.items.isEmpty()) {
            setVisible(friendRecycler, false)
            setVisible(noData, true)
            noData.setText(R.string.tFriendsEmpty)
        } else {
            setVisible(friendRecycler, true)
            setVisible(noData, false)
        }
    }

    /**
     * Each dialog id from the companion object builds its own dialog, and any other id goes to the
     * superclass. For the delete id, data must carry FRIEND_ID, as showOptionsDialog provides. The
     * dialog cannot be cancelled, so only Yes or No closes it.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return if (which == SCREEN_DIALOG_DELETE_CONTACT) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.tAreYouSureDialog)
                .setCancelable(false)
                .setPositiveButton(R.string.tYes) { _, _ ->
                    val sId = data!!.getString(FRIEND_ID)
                    presenter.deleteFriend(sId!!)
                }
                .setNegativeButton(R.string.tNo, null)
                .create()
        } else if (which == SCREEN_DIALOG_FRIEND_EDIT) {
            // Reached only from goToFriendEditScreen in tablet mode. The bundle carries the screen
            // mode and, when editing, FRIEND_KEY.
            ScreenHolderDialog.builder(activity)
                .screen(EMainScreenList.FRIEND_EDIT_SCREEN)
                .style(4)
                .bundle(data)
                .build()
        } else {
            super.createDialog(which, data)
        }
    }

    override fun createDialogForResult(
        whichScreen: IScreenEnum,
        data: Bundle
    ): ScreenHolderDialog {
        // Compares by identity against the enum constant. Any other screen falls through to the
        // superclass.
        return if (whichScreen === EMainScreenList.GENBAND_BUDDY_REQUEST_ACTIONS) {
            ScreenHolderDialog.builder(activity)
                .screen(EMainScreenList.GENBAND_BUDDY_REQUEST_ACTIONS)
                .style(8)
                .showTitle(false)
                .bundle(data)
                .build()
        } else {
            super.createDialogForResult(whichScreen, data)
        }
    }

    /**
     * The SMS entry is removed from the inflated menu before it is shown. Clicks on ids not
     * handled below do nothing.
     */
    private fun showOptionsDialog(v: View, item: FriendListItem) {
        val popup = PopupMenu(activity, v, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        popup.inflate(R.menu.friend_list_operations)
        val menu = popup.menu
        menu.removeItem(R.id.contact_option_sms)

        popup.onMenuItemClickWithCatch { itemClicked ->
            when (itemClicked.itemId) {
                R.id.contact_option_im -> sendIm(item)
                R.id.contact_option_view -> showDetailsScreen(item)
                R.id.contact_option_edit -> viewEditScreen(item)
                R.id.contact_option_delete -> {
                    val deleteBundle = Bundle()
                    deleteBundle.putString(FRIEND_ID, item.id)
                    showDialog(SCREEN_DIALOG_DELETE_CONTACT, deleteBundle)
                }
                else -> {
                }
            }
        }

        showPopupMenu(popup)
    }

    private fun showDetailsScreen(item: FriendListItem) {
        // The when is used as an expression via ensure, so each Source subtype must have a branch,
        // and adding a new subtype breaks the build until it is handled here.
        when (val source = item.source) {
            is FriendListItem.Source.Sip -> {
                coordinator.flow(
                    ContactDisplayScreen.bundleForAndroidContact(
                        source.sipBuddy.contact
                    )
                )
                    .goTo(EMainScreenList.CONTACT_DISPLAY)
            }
            is FriendListItem.Source.Friend -> {
                coordinator.flow(
                    ContactDisplayScreen.bundleForGenbandContact(source.friend.uniqueIdentifier ?: "")
                )
                    .goTo(EMainScreenList.CONTACT_DISPLAY)
            }
            is FriendListItem.Source.Xmpp -> {
                coordinator.flow(
                    Bundle().apply {
                        putString(
                            XMPP_KEY_BUDDY_ID,
                            source.xmppBuddy.buddyKey
                        )
                    }
                )
                    .goTo(EMainScreenList.XMPP_BUDDY_DISPLAY)
            }
        }.ensure
    }

    /**
     * Add mode sends no FRIEND_KEY, which is what separates it from viewEditScreen's bundle.
     */
    private fun handleAddFriend() {
        val data = Bundle().apply {
            putSerializable(
                FriendEditPresenter.SCREEN_MODE_KEY,
                FriendEditPresenter.ScreenMode.ACTION_ADD
            )
        }

        goToFriendEditScreen(data)
    }

    private fun viewEditScreen(item: FriendListItem) {
        val data = Bundle().apply {
            putString(FRIEND_KEY, item.id)
            putSerializable(
                FriendEditPresenter.SCREEN_MODE_KEY,
                FriendEditPresenter.ScreenMode.ACTION_EDIT
            )
        }

        goToFriendEditScreen(data)
    }

    private fun goToFriendEditScreen(data: Bundle) {
        // Tablets show the edit screen as a dialog through createDialog. Phones navigate to it
        // with the same bundle.
        if (isInTabletMode) {
            showDialog(SCREEN_DIALOG_FRIEND_EDIT, data)
        } else {
            coordinator.flow(data).goTo(EMainScreenList.FRIEND_EDIT_SCREEN)
        }
    }

    /**
     * Only messages from the contact root screen count. The three keys are checked in order, so a
     * later one wins. For example, a message with both a value and a close key ends with empty
     * text and search closed. A clear keeps search open with empty text. setVisibilities then
     * refreshes the request container, which the isSearchViewOpen setter does not.
     */
    override fun onNewMessage(msg: Bundle, from: IScreenEnum) {
        super.onNewMessage(msg, from)
        if (from === EMainScreenList.CONTACT_ROOT_SCREEN) {
            if (msg.containsKey(SEARCH_VALUE_KEY)) {
                // A key with a null value becomes an empty search string.
                presenter.searchText = msg.getString(SEARCH_VALUE_KEY) ?: ""
                isSearchViewOpen = true
            }
            if (msg.containsKey(SEARCH_CLOSE_KEY)) {
                presenter.searchText = ""
                isSearchViewOpen = false
            }
            if (msg.containsKey(SEARCH_CLEAR_KEY)) {
                presenter.searchText = ""
                isSearchViewOpen = true
            }
            setVisibilities()
        }
    }

    private fun onItemClick(data: FriendListItem) {
        showDetailsScreen(data)
    }

    private fun onItemLongClick(view: View, data: FriendListItem) {
        // In tablet mode a long press does nothing, so the options menu is phone-only.
        if (!isInTabletMode) {
            showOptionsDialog(view, data)
        }
    }

    private fun sendIm(data: FriendListItem) {
        // When the presenter says no IM can be sent, only a toast is shown and no conversation
        // opens.
        if (presenter.canSendImActiveItem()) {
            val bundle = Bundle()

            // Sip and Xmpp sources use the buddy's own key, and Friend sources use
            // FriendUtils.getFriendKey.
            val friendKey = when (val source = data.source) {
                is FriendListItem.Source.Sip -> source.sipBuddy.buddyKey
                is FriendListItem.Source.Friend -> FriendUtils.getFriendKey(source.friend)
                is FriendListItem.Source.Xmpp -> source.xmppBuddy.buddyKey
            }

            bundle.putStringArrayList(BUDDY_IDS, arrayListOf(friendKey))
            bundle.putInt(
                CONVERSATION_TYPE,
                if (Participant(friendKey).type == EAccountType.Sip) ChatType.SIP.typeId else ChatType.XMPP.typeId
            )

            coordinator.flow(bundle).goTo(EMainScreenList.CONVERSATION)
        } else {
            toastLong(getString(R.string.tNoAccountActive))
        }
    }

    override fun getBuddyAvailability(): BuddyAvailability {
        return presenter.buddyFilterType
    }

    override fun setBuddyAvailability(buddyAvailability: BuddyAvailability) {
        presenter.buddyFilterType = buddyAvailability
    }

    private fun updateIndexerVisibility() {
        // The alphabet indexer needs more than 10 items and a closed search. For example, 11
        // friends shows it and 10 hides it.
        val visible = !isSearchViewOpen && presenter.data.items.size > 10
        friendRecycler.setAlphabetIndexerVisibility(visible)
    }

    private fun updateAddButtonVisibility() {
        // The add button is hidden for as long as search mode is open.
        setVisible(addButton, !isSearchViewOpen)
    }

    companion object {
        private const val TAG = "FriendTabScreen"
        private const val RECYCLER_STATE = "FriendTabScreen.RECYCLER_STATE"
        private const val BUDDY_REQUEST_URI = "BUDDY_REQUEST_URI"
        private const val FRIEND_ID = "FRIEND_ID"
        private const val FRIEND_KEY = "FRIEND_KEY"
        /**
         * The key under which showDetailsScreen passes the XMPP buddy key to the XMPP buddy
         * display screen.
         */
        private const val XMPP_KEY_BUDDY_ID = "XmppBuddyDisplayPresenter.KEY_BUDDY_ID"
        private const val SEARCH_VALUE_KEY = "SEARCH_VALUE_KEY"
        private const val SEARCH_CLOSE_KEY = "SEARCH_CLOSE_KEY"
        private const val SEARCH_CLEAR_KEY = "SEARCH_CLEAR_KEY"
        private const val BUDDY_IDS = "BUDDY_IDS"
        private const val CONVERSATION_TYPE = "CONVERSATION_TYPE"

        /**
         * Ids passed to showDialog and matched in createDialog.
         */
        private const val SCREEN_DIALOG_DELETE_CONTACT = 1
        private const val SCREEN_DIALOG_FRIEND_EDIT = 2
    }
}
