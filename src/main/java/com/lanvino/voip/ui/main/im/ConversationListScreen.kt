/*
 * Shows the messaging conversation list as a screen with up to three tabs (people, SMS, rooms), a
 * search view, a plus floating action button that opens a picker or expands a two-button room
 * menu, and a long-press operations popup. The presenter owns the list data, the current tab and
 * the adapter state; the screen passes taps, tab changes and search text to it and reacts to its
 * PresenterEvent values and flowables. Pickers and sub-screens are opened for a result, which
 * comes back through onNewMessageObject or onNewMessage and becomes a Bundle that navigates to the
 * conversation screen. Presenter subscription and list position follow onStart/onStop, click
 * streams follow onResume/onPause, and tablet mode decides whether pickers appear as anchored
 * popovers and whether the plus button or the toolbar item starts a conversation.
 */
package com.lanvino.voip.ui.main.im

import android.animation.Animator
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.customelements.internal.AnimationUtils
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.lists.recycler.ScrollLinearLayoutManager
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.uireusable.datatypes.ConversationListItemData
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ConversationListScreenBinding
import com.lanvino.voip.ui.main.im.ConversationListPresenter.ConversationTab
import com.lanvino.voip.ui.main.im.ConversationListPresenter.Events
import com.lanvino.voip.ui.main.im.chatroom.join.JoinRoomScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.settings.accountselect.AccountSelectScreen
import com.lanvino.voip.ui.shared.pickers.BuddyPickerScreen
import com.lanvino.voip.ui.shared.pickers.ContactPickerScreen
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.view.RxView
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * The presenter type parameter and the open members newImAction and showBuddyPicker let a subclass
 * change the new-conversation flow; getPresenterClass still returns ConversationListPresenter,
 * cast unchecked to Presenter.
 */
open class ConversationListScreen<Presenter : ConversationListPresenter> :
    AbstractScreen<Presenter, ConversationListScreenBinding>() {

    companion object {
        private val TAG = "ConversationListScreen"

        /**
         * Public keys read from incoming bundles. When KEY_SHARE_TEXT is true in onNewConfig or
         * onStart, the whole incoming bundle is handed to the buddy picker, nested under
         * KEY_OPAQUE_PAYLOAD_BUNDLE.
         */
        const val KEY_SHARE_TEXT = "KEY_SHARE_TEXT"
        const val KEY_SHARE_TEXT_VALUE = "KEY_SHARE_TEXT_VALUE"

        private const val KEY_SELECTED_ITEM = "SELECTED_ITEM"
        private const val SEARCH_STATE = "CONV_LIST_SEARCH_STATE"

        /**
         * Keys for the list position kept through save() and restore() between onStop and onStart,
         * one per tab, so one tab's scroll offset is never applied to another tab.
         */
        private const val IM_STATE = "IM_STATE"
        private const val SMS_STATE = "SMS_STATE"
        private const val CHAT_ROOMS_STATE = "CHAT_ROOMS_STATE"

        private const val BUDDIES_POPUP = 10

        /**
         * Dialog ids passed to showDialog and matched by equality in createDialog, so they must
         * stay distinct from each other.
         */
        private const val CONTACT_EDIT_OVERLAY = 851969
        private const val DELETE_DIALOG = 851970
        private const val CHAT_ROOM_OVERLAY = 13631493
        private const val DIALOG_WIFI_WARNING = 13631492

        /**
         * Bundle key for a string resource id that replaces the delete dialog's message; only the
         * chat room delete option in showChatOperations sets it.
         */
        private const val KEY_MESSAGE_ID = "KEY_MESSAGE_ID"

        /**
         * Keys for the same per-tab positions, written to the saved instance Bundle in onSaveState
         * and read in onRestoreState.
         */
        private const val KEY_LAYOUT_STATE_IM_TAB = "IM_LAYOUT_STATE"
        private const val KEY_LAYOUT_STATE_SMS_TAB = "SMS_LAYOUT_STATE"
        private const val KEY_LAYOUT_STATE_CHAT_ROOMS_TAB = "CHAT_ROOMS_LAYOUT_STATE"
    }

    /**
     * Holds the throttled FAB click subscriptions made in onResume and the menu re-enable timer;
     * onPause clears it so it can be reused on the next resume, and onDestroy disposes it for
     * good.
     */
    private val disposables = CompositeDisposable()
    private lateinit var mAdapter: ConversationListAdapter
    private lateinit var mLayoutManager: ScrollLinearLayoutManager
    private var mNewConversationEnabled = true
    /**
     * Subscription that turns a buddy pick into navigation; each new pick disposes the previous
     * one, and onStop disposes it so a late group chat result cannot navigate after the screen
     * stops.
     */
    private var mHandlePickedBuddiesDisposable: Disposable? = null

    /**
     * True while the room FAB menu is expanded; hideFabMenu, newImAction and onBackPressed read it
     * to decide whether to collapse the menu.
     */
    private var mFabMenuVisible = false

    /**
     * Reacts only to new selections; reselecting or leaving a tab does nothing. setupTabs detaches
     * it while rebuilding the tabs, so selections made there do not reach the presenter or trigger
     * a refresh.
     */
    val tabListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            // setupTabs tags every tab with its ConversationTab; a tab with no tag reports through
            // CrashInDebug and the selection is ignored.
            val filterType: ConversationTab = tab.tag as ConversationTab? ?: return run {
                CrashInDebug.with(TAG, "Filter type is null.")
            }

            // Leaving the rooms tab collapses the room menu; hideFabMenu returns at once when the
            // menu is already closed, so this is harmless on repeated switches.
            when (filterType) {
                ConversationTab.Rooms -> {}
                ConversationTab.SMS,
                ConversationTab.IM -> hideFabMenu()
            }
            // The presenter is told about the new tab first, because updateNewConversationFab
            // reads presenter.conversationTab to decide whether the plus button shows.
            presenter.setConversationTab(filterType)
            updateSwipeToRefreshLayout()
            updateNewConversationFab()
            presenter.refreshConversations()
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }
    private val branding: Branding get() = BriaGraph.branding

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = ConversationListScreenBinding.inflate(inflater)

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)

        branding.colorTabLayout(binding.conversationListScreenTabs)
        branding.colorFloatingActionButton(binding.fabCreateRoom, ESetting.ColorBrandDefault)
        branding.colorFloatingActionButton(binding.fabJoinRoom, ESetting.ColorBrandDefault)
        branding.colorFloatingActionButton(binding.fabPlus, ESetting.ColorBrandDefault)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.run {
            // Only the presence of this key counts, not its value; it opens the buddy picker with
            // no arguments.
            if (containsKey("FAST_SHORTCUT_ACTION_MESSAGE")) {
                showBuddyPicker(null)
            }
        }

        Log.d(TAG, "onCreate(): toolbar is null: ${mToolbar == null}")
        // Pull-to-refresh is switched on or off later by the presenter's flowable in onStart; here
        // only the refresh callback is attached.
        binding.conversationListScreenSwipeRefresh.setOnRefreshListener(ConversationListScreenSwipeRefreshListener(this))

        // The adapter reads presenter.data and presenter.cachedData and shares
        // presenter.adapterState, so a selection change written to adapterState in
        // onNewMessageObject only needs notifyDataSetChanged to appear.
        mAdapter = ConversationListAdapter(presenter.data, presenter.cachedData,
            { item -> this.onItemClicked(item) },
            { view, item -> this.onItemLongClicked(view, item) },
            branding, presenter.adapterState
        )
        mLayoutManager = ScrollLinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        binding.conversationListScreenRecyclerView.adapter = mAdapter
        binding.conversationListScreenRecyclerView.layoutManager = mLayoutManager
        binding.conversationListScreenRecyclerView.setHasFixedSize(true)
        // Every scroll reports the last visible position to the presenter; LinearLayoutManager
        // returns RecyclerView.NO_POSITION (-1) when nothing is laid out, and that value is passed
        // on unchanged.
        binding.conversationListScreenRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition()
                presenter.updateLastVisibleItem(lastVisiblePosition)

            }
        })
        updateNewConversationFab()

        // Tapping the dimmed overlay behind the expanded room menu collapses the menu.
        binding.conversationListFabOverlay.onClick {
            hideFabMenu()
        }
        // Tabs must exist before handleBundleNavigation at the end of onCreate, because that
        // method finds tabs by their tag.
        setupTabs()

        // A search still active in the presenter is written back into the view and reopened, so
        // the visible query matches the filtered list after the screen is recreated.
        val searchString = presenter.activeSearchString
        if (searchString.isNotEmpty()) {
            binding.conversationListSearchView.setSearchString(searchString)
            binding.conversationListSearchView.open(true)
        }
        // Opening search slides the tab bar away and closing it brings it back; each query goes to
        // presenter.searchForRooms, and clearing adds nothing beyond that.
        binding.conversationListSearchView.setEventHandler(object : CustomSearchView.EventHandler {

            override fun onClear() {

            }

            override fun searchFor(searchString: String) {
                presenter.searchForRooms(searchString)
            }

            override fun onClosed() {
                showTabWidget()
            }

            override fun onOpened() {
                hideTabWidget()
            }
        })
        binding.conversationListSearchView.setDelayedSearchInterval(0)
        // Passing the creation bundle lets a SESSION_TYPE entry choose the tab the screen opens
        // on.
        handleBundleNavigation(savedInstanceState)
    }

    /**
     * Handles a bundle delivered to the existing screen the same way onCreate and onStart do: the
     * shortcut key opens the buddy picker, KEY_SHARE_TEXT forwards the bundle to the picker, and
     * SESSION_TYPE switches the tab.
     */
    public override fun onNewConfig(newConfig: Bundle?) {
        super.onNewConfig(newConfig)

        newConfig?.run {
            if (containsKey("FAST_SHORTCUT_ACTION_MESSAGE")) {
                showBuddyPicker(null)
            }
        }

        newConfig?.run {
            if (getBoolean(KEY_SHARE_TEXT, false)) {
                val args = Bundle()
                // The incoming bundle is nested as one entry rather than merged, so its keys
                // cannot collide with the picker's own arguments.
                args.putBundle("KEY_OPAQUE_PAYLOAD_BUNDLE", newConfig)
                showBuddyPicker(args)
            }
        }

        handleBundleNavigation(newConfig)
    }

    /**
     * Switches to the tab named by SESSION_TYPE. Selecting the tab fires tabListener, which
     * updates the presenter, the FAB and the list, so nothing else is set here. Nothing happens
     * when the value is missing, when that tab is already current, or when the tab is hidden and
     * getTabByFilterType returns null.
     */
    private fun handleBundleNavigation(bundle: Bundle?) {
        if (bundle == null) return

        if (bundle.containsKey("SESSION_TYPE")) {
            val sessionTypeToSwitchTo = bundle.getSerializable("SESSION_TYPE") as ConversationTab?

            if (sessionTypeToSwitchTo != null && presenter.conversationTab != sessionTypeToSwitchTo) {
                Log.d(TAG, "Changing tab to $sessionTypeToSwitchTo")
                getTabByFilterType(sessionTypeToSwitchTo)?.select()
            }
        }
    }

    /**
     * Attaches to the presenter before any of its state is read; onStop saves the list position
     * and then undoes this with unsubscribe.
     */
    public override fun onStart(outState: Bundle?) {
        Log.d(TAG, "onStart")
        super.onStart(outState)

        presenter.subscribe(this)
        // Puts back the scroll position that saveLayoutState stored for the tab that is current
        // now.
        restoreLayoutState()

        outState?.run {
            if (getBoolean(KEY_SHARE_TEXT, false)) {
                val args = Bundle()
                args.putBundle("KEY_OPAQUE_PAYLOAD_BUNDLE", outState)
                showBuddyPicker(args)
            }
        }

        updateSwipeToRefreshLayout()
        // Each emission also stops any running refresh spinner, so enabling or disabling
        // pull-to-refresh never leaves a spinner turning.
        presenter.isSwipeRefreshEnabledFlowable()
            .subscribeOnStart(mStartStopDisposables) {
                binding.conversationListScreenSwipeRefresh.isRefreshing = false
                binding.conversationListScreenSwipeRefresh.isEnabled = it
            }

        // combineLatest reapplies the visibility whenever either source emits; findItem may return
        // null, and that case is skipped.
        Flowables.combineLatest(getMenuUpdateFlowable(), presenter.getMenuItemNewVisible())
            .subscribeOnStart(mStartStopDisposables) {
                // The toolbar new item shows only in tablet mode; on phones the plus FAB starts
                // conversations instead (see updateNewConversationFab).
                val menuItemVisible = it.second.and(isInTabletMode)
                val menuItem = toolbar!!.menu.findItem(R.id.conversation_list_new)
                if (menuItem != null) {
                    menuItem.isVisible = menuItemVisible
                }
            }

        Flowables.combineLatest(getMenuUpdateFlowable(), presenter.getMenuItemSearchVisible())
            .subscribeOnStart(mStartStopDisposables) {
                val menuItemVisible = it.second
                val menuItem = toolbar!!.menu.findItem(R.id.conversation_list_search)
                if (menuItem != null) {
                    menuItem.isVisible = menuItemVisible
                }
            }

        // The adapter registers its own subscriptions in the same start/stop composite, so they
        // end together with this screen's.
        mAdapter.onStart(mStartStopDisposables)
    }

    /**
     * Pending buddy-pick navigation is cancelled, then the list position is saved while
     * presenter.conversationTab still names the shown tab, then the presenter is detached. When
     * finishing, search is closed and its handler removed so no search callback reaches the screen
     * afterwards.
     */
    public override fun onStop(finishing: Boolean) {
        super.onStop(finishing)

        mHandlePickedBuddiesDisposable?.dispose()

        saveLayoutState()

        if (finishing) {
            binding.conversationListSearchView.close()
            binding.conversationListSearchView.setEventHandler(null)
        }

        presenter.unsubscribe(this)
    }

    /**
     * Click streams are attached here and cleared in onPause. throttleFirst passes the first tap
     * and drops the rest for 500 ms: taps at 0, 200 and 600 ms act at 0 and 600 only.
     */
    public override fun onResume() {
        super.onResume()
        disposables.add(
            RxView.clicks(binding.fabPlus)
                .throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    newImAction()
                }
        )
        disposables.add(
            RxView.clicks(binding.fabCreateRoom)
                .throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    // Both room buttons first ask canCreateChatRoom and show a snack when the
                    // service is not ready; in both cases the room menu collapses afterwards.
                    if (presenter.canCreateChatRoom()) {
                        showCreateChatRoomScreen()
                    } else {
                        showSnack(R.string.tServiceNotReady)
                    }
                    hideFabMenu()
                }
        )
        disposables.add(
            RxView.clicks(binding.fabJoinRoom)
                .throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    if (presenter.canCreateChatRoom()) {
                        // The chosen rooms come back through onNewMessageObject as
                        // JoinRoomScreen.Result and are passed to presenter.joinSelectedRooms.
                        showScreenForResult(EMainScreenList.JOIN_CHAT_ROOM_SCREEN)
                    } else {
                        showSnack(R.string.tServiceNotReady)
                    }
                    hideFabMenu()
                }
        )

        // Brings tab bar visibility, presence icon and title up to date with any state changed
        // while the screen was not resumed.
        updateToolbarAndFilter()
        presenter.let {
            // The Wi-Fi warning is checked only when registration is limited to Wi-Fi and no Wi-Fi
            // connection is present.
            if (it.isWifiOnlyRegistration && it.noWiFiConnectivity()) {
                checkWiFiWarning()
            }
        }
        updateNewConversationFab()

        presenter.refreshConversations()

        // One-shot flag set by the presenter: the search view is closed once and the flag cleared,
        // so later resumes keep the user's search.
        if (presenter.resetSearchAfterIMSettingChanged) {
            Log.d(TAG, "Closing search view")
            binding.conversationListSearchView.close()
            presenter.resetSearchAfterIMSettingChanged = false
        }
    }

    /**
     * Tablets show room creation as a dialog over the list; phones open it as a screen for result
     * with an empty bundle.
     */
    private fun showCreateChatRoomScreen() {
        if (isInTabletMode) {
            showDialog(CHAT_ROOM_OVERLAY)
        } else {
            showScreenForResult(EMainScreenList.CHAT_ROOM_CREATION_SCREEN, Bundle())
        }
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        disposables.dispose()
    }

    /**
     * clear, unlike dispose, leaves the composite usable for the next onResume. Setting the flag
     * back to true covers a re-enable timer that the clear cancelled before it fired.
     */
    public override fun onPause(finishing: Boolean) {
        super.onPause(finishing)
        disposables.clear()
        mNewConversationEnabled = true
    }

    /**
     * Stores the layout manager's state under the current tab's key through save(); only the
     * current tab is written, other tabs keep their older entries.
     */
    protected fun saveLayoutState() {
        val layoutState = mLayoutManager.onSaveInstanceState()
        when (presenter.conversationTab) {
            ConversationTab.IM -> save(IM_STATE, layoutState)
            ConversationTab.SMS -> save(SMS_STATE, layoutState)
            ConversationTab.Rooms -> save(CHAT_ROOMS_STATE, layoutState)
        }
    }

    /**
     * Reads the state stored for the current tab; a missing entry, or one that is not Parcelable,
     * leaves the list position as it is.
     */
    protected fun restoreLayoutState() {
        val layoutState = when (presenter.conversationTab) {
            ConversationTab.IM -> restore(IM_STATE) as? Parcelable
            ConversationTab.SMS -> restore(SMS_STATE) as? Parcelable
            ConversationTab.Rooms -> restore(CHAT_ROOMS_STATE) as? Parcelable
        }
        layoutState?.run {
            mLayoutManager.onRestoreInstanceState(layoutState)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getPresenterClass(): Class<Presenter> = ConversationListPresenter::class.java as Class<Presenter>

    /**
     * Tablets show a fixed messaging title; phones take the title from the presenter.
     */
    override fun getTitle(): String {
        return if (isInTabletMode) {
            getString(R.string.tMessaging)
        } else {
            presenter.title
        }
    }

    /**
     * Builds the dialogs requested through showDialog; any id not handled here goes to the base
     * screen.
     */
    override fun createDialog(which: Int, ssd: Bundle?): Dialog? {
        return when (which) {
            CONTACT_EDIT_OVERLAY -> {
                ScreenHolderDialog.builder(activity).screen(EMainScreenList.CONTACT_EDIT)
                    .style(4).bundle(ssd).build()
            }

            DELETE_DIALOG -> {
                // ssd must be the bundle built in showChatOperations: it carries the conversation
                // id and, for rooms, KEY_MESSAGE_ID. Without that key the generic confirmation
                // text is used.
                val msg = ssd!!.getInt(KEY_MESSAGE_ID, R.string.tAreYouSureDialog)
                AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.tYes) { _, _ ->
                        val id = ConversationId.fromBundle(ssd)
                        presenter.deleteSession(id)
                    }
                    .setNegativeButton(R.string.tNo, null)
                    .create()
            }

            // Tablet room creation overlay, shown without a title and without arguments.
            CHAT_ROOM_OVERLAY -> {
                ScreenHolderDialog.builder(activity)
                    .screen(EMainScreenList.CHAT_ROOM_CREATION_SCREEN)
                    .style(4)
                    .showTitle(false)
                    .build()
            }

            else -> super.createDialog(which, ssd)
        }
    }

    /**
     * Opens pickers and room screens for result. On phones each becomes a plain holder dialog
     * carrying ssd; on tablets it is a popover anchored below the toolbar's new item, with arrow
     * and background in the presenter's toolbar color. Any other screen goes to the base
     * implementation.
     */
    override fun createDialogForResult(whichScreen: IScreenEnum, ssd: Bundle): ScreenHolderDialog {
        return when {
            whichScreen === EMainScreenList.SMS_PICKER -> {
                if (!isInTabletMode) {
                    return ScreenHolderDialog.builder(activity).screen(whichScreen)
                        .style(4).bundle(ssd).build()
                }

                // The toolbar color is decoded to an int once and used for both arrow and
                // background, so the popover and its arrow match.
                val backgroundIntColor = Coloring.decodeColor(presenter.toolbarColor)

                val builder = ScreenHolderDialog.builder(activity).screen(whichScreen)
                builder.anchorView(toolbar!!.findViewById(R.id.conversation_list_new))
                    .gravity(Gravity.BOTTOM)
                    .arrowColor(backgroundIntColor)
                    .backgroundColor(backgroundIntColor)
                    .bundle(ssd)
                    .build()
            }

            whichScreen === EMainScreenList.BUDDY_PICKER -> {
                if (!isInTabletMode) {
                    return ScreenHolderDialog.builder(activity).screen(whichScreen)
                        .style(4).bundle(ssd).build()
                }

                val backgroundIntColor = Coloring.decodeColor(presenter.toolbarColor)

                val builder = ScreenHolderDialog.builder(activity).screen(EMainScreenList.BUDDY_PICKER)
                builder.anchorView(toolbar!!.findViewById(R.id.conversation_list_new))
                    .gravity(Gravity.BOTTOM)
                    .arrowColor(backgroundIntColor)
                    .backgroundColor(backgroundIntColor)
                    .bundle(ssd)
                    .build()
            }

            whichScreen === EMainScreenList.JOIN_CHAT_ROOM_SCREEN -> {
                if (!isInTabletMode) {
                    return ScreenHolderDialog.builder(activity).screen(whichScreen)
                        .style(4).bundle(ssd).build()
                }

                val backgroundIntColor = Coloring.decodeColor(presenter.toolbarColor)

                val builder = ScreenHolderDialog.builder(activity).screen(EMainScreenList.JOIN_CHAT_ROOM_SCREEN)
                builder.anchorView(toolbar!!.findViewById(R.id.conversation_list_new))
                    .gravity(Gravity.BOTTOM)
                    .arrowColor(backgroundIntColor)
                    .backgroundColor(backgroundIntColor)
                    .bundle(ssd)
                    .build()
            }

            whichScreen === EMainScreenList.CHAT_ROOM_CREATION_SCREEN -> {
                if (!isInTabletMode) {
                    return ScreenHolderDialog.builder(activity).screen(whichScreen)
                        .style(4).bundle(ssd).build()
                }

                val backgroundIntColor = Coloring.decodeColor(presenter.toolbarColor)

                val builder = ScreenHolderDialog.builder(activity).screen(EMainScreenList.CHAT_ROOM_CREATION_SCREEN)
                builder.anchorView(toolbar!!.findViewById(R.id.conversation_list_new))
                    .gravity(Gravity.BOTTOM)
                    .arrowColor(backgroundIntColor)
                    .backgroundColor(backgroundIntColor)
                    .bundle(ssd)
                    .build()
            }

            else -> super.createDialogForResult(whichScreen, ssd)
        }
    }

    /**
     * Dispatches on the presenter's Events. The type of event.data depends on the event and is
     * cast without checks, so the presenter and each branch here must agree on it.
     */
    public override fun onPresenterEvent(event: PresenterEvent) {
        val type = event.type as Events
        Log.d(TAG, "onPresenterEvent: $type")
        when (type) {
            // data is the bundle describing the conversation to open.
            Events.GO_TO_SESSION_DETAILS -> {
                coordinator.flow(event.data as Bundle?)
                    .goTo(EMainScreenList.CONVERSATION)
            }

            // Nothing happens when data is null. 140 is the request code that
            // onRequestPermissionsResult checks to resume this navigation with the saved data once
            // permission is granted.
            Events.GO_TO_CONTACT_EDIT_SCREEN -> event.data?.run {
                if (checkOrRequestContactsPermission(140)) {
                    goToAddSipBuddy(event.data as Bundle?)
                } else {
                    // Store data in presenter object to use when the permission result comes
                    presenter.setSavedEventData(event.data)
                }
            }

            Events.GO_TO_ADD_XMPP_BUDDY_SCREEN -> event.data?.run {
                coordinator.apply {
                    flow(event.data as Bundle).goTo(EMainScreenList.XMPP_BUDDY_ADD)
                }
            }

            // Chat rooms open by a Long id under CHAT_ROOM, so data must be a non-null Long here.
            Events.GO_TO_CHAT_ROOM_SCREEN -> {
                val args = Bundle(1)
                args.putLong("CHAT_ROOM", event.data as Long)
                coordinator.flow().withBundle(args).goTo(EMainScreenList.CONVERSATION)
            }

            // data maps each tab to whether its badge shows; a tab missing from the map gets its
            // badge hidden.
            Events.TAB_BADGE_UPDATE -> {
                @Suppress("UNCHECKED_CAST")
                val tabBadgeStates = event.data as MutableMap<ConversationTab, Boolean>
                updateTabBadges(tabBadgeStates)
            }

            // A tab change coming from the presenter closes search and refreshes the FAB and the
            // refresh layout for the new tab.
            Events.FILTER_TYPE_CHANGED -> {
                binding.conversationListSearchView.close()
                updateNewConversationFab()
                updateSwipeToRefreshLayout()
            }

            Events.UPDATE_FAB -> updateNewConversationFab()

            Events.TAB_UPDATE -> setupTabs()

            Events.PRESENCE_UPDATE -> updateToolbarAndFilter()

            Events.OPEN_PRESENCE_CHANGE_SCR -> coordinator.flow().goTo(EMainScreenList.PRESENCE_CHANGE)

            // After the list redraws, any open long-press popup is dismissed and the refresh
            // spinner stopped.
            Events.SESSIONS_UPDATED -> {
                val listIsNotEmpty = event.data as Boolean
                val showNoResults = listIsNotEmpty && !binding.conversationListSearchView.isEmpty
                binding.conversationListScreenListInfo.setText(R.string.tNoResults)
                binding.conversationListScreenListInfo.setVisible(showNoResults)
                mAdapter.notifyDataSetChanged()

                dismissPopup()
                binding.conversationListScreenSwipeRefresh.isRefreshing = false
            }

            // Jumps to the top when a message arrives; skipped while the list is empty.
            Events.MESSAGE_RECEIVED -> if (mAdapter.itemCount > 0) {
                mLayoutManager.scrollToPosition(0)
            }

            // Both the contact selector event and the SMS picker event open the SMS picker.
            Events.SHOW_CONTACT_SELECTOR -> showSMSPicker()

            Events.SHOW_SMS_PICKER -> {
                showSMSPicker()
            }

            Events.SHOW_CONTACT_PICKER -> {
                showContactPicker()
            }

            // data may be text or a string resource id; any other type shows nothing.
            Events.SHOW_TOAST -> {
                if (event.data is String) {
                    toastLong(event.data as String)
                } else if (event.data is Int) {
                    toastLong(getString(event.data as Int))
                }
            }

            // The timer starts only when messageDelFailedErrorTime is positive; it receives the
            // toast, that time, the same time as a Long, and a 1000 ms step. Zero or less leaves a
            // plain short toast.
            Events.SHOW_ERROR -> {
                val toast = Toast.makeText(activity, event.data as String?, Toast.LENGTH_SHORT)
                toast.show()

                val delayTime = presenter.messageDelFailedErrorTime
                if (delayTime > 0) {
                    ConversationListScreenErrorToastTimer(toast, delayTime, delayTime.toLong(), 1000L).start()
                }
            }

            else -> {}
        }
    }

    /**
     * Matches each tab's tag against the map; a null tag or a missing key compares unequal to true
     * and hides the badge. Tabs without a badge are skipped.
     */
    private fun updateTabBadges(tabBadgeStates: MutableMap<ConversationTab, Boolean>) {
        for (i in 0..<binding.conversationListScreenTabs.tabCount) {
            binding.conversationListScreenTabs.getTabAt(i)?.let { tab ->
                tab.badge?.let { badge ->
                    badge.isVisible = tabBadgeStates[tab.tag] == true
                }
            }
        }
    }

    /**
     * Only stops the spinner; whether pull-to-refresh is enabled is decided by the flowable in
     * onStart.
     */
    private fun updateSwipeToRefreshLayout() {
        binding.conversationListScreenSwipeRefresh.isRefreshing = false
    }

    /**
     * Tablets hide the plus button on the people and SMS tabs, where the toolbar new item takes
     * over; the rooms tab keeps it because it expands the room menu.
     */
    private fun updateNewConversationFab() {
        if (isInTabletMode && presenter.conversationTab != ConversationTab.Rooms) {
            binding.fabPlus.visibility = View.GONE
        } else {
            binding.fabPlus.visibility = View.VISIBLE
        }
    }

    /**
     * Picks the new-conversation flow for the current tab; reached from the plus button and from
     * the toolbar new item.
     */
    protected open fun newImAction() {
        Log.d(TAG, "newImAction, filter: ${presenter.conversationTab}")
        when (presenter.conversationTab) {
            ConversationTab.IM -> showBuddyPicker(null)
            ConversationTab.SMS -> {
                presenter.run {
                    if (isWifiOnlyRegistration && noWiFiConnectivity()) {
                        showDialog(DIALOG_WIFI_WARNING)
                    } else {
                        // 0 SMS accounts: a toast; 1: permission check, then the picker; 2 or
                        // more: the account chooser opened for result, whose answer arrives in
                        // onNewMessageObject as AccountSelectScreen.Result and goes to
                        // finishAccountSelection.
                        when (noOfSMSAccounts) {
                            0 -> {
                                Log.d(TAG, "No active SMS accounts.")
                                Toast.makeText(activity, R.string.tNoActiveSmsAccount, Toast.LENGTH_LONG).show()
                            }
                            1 -> {
                                Log.d(TAG, "Show contact picker.")
                                checkPermissionsAndShowSmsPicker()
                            }
                            else -> {
                                Log.d(TAG, "Show account chooser.")
                                showScreenForResult(EMainScreenList.ACCOUNT_SELECT, 8, selectSMSAccountData)
                            }
                        }
                    }
                }
            }

            // The rooms tab toggles the room menu instead of opening a picker.
            ConversationTab.Rooms ->
                if (mFabMenuVisible) {
                    hideFabMenu()
                } else {
                    mFabMenuVisible = true
                    showFabMenu()
                }
        }
    }

    /**
     * Fades the overlay in and slides the join button up by one fab_size, hiding the plus button
     * and showing both room buttons; labels appear only when the slide ends. setListener replaces
     * the previous listener on each view's animator, so listeners set by hideFabMenu do not fire
     * for these animations.
     */
    private fun showFabMenu() {
        mFabMenuVisible = true
        binding.conversationListFabOverlay.animate()
            .alpha(1.0f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    binding.conversationListFabOverlay.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        binding.fabJoinRoom.animate().translationY(-resources.getDimension(R.dimen.fab_size))
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    binding.fabPlus.visibility = View.GONE
                    binding.fabJoinRoom.visibility = View.VISIBLE
                    binding.fabCreateRoom.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {
                    binding.joinRoomLabel.visibility = View.VISIBLE
                    binding.createRoomLabel.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
    }

    /**
     * Runs only while the menu is open. The flag is cleared at once, so further calls during the
     * animation return early. When the slide back ends, both room buttons and the overlay hide and
     * updateNewConversationFab shows the plus button again where allowed.
     */
    private fun hideFabMenu() {
        if (mFabMenuVisible) {
            mFabMenuVisible = false
            binding.fabJoinRoom.animate().translationY(0f).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    binding.conversationListFabOverlay.visibility = View.VISIBLE
                    binding.joinRoomLabel.visibility = View.GONE
                    binding.createRoomLabel.visibility = View.GONE
                }

                override fun onAnimationEnd(animator: Animator) {
                    binding.conversationListFabOverlay.visibility = View.GONE
                    binding.fabJoinRoom.visibility = View.GONE
                    binding.fabCreateRoom.visibility = View.GONE
                    updateNewConversationFab()
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            // Fades the overlay out; both end listeners hide it, so it ends up gone whichever
            // animation finishes first.
            binding.conversationListFabOverlay.animate().alpha(0.0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        binding.conversationListFabOverlay.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }
    }

    /**
     * Receives results from screens opened for result, told apart by sender; each message is cast
     * to that sender's result type, so a sender must always send that type.
     */
    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        if (sender === EMainScreenList.ACCOUNT_SELECT) {
            message as AccountSelectScreen.Result
            presenter.finishAccountSelection(message.account)
        } else if (sender === EMainScreenList.JOIN_CHAT_ROOM_SCREEN) {
            message as JoinRoomScreen.Result
            presenter.joinSelectedRooms(message.rooms)
        } else if (sender === EMainScreenList.BUDDY_PICKER) {
            handlePickedBuddies(message as BuddyPickerScreen.Result)
        } else if (sender === EMainScreenList.CONTACT_PICKER) {
            message as ContactPickerScreen.Result
            presenter.addContactDataToExistingContactSaga().contactSelected(message.androidContact.contactId)
        } else if (sender === EMainScreenList.CONVERSATION) {
            message as ConvScreen.SelectConversation
            // A null conversation means nothing is selected any more, so the highlighted row is
            // cleared.
            if (message.conversation == null) {
                presenter.adapterState.selectedItem = null
                mAdapter.notifyDataSetChanged()
                Log.d(TAG, "Thread deselected!")
            } else {
                // Maps the chat type to the tab that lists it; an unknown type is logged and the
                // method returns without touching the selection.
                val tab = when (message.conversation.chatType) {
                    ChatType.XMPP,
                    ChatType.SIP,
                    ChatType.PCR_GROUPCHAT -> {
                        ConversationTab.IM
                    }

                    ChatType.SMS,
                    ChatType.SMS_API -> {
                        ConversationTab.SMS
                    }

                    ChatType.CHAT_ROOM -> {
                        ConversationTab.Rooms
                    }

                    else -> {
                        Log.w(TAG, "Can't find ConversationTab for '${message.conversation.chatType}' ChatType")
                        return
                    }
                }
                // Selecting fires tabListener when the tab differs from the current one; a hidden
                // tab gives null, and then only the highlight is set.
                val tabToSelect = getTabByFilterType(tab)
                tabToSelect?.select()

                presenter.adapterState.selectedItem = message.conversation.id
                mAdapter.notifyDataSetChanged()
                Log.d(TAG, "Selected: Tab '${tabToSelect?.text}' ConvID '${message.conversation.id}'")
            }
        } else {
            super.onNewMessageObject(message, sender)
        }
    }

    /**
     * Handles the SMS picker's Bundle result: the conversation type is SMS_API or SMS according to
     * the SMS account's type, the selected numbers are converted by the presenter, and the account
     * identifier is added. With no SMS account only a toast is shown.
     */
    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        Log.d(TAG, "onNewMessage: $sender $message")
        if (sender === EMainScreenList.SMS_PICKER) {
            if (presenter.noOfSMSAccounts > 0) {
                val args = Bundle()
                if (presenter.smsAccount!!.type === EAccountType.SmsApi) {
                    args.putInt("CONVERSATION_TYPE", ChatType.SMS_API.typeId)
                } else {
                    args.putInt("CONVERSATION_TYPE", ChatType.SMS.typeId)
                }

                args.putParcelableArrayList("RAW_SMS_NUMBERS", presenter.getSMSNumbers(message.getParcelableArrayList("selected_numbers")))
                args.putString("KEY_CHAT_ACCOUNT_IDENTIFIER", presenter.smsAccount!!.identifier)

                coordinator.flow(args).goTo(EMainScreenList.CONVERSATION)
            } else {
                toastLong(getString(R.string.tNoActiveSmsAccount))
            }
        }
    }

    /**
     * Turns picked buddies into the bundle for a new conversation. An invalid list toasts and
     * stops; an empty list, or a first buddy whose key gives no account type, stops silently. One
     * buddy opens a one-to-one chat directly; more start a group chat through the presenter. Both
     * paths pass the bundle through ConversationListScreenSharedTextMapper with the picker result
     * before navigating.
     */
    private fun handlePickedBuddies(message: BuddyPickerScreen.Result) {
        if (!presenter.isBuddyListValid(message.buddies)) {
            Toast.makeText(activity, R.string.tUnableToCreateSessionForBuddies, Toast.LENGTH_SHORT).show()
            return
        }

        if (message.buddies.isEmpty()) return

        // Only the first buddy's key decides the account type for the whole selection.
        val accountType = Participant(message.buddies.first().buddyKey).type

        val bundleObservable = if (accountType != null) {
            if (message.buddies.size == 1) {
                // Sip becomes SIP, Xmpp becomes XMPP, and any other type becomes INVALID, which is
                // still sent on.
                val type = when (accountType) {
                    EAccountType.Sip -> ChatType.SIP
                    EAccountType.Xmpp -> ChatType.XMPP
                    else -> ChatType.INVALID
                }
                val args = Bundle()
                args.putInt("CONVERSATION_TYPE", type.typeId)
                val participantIds = ArrayList<String>()
                participantIds.add(message.buddies.first().buddyKey)
                args.putStringArrayList("BUDDY_IDS", participantIds)
                Observable.just(args)
            } else {
                // A group chat is attempted for any account type; a non-XMPP type only logs an
                // error first.
                if (accountType != EAccountType.Xmpp) {
                    Log.e(TAG, "Unsupported group chat type: $accountType")
                }
                val participantIds = ArrayList<String>()
                val buddyIds: List<String> = message.buddies.map { obj: Buddy -> obj.buddyKey }
                participantIds.addAll(buddyIds)
                val observable: Observable<ChatRoomApiImpl.StartNewGroupChatResult> =
                    presenter.createGroupChat(participantIds).toObservable()

                // Error and Timeout results toast on the main thread and are filtered out, so no
                // navigation follows; any other result is mapped to a conversation bundle.
                observable.observeOn(AndroidSchedulers.mainThread())
                    .filter {
                        when (it) {
                            is ChatRoomApiImpl.StartNewGroupChatResult.Error -> {
                                toastLong(it.message)
                                return@filter false
                            }

                            is ChatRoomApiImpl.StartNewGroupChatResult.Timeout -> {
                                toastLong(R.string.tOperationHasTimedOut)
                                return@filter false
                            }

                            else -> return@filter true
                        }
                    }
                    .map(ConversationListScreenNewGroupChatBundleMapper)
            }
        } else {
            return
        }

        // Disposing the previous subscription means only the latest pick can navigate; errors go
        // to a shared handler instead of reaching subscribe without one.
        mHandlePickedBuddiesDisposable?.dispose()
        mHandlePickedBuddiesDisposable = bundleObservable
            .map(ConversationListScreenSharedTextMapper(message))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                coordinator.flow(it).goTo(EMainScreenList.CONVERSATION)
            }, ConversationListScreenPickedBuddiesErrorHandler)
    }

    /**
     * Long-press popup for one conversation; each option is shown only when the presenter allows
     * it for this item.
     */
    private fun showChatOperations(view: View, item: ConversationListItemData) {
        val popUp = PopupMenu(activity, view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        popUp.inflate(R.menu.chat_list_operations)
        val menu: Menu = popUp.getMenu()

        menu.findItem(R.id.chat_option_delete_im).isVisible = presenter.isDeleteImVisible()
        menu.findItem(R.id.chat_option_delete_sms).isVisible = presenter.isDeleteSmsVisible()
        menu.findItem(R.id.chat_option_delete_chat_room).isVisible = presenter.shouldShowDeleteChatRoom(item)
        menu.findItem(R.id.chat_option_leave_chat_room).isVisible = presenter.shouldShowLeaveChatRoom(item)
        menu.findItem(R.id.chat_option_add_buddy).isVisible = presenter.canSaveBuddy(item)
        menu.findItem(R.id.chat_option_add_contact).isVisible = presenter.canSaveContact(item)
        menu.findItem(R.id.chat_option_add_to_existing).isVisible = presenter.canAddToExisting(item)

        popUp.onMenuItemClickWithCatch { itemNext ->
            when (itemNext.itemId) {
                // All three delete options ask for confirmation through DELETE_DIALOG with the
                // conversation id bundle; room deletion adds its own message id.
                R.id.chat_option_delete_im, R.id.chat_option_delete_sms, R.id.chat_option_delete_chat_room -> {
                    val args = item.getConversationId().toBundle()
                    if (itemNext.itemId == R.id.chat_option_delete_chat_room) {
                        args.putInt(KEY_MESSAGE_ID, R.string.tChatRoomAreYouSureYouWantToDeleteThisRoom)
                    }
                    showDialog(DELETE_DIALOG, args)
                }

                R.id.chat_option_add_to_existing -> {
                    presenter.addContactDataToExistingContactSaga()
                        .conversationSelectedAndPopupItemClicked(item)
                }

                R.id.chat_option_add_contact -> presenter.handleSaveContact(item)
                R.id.chat_option_add_buddy -> presenter.handleSaveBuddy(item)
                // Leaving a room calls deleteSession with the item directly, with no dialog.
                R.id.chat_option_leave_chat_room -> presenter.deleteSession(item)
            }
        }
        showPopupMenu(popUp)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.conversation_list_new) {
            // The flag stays false for 500 ms after a tap, and any further taps in that window are
            // ignored. The reset timer goes into disposables, so a pause before it fires clears
            // the timer, and onPause then sets the flag back to true.
            if (mNewConversationEnabled) {
                mNewConversationEnabled = false
                disposables.add(
                    Observable.timer(500, TimeUnit.MILLISECONDS, Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {
                            mNewConversationEnabled = true
                        }
                )
                newImAction()
            }
        } else if (item.itemId == R.id.conversation_list_search) {
            // The search item opens the view and consumes the click; the new item falls through to
            // super after being handled.
            binding.conversationListSearchView.open(true)
            return true
        }
        return super.onMenuItemClick(item)
    }

    override fun getMenuId(): Int = R.menu.conversation_list_menu

    /**
     * Tablets show contact editing as an overlay dialog with args; phones navigate to the contact
     * edit screen.
     */
    private fun goToAddSipBuddy(args: Bundle?) {
        if (isInTabletMode) {
            showDialog(CONTACT_EDIT_OVERLAY, args)
        } else {
            coordinator.flow(args).goTo(EMainScreenList.CONTACT_EDIT)
        }
    }

    /**
     * The picked contact returns through onNewMessageObject and is passed to the
     * add-to-existing-contact flow.
     */
    private fun showContactPicker() {
        val args = Bundle(1)

        showScreenForResult(EMainScreenList.CONTACT_PICKER, 4, args)
    }

    /**
     * The tab bar shows only when the presenter enables the filter bar and search is closed. The
     * presence icon goes in the navigation slot on phones when its id is non-zero; an id of 0, or
     * tablet mode, clears it.
     */
    private fun updateToolbarAndFilter() {
        Log.d(TAG, "updateToolbarAndFilter")

        binding.conversationListScreenTabs.visibility = if (presenter.isFilterBarVisible && !binding.conversationListSearchView.isOpen) View.VISIBLE else View.GONE

        val presenceIcon = presenter.presenceIcon
        if (presenceIcon != 0 && !isInTabletMode) {
            showPresenceIcon(presenceIcon)
        } else {
            hidePresenceIcon()
        }
        updateTitle()
        recolorToolbar()
    }

    /**
     * Rebuilds the tabs from the presenter's visibility flags in fixed order: people, SMS, rooms.
     * Each tab gets its ConversationTab tag and a hidden badge, and the presenter's current tab is
     * selected. The listener is removed before any tab is added and attached again last, so these
     * selections do not reach setConversationTab or refresh the list. Badges then take the
     * presenter's saved states.
     */
    private fun setupTabs() {
        binding.conversationListScreenTabs.removeAllTabs()
        binding.conversationListScreenTabs.removeOnTabSelectedListener(tabListener)

        if (presenter.isImTabVisible) {
            val imTab = binding.conversationListScreenTabs.newTab()
                .setText(getString(R.string.tPeople))
                .setTag(ConversationTab.IM)
            val badge = imTab.orCreateBadge
            setPosition(badge)
            binding.conversationListScreenTabs.addTab(imTab)

            if (presenter.conversationTab == ConversationTab.IM) {
                imTab.select()
            }
        }

        if (presenter.isSMSTabVisible) {
            val smsTab = binding.conversationListScreenTabs.newTab()
                .setText(getString(R.string.tSMS))
                .setTag(ConversationTab.SMS)
            val badge = smsTab.orCreateBadge
            setPosition(badge)
            binding.conversationListScreenTabs.addTab(smsTab)

            if (presenter.conversationTab == ConversationTab.SMS) {
                smsTab.select()
            }
        }

        if (presenter.isChatRoomTabVisible) {
            val chatRoomTab = binding.conversationListScreenTabs.newTab()
                .setText(getString(R.string.tRooms))
                .setTag(ConversationTab.Rooms)
            val badge = chatRoomTab.orCreateBadge
            setPosition(badge)
            binding.conversationListScreenTabs.addTab(chatRoomTab)

            if (presenter.conversationTab == ConversationTab.Rooms) {
                chatRoomTab.select()
            }
        }
        updateTabBadges(presenter.savedTabBadgeStates)

        recolorTabs()

        binding.conversationListScreenTabs.addOnTabSelectedListener(tabListener)
    }

    /**
     * Converts dp offsets kept as integer resources to pixels, e.g. 4 dp becomes 12 px at density
     * 3. The badge starts hidden until updateTabBadges shows it.
     */
    private fun setPosition(badge: BadgeDrawable) {
        badge.horizontalOffset = SimpleTooltipUtils.pxFromDp(activity.resources.getInteger(R.integer.chat_tab_badge_horizontal_offset).toFloat()).toInt()
        badge.verticalOffset = SimpleTooltipUtils.pxFromDp(activity.resources.getInteger(R.integer.chat_tab_badge_vertical_offset).toFloat()).toInt()
        badge.isVisible = false
    }

    private fun recolorTabs() {
        branding.colorTabLayout(binding.conversationListScreenTabs)
    }

    /**
     * Linear search by tag; null when that tab is not shown.
     */
    private fun getTabByFilterType(filterType: ConversationTab): TabLayout.Tab? {
        for (i in 0..<binding.conversationListScreenTabs.tabCount) {
            binding.conversationListScreenTabs.getTabAt(i)?.let { tab ->
                if (tab.tag == filterType) {
                    return tab
                }
            }
        }
        return null
    }

    /**
     * SmsApi accounts limit the picker to one number; smsAccount must be non-null here.
     */
    private fun showSMSPicker() {
        val args = Bundle()
        if (presenter.smsAccount!!.type === EAccountType.SmsApi) {
            args.putInt("max_number_of_choices", 1)
        }
        showScreenForResult(EMainScreenList.SMS_PICKER, args)
    }

    protected open fun showBuddyPicker(args: Bundle?) {
        showScreenForResult(EMainScreenList.BUDDY_PICKER, args)
    }

    /**
     * Clears both the icon and its click handler, so the empty navigation slot does nothing when
     * tapped.
     */
    private fun hidePresenceIcon() {
        Log.d(TAG, "hidePresenceIcon")

        val toolbar = mToolbar
        toolbar.setNavigationIcon(null)
        toolbar.setNavigationOnClickListener(null)
    }

    /**
     * Back first collapses the room menu and consumes the event; only with the menu closed does
     * the base screen handle it.
     */
    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        return if (!mFabMenuVisible) super.onBackPressed(willGoToParent) else {
            hideFabMenu()
            true
        }
    }

    /**
     * Places the presence icon in the navigation slot; a tap goes to the presenter, and the
     * content description names the action for accessibility services.
     */
    private fun showPresenceIcon(iconId: Int) {
        Log.d(TAG, "showPresenceIcon")

        val toolbar = mToolbar

        toolbar.setNavigationOnClickListener { presenter.presenceIconClicked() }
        toolbar.setNavigationIcon(iconId)
        toolbar.setNavigationContentDescription(R.string.tChangeYourPresenceStatus)
    }

    private fun onItemClicked(item: ConversationListItemData) {
        presenter.listItemClicked(item)
    }

    /**
     * The long-press popup appears only on phones; on tablets a long press does nothing.
     */
    private fun onItemLongClicked(view: View, item: ConversationListItemData) {
        if (!isInTabletMode) {
            showChatOperations(view, item)
        }
    }

    /**
     * Writes only the current tab's list state, under that tab's key, plus the search view state,
     * then lets the base screen save.
     */
    public override fun onSaveState(outState: Bundle) {
        when (presenter.conversationTab) {
            ConversationTab.IM -> outState.putParcelable(KEY_LAYOUT_STATE_IM_TAB, mLayoutManager.onSaveInstanceState())
            ConversationTab.SMS -> outState.putParcelable(KEY_LAYOUT_STATE_SMS_TAB, mLayoutManager.onSaveInstanceState())
            ConversationTab.Rooms -> outState.putParcelable(KEY_LAYOUT_STATE_CHAT_ROOMS_TAB, mLayoutManager.onSaveInstanceState())
        }
        outState.putBundle(SEARCH_STATE, binding.conversationListSearchView.saveState())
        super.onSaveState(outState)
    }

    /**
     * Reads the key of the tab current now: state saved on the SMS tab is applied only if the SMS
     * tab is current again; on another tab the key is missing and the position stays.
     */
    public override fun onRestoreState(savedInstanceState: Bundle) {
        super.onRestoreState(savedInstanceState)
        val layoutState = when (presenter.conversationTab) {
            ConversationTab.IM -> savedInstanceState.getParcelable<Parcelable>(KEY_LAYOUT_STATE_IM_TAB)
            ConversationTab.SMS -> savedInstanceState.getParcelable<Parcelable>(KEY_LAYOUT_STATE_SMS_TAB)
            ConversationTab.Rooms -> savedInstanceState.getParcelable<Parcelable>(KEY_LAYOUT_STATE_CHAT_ROOMS_TAB)
        }
        layoutState?.run {
            mLayoutManager.onRestoreInstanceState(layoutState)
        }
        binding.conversationListSearchView.restoreState(savedInstanceState.getBundle(SEARCH_STATE))
    }

    private val tabBadgeStates: BooleanArray?
        get() {
            if (binding.conversationListScreenTabs.tabCount == 0) return null
            val tabBadgeStates = BooleanArray(binding.conversationListScreenTabs.tabCount)
            for (i in 0..<binding.conversationListScreenTabs.tabCount) {
                val tab = binding.conversationListScreenTabs.getTabAt(i)
                tabBadgeStates[i] = tab?.badge?.isVisible == true
            }
            return tabBadgeStates
        }

    /**
     * Slides the tab bar up by its own height, e.g. 48 px moves it to -48, then makes it
     * invisible.
     */
    private fun hideTabWidget() {
        val viewHeight = binding.conversationListScreenTabs.height
        val animParams = Bundle()
        animParams.putBoolean(AnimationUtils.FLAG_MAKE_INVISIBLE_AFTER_ANIMATION, true)
        AnimationUtils.animateViewUp(binding.conversationListScreenTabs, -viewHeight, animParams)
    }

    /**
     * The bar is made visible before sliding back, so it is seen during the animation.
     */
    private fun showTabWidget() {
        binding.conversationListScreenTabs.visibility = View.VISIBLE
        val viewHeight = binding.conversationListScreenTabs.height
        AnimationUtils.animateViewDown(binding.conversationListScreenTabs, -viewHeight)
    }

    /**
     * Returns true only when both contacts permissions are granted. If either was denied with
     * never ask again, a toast explains and false is returned. Otherwise both are requested and
     * false is returned; the answer arrives in onRequestPermissionsResult with the same code.
     */
    private fun checkOrRequestContactsPermission(permsRequestCode: Int): Boolean {
        if (checkPermission(android.Manifest.permission.WRITE_CONTACTS) && checkPermission(android.Manifest.permission.READ_CONTACTS)) {
            return true
        }
        if (isPermissionNeverAskChecked(android.Manifest.permission.WRITE_CONTACTS)) {
            toastLong(getString(R.string.tContactsNoPermission))
            return false
        }
        if (isPermissionNeverAskChecked(android.Manifest.permission.READ_CONTACTS)) {
            toastLong(getString(R.string.tContactsNoPermission))
            return false
        }
        requestMultiplePermissions(
            setOf(android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS),
            permsRequestCode, getString(R.string.tPermissionContacts)
        )
        return false
    }

    /**
     * Only the first grant result is checked; for request code 140 it resumes the contact edit
     * navigation with the data the presenter saved in onPresenterEvent.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 140) {
                    goToAddSipBuddy(presenter.getSavedEventData() as Bundle?)
                }
            }
        }
    }

    /**
     * Forwarded unchanged to the presenter.
     */
    override fun handleExplicitUserNavigation() {
        presenter.handleExplicitUserNavigation()
    }
}
