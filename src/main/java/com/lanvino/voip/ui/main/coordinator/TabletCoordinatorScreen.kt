/*
 * Implements the tablet main screen as a coordinator with a bottom tab bar, a master pane and a
 * details pane, plus a primary toolbar and a secondary left-hand action menu. Navigation requests
 * go through the inner Navigation class. It sends root screens to the master pane and other
 * screens to the details pane, and it opens the dialer and presence screens as anchored popup
 * dialogs instead. In onStart, presenter streams drive the tab badges, the toolbar badge, the
 * account name, the account status and the account icon. Presenter events update the mute and
 * output buttons and rebuild the secondary menu when the call state changes. Navigation state and
 * per-tab screen state are saved into bundles and restored in onCreate, master screen first.
 */
package com.lanvino.voip.ui.main.coordinator

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.util.Pair

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView
import com.lanvino.common.customelements.internal.views.tabs.BadgeInfo
import com.lanvino.common.customelements.internal.views.tabs.OnTabClickedListener
import com.lanvino.common.customelements.internal.views.tabs.SimpleTab
import com.lanvino.common.customelements.internal.views.tabs.TabsLayout
import com.lanvino.common.mdm.gd.appkinetics.AppKineticsHandler
import com.lanvino.common.mdm.gd.exceptions.NoGoodServiceAppFoundException
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.rx.Optional
import com.lanvino.common.ui.util.EScreenSet
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.helpers.badges.BadgeId
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uiframework.screens.IScreenSetEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.databinding.TabletCoordinatorScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.settings.accountselect.AccountSelectScreen

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.concurrent.TimeUnit

class TabletCoordinatorScreen : AbstractMainCoordinatorScreen<TabletCoordinatorPresenter, TabletCoordinatorScreenBinding>(), OnTabClickedListener {
    /**
     * Accumulated arguments for the dialer popup. Each dialer navigation merges new args into it,
     * and dismissing the popup replaces it with the dialer's saved state so the next popup reopens
     * with that state.
     */
    private var mDialerBundle: Bundle? = null
    /**
     * Shared bundle used when switching tabs. It is created once with FLAG_TAB_CLICKED, receives
     * the outgoing master screen's state, and is handed to the next screen so showScreen can
     * restore from it.
     */
    private var mIndicesBundle: Bundle? = null

    /**
     * Delegates filling the audio output popup with device entries to BriaGraph.
     */
    private fun prepareAudioDeviceSelectionPopup(popup: PopupMenu) {
        BriaGraph.prepareAudioDeviceSelectionPopup(popup)
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): TabletCoordinatorScreenBinding {
        return TabletCoordinatorScreenBinding.inflate(inflater)
    }

    /**
     * Emits a signal each time the secondary menu is re-inflated. It starts with a default value,
     * so subscribers that combine with it get an initial emission and then re-run after every
     * rebuild.
     */
    private val mSecondaryMenuInflated = BehaviorProcessor.createDefault(GenericSignal)

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The secondary menu is built before the superclass setup runs.
        invalidateSecondaryMenu()
        super.onCreate(savedInstanceState)
        // Tabs must exist before restoreNavigation, because navigating to a root screen selects
        // its tab through matchTabsIndex.
        createTabs(presenter.isChatAllowed)
        binding.tabs.mainNavigationTabs.setOnTabClickListener(this)
        binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu.setOnMenuItemClickListener { item: MenuItem? -> this.onMenuItemClick(item!!) }
        // Indices are restored before navigation, so showScreen can find mIndicesBundle when the
        // restored screens are shown.
        restoreIndicesBundle(savedInstanceState)
        restoreNavigation(savedInstanceState)
    }

    /**
     * A non-empty typed number in the saved state reopens the dialer popup, so the half-typed
     * number is shown again; a missing key or an empty string does nothing.
     */
    private fun restoreSavedNumber(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey("SAVED_TYPED_NUMBER") && !TextUtils.isEmpty(savedInstanceState.getString("SAVED_TYPED_NUMBER"))) {
            flow().goTo(EMainScreenList.DIALER)
        }
    }

    @SuppressLint("CheckResult")
    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        invalidateMenu()
        invalidateSecondaryMenu()
        presenter.updateAccountInfo()

        // The dialer badge is drawn on the voicemail item of the secondary toolbar, not on a tab.
        // An empty Optional hides it.
        mStartStopDisposables.add(presenter.badgeForDialerObservableWithInitialValue
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ badge: Optional<BadgeInfo?> -> this.drawBadgeOnToolbarItem(EScreenSet.DIALER, R.id.secondary_tablet_menu_voice_mail, badge.asNullable()) }, TabletCoordinatorScreenDialerBadgeErrorHandler))

        // Debounce on the computation scheduler collapses bursts of updates within 100 ms into the
        // last value, and only that value is applied on the main thread.
        mStartStopDisposables.add(presenter.badgeForChatObservableWithInitialValue
                .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ info: Optional<BadgeInfo?> -> binding.tabs.mainNavigationTabs.setTabBadge(EScreenSet.CHAT, info.asNullable()) }, TabletCoordinatorScreenChatBadgeErrorHandler))

        // This works the same way as the chat badge: bursts are debounced for 100 ms and then the
        // History tab badge is set, with an empty value clearing it.
        mStartStopDisposables.add(presenter.badgeForHistoryTabObservableWithInitialValue
                .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ badge: Optional<BadgeInfo?> -> binding.tabs.mainNavigationTabs.setTabBadge(EScreenSet.HISTORY, badge.asNullable()) }, TabletCoordinatorScreenHistoryBadgeErrorHandler))

        // we sometimes need to do something to toolbar menus, and this update needs to wait for secondary menu creation first.
        mStartStopDisposables.add(Flowable.combineLatest(
                mSecondaryMenuInflated,
                presenter.getPrimaryAccountSelectorVisible(),
                TabletCoordinatorScreenAccountSelectorVisibleCombiner
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ visible: Boolean? ->
                    toolbar!!.menu.findItem(R.id.primary_tablet_menu_account_state)
                        ?.setVisible(visible!!)
                }, TabletCoordinatorScreenAccountSelectorErrorHandler))

        // menuUpdateFlowable re-emits when the menu changes, so the icon is applied again to the
        // new menu item. onBackpressureLatest keeps only the newest icon if the main thread falls
        // behind.
        mStartStopDisposables.add(Flowable.combineLatest(
                menuUpdateFlowable,
                presenter.getAccountStatusIcon(),
                TabletCoordinatorScreenAccountStatusIconCombiner
        )
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ icon: Int? ->
                    toolbar!!.menu.findItem(R.id.primary_tablet_menu_account_state)
                        ?.setIcon(icon!!)
                }, TabletCoordinatorScreenAccountStatusIconErrorHandler))

        // Account name and status text go to the left toolbar's labels as they arrive, on the main
        // thread.
        mStartStopDisposables.add(presenter.getPrimaryAccountName()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ name: String? -> binding.screenToolbarLeft.coordinatorToolbarAccountName.text = name }, TabletCoordinatorScreenAccountNameErrorHandler))

        mStartStopDisposables.add(presenter.getAccountStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status: String? -> binding.screenToolbarLeft.coordinatorToolbarAccountStatus.text = status }, TabletCoordinatorScreenAccountStatusErrorHandler))

        // The saved number is checked only when state is being restored, after all subscriptions
        // are in place.
        if (savedInstanceState != null) {
            restoreSavedNumber(savedInstanceState)
        }
    }

    /**
     * After the base recoloring, the tabs and the three account labels take the segmented control
     * color from the branding settings.
     */
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorTabsLayout(binding.tabs.mainNavigationTabs)
        branding.colorText(binding.screenToolbarLeft.coordinatorToolbarAccountStatus, ESetting.ColorSegControl)
        branding.colorText(binding.screenToolbarLeft.coordinatorToolbarAccountBalance, ESetting.ColorSegControl)
        branding.colorText(binding.screenToolbarLeft.coordinatorToolbarAccountName, ESetting.ColorSegControl)
    }

    /**
     * Saves navigation (the master and details descriptors) and the tab indices bundle under
     * separate keys, so restoreIndicesBundle and restoreNavigation can read them back in onCreate.
     */
    public override fun onSaveState(bundle: Bundle) {
        bundle.putBundle(KEY_NAVIGATION_STATE, mNavigation.onSaveState())
        bundle.putBundle(KEY_INDICES_STATE_BUNDLE, mIndicesBundle)
        super.onSaveState(bundle)
    }

    override fun getPresenterClass(): Class<out TabletCoordinatorPresenter> {
        return TabletCoordinatorPresenter::class.java
    }

    /**
     * Each call wraps the same Navigation instance in a new proxy; flow(bundle) overloads from the
     * superclass carry arguments the same way.
     */
    public override fun flow(): INavigationFlow.NavigationProxy {
        return INavigationFlow.NavigationProxy(mNavigation)
    }

    private lateinit var mNavigation: Navigation

    public override fun flow2(): INavigationFlow {
        return mNavigation
    }

    /**
     * Reports the coordinator itself plus the branded master and details screens, skipping a pane
     * that holds nothing.
     */
    public override fun getVisibleScreens(): MutableSet<IScreenEnum?> {
        val visibleScreens = HashSet<IScreenEnum?>()
        visibleScreens.add(mDescriptor)

        val currentMasterScreen = mNavigation.currentMasterScreen
        if (currentMasterScreen != null) {
            visibleScreens.add(screenManager.screenBranding.brand(currentMasterScreen))
        }

        val currentDetailsScreen = mNavigation.currentDetailsScreen
        if (currentDetailsScreen != null) {
            visibleScreens.add(screenManager.screenBranding.brand(currentDetailsScreen))
        }

        return visibleScreens
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // The event type is cast to the base presenter's Events enum; any value not handled here
        // falls through to the superclass.
        when (event.type as AbstractMainCoordinatorPresenter.Events) {
            AbstractMainCoordinatorPresenter.Events.PRESENCE_UPDATED -> updatePresenceIcon()
            AbstractMainCoordinatorPresenter.Events.ACCOUNT_INFO_UPDATED -> updateAccountInfo(event.data)
            AbstractMainCoordinatorPresenter.Events.MUTE_BUTTON_UPDATED -> {
                // Pair of (enabled, active) for the mute action view. The button is updated only
                // when the item exists and uses a TwoStateImageView; otherwise a warning is
                // logged.
                val state = event.data as Pair<Boolean, Boolean>?
                val actionMenuView = binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu
                val muteItem = actionMenuView.menu.findItem(R.id.secondary_tablet_menu_mute_calls)
                if (state != null && muteItem != null && muteItem.actionView is TwoStateImageView) {
                    val tsButton = muteItem.actionView as TwoStateImageView?
                    tsButton!!.isEnabled = state.first!!
                    tsButton.isActive = state.second!!
                } else {
                    Log.w(TAG, "onPresenterEvent(): Couldn't update the mute button.")
                }
            }

            AbstractMainCoordinatorPresenter.Events.OUTPUT_BUTTON_UPDATED -> {
                // Pair of (enabled, drawable) for the output chooser action view.
                val outputState = event.data as Pair<Boolean?, Drawable?>?
                val actionMenuView2 = binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu
                val output2Item = actionMenuView2.menu.findItem(R.id.secondary_tablet_menu_output_chooser)
                if (outputState != null && output2Item != null && output2Item.actionView is ImageView) {
                    val iew = output2Item.actionView as ImageView?
                    iew!!.isEnabled = outputState.first!!
                    var stateDrawable = outputState.second
                    // When the button is disabled, the drawable is mutated before tinting, so the
                    // gray SRC_IN filter applies only to this instance and not to other users of
                    // the same drawable state.
                    if (!outputState.first!!) {
                        stateDrawable = outputState.second?.mutate()
                        stateDrawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.GRAY,
                            BlendModeCompat.SRC_IN
                        )
                    }
                    iew.setImageDrawable(stateDrawable)
                } else {
                    Log.w(TAG, "onPresenterEvent(): Couldn't update the speaker button.")
                }
            }

            AbstractMainCoordinatorPresenter.Events.ACTIVE_CALL_CHANGED -> {
                // The secondary menu is rebuilt, so mute and output items appear or disappear with
                // the call. Any open output popup is closed once no call is active.
                invalidateSecondaryMenu()
                if (presenter.isNotInCall) {
                    binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu.dismissPopupMenus()
                }
            }
            else -> super.onPresenterEvent(event)
        }
    }

    /**
     * Rebuilds all tabs when chat is allowed or disallowed, then reselects the tab for the same
     * screen set. If that set no longer has a tab (for example, chat was the selected tab and was
     * removed), the last tab is selected.
     */
    override fun onChatVisibilityChanged() {
        val oldTabsLayout = binding.tabs.mainNavigationTabs
        val oldSelectedTab = oldTabsLayout.selectedTab
        val oldSelectedEScreenSet = oldSelectedTab.externalObj
        binding.tabs.mainNavigationTabs.removeAll()
        createTabs(presenter.isChatAllowed)

        var indexToSelect = binding.tabs.mainNavigationTabs.indexOf(oldSelectedEScreenSet)
        if (indexToSelect == -1) {
            indexToSelect = oldTabsLayout.tabCount - 1
        }
        binding.tabs.mainNavigationTabs.setSelectedTab(indexToSelect)
        updatePresenceIcon()
    }

    override fun getTabsLayout(): TabsLayout {
        return binding.tabs.mainNavigationTabs
    }

    /**
     * Contacts and Settings badges are pulled from the presenter here. History and chat badges are
     * driven by the onStart streams, and phone has no tab badge here. Any failure is reported
     * through CrashInDebug instead of being thrown.
     */
    override fun updateBadge(id: BadgeId) {
        try {
            when (id) {
                BadgeId.PHONE, BadgeId.HISTORY, BadgeId.CHAT -> {}
                BadgeId.CONTACTS -> binding.tabs.mainNavigationTabs.setTabBadge(
                    EScreenSet.CONTACTS,
                    presenter.getTabBadgeInfo(EScreenSet.CONTACTS)
                )

                BadgeId.SETTINGS -> binding.tabs.mainNavigationTabs.setTabBadge(
                    EScreenSet.SETTINGS,
                    presenter.getTabBadgeInfo(EScreenSet.SETTINGS)
                )

                else -> CrashInDebug.with(
                    TAG,
                    "Updating invalid badge " + id + ". How is that possible?"
                )
            }
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
        }
    }

    override fun getMenuId(): Int {
        return R.menu.menu_primary_tablet
    }

    /**
     * The settings entry is dropped from the primary toolbar, and every menu refresh re-attaches
     * click listeners and refreshes the secondary menu.
     */
    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)
        menu.removeItem(R.id.primary_tablet_menu_settings)
        makeActionViewsClickable(menu)
        updateSecondaryMenu()
    }

    /**
     * Handles items from both the primary toolbar and the secondary action menu, since both route
     * clicks here. Unknown ids go to the superclass.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.primary_tablet_menu_account_state -> {
                // Opens account selection for a result; the reply comes back through
                // onNewMessageObject as AccountSelectScreen.Result.
                showScreenForResult(
                    EMainScreenList.ACCOUNT_SELECT,
                    8,
                    presenter.getAccountSelectData()
                )
                return true
            }

            R.id.primary_tablet_menu_dialer -> {
                flow().goTo(EMainScreenList.DIALER)
                return true
            }

            R.id.primary_tablet_menu_settings -> {
                flow().goTo(EMainScreenList.SETTINGS)
                return true
            }

            R.id.secondary_tablet_menu_logo -> {
                handleLogoClick()
                return true
            }

            R.id.secondary_tablet_menu_mute_calls -> {
                presenter.toggleMuteState()
                return true
            }

            R.id.secondary_tablet_menu_output_chooser -> {
                // With more than two output devices a chooser popup is anchored to the button's
                // action view. With two or fewer the speaker is toggled directly; for example, a
                // count of 2 toggles the speaker.
                if (presenter.countOutputDevices() > 2) {
                    val outputItem = binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu.menu.findItem(
                        R.id.secondary_tablet_menu_output_chooser
                    )
                    if (outputItem != null) {
                        showAudioOutputPopup(outputItem.actionView!!)
                    } else {
                        Log.e(
                            TAG,
                            "onMenuItemClick(): Output switcher button cannot be found. Cannot anchor output chooser menu to it."
                        )
                    }
                } else {
                    presenter.toggleSpeaker()
                }

                return true
            }

            R.id.secondary_tablet_menu_presence_switcher -> {
                // The tap is consumed even when presence cannot be changed, so nothing else
                // handles it.
                if (presenter.isPresenceChangingPossible()) {
                    flow().goTo(EMainScreenList.PRESENCE_CHANGE)
                }
                return true
            }

            R.id.secondary_tablet_menu_voice_mail -> {
                flow().goTo(EMainScreenList.VOICE_MAIL)
                return true
            }
        }

        Log.d(TAG, "onMenuItemClick(): Menu item has not been handled. Unknown ID")
        return super.onMenuItemClick(item)
    }

    private fun showAudioOutputPopup(anchorView: View) {
        val popup = PopupMenu(activity, anchorView)
        prepareAudioDeviceSelectionPopup(popup)
        showPopupMenu(popup)
    }

    /**
     * An account chosen in AccountSelectScreen is passed to the presenter; any other message goes
     * to the superclass.
     */
    override fun onNewMessageObject(message: Any, source: IScreenEnum) {
        if (message is AccountSelectScreen.Result) {
            presenter.finishAccountSelection(message.account)
        } else {
            super.onNewMessageObject(message, source)
        }
    }

    public override fun onResume() {
        super.onResume()
        // The balance is refreshed on every resume.
        updateAccountBalancePoints()
    }

    /**
     * Screens hosted in a dialog skip the balance. If the balance module is absent, the null-safe
     * chain makes the method do nothing.
     */
    private fun updateAccountBalancePoints() {
        if (isInsideDialog) {
            return
        }

        // The balance is loaded on the io scheduler and shown on the main thread. Each value makes
        // the label visible with formatted points and stores them per account, and an error hides
        // the label.
        BriaGraph.accountBalanceModule?.getAccountBalanceFlowable()?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = { hideAccontBalanceStatus() }, onComplete = TabletCoordinatorScreenAccountBalanceCompleteLogger, onNext = { accountBalanceInfo ->
            Log.i(TAG, "Successfully loading account balance: ")
            val credit = accountBalanceInfo.amount
            val currency = accountBalanceInfo.currency
            binding.screenToolbarLeft.coordinatorToolbarAccountBalance.visibility = View.VISIBLE
            binding.screenToolbarLeft.coordinatorToolbarAccountBalance.text = BriaGraph.accountBalanceModule?.getFormattedPoints(credit, currency)
            BriaGraph.accountBalanceModule?.storeAccountPoints(accountBalanceInfo.accountId, credit, currency)
        })
    }

    /**
     * Hides the balance label and clears its text.
     */
    private fun hideAccontBalanceStatus() {
        binding.screenToolbarLeft.coordinatorToolbarAccountBalance.visibility = View.GONE
        binding.screenToolbarLeft.coordinatorToolbarAccountBalance.text = ""
    }

    /**
     * Builds the coordinator's own dialogs. The dialer and presence screens are hosted in
     * ScreenHolderDialog popups anchored to their toolbar items. Other ids go to the superclass.
     */
    override fun createDialog(dialogId: Int, bundle: Bundle?): Dialog? {
        val hookView: View?
        val hookScreen: IScreenEnum
        var dialog: Dialog?
        dialog = null
        when (dialogId) {
            DIALER_POPUP_DIALOG -> {
                hookView = getToolbar()!!.findViewById(R.id.primary_tablet_menu_dialer)
                hookScreen = screenManager.screenBranding.brand(EMainScreenList.DIALER)
                // The dialer popup's arrow and background both use the phone number background
                // color from settings, so the arrow matches the hosted screen.
                val hookScreenColor = Coloring.decodeColor(BriaGraph.settings.getStr(ESetting.ColorPhoneNumberBackground))
                dialog = ScreenHolderDialog.builder(activity).screen(hookScreen).anchorView(hookView)
                    .arrowColor(hookScreenColor).bundle(bundle).backgroundColor(hookScreenColor).build()
            }

            PRESENCE_POPUP_DIALOG -> {
                hookView = getToolbar()!!.findViewById(R.id.secondary_tablet_menu_presence_switcher)
                hookScreen = screenManager.screenBranding.brand(EMainScreenList.PRESENCE_CHANGE)
                dialog = ScreenHolderDialog.builder(activity).screen(hookScreen).anchorView(hookView)
                    .bundle(bundle).build()
            }

            DIALOG_GOOD_HELP -> {
                // The help URL travels in the bundle under this dialog's persistence key, as put
                // there by handleLogoClick. If no suitable service app is found, an error dialog
                // is shown instead.
                val url = bundle?.getString(getDialogPersistenceKey(dialogId))
                try {
                    dialog = AppKineticsHandler.createDialogForBrowserHandler(activity, url)
                } catch (e: NoGoodServiceAppFoundException) {
                    dialog = AppKineticsHandler.createNotFoundErrorDialog(activity)
                }
            }

            else -> dialog = super.createDialog(dialogId, bundle)
        }

        return dialog
    }

    /**
     * Maps the tab index to its root screen, using the index shift for the chat setting. Clicking
     * the tab that is already showing does nothing.
     */
    override fun onTabClicked(origin: TabsLayout, index: Int) {
        val scr = EIndexedTab.getScreenForIndex(index, presenter.isChatAllowed)
        if (scr == null) {
            Log.e(TAG, "onTabClicked(): Invalid index passed. Not switching tab. Index: $index")
            return
        }

        val firstScreenInNewSet = scr
        if (firstScreenInNewSet === mNavigation.currentMasterScreen) {
            return
        }

        // The flag is set only when the bundle is first created; later tab clicks reuse the same
        // bundle and add to it.
        if (mIndicesBundle == null) {
            mIndicesBundle = Bundle()
            mIndicesBundle!!.putBoolean(FLAG_TAB_CLICKED, true)
        }
        // The order is: save the outgoing master screen's state, show the new root with the shared
        // bundle, tell that screen the user navigated explicitly, then clear the details pane.
        saveCurrentScreenState(mIndicesBundle!!)
        flow(mIndicesBundle).goTo(firstScreenInNewSet)
        mScreenManager.getScreen(firstScreenInNewSet)?.handleExplicitUserNavigation()
        mNavigation.removeDetailsScreen()

        updateMissedCalls(index, EIndexedTab.CALL_LOGS.getTabIndex(presenter.isChatAllowed))
    }

    /**
     * Back is handled only by Navigation.goBack; the detail flag is ignored.
     */
    public override fun onBackPressed(detail: Boolean): Boolean {
        return flow().goBack()
    }

    /**
     * Finds the item in the primary toolbar first and then in the secondary menu. Its action view
     * must be a FrameLayout containing a badgeable_item_badge TextView.
     */
    private fun drawBadgeOnToolbarItem(screenSet: EScreenSet, items: Int, drawable: BadgeInfo?) {
        var item = toolbar!!.menu.findItem(items)
        if (item == null) {
            // Menu items belonging to the secondary Toolbar are looked up there.
            item = binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu.menu.findItem(items)
        }
        val menuLayout = item!!.actionView as FrameLayout
            ?: throw RuntimeException("If you're gonna draw a badge on an icon in a Toolbar with this method, you need to use a specific layout.")
        val tv = menuLayout.findViewById<TextView>(R.id.badgeable_item_badge)

        if (drawable == null) {
            tv.visibility = View.GONE
            return
        }

        //<editor-fold desc="Update drawable">
        if (drawable.icon == null) {
            tv.setCompoundDrawables(null, null, null, null)
            tv.visibility = View.GONE
        } else {
            // The icon is tinted with the contrast color of red, which keeps it readable on a red
            // badge background.
            tv.setCompoundDrawablesWithIntrinsicBounds(
                BriaGraph.coloring.colorDrawable(
                    drawable.icon,
                    Coloring.getContrastColor(Color.RED)
                ),
                null,
                null,
                null
            )
            tv.visibility = View.VISIBLE
        }
        //</editor-fold>
        //<editor-fold desc="Update text">
        if (drawable.text == null || drawable.text.trim { it <= ' ' }.isEmpty()) {
            tv.text = ""
            tv.visibility = View.GONE
        } else {
            tv.text = drawable.text.trim { it <= ' ' }
            tv.setTextColor(Coloring.getContrastColor(Color.RED))
            tv.visibility = View.VISIBLE
        }
        //</editor-fold>
    }

    /**
     * Clears and re-inflates the secondary menu, signals subscribers waiting on the inflation,
     * then prunes items and recolors the toolbar. This order lets the account selector visibility
     * be applied to the fresh menu.
     */
    private fun invalidateSecondaryMenu() {
        binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu.menu.clear()
        val inflater = activity.menuInflater
        inflater.inflate(R.menu.menu_secondary_tablet, binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu.menu)
        mSecondaryMenuInflated.onNext(GenericSignal)
        updateSecondaryMenu()
        recolorToolbar()
    }

    /**
     * Builds tabs in a fixed order: Contacts, History, optional Chat, Settings. This order must
     * match the indices in EIndexedTab.
     */
    private fun createTabs(showChat: Boolean) {
        val tabs: MutableList<SimpleTab?> = ArrayList<SimpleTab?>()

        var tab: SimpleTab?
        tab = createContactsTab()
        tab.badge = presenter.getTabBadgeInfo(EScreenSet.CONTACTS)
        tabs.add(tab)

        tab = createHistoryTab()
        // blockingFirst waits on the calling thread for the stream's first value, so the initial
        // badge is present when the tab is added.
        tab.badge = presenter.badgeForHistoryTabObservableWithInitialValue
            .blockingFirst()
            .asNullable()
        tabs.add(tab)

        if (showChat) {
            tab = createChatTab()
            tab.badge = presenter.badgeForChatObservableWithInitialValue.blockingFirst().asNullable()
            tabs.add(tab)
        }

        tab = createSettingsTab()
        tab.badge = presenter.getTabBadgeInfo(EScreenSet.SETTINGS)
        tabs.add(tab)

        binding.tabs.mainNavigationTabs.addAll(tabs)
    }

    /**
     * Removes voicemail when the presenter hides it. Mute and output items are removed outside a
     * call; during a call the presenter is asked to push their current state through presenter
     * events.
     */
    private fun updateSecondaryMenu() {
        val menu = binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu.menu

        makeActionViewsClickable(menu)

        if (!presenter.isVoiceMailVisible()) {
            menu.removeItem(R.id.secondary_tablet_menu_voice_mail)
        }

        if (presenter.isNotInCall) {
            menu.removeItem(R.id.secondary_tablet_menu_mute_calls)
            menu.removeItem(R.id.secondary_tablet_menu_output_chooser)
        } else {
            presenter.updateOutputButton()
            presenter.updateMuteButton()
        }
        updatePresenceIcon()
    }

    private fun updatePresenceIcon() {
        val menu = binding.screenToolbarLeft.coordinatorToolbarSecondaryActionMenu.menu
        val currentPresence = presenter.getPresenceIcon()

        // A presence icon of 0 means there is nothing to show, so the switcher item is removed. A
        // non-zero icon with the item missing, for example after an earlier removal, rebuilds the
        // whole secondary menu.
        if (currentPresence == 0) {
            menu.removeItem(R.id.secondary_tablet_menu_presence_switcher)
        } else {
            val presenceItem = menu.findItem(R.id.secondary_tablet_menu_presence_switcher)
            if (presenceItem != null) {
                presenceItem.setIcon(currentPresence)
            } else {
                invalidateSecondaryMenu()
            }
        }
    }

    // At this moment, they're neither clickable nor do they display help tooltips.
    private fun makeActionViewsClickable(menu: Menu) {
        // The item count is read once before the loop.
        val validMenuItemCount: Int = menu.size()

        var iterations = 0
        while (iterations < validMenuItemCount) {
            try {
                val menuItem = menu.getItem(iterations)
                val actionView = menuItem.getActionView()
                if (actionView != null) {
                    val actionViewHintTitle = menuItem.getTitle()

                    // The listener registers itself on the action view in its init block, so
                    // creating the object is enough; clicks route back to onMenuItemClick and long
                    // presses show the title as a hint.
                    object : AbstractActionViewListener(actionView, actionViewHintTitle) {
                        override fun onClick(v: View) {
                            onMenuItemClick(menuItem)
                        }
                    }
                }
            } catch (npe: NullPointerException) {
                // Items that cannot be set up are skipped.
            }
            ++iterations
        }
    }

    /**
     * Only non-null account info triggers a balance reload.
     */
    private fun updateAccountInfo(data: Any?) {
        if (data == null) return
        updateAccountBalancePoints()
    }

    private fun restoreIndicesBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) mIndicesBundle = savedInstanceState.getBundle(KEY_INDICES_STATE_BUNDLE)
    }

    /**
     * Without saved state the method returns at once. With saved state, a fresh Navigation
     * restores the master and details screens, and it falls back to the landing screen when no
     * usable navigation state is found.
     */
    private fun restoreNavigation(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }

        val navBundle = savedInstanceState.getBundle(KEY_NAVIGATION_STATE)
        mNavigation = Navigation()
        if (navBundle != null && mNavigation.onRestoreState(navBundle, savedInstanceState)) {
            return
        }
        goToLandingScreen(savedInstanceState)
    }

    private fun goToLandingScreen(savedInstanceState: Bundle) {
        // The presenter checks components and returns a screen to start on. Account list or
        // premium features send the user to Settings; otherwise the Contacts root opens, and a
        // send-log result also shows a dialog.
        val startScreen = presenter!!.verifyComponents(activity as AppCompatActivity, EMainScreenList.DIALER, EMainScreenList.ACCOUNT_LIST, EMainScreenList.SEND_LOG, EMainScreenList.PREMIUM_FEATURES)
        if (startScreen === EMainScreenList.ACCOUNT_LIST || startScreen === EMainScreenList.PREMIUM_FEATURES) {
            flow().goTo(EMainScreenList.SETTINGS)
        } else {
            //Show the first tab
            flow(savedInstanceState).goTo(EMainScreenList.CONTACT_ROOT_SCREEN)
            if (startScreen === EMainScreenList.SEND_LOG) {
                showDialog(13631494, savedInstanceState)
            }
        }
    }

    /**
     * An empty help URL makes the logo do nothing. On Good Dynamics builds the URL opens through
     * the help dialog; otherwise it opens in the in-app web view, with Settings set as the web
     * view's parent.
     */
    private fun handleLogoClick() {
        val url = Utils.getHelpUrl(activity, BriaGraph.settings)

        if (!TextUtils.isEmpty(url)) {
            if (Utils.Build.isGoodDynamicsBuild(activity)) {
                val arg = Bundle(1)
                arg.putString(getDialogPersistenceKey(DIALOG_GOOD_HELP), url)
                showDialog(DIALOG_GOOD_HELP, arg)
            } else {
                val extras = Bundle(1)
                extras.putString("webview_url", url)
                extras.putString("webview_title", getString(R.string.tHelp))
                EMainScreenList.WEBVIEW.setParent(EMainScreenList.SETTINGS)
                coordinator.flow(extras).goTo(EMainScreenList.WEBVIEW)
            }
        }
    }

    /**
     * Selects the tab that owns a root screen. If the screen is not in EIndexedTab, it logs and
     * leaves the selection unchanged.
     */
    private fun matchTabsIndex(newScreen: IScreenEnum?) {
        val index: Int = EIndexedTab.Companion.getIndexForScreen(newScreen!!, presenter.isChatAllowed)
        if (index == -1) {
            Log.e(
                TAG,
                "matchTabsIndex(): Null or invalid screen enum passed for tab matching. Enum: " + newScreen
            )
            return
        }
        binding.tabs.mainNavigationTabs.setSelectedTab(index)

        //TODO: See if we could mask this into TabsLayout
        updateMissedCalls(index, EIndexedTab.CALL_LOGS.getTabIndex(presenter.isChatAllowed))
    }

    /**
     * The master container's tag holds the current screen's name, which is used to find the screen
     * and let it write its state. KEY_DIALOG_IDS is then removed, so the next screen restored from
     * this bundle does not get that key.
     */
    private fun saveCurrentScreenState(bundle: Bundle) {
        val currentMascreen = binding.mainMasterContainer.getTag() as String
        val scr = mScreenManager.findScreenByName(currentMascreen)
        scr?.onSaveState(bundle)
        bundle.remove("KEY_DIALOG_IDS")
    }

    /**
     * When the dialer popup closes, the dialer's state is saved into a fresh bundle, which the
     * next dialer popup receives.
     */
    override fun onDialogDismissed(dialogId: Int, dialog: DialogInterface?) {
        super.onDialogDismissed(dialogId, dialog)
        if (dialogId == DIALER_POPUP_DIALOG) {
            val dialer = screenManager.getScreen(EMainScreenList.DIALER)
            if (dialer != null) {
                mDialerBundle = Bundle()
                dialer.onSaveState(mDialerBundle!!)
            }
        }
    }

    /**
     * Maps root screens to tab positions, assuming the chat tab is present.
     */
    private enum class EIndexedTab private constructor(val screenEnum: IScreenEnum?, private val tabIndex: Int) {
        CONTACTS(EMainScreenList.CONTACT_ROOT_SCREEN, 0), CALL_LOGS(EMainScreenList.CALL_LOG_LIST, 1), CHATS(
            EMainScreenList.CONVERSATION_LIST,
            2
        ),
        SETTINGS(EMainScreenList.SETTINGS, 3);

        fun getTabIndex(chatAllowed: Boolean): Int {
            //If chat is disabled, shift all tabs to the left since the chat tab won't be present.
            return if (!chatAllowed && tabIndex > CHATS.tabIndex) {
                tabIndex - 1
            } else {
                tabIndex
            }
        }

        companion object {
            /**
             * Returns the root screen for a visible tab index. CHATS is skipped when chat is off,
             * so index 2 with chat off resolves to SETTINGS; an index with no tab returns null.
             */
            fun getScreenForIndex(`val`: Int, chatAllowed: Boolean): IScreenEnum? {
                for (i in EIndexedTab.values()) {
                    if ((chatAllowed || i != CHATS) && i.getTabIndex(chatAllowed) == `val`) {
                        return i.screenEnum
                    }
                }
                return null
            }

            /**
             * Returns the shifted tab index for a root screen, or -1 when the screen is not one of
             * the four entries.
             */
            fun getIndexForScreen(screen: IScreenEnum, chatAllowed: Boolean): Int {
                for (i in EIndexedTab.values()) {
                    if (i.screenEnum === screen) {
                        return i.getTabIndex(chatAllowed)
                    }
                }
                return -1
            }
        }
    }

    @Suppress("unused")
    private inner class Navigation : INavigationFlow {
        var currentMasterScreen: IScreenEnum? = null
        var currentDetailsScreen: IScreenEnum? = null

        /**
         * The details screen gets the first chance to handle back. If it declines and sits deeper
         * than level 2, navigation goes up to its parent; otherwise back is not handled here.
         */
        override fun goBack(bundle: Bundle?): Boolean {
            if (currentDetailsScreen != null) {
                val detail = mScreenManager.getScreen(currentDetailsScreen!!)
                if (detail != null && detail.onBackPressed(true)) {
                    debug("goBack(): Screen handling onBackPressed().")
                    return true
                }
                val level: Int = mScreenManager.getHierarchyLevel(currentDetailsScreen)
                if (level > 2) {
                    debug("goBack(): Calling goUp() with no Bundle.")
                    return goUp(null)
                }
            }
            return false
        }

        override fun goUp(bundle: Bundle?): Boolean {
            val parent: IScreenEnum?
            if (currentDetailsScreen == null || mScreenManager.getHierarchyLevel(currentDetailsScreen) == 2) {
                removeDetailsScreen()
                return false
            }
            parent = currentDetailsScreen!!.parent
            if (parent != null) {
                if (bundle == null) {
                    goTo(parent, Bundle(1))
                } else {
                    goTo(parent, bundle)
                }
                return true
            }
            return false
        }

        override fun goTo(screen: IScreenEnum, bundle: Bundle?) {
            goTo(screen, bundle, true)
        }

        override fun goToReplaceTop(screen: IScreenEnum, bundle: Bundle?) {
            goTo(screen, bundle)
        }

        private fun goTo(screenEnum: IScreenEnum, bundle: Bundle?, addToStack: Boolean) {
            // Chat screens are dropped while chat is not allowed.
            if (!presenter.isChatAllowed && screenEnum.screenSet === EScreenSet.CHAT) {
                return
            }

            val args = bundle ?: Bundle()
            // Dialer and presence screens open as popups instead of panes.
            if (handledSpecialScreen(screenEnum, args)) {
                return
            }

            if (isRootScreen(screenEnum)) {
                showInMasterPane(screenEnum, args)
            } else {
                showInDetailsPane(screenEnum, args)
            }
        }

        /**
         * Records the root screen, shows its branded variant in the master container and selects
         * the matching tab.
         */
        private fun showInMasterPane(scr: IScreenEnum, arg: Bundle) {
            currentMasterScreen = scr
            val branded = screenManager.screenBranding.brand(scr)
            showScreen(branded, arg, binding.mainMasterContainer)
            matchTabsIndex(scr)
        }

        private fun showInDetailsPane(scr: IScreenEnum, arg: Bundle) {
            // A screen whose parent is a root screen is told to hide its up button, since the
            // master pane already shows that parent.
            if (isParentRootScreen(scr)) {
                arg.putBoolean("IGNORE_UP_BUTTON", true)
            }

            currentDetailsScreen = scr
            val branded = screenManager.screenBranding.brand(scr)
            showScreen(branded, arg, binding.mainTabletDetailsContainer)
            // The master pane is synced afterwards, so a details screen from another screen set
            // brings in that set's root.
            matchMasterScreen(branded, arg)
        }

        private fun showScreen(screen: IScreenEnum, bundle: Bundle, targetContainer: ViewGroup?) {
            // Automatic resume is skipped, so a saved state can be applied before the explicit
            // resumeScreen call; resuming first would show the screen before its state is
            // restored.
            bundle.putBoolean("KEY_SKIP_RESUME", true)

            // State is restored only when the args carry the tab-click flag and the shared indices
            // bundle exists.
            var restoreState = bundle.getBoolean(FLAG_TAB_CLICKED, false) && mIndicesBundle != null
            if (restoreState) {
                bundle.putBoolean("KEY_SAVED_STATE", true)
            }

            mScreenManager.synchronousShow(screen, targetContainer!!, null, bundle)
            val scrAbstract = mScreenManager.getScreen(screen)
            if (scrAbstract == null) {
                Log.w(
                    TAG,
                    "The screen that was synchronously shown cannot be found. It cannot be set visible nor resumed at this point."
                )
                return
            }

            if (restoreState) {
                scrAbstract.onRestoreState(mIndicesBundle!!)
            }

            mScreenManager.resumeScreen(screen, false)
        }

        private fun isRootScreen(screen: IScreenEnum?): Boolean {
            return ROOT_SCREENS_SET.contains(screen)
        }

        private fun isParentRootScreen(scr: IScreenEnum): Boolean {
            val parent: IScreenEnum? = scr.getParent()
            return isRootScreen(parent)
        }

        /**
         * Hides whatever is in the details container and forgets the details descriptor.
         */
        fun removeDetailsScreen() {
            mScreenManager.hide(binding.mainTabletDetailsContainer)
            currentDetailsScreen = null
        }

        /**
         * Dialer args are merged into mDialerBundle, which is created on first use, so earlier
         * dialer state survives repeated openings.
         */
        private fun handledSpecialScreen(screen: IScreenEnum, args: Bundle): Boolean {
            if (screen === EMainScreenList.DIALER) {
                if (mDialerBundle == null) {
                    mDialerBundle = args
                } else {
                    mDialerBundle!!.putAll(args)
                }
                showDialog(DIALER_POPUP_DIALOG, mDialerBundle)
                return true
            }
            if (screen === EMainScreenList.PRESENCE_CHANGE) {
                showDialog(PRESENCE_POPUP_DIALOG, args)
                return true
            }

            return false
        }

        /**
         * If the master screen's screen set differs from the new details screen's set, the first
         * root screen of that set is shown in the master pane with the same arguments.
         */
        private fun matchMasterScreen(newDetailsScreen: IScreenEnum, arg: Bundle) {
            val currentMasterTag = binding.mainMasterContainer.getTag() as String
            val master = mScreenManager.findScreenByName(currentMasterTag)

            if (master != null) {
                val newScreenSet: IScreenSetEnum = newDetailsScreen.getScreenSet()
                if (master.getDescriptor().getScreenSet() !== newScreenSet) {
                    for (candidateScreen in ROOT_SCREENS) {
                        if (candidateScreen.getScreenSet() === newScreenSet) {
                            showInMasterPane(candidateScreen, arg)
                            return
                        }
                    }
                }
            }
        }

        fun onSaveState(): Bundle {
            val state = Bundle()
            state.putSerializable(KEY_CURRENT_MASTER_SCREEN, currentMasterScreen as Serializable?)
            state.putSerializable(KEY_CURRENT_DETAILS_SCREEN, currentDetailsScreen as Serializable?)
            return state
        }

        /**
         * Returns false when the bundle or the master descriptor is missing, so the caller falls
         * back to the landing screen. The master is navigated to first, because showing a details
         * screen syncs the master pane against the current one.
         */
        fun onRestoreState(navBundle: Bundle?, savedInstanceState: Bundle): Boolean {
            if (navBundle == null) {
                Log.e(TAG, "onRestoreState() called, but no Navigation State bundle has been passed.")
                return false
            }

            val currentMasterScreen = navBundle.getSerializable(KEY_CURRENT_MASTER_SCREEN) as IScreenEnum?
            if (currentMasterScreen == null) {
                Log.w(
                    TAG,
                    "Not restoring state, because the master screen descriptor is missing."
                )
                return false
            }

            val currentDetailsScreen = navBundle.getSerializable(KEY_CURRENT_DETAILS_SCREEN) as IScreenEnum?
            if (currentDetailsScreen != null) {
                flow(savedInstanceState).goTo(currentMasterScreen)
                flow(savedInstanceState).goTo(currentDetailsScreen)
            } else {
                flow(savedInstanceState).goTo(currentMasterScreen)
            }


            return true
        }
    }

    /**
     * Adds click handling and a long-press hint toast to a menu action view. Subclasses only
     * supply onClick.
     */
    private abstract class AbstractActionViewListener(private val view: View, private val hint: CharSequence) : View.OnClickListener, View.OnLongClickListener {
        init {
            view.setOnClickListener(this)
            this.view.setOnLongClickListener(this)
        }

        override fun onLongClick(v: View): Boolean {
            val anchorPosition = IntArray(2)
            val displayFrame = Rect()
            view.getLocationOnScreen(anchorPosition)
            view.getWindowVisibleDisplayFrame(displayFrame)
            val context = view.context
            val width = view.width
            val height = view.height
            val centerY = anchorPosition[1] + height / 2
            val screenWidth = context.resources.displayMetrics.widthPixels
            val cheatSheetToast = Toast.makeText(context, hint, Toast.LENGTH_SHORT)
            // A view whose vertical center lies within the visible frame height gets the toast
            // near its top right, offset from the right edge to the view's center. For example,
            // screenWidth 1280, x 1000 and width 80 give an offset of 240.
            if (centerY < displayFrame.height()) {
                //Place the Toast at the top right corner
                cheatSheetToast.setGravity(Gravity.TOP or Gravity.RIGHT, screenWidth - anchorPosition[0] - width / 2, height)
            } else {
                //Place the Toast at the bottom of the screen.
                cheatSheetToast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, height)
            }
            cheatSheetToast.show()
            return true
        }
    }

    companion object {
        private const val TAG = "TabletCoordinatorScreen"

        /**
         * Bundle keys for tab-click restoration, saved navigation, saved indices, and the master
         * and details descriptors.
         */
        private const val FLAG_TAB_CLICKED = "TAB_CLICKED_FLAG"
        private const val KEY_NAVIGATION_STATE = "TAB_NAV_STATE"
        private const val KEY_INDICES_STATE_BUNDLE = "TAB_INDICES_STATE_BUNDLE"
        private const val KEY_CURRENT_MASTER_SCREEN = "TAB_CURRENT_MASTER_KEY"
        private const val KEY_CURRENT_DETAILS_SCREEN = "TAB_CURRENT_DETAILS_SCREEN"

        /**
         * Dialog ids handled in createDialog; DIALOG_GOOD_HELP also names the bundle key for the
         * help URL.
         */
        private const val DIALER_POPUP_DIALOG = 10485761
        private const val PRESENCE_POPUP_DIALOG = 10485762
        private const val DIALOG_GOOD_HELP = 13631568
    }
}
