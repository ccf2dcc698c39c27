/*
 * Builds and maintains the ordered list of contact tabs, each with a type, title, screen and
 * visibility flag, based on settings, features, license and account state. initializeTabs rebuilds
 * the whole list and resets the active tab, and it runs at construction and again whenever the
 * settings owner changes. Settings and registration callbacks only flip visibility flags on the
 * existing items, then push the active tab on updateTabVisibilityObservable. Full rebuilds are
 * announced on reInitTabObservable instead. The add order in initializeTabs is the tab order, and
 * getTabsScreen and findIndex rely on it.
 */
package com.lanvino.voip.ui.main.contacts

import android.content.Context

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccountObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.ISettingsOwnerObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.pushtotalk.PushToTalk
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.tabscreen.ContactTabItem
import com.lanvino.voip.ui.main.misc.EMainScreenList

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.EnumSet

//_______________________________________________________________________________________________
class ContactTabManager(
    private val context: Context,
    private val settings: Settings,
    private val accounts: IAccounts,
    private val pushToTalk: PushToTalk,
    private val licenseController: LicenseController,
    private val broadworksModule: BroadworksModule?,
) : ISettingsObserver, ISettingsOwnerObserver, IAccountObserver, IAccountsStateObserver {
    /**
     * Reset to the first tab on every rebuild; it must be set before getActiveTabItem is called,
     * which the constructor's initializeTabs ensures.
     */
    private lateinit var mActiveTabItem: ContactTabItem

    /**
     * Serialized so that settings and registration callbacks arriving on different threads can
     * emit without breaking Rx's one-at-a-time emission rule.
     */
    private val updateTabVisibility: Subject<ContactTabItem> = PublishSubject.create<ContactTabItem>().toSerialized()

    private val reInitTabUpdate: Subject<GenericSignal> = PublishSubject.create<GenericSignal>().toSerialized()

    /**
     * The keys passed to attachWeakObserver; onSettingsChanged checks for these same keys.
     */
    private val mObservedSettings: EnumSet<ESetting> = EnumSet.of(
        ESetting.FeatureImps,
        ESetting.ImPresence,
        ESetting.LdapEnabled,
    )

    /**
     * Declared nullable, but the shown code never sets it to null; several methods still assert it
     * with !!.
     */
    private var mTabList: ArrayList<ContactTabItem>? = ArrayList()

    /**
     * initializeTabs runs before any observer is attached, and its reInit signal is dropped
     * because a PublishSubject has no subscribers yet during construction.
     */
    init {
        initializeTabs()
        settings.attachWeakObserver(this, mObservedSettings)
        settings.attachWeakOwnerObserver(this)
        accounts.attachStateObserver(this)
    }

    /**
     * hide() exposes only the Observable, so callers cannot push items into the subject.
     */
    val updateTabVisibilityObservable: Observable<ContactTabItem>
        get() = updateTabVisibility.hide()

    val reInitTabObservable: Observable<GenericSignal>
        get() = reInitTabUpdate.hide()

    //_______________________________________________________________________________________________
    @Synchronized
    fun initializeTabs() {
        // Rebuilds from empty, so removed features drop their tabs; items from the previous build
        // are not reused, and visibility flags set earlier are recomputed.
        mTabList?.clear()
        // Read once so that PTT (first) and Favorites (last) are mutually exclusive within one
        // rebuild.
        val isChannelsEnabled = pushToTalk.areChannelsEnabled

        if (isChannelsEnabled) {
            mTabList?.add(
                ContactTabItem(
                    Tab.PTT,
                    R.string.tPttChannels,
                    false,
                    EMainScreenList.PTT_TAB_SCREEN
                )
            )
        }

        // The Teams tab is added whenever FeatureX is on, but it is shown only if
        // calculateForTeamsTabVisibility also passes.
        if (Settings.get(context).getBool(ESetting.FeatureX)) {
            mTabList?.add(
                ContactTabItem(
                    type = Tab.TEAM,
                    textNameId = R.string.tSwitchToTeamTab,
                    screen = EMainScreenList.TEAMS_TAB_SCREEN,
                    visibility = calculateForTeamsTabVisibility(),
                    iconTabId = R.drawable.contacts_screen_tab_team
                )
            )
        }

        // Added unconditionally, so the list is never empty and first() below always succeeds.
        mTabList?.add(
            ContactTabItem(
                type = Tab.CONTACTS,
                textNameId = R.string.tSwitchToContacts,
                screen = EMainScreenList.CONTACT_TAB_SCREEN,
                iconTabId = if (isTeamsFeature()) R.drawable.team_tab_contact_selector else 0
            )
        )

        // With this feature Friends takes the place of Buddies (see the negated check below) and a
        // Directory tab is added.
        if (isGenbandFeature()) {
            // Friends Tab
            mTabList?.add(
                ContactTabItem(
                    type = Tab.FRIENDS,
                    textNameId = R.string.tSwitchToBuddies,
                    screen = EMainScreenList.FRIEND_TAB_SCREEN,
                )
            )

            //Directory only if register

            val sipAccount = accounts.getAccount(AccountsFilter.SIP)

            // Directory starts visible only if the SIP account is registered at build time;
            // onChannelStateChanged keeps it updated afterwards.
            mTabList?.add(
                ContactTabItem(
                    type = Tab.DIRECTORY,
                    textNameId = R.string.tDirectory,
                    screen = EMainScreenList.GENBAND_DIRECTORY_TAB_SCREEN,
                    hasRemoteContact = true,
                    cleanSearchOnClose = false,
                    visibility = sipAccount?.state == ERegistrationState.Registered,
                )
            )
        }

        if (!isGenbandFeature()) {
            mTabList?.add(
                ContactTabItem(
                    type = Tab.BUDDIES,
                    textNameId = R.string.tSwitchToBuddies,
                    screen = EMainScreenList.BUDDY_TAB_SCREEN,
                    visibility = calculateForBuddyTabVisibility(),
                    iconTabId = if (isTeamsFeature()) R.drawable.team_tab_buddies_selector else 0
                )
            )
        }

        // This tab is only added when full Broadworks is enabled, so its visibility is always true
        // at build time.
        if (broadworksModule != null && broadworksModule!!.isBroadworksFullEnabled) {
            mTabList?.add(
                ContactTabItem(
                    type = Tab.BROADWORKS,
                    textNameId = R.string.tDirectory,
                    screen = EMainScreenList.BROADWORKS_TAB_SCREEN,
                    visibility = broadworksModule!!.isBroadworksFullEnabled,
                    hasRemoteContact = true
                )
            )
        }

        // Like Broadworks, the tab is added only when LDAP is on; turning LDAP off later hides it
        // via onSettingsChanged rather than removing it.
        if (isLdapFeature()) {
            mTabList?.add(
                ContactTabItem(
                    type = Tab.LDAP,
                    textNameId = R.string.tDirectory,
                    screen = EMainScreenList.LDAP_TAB_SCREEN,
                    visibility = isLdapFeature(),
                    hasRemoteContact = true,
                    cleanSearchOnClose = false
                )
            )
        }

        // Favorites appears only when PTT channels are off, ending the list in that case.
        if (!isChannelsEnabled) {
            mTabList?.add(
                ContactTabItem(
                    type = Tab.FAVORITES,
                    textNameId = R.string.tFavorites,
                    iconTabId = if (isTeamsFeature()) R.drawable.team_tab_favorite_selector else 0,
                    screen = EMainScreenList.FAVORITE_TAB_SCREEN
                )
            )
        }
        // Example: with channels enabled the active tab becomes PTT; without them but with
        // FeatureX it becomes Teams; otherwise Contacts.
        mActiveTabItem = mTabList!!.first()

        // Tells subscribers the whole list changed, so any cached indices or screens must be
        // rebuilt.
        reInitTabUpdate.onNext(GenericSignal) // Send reInit list of tabs screen
    }

    //_______________________________________________________________________________________________
    fun getAllTabList(): ArrayList<ContactTabItem>? {
        // Returns the live list, so callers see later rebuilds and visibility changes.
        return mTabList
    }

    //_______________________________________________________________________________________________
    fun setActiveTabItem(activeTab: Tab) {
        // Each type is added at most once per build, so at most one item matches; an unknown type
        // leaves the active tab unchanged.
        if (mTabList != null) {
            for (tabItem in mTabList!!) {
                if (tabItem.type == activeTab) {
                    mActiveTabItem = tabItem
                }
            }
        }
    }

    //_______________________________________________________________________________________________
    fun setActiveTabItem(showBuddyRequests: Boolean) {
        // False is a no-op; true selects Friends or Buddies to match the tab set built in
        // initializeTabs.
        if (showBuddyRequests) {
            if (isGenbandFeature()) setActiveTabItem(Tab.FRIENDS) else setActiveTabItem(Tab.BUDDIES)
        }
    }

    //_______________________________________________________________________________________________
    fun getActiveTabItem(): ContactTabItem {
        return mActiveTabItem
    }

    //_______________________________________________________________________________________________
    fun getContactTabItem(type: Tab): ContactTabItem? {
        if (mTabList != null) {
            for (tabItem in mTabList!!) {
                // Returns null when the tab was not built in the current configuration, for
                // example LDAP while LDAP is off.
                if (tabItem.type === type) {
                    return tabItem
                }
            }
        }
        return null
    }

    //_______________________________________________________________________________________________
    private fun isLdapFeature(): Boolean {
        // Needs both the feature and the user setting; only LdapEnabled is observed, so a change
        // to FeatureLdap alone is picked up at the next rebuild.
        return Settings.get(context).getBool(ESetting.FeatureLdap) && Settings.get(context).getBool(ESetting.LdapEnabled)
    }

    private fun isTeamsFeature(): Boolean = Settings.get(context).getBool(ESetting.FeatureX)

    //_______________________________________________________________________________________________
    private fun isGenbandFeature(): Boolean = Settings.get(context).getBool(ESetting.FeatureGenband)

    //_______________________________________________________________________________________________
    @Synchronized
    fun setTabVisibility(type: Tab, setVisibility: Boolean) {
        // Locks on the same monitor as initializeTabs, so a flag change cannot interleave with a
        // rebuild; a type absent from the list is silently ignored.
        val allTabList = getAllTabList()
        for (tabItem in allTabList!!) {
            if (tabItem.type === type) {
                tabItem.visibility = setVisibility
            }
        }
    }

    //_______________________________________________________________________________________________
    fun calculateForTeamsTabVisibility(): Boolean {
        // Example: IMPS licensed, ImPresence on, FeatureX on and one XMPP account marked Hardwired
        // gives true; with no hardwired XMPP account it gives false.
        val isTeamsImps = licenseController.checkFeature(EFeature.IMPS) && settings.getBool(ESetting.ImPresence)
        val accounts = accounts.getAccounts(AccountsFilter.XMPP)
        val filteredAccounts = ArrayList<Account>()
        for (acc in accounts) {
            if (acc.getBool(EAccountSetting.Hardwired)) filteredAccounts.add(acc)
        }
        val hasHardwiredAccount = filteredAccounts.any()
        return settings.getBool(ESetting.FeatureX) && hasHardwiredAccount && isTeamsImps
    }

    //____________________________________________________
    fun calculateForBuddyTabVisibility(): Boolean {
        // Without the IMPS license or with ImPresence off, the Buddies tab is always hidden.
        val licenseGranted = licenseController.checkFeature(EFeature.IMPS)
        val isBuddiesInPhone = licenseGranted && settings.getBool(ESetting.ImPresence)

        if (settings.getBool(ESetting.FeatureX)) {
            val xmppAccs = accounts.getAccounts(AccountsFilter.XMPP)
            val sipAccs = accounts.getAccounts(IAccountsFilter { a -> a.type === EAccountType.Sip && a.getBool(EAccountSetting.IsIMPresence) })

            // && binds tighter than ||, so this is true when there are no XMPP accounts or exactly
            // one that is hardwired.
            val noXmppAccounts =
                xmppAccs.size == 1 && xmppAccs[0].getBool(EAccountSetting.Hardwired) || xmppAccs.isEmpty()
            val haveSipImpAcc = !sipAccs.isEmpty()

            // Example under FeatureX: one hardwired XMPP account and no SIP IM account gives
            // false; adding a second XMPP account, or any SIP account with IsIMPresence, gives
            // true.
            return isBuddiesInPhone && (!noXmppAccounts || haveSipImpAcc)
        } else {
            return isBuddiesInPhone
        }
    }

    /**
     * Only flips flags on existing items; a tab missing from the list stays missing until the next
     * rebuild.
     */
    override fun onSettingsChanged(changedSettings: MutableSet<ESetting>) {
        if (changedSettings.contains(ESetting.FeatureImps) || changedSettings.contains(ESetting.ImPresence)) {
            setTabVisibility(Tab.BUDDIES, calculateForBuddyTabVisibility())
            setTabVisibility(Tab.TEAM, calculateForTeamsTabVisibility())
            // Emits the active tab rather than the tab that changed, as a signal for subscribers
            // to refresh.
            updateTabVisibility.onNext(getActiveTabItem())
        }

        if (changedSettings.contains(ESetting.LdapEnabled)) {
            setTabVisibility(Tab.LDAP, isLdapFeature())
            updateTabVisibility.onNext(getActiveTabItem())
        }
    }

    /**
     * Directory visibility follows the SIP channel's registration; any other state than Registered
     * hides it.
     */
    override fun onChannelStateChanged(
        account: Account,
        channelId: AbstractRegistrationManager.RegistrationChannelId,
        state: IRegistrationChannelState,
    ) {
        if (isGenbandFeature() && account.type === EAccountType.Sip && channelId.getChannel() === ERegistrationChannel.Sip) {
            if (state === ESipRegistrationState.Registered) {
                setTabVisibility(Tab.DIRECTORY, true)
            } else {
                setTabVisibility(Tab.DIRECTORY, false)
            }
        }
        // Emits on every channel change, including ones for other accounts or channels that
        // changed nothing.
        updateTabVisibility.onNext(getActiveTabItem())
    }

    /**
     * Account state and update callbacks are ignored; the channel callback above handles
     * registration.
     */
    override fun onStateChanged(account: Account, newState: ERegistrationState) = Unit
    override fun onUpdateRequested(account: Account, changedSettings: MutableSet<EAccountSetting>) = Unit

    /**
     * A new settings owner can change every feature flag, so the whole list is rebuilt and the
     * active tab reset.
     */
    override fun onOwnerChanged() {
        initializeTabs()
    }


    //_______________________________________________________________________________________________
    enum class Tab {
        /**
         * Declaration order does not set the tab order; the add order in initializeTabs does.
         */
        TEAM,
        CONTACTS,
        BUDDIES,
        FRIENDS,
        FAVORITES,
        PTT,
        LDAP,
        DIRECTORY,
        BROADWORKS,
    }

    //_______________________________________________________________________________________________
    fun getTabsScreen(): Array<IScreenEnum> {
        // Hidden tabs are still in the list, so the indices here count them; position i matches
        // the i-th item of getAllTabList.
        val result = ArrayList<IScreenEnum>()
        for (tab in getAllTabList()!!) {
            result.add(tab.screen)
        }
        return result.toTypedArray()
    }

    //_______________________________________________________________________________________________
    fun findIndex(screen: IScreenEnum): Int {
        // Returns -1 when no tab uses the screen; otherwise returns the position in build order,
        // hidden tabs included.
        return getTabsScreen().indexOf(screen)
    }
}
