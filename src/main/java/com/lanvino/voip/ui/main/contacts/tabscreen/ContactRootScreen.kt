/*
 * Shows the contacts area as a set of tab pages in a pager that cannot be swiped, with a tab
 * strip, a toolbar spinner for the online filter and a search view. ContactRootPresenter holds the
 * active tab and the search query, and this screen mirrors that state into the pager, tab strip,
 * spinner and menu. Selecting a tab calls changedFilterTab, and the presenter's
 * FILTER_TYPE_CHANGED event then moves the pager and refreshes the menu and visibilities. Search
 * open, query, clear and close are sent to the active tab's screen as Bundles keyed by the
 * companion constants. onCreate must build the pager adapter first, because the active-screen
 * lookups return null or empty until it exists.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatSpinner

import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.customelements.internal.AnimationUtils
import com.lanvino.common.customelements.internal.SpinnerUtils
import com.lanvino.common.customelements.internal.views.AxisViewPager
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttChannelsUi
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.uireusable.ScreenPagerAdapter
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ContactRootScreenBinding
import com.lanvino.voip.ui.main.contacts.ContactTabManager
import com.lanvino.voip.ui.main.contacts.FavoriteTabScreen
import com.google.android.material.tabs.TabLayout

import io.reactivex.rxkotlin.Flowables

class ContactRootScreen : AbstractScreen<ContactRootPresenter, ContactRootScreenBinding>() {

    companion object {
        /**
         * Bundle keys sent to the active tab screen: the value key carries the query text, the
         * close key carries an empty string and the clear key carries true.
         */
        const val SEARCH_VALUE_KEY = "SEARCH_VALUE_KEY"
        const val SEARCH_CLOSE_KEY = "SEARCH_CLOSE_KEY"
        const val SEARCH_CLEAR_KEY = "SEARCH_CLEAR_KEY"
    }

    private val branding: Branding get() = BriaGraph.branding

    private val pttChannelsUi: PttChannelsUi
        get() = BriaGraph.pttChannelsUi

    /**
     * Key under which onStop saves the search view state and onCreate restores it.
     */
    private val SEARCH_STATE = "CONTACTS_SEARCH_STATE"

    private val mTabsLayout: TabLayout
        get() = binding.contactsRootScreenTabs
    private val mPager: AxisViewPager
        get() = binding.contactRootViewPager
    private val mSpinner: AppCompatSpinner
        get() = binding.screenToolbarLeftSpinner

    private val mSearchView: CustomSearchView
        get() = binding.contactsRootScreenSearchView

    /**
     * Stays null until onCreate, so getActiveScreen returns null and getTabScreens returns an
     * empty list before then.
     */
    private var mSwipeAdapter: ScreenPagerAdapter? = null

    override fun getPresenterClass(): Class<ContactRootPresenter> {
        return ContactRootPresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ContactRootScreenBinding {
        return ContactRootScreenBinding.inflate(inflater)
    }

    /**
     * The do/while(true) with a trailing break runs the when exactly once. The cast throws
     * ClassCastException for an event type that is not ContactRootPresenter.Events. A filter
     * change jumps the pager without animation, rebuilds the menu for the new active screen and
     * opens search only on tabs with remote contacts.
     */
    override fun onPresenterEvent(data: PresenterEvent) {
        do { when (data.type as ContactRootPresenter.Events) {
            ContactRootPresenter.Events.FILTER_TYPE_CHANGED -> {
                mPager.setCurrentItem(
                    presenter.mContactTabManager.findIndex(presenter.getActiveTabItem().screen), false)
                invalidateMenu()
                if (presenter.getActiveTabItem().hasRemoteContact) mSearchView.open(presenter.getActiveTabItem().cleanSearchOnClose)
                setVisibilities()
            }
            ContactRootPresenter.Events.UPDATE_TAB_VISIBILITY -> updateTabs()
            ContactRootPresenter.Events.CLOSE_SEARCH_VIEW -> mSearchView.close()
            else -> { }
        }
        break
        } while (true)
    }

    override fun onStart(aroundEvent: Bundle?) {
        super.onStart(aroundEvent)
        // Subscribing here and unsubscribing in onStop means presenter events are handled only
        // while the screen is started.
        presenter.subscribe(this)

        // subscriptions live in mStartStopDisposables, which are tied to start/stop

        getTabScreens()
            .filterIsInstance<IWantToInvalidateMenuInContactRootScreen>()
            .forEach { screen ->
                screen.invalidationTrigger.subscribeOnStart(mStartStopDisposables) {
                    // Each emission from a tab screen's invalidationTrigger rebuilds the menu, so
                    // updateMenuItems runs again against the current active screen.
                    invalidateMenu()
                }
            }
        // combineLatest re-emits the latest descriptor whenever the menu-update flowable emits,
        // not only when the descriptor changes, and only the second element is kept. findItem
        // returns null when updateMenuItems has removed the item, and the descriptor is then
        // skipped.
        Flowables.combineLatest(getMenuUpdateFlowable(), pttChannelsUi.enableAllChannelsMenuItem)
            .map { it.second }
            .subscribeOnStart(mStartStopDisposables) { descriptor ->
                mToolbar.menu.findItem(R.id.mi_contact_list_ptt_enable_all_channels)?.let { menuItem ->
                    descriptor.applyTo(menuItem)
                }
            }
        // Same re-apply pattern as above, for the disable-all-channels item.
        Flowables.combineLatest(getMenuUpdateFlowable(), pttChannelsUi.disableAllChannelsMenuItem)
            .map { it.second }
            .subscribeOnStart(mStartStopDisposables) { descriptor ->
                mToolbar.menu.findItem(R.id.mi_contact_list_ptt_disable_all_channels)?.let { menuItem ->
                    descriptor.applyTo(menuItem)
                }
            }
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorTabLayout(mTabsLayout)
    }

    override fun onStop(aroundEvent: Boolean) {
        super.onStop(aroundEvent)
        // Search state is saved before the presenter is unsubscribed.
        saveLayoutState()
        presenter.unsubscribe(this)
    }

    /**
     * Maps the pager's current index to a screen descriptor through the adapter, then resolves it
     * with the screen manager; null when there is no adapter or no screen for the descriptor.
     */
    private fun getActiveScreen(): AbstractScreen<*, *>? {
        return mSwipeAdapter?.getScreenDescriptor(mPager.getCurrentItem())?.let { screenDescriptor ->
            mScreenManager.getScreen(screenDescriptor)
        }
    }

    /**
     * Resolves every screen enum held by the adapter, drops the ones that resolve to null and
     * returns an empty list before the adapter exists.
     */
    private fun getTabScreens(): List<AbstractScreen<*, *>> {
        return mSwipeAdapter?.getScreens()?.let { screenEnums ->
            screenEnums.mapNotNull { se -> screenManager.getScreen(se) }
        }.orEmpty()
    }

    private fun setVisibilities() {
        // The spinner is shown only when the active screen implements ICareAboutOnlineFilter; the
        // spinner and the tab strip are then resynced to the presenter state.
        mSpinner.setVisible(getActiveScreen() is ICareAboutOnlineFilter)
        updateSelectedSpinerPosition()
        updateSelectedTab()
    }

    override fun getMenuId(): Int {
        return R.menu.contact_root_menu
    }

    override fun getTitle(): String {
        return getString(R.string.tContacts)
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        mSwipeAdapter = ScreenPagerAdapter(mScreenManager, presenter.getTabScreens(), savedInstance)
        // Keeps every other tab page alive off screen; for example, four tab screens give a limit
        // of 3, so no page is destroyed when the current item changes.
        mPager.setOffscreenPageLimit(presenter.getTabScreens().size - 1)
        mPager.setAdapter(mSwipeAdapter)
        // With swiping off, pages change only through the setCurrentItem calls driven by presenter
        // state.
        mPager.setCanSwipe(false)

        //init adapter first time to display active tab
        mPager.setCurrentItem(presenter.mContactTabManager.findIndex(presenter.getActiveTabItem().screen))

        // when a buddy id is passed in, switch to the tab holding that buddy
        if (savedInstance != null && savedInstance.containsKey("XmppBuddyDisplayPresenter.KEY_BUDDY_ID")) {
            // The buddy id is read under a literal key, and a null id is looked up as an empty
            // string. A team buddy selects the TEAM tab and any other result selects BUDDIES,
            // after which the pager is moved to the newly active screen.
            val buddyId = savedInstance.getString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID")
            val buddy = BriaGraph.buddies.getBuddyByNewKey(buddyId ?: "") as? XmppBuddy

            //change tab
            if (BriaGraph.teams.isBuddyFromTeam(buddy)) {
                presenter.changedFilterTab(ContactTabManager.Tab.TEAM)
            } else {
                presenter.changedFilterTab(ContactTabManager.Tab.BUDDIES)
            }
            //update pager
            mPager.setCurrentItem(presenter.mContactTabManager.findIndex(presenter.getActiveTabItem().screen))
        }
        // The steps below call getActiveScreen, so they depend on the adapter and current item set
        // above.
        updateTabs()
        initSearchView()
        setupSpinner()
        restoreLayoutState()
        invalidateMenu()
        setVisibilities()
    }

    override fun onResume() {
        super.onResume()
        // getSelectedTabPosition is the index in the tab strip, which holds only visible tabs, and
        // it returns -1 when no tab is selected.
        mSwipeAdapter?.updateScreenStates(mTabsLayout.getSelectedTabPosition())
    }

    fun setupSpinner() {
        // Item 0 is all buddies and item 1 is online only; updateSelectedSpinerPosition relies on
        // this order.
        SpinnerUtils.populateSpinner(mSpinner, getString(R.string.tDisplayAllBuddies), getString(R.string.tDisplayOnlyOnlineBuddies))
        SpinnerUtils.setSpinnerListener(mSpinner, object : SpinnerUtils.OnItemSelectedAdapter() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Any position other than 1 falls back to All. The choice reaches the active
                // screen only if that screen implements ICareAboutOnlineFilter.
                val bAvailability = when(position) {
                    1 -> BuddyAvailability.Online
                    0 -> BuddyAvailability.All
                    else -> BuddyAvailability.All
                }
                getActiveScreen()?.let { screen -> (screen as? ICareAboutOnlineFilter)?.setBuddyAvailability(bAvailability) }
            }
        })
        updateSelectedSpinerPosition()
    }

    private fun updateSelectedSpinerPosition() {
        // Reverse of the listener mapping: a screen without the filter counts as All, giving
        // position 0. The range check keeps the selection within the adapter's item count, and
        // setSelection is skipped when that item is already selected.
        val position = when (getActiveScreen()?.let { (it as? ICareAboutOnlineFilter)?.buddyAvailability }
            ?: BuddyAvailability.All) {
            BuddyAvailability.All -> 0
            BuddyAvailability.Online -> 1
        }

        if (position >= 0 && position < mSpinner.adapter.count)
            if (position != mSpinner.selectedItemPosition)
                mSpinner.setSelection(position)
    }

    /**
     * Alias of mSearchView used by the search handler and by state save and restore.
     */
    private val SearchView get() = mSearchView

    private fun initSearchView() {
        with (SearchView) {
            setEventHandler(object : CustomSearchView.EventHandler {
                override fun onOpened() {
                    // Opening the search puts the presenter's stored query back into the field,
                    // sends it to the active tab so the tab filters at once, then slides the tab
                    // strip away.
                    val query = presenter.getSearchQuery()
                    setSearchString(query)
                    val bundle: Bundle = Bundle()
                    bundle.putString(SEARCH_VALUE_KEY, query)
                    sendMessage(bundle, presenter.mContactTabManager.getActiveTabItem().screen)
                    hideTabWidget()
                }
                override fun searchFor(searchString: String) {
                    val bundle = Bundle()
                    bundle.putString(SEARCH_VALUE_KEY, searchString)
                    // On remote-contact tabs, the search delay is 0 when LDAP search starts
                    // automatically and 1000 otherwise. The query is stored in the presenter only
                    // after it has been sent to the tab.
                    if (presenter.getActiveTabItem().hasRemoteContact) {
                        mSearchView.setDelayedSearchInterval(if (presenter.isAutomaticallyLdapStartSearch) 0 else 1000)
                    }
                    sendMessage(bundle, presenter.mContactTabManager.getActiveTabItem().screen)
                    presenter.setSearchQuery(searchString)
                }
                override fun onClear() {
                    val bundle = Bundle()
                    // Clearing sends a boolean flag rather than an empty query string.
                    bundle.putBoolean(SEARCH_CLEAR_KEY, true)
                    sendMessage(bundle, presenter.mContactTabManager.getActiveTabItem().screen)
                }
                override fun onClosed() {
                    // A non-empty field is kept as the presenter query, so the next onOpened
                    // restores it; an empty field leaves the stored query as searchFor last set
                    // it.
                    if (!TextUtils.isEmpty(SearchView.getSearchString())) presenter.setSearchQuery(SearchView.getSearchString())
                    showTabWidget()
                    val bundle = Bundle()
                    bundle.putString(SEARCH_CLOSE_KEY, "")
                    sendMessage(bundle, presenter.mContactTabManager.getActiveTabItem().screen)
                }
            })
        }
    }




    protected fun hideTabWidget() {
        val bundle = Bundle()
        // The flag asks AnimationUtils to make the tab strip invisible once it has slid up by its
        // own height; showTabWidget makes it visible first and then reverses the slide.
        bundle.putBoolean(AnimationUtils.FLAG_MAKE_INVISIBLE_AFTER_ANIMATION, true)
        AnimationUtils.animateViewUp(mTabsLayout, -mTabsLayout.getHeight(), bundle)
    }

    protected fun showTabWidget() {
        mTabsLayout.setVisibility(View.VISIBLE)
        AnimationUtils.animateViewDown(mTabsLayout, -mTabsLayout.getHeight())
    }

    /**
     * Only a selection is acted on. The tag holds the ContactTabManager.Tab set in updateTabs, and
     * a tab without a tag is ignored.
     */
    private val mTabListener =
        object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(
                tab: TabLayout.Tab
            ) {
                if (tab.tag != null) presenter.changedFilterTab(tab.tag as ContactTabManager.Tab)
            }

            override fun onTabUnselected(
                tab: TabLayout.Tab
            ) {
            }

            override fun onTabReselected(
                tab: TabLayout.Tab
            ) {
            }

        }

    private fun updateTabs() {
        // The listener is detached while the tabs are rebuilt, so addTab and the select call in
        // updateSelectedTab do not send changedFilterTab back to the presenter.
        mTabsLayout.removeAllTabs()

        mTabsLayout.removeOnTabSelectedListener(mTabListener)
        presenter.getAllTabs().forEach { tabItem ->
            if (tabItem.visibility) {
                val tab = mTabsLayout.newTab().setTag(tabItem.type)
                if (tabItem.iconTabId != 0) {
                    tab.setIcon(tabItem.iconTabId)
                } else {
                    tab.setText(getString(tabItem.textNameId))
                }

                mTabsLayout.addTab(tab, false)
            }
        }
        recolorTabs()
        updateSelectedTab()
        mTabsLayout.addOnTabSelectedListener(mTabListener)
    }

    private fun recolorTabs() {
        branding.colorTabLayout(mTabsLayout)
    }

    private fun updateSelectedTab() {
        val activeTab = presenter.getActiveTabItem()
        // Selects the tab whose tag equals the active tab type; when the active tab is hidden, no
        // tab matches and none is selected.
        for (i in 0..< mTabsLayout.getTabCount()) {
            mTabsLayout.getTabAt(i)?.let { tabAt -> if (tabAt.tag == activeTab.type) tabAt.select() }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Each branch breaks out of the single-pass loop, and every click still reaches
        // super.onMenuItemClick for the return value. The casts throw NullPointerException when
        // there is no active screen and ClassCastException when the active screen is of another
        // type.
        do {
            when (item.getItemId()) {
                R.id.contact_root_search -> {
                    mSearchView.open(presenter.getActiveTabItem().cleanSearchOnClose)
                    break
                }

                R.id.contact_switcher -> {
                    handleGroupViewSwitcher(item)
                    break
                }

                R.id.mi_contact_list_mute_ptt -> {
                    ((getActiveScreen() ?: throw (NullPointerException())) as PttTabScreen).onMuteMenuItemClicked()
                    break
                }

                R.id.mi_favorites_clear -> {
                    ((getActiveScreen() ?: throw (NullPointerException())) as FavoriteTabScreen).clearAllFavorites()
                    break
                }

                R.id.mi_contact_list_ptt_audio_device-> {
                    ((getActiveScreen() ?: throw (NullPointerException())) as PttTabScreen).onAudioDeviceMenuItemClicked()
                    break
                }

                R.id.mi_contact_list_unmute_ptt ->  {
                    ((getActiveScreen() ?: throw (NullPointerException())) as PttTabScreen).onUnmuteMenuItemClicked()
                    break
                }

                else -> { }
            }
            break
        } while(true)
        return super.onMenuItemClick(item)
    }

    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)

        // A null from the safe cast counts as not true, so the clear-favorites item is removed on
        // every non-favorites tab.
        if ((getActiveScreen() as? FavoriteTabScreen)?.showFavoritesClear != true) {
            menu.removeItem(R.id.mi_favorites_clear)
        }

        val activeTab = presenter.getActiveTabItem()

        // Search and PTT items are pruned only for an empty update key or the two inflation keys;
        // other keys leave them as inflated.
        if ((TextUtils.isEmpty(updateKey)) ||
            ("MENU_INFLATION_NORMAL" == updateKey) ||
            ("MENU_INFLATION_UPDATE" == updateKey)
        ) {
            // The do/while(false) runs once, and its break only exits early.
            do { if (!activeTab.hasSearchFromMenu) {
                menu.removeItem(R.id.contact_root_search)
                break
            } } while (false)

            (getActiveScreen() as? PttTabScreen)?.apply {
                // When muting is not allowed, both items are removed; otherwise only the opposite
                // action stays visible, so a muted channel shows unmute. The enable-all and
                // disable-all items stay and are styled by the subscriptions in onStart.
                if (!isMuteAllowed()) {
                    menu.removeItem(R.id.mi_contact_list_mute_ptt)
                    menu.removeItem(R.id.mi_contact_list_unmute_ptt)
                } else {
                    if (isPttMuted()) menu.removeItem(R.id.mi_contact_list_mute_ptt) else menu.removeItem(R.id.mi_contact_list_unmute_ptt)
                }
            } ?: apply {
                // Runs when the active screen is not a PttTabScreen and removes all five PTT
                // items.
                menu.removeItem(R.id.mi_contact_list_mute_ptt)
                menu.removeItem(R.id.mi_contact_list_unmute_ptt)
                menu.removeItem(R.id.mi_contact_list_ptt_enable_all_channels)
                menu.removeItem(R.id.mi_contact_list_ptt_disable_all_channels)
                menu.removeItem(R.id.mi_contact_list_ptt_audio_device)
            }

        }

        (getActiveScreen() as? INeedsGroupSwitcher)?.let {
            // A grouped view shows the list icon and an ungrouped view shows the module icon, the
            // same mapping that handleGroupViewSwitcher uses; screens without INeedsGroupSwitcher
            // lose the switcher item.
            menu.findItem(R.id.contact_switcher)?.setIcon(
                if (it.isGrouped) R.drawable.ic_view_list_24px
                else R.drawable.ic_view_module_24px
            )
        } ?: kotlin.run { menu.removeItem(R.id.contact_switcher) }


    }

    override fun onNewConfig(aConfig: Bundle?) {
        super.onNewConfig(aConfig)

        // A non-null config sets the active tab in the presenter and is forwarded to that tab's
        // screen. The pager scrolls to the active tab even when the config is null.
        aConfig?.let {
            presenter.setActiveTabItem(it)
            sendMessage(it, presenter.mContactTabManager.getActiveTabItem().screen)
        }
        //scroll to active tab
        mPager.setCurrentItem(presenter.mContactTabManager.findIndex(presenter.getActiveTabItem().screen), false)
        setVisibilities()
    }

    private fun saveLayoutState() {
        save(SEARCH_STATE, SearchView.saveState())
    }

    private fun restoreLayoutState() {
        // A null restore means nothing was saved, and the search view is then left unchanged.
        if (restore(SEARCH_STATE) != null) SearchView.restoreState( restore(SEARCH_STATE) as Bundle)
    }

    private fun handleGroupViewSwitcher(item: MenuItem) {
        // Throws when there is no active screen or it is not an INeedsGroupSwitcher.
        // updateMenuItems removes the switcher item for screens without that interface.
        val aScreen = (getActiveScreen() ?: throw (NullPointerException())) as INeedsGroupSwitcher
        aScreen.toggle()
        item.setIcon(
            if (aScreen.isGrouped) R.drawable.ic_view_list_24px
            else R.drawable.ic_view_module_24px
        )
    }
}
