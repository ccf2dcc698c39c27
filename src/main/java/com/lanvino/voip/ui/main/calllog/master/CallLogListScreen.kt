/*
 * Shows the call history as a filtered list with tabs, a search bar, per-row buttons and context
 * menus, and hands every decision to a CallLogMasterPresenter. Presenter events arrive in
 * onPresenterEvent. DATA_SET_CHANGED pushes the presenter's list into an Rx pipeline that pairs
 * each list with a DiffUtil result and hands it to handleDataSetChanged on the main thread.
 * Clicks, tab changes and search input become presenter calls, or new CallLogFilter values
 * assigned to presenter.filter. The position of the row that opened a context menu is kept so that
 * menu listeners and permission callbacks can finish the action later, even after the screen state
 * is saved and restored.
 */
package com.lanvino.voip.ui.main.calllog.master

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MenuItem.OnMenuItemClickListener
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.CallLogMasterScreenBinding
import com.lanvino.voip.ui.main.calllog.CallLogAbstractPresenter
import com.lanvino.voip.ui.main.calllog.CallLogFilter
import com.lanvino.voip.ui.main.calllog.callloglist.CallLogListAdapter
import com.lanvino.voip.ui.main.calllog.callloglist.ExtendedOnCreateContextMenuListener
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.ConfGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.PttGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.SipGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.subgroup.ContentRecordViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.shared.pickers.ContactPickerScreen
import com.google.android.material.tabs.TabLayout

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Generic over the presenter type so subclasses can supply a derived presenter. The class
 * registers itself as click handler, bind callback, tab listener and search handler for every row
 * type, so the adapter and views talk back only through these overrides.
 */
open class CallLogListScreen<Presenter : CallLogMasterPresenter> : AbstractScreen<Presenter, CallLogMasterScreenBinding>(), SipGroupViewHolder.ClickHandler, PttGroupViewHolder.ClickHandler, ConfGroupViewHolder.ClickHandler, TabLayout.OnTabSelectedListener, ContentRecordViewHolder.ClickHandler, CustomSearchView.EventHandler, SipGroupViewHolder.OnViewHolderBind, PttGroupViewHolder.OnViewHolderBind {
    /**
     * Entry point of the list-update pipeline built in onCreate. Every DATA_SET_CHANGED event
     * emits a snapshot here, and nothing reaches the adapter except through this subject.
     */
    private val dataSub: PublishSubject<List<CallLogItemBase>> = PublishSubject.create()
    /**
     * Holds the pipeline subscription so it can be disposed before resubscribing in onCreate and
     * again in onDestroy.
     */
    private var dataSubDisp: Disposable? = null

    //region Event handling
    override fun onPresenterEvent(e: PresenterEvent) {
        // Each data-carrying event checks the runtime type of e.data first. On a mismatch or null
        // it only reports through CrashInDebug and does nothing else.
        when (e.type) {
            CallLogMasterPresenter.Events.CLOSE_SEARCH_BAR -> handleCloseSearchBar()
            // Takes a fresh list from the presenter on every change. Diffing and adapter updates
            // happen downstream in the Rx chain, not here.
            CallLogAbstractPresenter.Events.DATA_SET_CHANGED -> dataSub.onNext(presenter.getList())
            CallLogMasterPresenter.Events.UPDATE_SELECTED_TAB -> handleUpdateSelectedTab()
            CallLogMasterPresenter.Events.SHOW_TOAST -> {
                if (e.data !is String) CrashInDebug.with(TAG, "Expected data of type " +
                        String::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else toastShort(e.data as String)
            }
            CallLogMasterPresenter.Events.SHOW_CONVERSATION -> {
                if (e.data !is Bundle) CrashInDebug.with(TAG, "Expected data of type " +
                        Bundle::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowConversationScreen(e.data as Bundle)
            }
            CallLogMasterPresenter.Events.SHOW_CONTACT_EDIT -> {
                if (e.data !is Bundle) CrashInDebug.with(TAG, "Expected data of type " +
                        Bundle::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowContactEditScreen(e.data as Bundle)
            }
            CallLogMasterPresenter.Events.SHOW_MESSAGE_LONG -> {
                if (e.data !is String) CrashInDebug.with(TAG, "Expected data of type " +
                        String::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else toastLong(e.data as String)
            }
            CallLogMasterPresenter.Events.SHOW_SIP_BUDDY_DETAILS -> {
                if (e.data !is Bundle) CrashInDebug.with(TAG, "Expected data of type " +
                        Bundle::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowSipBuddyDetailsScreen(e.data as Bundle)
            }
            // Friend details are routed through the same handler as SIP buddy details, so they end
            // up in goToDetailsScreen.
            CallLogMasterPresenter.Events.SHOW_FRIEND_DETAILS -> {
                if (e.data !is Bundle) CrashInDebug.with(TAG, "Expected data of type " +
                        Bundle::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowSipBuddyDetailsScreen(e.data as Bundle)
            }
            CallLogMasterPresenter.Events.SHOW_XMPP_BUDDY_DETAILS -> {
                if (e.data !is Bundle) CrashInDebug.with(TAG, "Expected data of type " +
                        Bundle::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowXmppBuddyDetailsScreen(e.data as Bundle)
            }
            CallLogMasterPresenter.Events.SHOW_CONTACT_DETAILS -> {
                if (e.data !is Bundle) CrashInDebug.with(TAG, "Expected data of type " +
                        Bundle::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowContactDetailsScreen(e.data as Bundle)
            }
            CallLogMasterPresenter.Events.SHOW_CALL_LOG_DETAILS -> {
                if (e.data !is Bundle) CrashInDebug.with(TAG, "Expected data of type " +
                        Bundle::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowCallLogDetailsScreen(e.data as Bundle)
            }
            CallLogMasterPresenter.Events.SHOW_PLAY_RECORD_VIEW -> {
                if (e.data !is Uri) CrashInDebug.with(TAG, "Expected data of type " +
                        Uri::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowPlayRecordActivity(e.data as Uri)
            }
            CallLogMasterPresenter.Events.SHOW_SHARE_RECORD_VIEW -> {
                // Only the outer Pair type can be checked at runtime. The Uri and String element
                // types are assumed by the cast below.
                if (e.data !is Pair<*, *>) CrashInDebug.with(TAG, "Expected data of type " +
                        Pair::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else {
                    val data = e.data as Pair<Uri, String>
                    handleShowShareRecordActivity(data.first, data.second)
                }
            }
            CallLogMasterPresenter.Events.SHOW_PHONE_NUMBER_ACTION_PICKER -> {
                if (e.data !is Bundle) CrashInDebug.with(TAG, "Expected data of type " +
                        Bundle::class.java + " but got " + (if (e.data == null) null else e.data?.javaClass))
                else handleShowPhoneNumberActionPicker(e.data as Bundle)
            }
        }
    }

    override fun getPresenterClass(): Class<out Presenter> {
        // Unchecked cast: the base presenter class is returned even when Presenter is a subtype.
        return CallLogMasterPresenter::class.java as Class<out Presenter>
    }

    private val TAG = "CallLogListScreen"
    private lateinit var adapter: CallLogListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Position of the row whose context menu was last built, or -1. The menu item listeners and
     * onRequestPermissionsResult read it after the menu is gone, and it survives recreation
     * through onSaveState.
     */
    private var lastLongClickedItemPosition = -1
    /**
     * Position of the row whose contact button was last clicked, or -1. Read by
     * onRequestPermissionsResult for request code 111.
     */
    private var lastClickedItemContactPosition = -1
    override fun getTitle(): String {
        return getString(R.string.tCallLog)
    }

    override fun getMenuId(): Int {
        return R.menu.call_log_list_menu
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): CallLogMasterScreenBinding {
        return CallLogMasterScreenBinding.inflate(inflater)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorTabLayout(binding.callLogMasterScreenTabs)
    }

    /**
     * Read from BriaGraph on every access rather than cached in a field.
     */
    private val settings: Settings
        get() = BriaGraph.settings
    private val accounts: IAccounts
        get() = BriaGraph.accounts

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Disposes any earlier subscription so that a repeated onCreate does not leave two
        // pipelines feeding the adapter.
        dataSubDisp?.dispose()
        // BUFFER keeps every emitted list. scan is seeded with an empty list and no diff, and each
        // step combines the previous pair with the next list on the computation scheduler. skip(1)
        // drops the seed, which scan emits first, so the first real result is the diff of the
        // first list against an empty one.
        dataSubDisp = dataSub
                .toFlowable(BackpressureStrategy.BUFFER)
                .map(CallLogListScreenItemCloneMapper)
                .observeOn(Schedulers.computation())
                .scan(Pair<List<CallLogItemBase>, DiffUtil.DiffResult?>(emptyList(), null), CallLogListScreenDiffCombiner)
                .skip(1) // Skip initialData
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ newData -> handleDataSetChanged(newData) }) { e -> CrashInDebug.with(TAG, "Error occurred on source stream", e) }
        layout.setTag(R.string.tCallLogMasterScreenTag)
        // Copied onto the presenter before the adapter is built and before any tabs are selected.
        presenter.isInTabletMode = isInTabletMode
        // This screen fills all six handler slots, followed by the three context-menu builders
        // defined below.
        adapter = CallLogListAdapter(settings, accounts, this, this, this,
                this, this, this, sipGroupMenuBuilder, confGroupContextMenuBuilder, pttGroupContextMenuBuilder)
        layoutManager = LinearLayoutManager(activity)
        binding.callLogMasterScreenRecyclerView.setAdapter(adapter)
        binding.callLogMasterScreenRecyclerView.setLayoutManager(layoutManager)
        // Tells the presenter when a row view is recycled. adapterPosition can be
        // RecyclerView.NO_POSITION (-1) for a holder that is no longer bound.
        binding.callLogMasterScreenRecyclerView.setRecyclerListener(object : RecyclerView.RecyclerListener {
            override fun onViewRecycled(rr: RecyclerView.ViewHolder) {
                presenter.onItemRecycled(rr.adapterPosition)
            }
        })
        // Clears old tabs and listeners first, so a rerun of onCreate does not duplicate either.
        binding.callLogMasterScreenTabs.removeAllTabs()
        binding.callLogMasterScreenTabs.clearOnTabSelectedListeners()
        // Tabs are added unselected, and each carries its FilterType as its tag, which
        // onTabSelected and handleUpdateSelectedTab read back.
        binding.callLogMasterScreenTabs.addTab(createTabFromFilter(binding.callLogMasterScreenTabs, CallLogFilter.FilterType.ALL), false)
        binding.callLogMasterScreenTabs.addTab(createTabFromFilter(binding.callLogMasterScreenTabs, CallLogFilter.FilterType.MISSED), false)
        if (presenter.isConferenceTabVisible()) {
            binding.callLogMasterScreenTabs.addTab(createTabFromFilter(binding.callLogMasterScreenTabs, CallLogFilter.FilterType.CONFERENCE), false)
        }
        // The listener is attached before handleUpdateSelectedTab, so selecting the tab that
        // matches the current filter goes through onTabSelected.
        binding.callLogMasterScreenTabs.addOnTabSelectedListener(this)
        handleUpdateSelectedTab()
        // Reopens the search bar with the stored query when the presenter already has one, for
        // example when the screen is recreated.
        if (presenter.filter.query != null) {
            binding.searchView.setVisibility(View.VISIBLE)
            binding.searchView.setSearchString(presenter.filter.query)
        }
        if (savedState != null) {
            // Must follow the creation of layoutManager above, because onRestoreState feeds the
            // saved scroll state into it.
            onRestoreState(savedState)
        }
    }

    override fun onNewConfig(args: Bundle?) {
        super.onNewConfig(args)
        // A call reminder dialog (3300) is shown only when both the name and the date extras are
        // present.
        if (args != null && args.containsKey("KEY_CALL_REMINDER_NAME")
                && args.containsKey("KEY_CALL_REMINDER_DATE")) {
            val bundle = Bundle(1)
            bundle.putString(KEY_CALL_REMINDER_MESSAGE, getString(R.string.tCallReminderDisplayText,
                    args.getString("KEY_CALL_REMINDER_NAME"),
                    args.getString("KEY_CALL_REMINDER_DATE")))
            showDialog(3300, bundle)
        }
        // A serializable FilterType under FILTER_CALL_TYPE takes precedence. It keeps the current
        // query and returns before the string-based extras are looked at.
        val callType = if (args != null) args.getSerializable("FILTER_CALL_TYPE") else null
        // The same key is written by onTabSelected when it notifies the details screen in tablet
        // mode.
        if (callType != null && callType is CallLogFilter.FilterType) {
            presenter.filter = CallLogFilter(callType, presenter.filter.query)
            return
        }
        val searchBar = if (args != null) args.getString("CALL_HISTORY_TEXT_QUERY") else null
        val filter = if (args != null) args.getString("CALL_HISTORY_FILTER_TYPE") else null
        var filterType: CallLogFilter.FilterType? = null
        // Without a CALL_HISTORY_FILTER_TYPE string, nothing below runs, even if a text query was
        // supplied.
        if (filter != null) {
            filterType = when (filter) {
                "missed" -> CallLogFilter.FilterType.MISSED
                "all" -> CallLogFilter.FilterType.ALL
                else -> {
                    // An unrecognised filter string, such as "conference", falls back to ALL after
                    // the debug report.
                    CrashInDebug.with(TAG, "Unknown filter: $filter")
                    CallLogFilter.FilterType.ALL
                }
            }
            handleUpdateSelectedTab()
            // With a query, the search bar is opened and filled. Without one, an already visible
            // bar is closed, so the new filter carries a null query.
            if (searchBar != null) {
                binding.searchView.setVisibility(View.VISIBLE)
                binding.searchView.setSearchString(searchBar)
            } else if (binding.searchView.getVisibility() == View.VISIBLE) {
                binding.searchView.close()
            }
            presenter.filter = CallLogFilter(filterType, searchBar)
        }
    }

    override fun onNewMessageObject(msg: Any, from: IScreenEnum) {
        // Results from the contact picker carry back the row position stored by showContactPicker
        // under KEY_ITEM_POSITION.
        if (from == EMainScreenList.CONTACT_PICKER) {
            val result = msg as ContactPickerScreen.Result
            val pos = result.createBundle.getInt(KEY_ITEM_POSITION, -1)
            val id = result.androidContact.contactId
            // Acts only when both a valid position and a non-empty contact id came back. Otherwise
            // the result is dropped.
            if (pos != -1 && id.length > 0) {
                presenter.onContactForUpdateSelected(id, pos)
            }
            return
        }
        super.onNewMessageObject(msg, from)
    }

    override fun onStart(savedState: Bundle?) {
        super.onStart(savedState)
        // The presenter subscription is paired with the unsubscribe in onStop, so events are
        // delivered only between start and stop.
        presenter.subscribe(this)
        binding.searchView.setEventHandler(this)
    }

    override fun onRestoreState(savedState: Bundle) {
        super.onRestoreState(savedState)
        // Restores the scroll position into the layout manager created in onCreate.
        layoutManager.onRestoreInstanceState(savedState.getParcelable(KEY_LINEAR_LAYOUT_MANAGER_STATE))
        lastLongClickedItemPosition = savedState.getInt(KEY_LAST_LONG_CLICKED_ITEM_POS, -1)
        lastClickedItemContactPosition = savedState.getInt(KEY_LAST_CLICKED_ITEM_CONTACT_POS, -1)
    }

    override fun onPause(isFinish: Boolean) {
        super.onPause(isFinish)
        // Closes any open context menu, so its listeners do not fire after the screen has paused.
        activity.closeContextMenu()
    }

    override fun onSaveState(outState: Bundle) {
        // Both positions are saved so that a permission result arriving after recreation can still
        // target the right row.
        outState.putInt(KEY_LAST_LONG_CLICKED_ITEM_POS, lastLongClickedItemPosition)
        outState.putInt(KEY_LAST_CLICKED_ITEM_CONTACT_POS, lastClickedItemContactPosition)
        outState.putParcelable(KEY_LINEAR_LAYOUT_MANAGER_STATE, layoutManager.onSaveInstanceState())
        super.onSaveState(outState)
    }

    override fun onStop(isFinish: Boolean) {
        super.onStop(isFinish)
        presenter.unsubscribe(this)
        binding.callLogMasterScreenRecyclerView.setRecyclerListener(null)
    }

    override fun onDestroy(isFinish: Boolean) {
        super.onDestroy(isFinish)
        // Ends the data pipeline, so no further lists reach the adapter after destruction.
        if (dataSubDisp != null) dataSubDisp!!.dispose()
        dataSubDisp = null
    }

    //########
    //Dialog creation
    override fun createDialog(whichDialog: Int, dialogArgs: Bundle?): Dialog? {
        val dialog: Dialog?
        when (whichDialog) {
            // Delete-recording confirmation. It reads the database id and the file name from the
            // bundle built in onItemDeleteRecordButtonClicked, defaulting to -1 and "" when there
            // are no args.
            3302 -> {
                dialog = AlertDialog.Builder(activity)
                        .setMessage(R.string.tAreYouSureToDeleteCallRecording)
                        .setPositiveButton(R.string.tYes, DialogInterface.OnClickListener { dialog, which ->
                            val callRecordId = if (dialogArgs != null) dialogArgs.getLong(KEY_ITEM_DB_ID) else -1L
                            val recordFileName = dialogArgs?.getString(KEY_ITEM_RECORD_FILE_NAME) ?: ""
                            presenter.onDeleteCallRecordConfirmed(callRecordId, recordFileName)
                        })
                        .setNegativeButton(R.string.tNo, null).setCancelable(true).create()
                return dialog
            }
            // Call reminder dialog whose message text is prepared in onNewConfig.
            3300 -> {
                dialog = AlertDialog.Builder(activity)
                        .setTitle(R.string.tCallReminder)
                        .setMessage(if (dialogArgs != null) dialogArgs.getString(KEY_CALL_REMINDER_MESSAGE) else null)
                        .setNeutralButton(R.string.tOk, null)
                        .setCancelable(true).create()
                return dialog
            }
            // 3307 and 3309 are the dialog ids passed to goTo, used when the contact edit or
            // display screen opens as a dialog in tablet mode.
            3307 -> return createScreenHolderDialog(EMainScreenList.CONTACT_EDIT, 4, dialogArgs)
            // Phone number action picker, shown as a bottom sheet with the presenter's bundle.
            3308 -> return ScreenHolderDialog.builder(activity).screen(EMainScreenList.PHONE_ACTION_SELECT).bottomSheet().bundle(dialogArgs).build()
            3309 -> return createScreenHolderDialog(EMainScreenList.CONTACT_DISPLAY, 6, dialogArgs)
        }
        return super.createDialog(whichDialog, dialogArgs)
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, dialogArgs: Bundle): ScreenHolderDialog? {
        // The contact picker requested by showContactPicker is hosted in a dialog without a title.
        if (whichScreen === EMainScreenList.CONTACT_PICKER) {
            return ScreenHolderDialog
                    .builder(activity)
                    .screen(EMainScreenList.CONTACT_PICKER)
                    .style(4)
                    .showTitle(false)
                    .bundle(dialogArgs)
                    .build()
        }
        return super.createDialogForResult(whichScreen, dialogArgs)
    }

    private fun createScreenHolderDialog(screen: EMainScreenList, style: Int, dialogArgs: Bundle?): Dialog {
        val dialog = ScreenHolderDialog.builder(activity)
                .screen(screen)
                .style(style)
                .showTitle(false)
                .bundle(dialogArgs)
                .build()
        return dialog
    }

    override fun onGroupBind(groupPosition: Int) {
        presenter.onGroupBinded(groupPosition)
    }

    override fun onPttGroupBinded(position: Int) {
        presenter.onPttGroupBinded(position)
    }

    override fun onGroupClicked(groupPosition: Int) {
        presenter.onItemClicked(groupPosition)
    }

    override fun onCallButtonClicked(itemPosition: Int) {
        presenter.onItemCallButtonClicked(itemPosition)
    }

    override fun onContactButtonClicked(itemPosition: Int) {
        // Remembers the row before delegating, so a later permission grant for code 111 can act on
        // it.
        lastClickedItemContactPosition = itemPosition
        presenter.onItemContactButtonClicked(itemPosition)
    }

    override fun onItemDeleteRecordButtonClicked(itemPosition: Int) {
        // A null result means there is nothing to delete, and no dialog is shown. The first value
        // is the database id and the second is the record file name.
        val deleteInfoPair = presenter.onItemDeleteCallRecordClicked(itemPosition)
        if (deleteInfoPair != null) {
            val bundle = Bundle(2)
            bundle.putLong(KEY_ITEM_DB_ID, deleteInfoPair.first)
            // KEY_ITEM_RECORD_FILE_NAME is the same string as KEY_ITEM_POSITION, so dialog 3302
            // reads this file name back under that alias.
            bundle.putString(KEY_ITEM_POSITION, deleteInfoPair.second)
            showDialog(3302, bundle)
        }
    }

    override fun onItemShareRecordButtonClicked(itemPosition: Int) {
        presenter.onItemShareCallRecordButtonClicked(itemPosition)
    }

    override fun onItemPlayRecordButtonClicked(itemPosition: Int) {
        presenter.onItemPlayCallRecordButtonClicked(itemPosition)
    }

    //region Conference GroupViewHolder
    override fun onConfGroupClicked(groupPosition: Int) {
        presenter.onItemClicked(groupPosition)
    }

    override fun onConfCallButtonClicked(itemPosition: Int) {
        presenter.startConference(itemPosition)
    }

    override fun onPttGroupClicked(position: Int) {
        presenter.onItemClicked(position)
    }

    override fun onPttCallButtonClicked(position: Int) {
        presenter.onPttItemCallButtonClicked(position)
    }

    override fun onPttContactButtonClicked(position: Int) {
        presenter.onPttItemContactAvatarClicked(position)
    }

    //region Ptt Group context menu
    private val pttGroupContextMenuBuilder = object : ExtendedOnCreateContextMenuListener {
        override fun onCreateContextMenu(menu: ContextMenu, groupPosition: Int) {
            // Stored before the menu is shown, because the item listener receives only the menu
            // item, not the row.
            lastLongClickedItemPosition = groupPosition
            menu.setHeaderTitle(presenter.getPttContextMenuTitle(groupPosition))
            menu.add(0, PTT_CONTEXT_MENU_DELETE, 0, R.string.tDelete).setOnMenuItemClickListener(pttContextMenuListener)
        }
    }
    /**
     * Deletes the PTT row captured when the menu was built. Any other id is reported as not
     * handled.
     */
    private val pttContextMenuListener = OnMenuItemClickListener { menuItem ->
        when (menuItem.itemId) {
            // PTT_CONTEXT_MENU_DELETE has the same value as CONTEXT_MENU_VIEW_FRIEND. The two are
            // told apart only because each menu uses its own listener.
            PTT_CONTEXT_MENU_DELETE -> {
                presenter.deletePttCall(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
        }
        false
    }
    //endregion
    //region Conf Group context menu
    private val confGroupContextMenuBuilder = object : ExtendedOnCreateContextMenuListener {
        override fun onCreateContextMenu(menu: ContextMenu, groupPosition: Int) {
            lastLongClickedItemPosition = groupPosition
            menu.setHeaderTitle(presenter.getConfContextMenuTitle(groupPosition))
            if (presenter.isMenuConferenceCallEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_CONFERENCE_CALL, 0, R.string.tCallLog_JoinConference).setOnMenuItemClickListener(confContextMenuListener)
            }
            if (presenter.isMenuHostedConferenceCallEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_HOSTED_CONFERENCE_CALL, 0, R.string.tCollab_CreateNewConferenceAgain).setOnMenuItemClickListener(confContextMenuListener)
            }
            menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.tDelete).setOnMenuItemClickListener(confContextMenuListener)
        }
    }
    private val confContextMenuListener = OnMenuItemClickListener { menuItem ->
        when (menuItem.itemId) {
            // Both conference entries start the conference at the same stored row position.
            CONTEXT_MENU_CONFERENCE_CALL, CONTEXT_MENU_HOSTED_CONFERENCE_CALL -> {
                presenter.startConference(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_DELETE -> {
                presenter.onMenuDeleteConf(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
        }
        false
    }
    //endregion
    //region SIP Group context menu
    private val sipGroupMenuBuilder = object : ExtendedOnCreateContextMenuListener {
        override fun onCreateContextMenu(menu: ContextMenu, groupPosition: Int) {
            lastLongClickedItemPosition = groupPosition
            menu.setHeaderTitle(presenter.getContextMenuTitle(groupPosition))
            if (presenter.isMenuCallEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_CALL, 0, R.string.callLog).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuAddContactEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_ADD_CONTACT, 0, R.string.addLogToContacts).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuViewContactEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_VIEW_CONTACT, 0, R.string.viewLogContactDetails).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuAddToExistingContactEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_UPDATE_CONTACT, 0, R.string.updateExistingLogContactDetails).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuSendSmsEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_SEND_SMS, 0, R.string.tSendSms).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuSendImEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_SEND_IM, 0, R.string.tBuddySendIM).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuVideoCallEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_VIDEO_CALL, 0, R.string.videoCallLog).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuTransferCallEnabled(groupPosition)) {
                // The transfer entry's label joins the localized text and the target number from
                // the presenter with a space.
                menu.add(0, CONTEXT_MENU_TRANSFER_CALL, 0, activity.getString(R.string.callTransferLog) + " " + presenter.getSipGroupTransferToNumber(groupPosition)).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuPrefixCallEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_PREFIX_CALL, 0, R.string.tPrefixCall).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuBlockOperationAllow(groupPosition)) {
                menu.add(0, CONTEXT_MENU_BLOCK, 0, R.string.tBlock)
                        .setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuUnBlockOperationAllow(groupPosition)) {
                menu.add(0, CONTEXT_MENU_UNBLOCK, 0, R.string.tUnBlock)
                        .setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuViewBuddyEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_VIEW_XMPP_BUDDY, 0, R.string.viewLogBuddyDetails)
                        .setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuViewSipBuddyEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_VIEW_SIP_BUDDY, 0, R.string.viewLogBuddyDetails)
                        .setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            if (presenter.isMenuViewFriendEnabled(groupPosition)) {
                menu.add(0, CONTEXT_MENU_VIEW_FRIEND, 0, R.string.viewLogFriendDetails)
                        .setOnMenuItemClickListener(mOnContextMenuItemClickListener)
            }
            // Delete is added unconditionally, so this menu always has at least one entry.
            menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.tDelete).setOnMenuItemClickListener(mOnContextMenuItemClickListener)
        }
    }

    /**
     * Starts from the inflated menu and removes each bulk-delete entry the presenter disallows for
     * the current state.
     */
    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)
        if (!presenter.isMenuDeleteAllEnabled()) {
            menu.removeItem(R.id.call_log_list_delete_all)
        }
        if (!presenter.isMenuDeleteMissedEnabled()) {
            menu.removeItem(R.id.call_log_list_delete_missed)
        }
        if (!presenter.isMenuDeleteConferenceEnabled()) {
            menu.removeItem(R.id.call_log_list_delete_conference)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        var handled = false
        when (item.itemId) {
            R.id.call_log_list_delete_all -> {
                presenter.onMenuDeleteAll()
                handled = true
            }
            R.id.call_log_list_delete_missed -> {
                presenter.onMenuDeleteMissed()
                handled = true
            }
            R.id.call_log_list_delete_conference -> {
                presenter.onMenuDeleteConference()
                handled = true
            }
        }
        // Unhandled ids go to the base class.
        return if (handled) true else super.onMenuItemClick(item)
    }

    /**
     * Dispatches SIP context menu choices, using the row stored when the menu was built. Every
     * known id returns true, including the contact entries whose permission is still pending.
     */
    private val mOnContextMenuItemClickListener = OnMenuItemClickListener { menuItem ->
        when (menuItem.itemId) {
            CONTEXT_MENU_DELETE -> {
                presenter.onMenuDelete(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_CALL -> {
                presenter.onMenuCall(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_SEND_SMS -> {
                presenter.onMenuSendSms(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_SEND_IM -> {
                presenter.onMenuSendIm(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_VIDEO_CALL -> {
                presenter.onMenuVideoCall(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_TRANSFER_CALL -> {
                presenter.onMenuTransferCall(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_PREFIX_CALL -> {
                presenter.onMenuPrefixCall(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_ADD_CONTACT -> {
                // When permission is missing, the request is started under code 114 and the click
                // is consumed. onRequestPermissionsResult then repeats the add-contact action if
                // access is granted.
                if (!checkOrRequestContactsPermission(114)) {
                    return@OnMenuItemClickListener true
                }
                presenter.onMenuAddContact(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_VIEW_CONTACT -> {
                if (!checkOrRequestContactsPermission(116)) {
                    return@OnMenuItemClickListener true
                }
                presenter.onMenuViewContact(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_UPDATE_CONTACT -> {
                // Add To Existing Contact
                if (!checkOrRequestContactsPermission(115)) {
                    return@OnMenuItemClickListener true
                }
                // Opens the contact picker for the stored row. The chosen contact comes back
                // through onNewMessageObject.
                showContactPicker(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_VIEW_XMPP_BUDDY -> {
                presenter.onMenuViewXmppBuddy(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_VIEW_SIP_BUDDY -> {
                presenter.onMenuViewSipBuddy(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_VIEW_FRIEND -> {
                presenter.onMenuViewFriend(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_BLOCK -> {
                presenter.onMenuBlockAction(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
            CONTEXT_MENU_UNBLOCK -> {
                presenter.onMenuUnblockAction(lastLongClickedItemPosition)
                return@OnMenuItemClickListener true
            }
        }
        false
    }

    /**
     * Receives the new list with its diff on the main thread. The adapter update is posted to the
     * RecyclerView's queue, so it runs after any layout pass already in progress.
     */
    private fun handleDataSetChanged(newData: Pair<List<CallLogItemBase>, DiffUtil.DiffResult?>) {
        // The first item is captured before the posted update replaces the data, so the delayed
        // check below compares the old top row with the new one.
        val oldFirstItem = adapter.getFirstItem()
        val newFirstItem = newData.first.firstOrNull()
        binding.callLogMasterScreenRecyclerView.post {
            adapter.setItems(newData.first)
            // The diff is null only for the seed pair, which skip(1) removes. So a diff is
            // normally present here.
            newData.second?.dispatchUpdatesTo(adapter)
        }

        //handle track to focus
        binding.callLogMasterScreenRecyclerView.postDelayed({
            // With focus position -1 the list jumps to the top when rows first appear or when the
            // top row changes. With 0 it jumps only when the top row changes. Any other focus
            // position leaves the scroll alone.
            if (state !== AbstractScreen.EScreenState.DESTROYED && presenter.getFocusPosition() == -1) {
                if (oldFirstItem == null) {
                    if (newFirstItem != null) {
                        binding.callLogMasterScreenRecyclerView.scrollToPosition(0)
                    }
                } else if (newFirstItem != null && !oldFirstItem.equalsByImmutableDataSet(newFirstItem)) {
                    binding.callLogMasterScreenRecyclerView.scrollToPosition(0)
                }
            } else if (state !== AbstractScreen.EScreenState.DESTROYED && presenter.getFocusPosition() == 0) {
                if (oldFirstItem != null && newFirstItem != null && !oldFirstItem.equalsByImmutableDataSet(newFirstItem)) {
                    binding.callLogMasterScreenRecyclerView.scrollToPosition(0)
                }
            }
        }, 100)

        // The scroll state that onTabSelected saved for this filter type is applied once and then
        // cleared. Switching back to a tab therefore restores its previous scroll position only on
        // the first data update.
        val state = restore(presenter.filter.type.name)
        if (state != null) {
            save(presenter.filter.type.name, null)
            layoutManager.onRestoreInstanceState(state as Parcelable)
        }
        // Exactly one of the empty view and the list is visible, depending on whether the new list
        // has rows.
        binding.callLogMasterScreenEmptyView.setVisible(newData.first.isEmpty())
        binding.callLogMasterScreenRecyclerView.setVisible(!newData.first.isEmpty())
        // Requests a menu rebuild, so the bulk-delete entries can be checked again against the new
        // data.
        invalidateMenu()
    }

    private fun handleShowPlayRecordActivity(recordFileUri: Uri) {
        // Opens the recording with any audio viewer through a chooser, granting read access to the
        // URI. If nothing can handle it, the intent is logged and skipped.
        val playIntent = Intent(Intent.ACTION_VIEW)
        playIntent.setDataAndType(recordFileUri, "audio/*")
        playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooserIntent = Intent.createChooser(playIntent, getString(R.string.tIntentChooserTitle))
        if (!AndroidUtils.canHandleIntent(chooserIntent, activity)) {
            Log.w(TAG, "Can't handle intent $chooserIntent")
            return
        }
        activity.startActivity(chooserIntent)
    }

    private fun handleShowShareRecordActivity(recordFileUri: Uri, description: String?) {
        // Builds a share intent for the recording with a subject and the description as text,
        // granting read access to the stream URI.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "audio/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, recordFileUri)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tCallRecordingShareSubject))
        shareIntent.putExtra(Intent.EXTRA_TEXT, description)
        val chooserIntent = Intent.createChooser(shareIntent, getString(R.string.tCallRecordingShareChooserTitle))
        if (!AndroidUtils.canHandleIntent(shareIntent, activity)) {
            Log.w(TAG, "Can't handle intent $shareIntent")
            return
        }
        activity.startActivity(shareIntent)
    }

    private fun handleUpdateSelectedTab() {
        // Selects the tab whose FilterType tag is identical to the presenter's filter type. Enum
        // values compare correctly by identity, and tabs without a match stay as they are.
        val tabsCount: Int = binding.callLogMasterScreenTabs.getTabCount()
        for (tabIndex in 0 until tabsCount) {
            val tab: TabLayout.Tab? = binding.callLogMasterScreenTabs.getTabAt(tabIndex)
            if (tab != null) {
                val filterType: Any? = tab.tag
                if (filterType === presenter.filter.type) tab.select()
            }
        }
    }

    private fun handleCloseSearchBar() {
        binding.searchView.close()
        // close() alone does not hide the view, so it is also set to GONE.
        binding.searchView.setVisibility(View.GONE)
    }

    private fun handleShowPhoneNumberActionPicker(data: Bundle) {
        showDialog(3308, data)
    }

    private fun handleShowContactEditScreen(data: Bundle) {
        // Proceeds only when contacts permission is already held. Otherwise the request under code
        // 111 is left to finish in onRequestPermissionsResult.
        if (checkOrRequestContactsPermission(111)) goTo(EMainScreenList.CONTACT_EDIT, 3307, data)
    }

    private fun handleShowContactDetailsScreen(data: Bundle) {
        goToDetailsScreen(data)
    }

    private fun handleShowXmppBuddyDetailsScreen(data: Bundle) {
        goToDetailsScreen(data)
    }

    private fun handleShowSipBuddyDetailsScreen(data: Bundle) {
        goToDetailsScreen(data)
    }

    private fun handleShowFriendDetailsScreen(data: Bundle) {
        goTo(EMainScreenList.CONTACT_DISPLAY, 3309, data)
    }

    private fun handleShowConversationScreen(data: Bundle) {
        coordinator.flow(data).goTo(EMainScreenList.CONVERSATION)
    }

    private fun handleShowCallLogDetailsScreen(data: Bundle) {
        coordinator.flow(data).goTo(EMainScreenList.CALL_LOG_DETAILS)
    }

    private fun goToDetailsScreen(data: Bundle) {
        var contactScreen = EMainScreenList.CONTACT_DISPLAY
        // A bundle carrying the XMPP buddy id key opens the XMPP buddy screen. Every other bundle
        // opens the contact display screen.
        if (data.containsKey("XmppBuddyDisplayPresenter.KEY_BUDDY_ID")) contactScreen = EMainScreenList.XMPP_BUDDY_DISPLAY
        coordinator.flow(data).goTo(contactScreen)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Nothing to resume when no row was recorded by either a long-press or a contact button
        // click.
        if (lastLongClickedItemPosition == -1 && lastClickedItemContactPosition == -1) return
        // Only the first grant result is checked, even though both contacts permissions were
        // requested together.
        val granted = grantResults.firstOrNull()
        if (granted != null && granted == PackageManager.PERMISSION_GRANTED) {
            // Each code resumes the action that asked for it: 114 and 116 are the add and view
            // menu entries, 115 is the contact picker, and 111 runs add-contact for the
            // contact-button row.
            when (requestCode) {
                116 -> presenter.onMenuViewContact(lastLongClickedItemPosition)
                115 -> showContactPicker(lastLongClickedItemPosition)
                114 -> presenter.onMenuAddContact(lastLongClickedItemPosition)
                111 -> presenter.onMenuAddContact(lastClickedItemContactPosition)
                else -> {
                }
            }
        }
    }

    private fun showContactPicker(position: Int) {
        // The position travels in the request bundle and returns in the picker result's bundle,
        // where onNewMessageObject reads it.
        val bundle = Bundle(2)
        bundle.putInt(KEY_ITEM_POSITION, position)
        showScreenForResult(EMainScreenList.CONTACT_PICKER, bundle)
    }

    private fun goTo(contactEdit: EMainScreenList, dialog: Int, detailsScreenArgument: Bundle) {
        // Tablet mode shows the target screen as a dialog with the given id. Phone mode navigates
        // to it through the coordinator.
        if (isInTabletMode) {
            showDialog(dialog, detailsScreenArgument)
        } else {
            coordinator.flow(detailsScreenArgument).goTo(contactEdit)
        }
    }

    /**
     * @param permissionCode int
     * @return @TRUE if contacts permission has already been granted. Otherwise requests permission and returns @FALSE.
     */
    private fun checkOrRequestContactsPermission(permissionCode: Int): Boolean {
        // Returns true only when both WRITE_CONTACTS and READ_CONTACTS are granted. If either was
        // permanently denied, it shows a toast and returns false without asking. Otherwise it
        // requests both under permissionCode and returns false.
        if (checkPermission(Manifest.permission.WRITE_CONTACTS) && checkPermission(Manifest.permission.READ_CONTACTS)) {
            return true
        } else if (isPermissionNeverAskChecked(Manifest.permission.WRITE_CONTACTS)) {
            toastLong(getString(R.string.tContactsNoPermission))
            return false
        } else if (isPermissionNeverAskChecked(Manifest.permission.READ_CONTACTS)) {
            toastLong(getString(R.string.tContactsNoPermission))
            return false
        }
        requestMultiplePermissions(setOf(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS), permissionCode, getString(R.string.tPermissionContacts))
        return false
    }

    //Call log tab
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
    override fun onTabSelected(tab: TabLayout.Tab) {
        val obj: Any? = tab.tag
        if (obj !is CallLogFilter.FilterType) {
            CrashInDebug.with(TAG, "Expected Tab.tag of type " + CallLogFilter.FilterType::class.java
                    + " but got " + (if (obj == null) null else obj.javaClass))
            return
        }
        // Stops any fling before saving, so the stored scroll state matches what is on screen.
        binding.callLogMasterScreenRecyclerView.stopScroll()
        // The scroll state is saved under the old filter's type name before the filter changes.
        // handleDataSetChanged restores it once that type is shown again.
        save(presenter.filter.type.name, layoutManager.onSaveInstanceState())
        // Keeps the current query and changes only the type.
        presenter.filter = presenter.filter.copyWithType(obj)
        if (presenter.isInTabletMode) {
            val details = Bundle()
            // Tells the details pane in tablet mode about the new type, under the same key that
            // onNewConfig accepts.
            details.putSerializable("FILTER_CALL_TYPE", presenter.filter.type)
            sendMessage(details, EMainScreenList.CALL_LOG_DETAILS)
        }
    }

    override fun onOpened() {}
    override fun searchFor(searchString: String?) {
        // A null search string becomes an empty query.
        presenter.filter = presenter.filter.copyWithQuery(if (searchString == null) "" else searchString)
    }

    override fun onClear() {
        // Clearing and closing the search both reset the query to an empty string rather than
        // null.
        presenter.filter = presenter.filter.copyWithQuery("")
    }

    override fun onClosed() {
        presenter.filter = presenter.filter.copyWithQuery("")
    }

    private fun createTabFromFilter(tabLayout: TabLayout, filterType: CallLogFilter.FilterType): TabLayout.Tab {
        // The tab's tag holds the FilterType, which is how tabs are mapped back to filters.
        return tabLayout.newTab()
                .setText(filterType.nameResId)
                .setTag(filterType)
    }

    companion object {
        /**
         * Item ids for the SIP and conference context menus. They need to be unique only within
         * the menu whose listener compares them.
         */
        private const val CONTEXT_MENU_DELETE = 1
        private const val CONTEXT_MENU_CALL = 2
        private const val CONTEXT_MENU_SEND_SMS = 6
        private const val CONTEXT_MENU_SEND_IM = 7
        private const val CONTEXT_MENU_VIDEO_CALL = 8
        private const val CONTEXT_MENU_TRANSFER_CALL = 9
        private const val CONTEXT_MENU_PREFIX_CALL = 10
        private const val CONTEXT_MENU_ADD_CONTACT = 3
        private const val CONTEXT_MENU_VIEW_CONTACT = 4
        private const val CONTEXT_MENU_UPDATE_CONTACT = 5
        private const val CONTEXT_MENU_VIEW_XMPP_BUDDY = 16
        private const val CONTEXT_MENU_VIEW_SIP_BUDDY = 17
        private const val CONTEXT_MENU_VIEW_FRIEND = 18
        private const val CONTEXT_MENU_BLOCK = 13
        private const val CONTEXT_MENU_UNBLOCK = 14
        private const val CONTEXT_MENU_CONFERENCE_CALL = 11
        private const val CONTEXT_MENU_HOSTED_CONFERENCE_CALL = 12
        private const val PTT_CONTEXT_MENU_DELETE = 18

        private const val KEY_ITEM_POSITION = "KEY_ITEM_POSITION"
        private const val KEY_ITEM_DB_ID = "KEY_ITEM_DB_ID"
        /**
         * Alias of KEY_ITEM_POSITION, so the delete dialog's file name and the picker's position
         * use the same bundle key in different bundles.
         */
        private const val KEY_ITEM_RECORD_FILE_NAME = KEY_ITEM_POSITION
        private const val KEY_LAST_LONG_CLICKED_ITEM_POS = "KEY_LAST_LONG_CLICKED_ITEM_POS"
        private const val KEY_LAST_CLICKED_ITEM_CONTACT_POS = "KEY_LAST_CLICKED_ITEM_CONTACT_POS"
        private const val KEY_LINEAR_LAYOUT_MANAGER_STATE = "KEY_LINEAR_LAYOUT_MANAGER_STATE"
        private const val KEY_CALL_REMINDER_MESSAGE = "KEY_CALL_REMINDER_MESSAGE"
    }
}
