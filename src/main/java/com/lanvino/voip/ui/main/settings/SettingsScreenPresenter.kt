/*
 * Builds the list of entries for a settings menu screen and keeps it up to date. In onCreate the
 * presenter subscribes to selected setting changes, announcement updates, message and call-log
 * sync state, and developer-mode changes. Each of these rebuilds the list through
 * refreshSettingsItemList, and assigning the result to items fires ITEM_LIST_CHANGED to listeners.
 * The entries come from visibleItems, which filters a fixed enum by GUI visibility, feature flags,
 * licensing and controller state; enabled custom web tabs are then inserted at their configured
 * positions. Everything attached in onCreate is released in onDestroy, and onSubscribe rebuilds
 * the list so a new listener sees current state.
 */
package com.lanvino.voip.ui.main.settings

import android.text.TextUtils
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.billing.BillingCtrl
import com.lanvino.common.controller.billing.BillingUtils
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.license.EBaseLicenseType
import com.lanvino.common.controller.license.LicenseUtil
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.remotedebug.RemoteDebugController
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.controller.ssm.SsmController
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CustomWebTab
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.kotlin.ListUtils
import com.lanvino.voip.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.EnumSet

class SettingsScreenPresenter : AbstractPresenter() {

    /**
     * Selection state shared with the adapter; selectHelp writes the Help entry's id into it, so
     * ids here must match InnerItem.id.
     */
    val adapterState = SettingsScreenAdapter.AdapterState(null)

    var items: MutableList<Item> = mutableListOf()
        /**
         * The setter is private so only refreshSettingsItemList assigns the list. It fires
         * ITEM_LIST_CHANGED on every assignment, even when the new list has the same contents.
         */
        private set(value) {
            field = value
            firePresenterEvent(Events.ITEM_LIST_CHANGED)
        }

    private var mDevModeDisposable: Disposable? = null
    private var syncDisposable: Disposable? = null

    /**
     * Any watched setting change rebuilds the whole list. A GuiVisibilities change also asks the
     * view to rebuild its options menu, because that menu is not part of the item list.
     */
    private val mSettingsObserver = object : ISettingsObserver {
        override fun onSettingsChanged(changedSettings: Set<ESetting>) {
            refreshSettingsItemList()

            if (changedSettings.contains(ESetting.GuiVisibilities)) {
                firePresenterEvent(Events.INVALIDATE_MENU)
            }
        }
    }

    private val ssmControllerObserver = object : SsmController.IObserver {
        override fun onSsmUpdated() {
            refreshSettingsItemList()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Only these settings notify the observer. ForwardCalls and ForwardToNumber feed the
        // Preferences badge, and the collaboration settings decide whether CollabSettings is
        // shown.
        val eventsToHandle = EnumSet.of(ESetting.GuiVisibilities,
                ESetting.ForwardCalls,
                ESetting.ForwardToNumber,
                ESetting.CollaborationEnabled,
                ESetting.CollabHostConferenceLink,
                ESetting.GuiVisibilities)
        // The observer objects are held in fields, so they stay reachable for as long as the
        // presenter does.
        settings.attachWeakObserver(mSettingsObserver, eventsToHandle)
        ssmController.observable.attachWeakObserver(ssmControllerObserver)
        // Sync state changes affect the accounts badge; errors are ignored
        syncDisposable = Observable
                .merge(messageSync.getMergedState(), callLogSync.state)
                .subscribe({ refreshSettingsItemList() }, {})
        // Work is subscribed on the computation scheduler, but the refresh is observed on the main
        // thread. Toggling debug mode changes whether Developer and Premium appear.
        mDevModeDisposable = ClientConfig.get().devModeObservable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshSettingsItemList() }
    }

    /**
     * Undoes every attachment and subscription made in onCreate, so no callback rebuilds the list
     * after the presenter is destroyed.
     */
    override fun onDestroy() {
        dispose(mDevModeDisposable)
        ssmController.observable.detachObserver(ssmControllerObserver)
        settings.detachObserver(mSettingsObserver)
        syncDisposable!!.dispose()
        super.onDestroy()
    }

    /**
     * Rebuilds on each subscribe, so a newly attached view gets a fresh ITEM_LIST_CHANGED with the
     * current items.
     */
    override fun onSubscribe() {
        super.onSubscribe()
        refreshSettingsItemList()
    }

    /**
     * Maps each visible enum entry to an Item with a branded, localised name, its icon and its
     * badge. Premium is renamed to the subscription title when subscription licensing is on, and
     * ExtraItem takes its name from the WebName setting.
     */
    private fun refreshSettingsItemList() {
        val devItems = visibleItems.map {
            var name = LocalString.getBrandedString(context, getString(it.stringId))

            if (it == ESettingsListItem.Premium && billingCtrl.isSubscriptionLicensingEnabled) {
                name = LocalString.getBrandedString(context, getString(R.string.tSubscription))
            }

            if (it == ESettingsListItem.ExtraItem) {
                name = settings.getStr(ESetting.WebName)!!
            }

            Item(InnerItem.SettingsListItem(it), name, it.iconId, getBadge(it))
        }.toMutableList()

        if (settings.getBool(ESetting.FeatureCustomWebTabs)) {
            val customWebTabs = settings.getList<CustomWebTab>(ESetting.CustomWebTabs, CustomWebTab::class.java)
            if (customWebTabs != null) {
                // Sorting happens before take, so the three tabs kept are the first three in
                // comparator order.
                Collections.sort(customWebTabs, SettingsScreenPresenterWebTabIndexComparator)
                // Only the first three tabs are considered; each is inserted at its own clamped position
                ListUtils.take(customWebTabs, 3).filter { it.enabled }.forEach {
                    // An empty icon name falls back to a default drawable; otherwise the drawable
                    // is looked up by name at runtime.
                    val iconId = if (it.icon.isNullOrEmpty())
                        R.drawable.more_about
                    else
                        context.resources.getIdentifier(it.icon, "drawable", context.packageName)

                    // Clamps the position to the list bounds. With 5 items, index 9 becomes 5
                    // (appended) and index -2 becomes 0. Tabs inserted earlier shift the positions
                    // of later ones.
                    val index = Math.min(Math.max(0, it.index), devItems.size)

                    devItems.add(index, Item(InnerItem.CustomWebTab(it), it.title, iconId, null))
                }
            }
        }

        // This assignment triggers ITEM_LIST_CHANGED through the setter.
        items = devItems
    }

    /**
     * The order of the adds below is the display order of the built-in entries, before any web
     * tabs are inserted.
     */
    val visibleItems: List<ESettingsListItem>
        get() {
            val guiVisibilities = ClientConfig.get().guiVisibilities
            val list = mutableListOf<ESettingsListItem>()

            // ExtraItem is a fallback: it appears only when a web URL is set and no custom web
            // tabs are configured.
            if (!TextUtils.isEmpty(settings.getStr(ESetting.WebUrl))) {
                val customWebTabs = settings.getList<CustomWebTab>(ESetting.CustomWebTabs, CustomWebTab::class.java)
                if (customWebTabs == null || customWebTabs.isEmpty()) {
                    list.add(ESettingsListItem.ExtraItem)
                }
            }

            // Any visibility value other than Hidden shows the entry.
            if (guiVisibilities[EGuiElement.Accounts] != EGuiVisibility.Hidden) {
                list.add(ESettingsListItem.Accounts)
            }

            if (guiVisibilities[EGuiElement.UserPrefsScreen] != EGuiVisibility.Hidden) {
                list.add(ESettingsListItem.Preferences)
            }

            if (guiVisibilities[EGuiElement.AdvancedSettingsGlobalScreen] != EGuiVisibility.Hidden) {
                list.add(ESettingsListItem.Advanced)
            }

            // Both collaboration availability and a non-empty host conference link are required.
            if (collaborationController.isCollabAvailable) {
                if (settings.getStr(ESetting.CollabHostConferenceLink).isNotEmpty()) {
                    list.add(ESettingsListItem.CollabSettings)
                }
            }

            // The module is optional; without it the Broadworks entry never appears.
            if (BriaGraph.broadWorksModule != null && BriaGraph.broadWorksModule!!.isBroadworksFullEnabled) {
                list.add(ESettingsListItem.Broadworks)
            }

            // Premium is considered only for the eFree and eAndroidMarket base licenses. Billing
            // must also be available, and either debug mode is on or PremiumFeatures is not
            // Hidden. Every other license type skips it.
            when (LicenseUtil.getAppBaseLicenseType(context)) {
                EBaseLicenseType.eFree, EBaseLicenseType.eAndroidMarket -> if (BillingUtils.isBillingAvailable() && (ClientConfig.get().isDebugMode || guiVisibilities[EGuiElement.PremiumFeatures] != EGuiVisibility.Hidden)) {
                    list.add(ESettingsListItem.Premium)
                }
                else -> {}
            }

            // These four call-management entries are shown or hidden together under a single flag.
            if (settings.getBool(ESetting.FeatureRogersCallManagement)) {
                list.add(ESettingsListItem.Dnd)
                list.add(ESettingsListItem.Fwd)
                list.add(ESettingsListItem.Rmn)
                list.add(ESettingsListItem.Blocked)
            }

            if (settings.getBool(ESetting.FeatureRogersE911Address)) {
                list.add(ESettingsListItem.E911)
            }

            // Help needs all three conditions: the help screen is not hidden by feature, the GUI
            // element is not Hidden, and web help is enabled.
            if (!settings.getBool(ESetting.FeatureHideHelpScreen) && guiVisibilities[EGuiElement.Help] != EGuiVisibility.Hidden && settings.getBool(ESetting.FeatureWebHelp)) {
                list.add(ESettingsListItem.Help)
            }

            if (settings.getBool(ESetting.FeatureWifiOnlyRegistration)) {
                list.add(ESettingsListItem.UpdateEmergencyAddress)
            }

            if (remoteDebugController.remoteDebugEnabled()) {
                list.add(ESettingsListItem.HelpDesk)
            }

            // About is the only entry added unconditionally.
            list.add(ESettingsListItem.About)

            if (settings.getBool(ESetting.ShowLogOutOnSettingsAndSystemMenu)) {
                list.add(ESettingsListItem.Logout)
            }

            if (ssmController.areSimplifiedServiceMessagesEnabled() && ssmController.isAnnouncementAvailable()) {
                list.add(ESettingsListItem.Announcements)
            }

            if (ClientConfig.get().isDebugMode) {
                list.add(ESettingsListItem.Developer)
            }

            // Security needs the API feature and API enabled, and is hidden when only whitelisted
            // users are allowed.
            if (settings.getBool(ESetting.FeatureBriaApi) && settings.getBool(ESetting.BriaApiEnabled) && !settings.getBool(ESetting.AllowOnlyWhitelistedUsers)) {
                list.add(ESettingsListItem.Security)
            }

            return list
        }

    /**
     * Returns null when an entry has no badge. The Accounts icon needs at least one account and
     * remote sync. It then shows if message sync reports a failing connection, or if call-history
     * sync is on and its state is anything other than Connected.
     */
    private fun getBadge(item: ESettingsListItem): Badge? {
        when (item) {
            ESettingsListItem.Accounts -> {
                if (accounts.accounts.isNotEmpty() && settings.getBool(ESetting.FeatureRemoteSync)) {
                    val isConnectionFailing = messageSync.anyConnectionFailing(accounts)
                            || settings.getBool(ESetting.UseCallHistoryStrettoSync) && callLogSync.currentState != ERemoteSyncState.Connected

                    if (isConnectionFailing) {
                        return Badge.Icon(R.drawable.ic_tab_im_sync_indicator)
                    }
                }
            }
            // Shows a short forwarding label only when forwarding is on and a target number is
            // set; forwarding with an empty number shows nothing.
            ESettingsListItem.Preferences -> {
                if (settings.getBool(ESetting.ForwardCalls)) {
                    val forwardNumber: String? = settings.getStr(ESetting.ForwardToNumber)
                    if (!TextUtils.isEmpty(forwardNumber)) {
                        return Badge.Text(getString(R.string.tForwardCallsShort))
                    }
                }
            }
            ESettingsListItem.Announcements -> {
                // Shows "!" until the current announcement is marked read.
                if (!ssmController.isAnnouncementRead()) {
                    return Badge.Text("!")
                }
            }
            else -> {}
        }
        return null
    }

    /**
     * Replaces every occurrence of the literal token loginusername with the provisioning user
     * name, then applies branding. For example, "page?u=loginusername" with user "user1" becomes
     * "page?u=user1".
     */
    fun getExtraItemUrl(): String {
        var extraUrl = settings.getStr(ESetting.WebUrl)
        val username = settings.getStr(ESetting.ProvisioningUsername)
        // Substitute the provisioning user name into the configured URL
        extraUrl = extraUrl.replace("loginusername", username!!)
        extraUrl = LocalString.getBrandedString(context, extraUrl)
        return extraUrl
    }

    val extraItemName: String
        get() = settings.getStr(ESetting.WebName)!!

    val ssmLink
        get() = ssmController.currentAnnouncementLink

    /**
     * A warning is wanted only while at least one call is active.
     */
    fun showLogoutWarning(): Boolean {
        return phoneCtrl.getCallCount() > 0
    }

    /**
     * Does nothing unless provisioning is enabled. When password clearing is enabled, the empty
     * password is committed before logOut runs.
     */
    fun logout() {
        if (settings.getBool(ESetting.FeatureProvisioning)) {
            if (settings.getBool(ESetting.FeatureClearPasswordOnProvLogout)) {
                val t = settings.startTransaction()
                t.set(ESetting.ProvisioningPassword, "")
                t.commitUpdates()
            }
            provisioning.logOut()
        }
    }

    fun selectHelp() {
        adapterState.selectedItem = InnerItem.SettingsListItem(ESettingsListItem.Help).id
    }

    val updateEmergencyAddressUrl: String
        get() = LocalString.getBrandedString(context, settings.getStr(ESetting.UpdateEmergencyAddressUrl))

    /**
     * Each entry pairs a title resource with an icon resource. Declaration order does not affect
     * display; visibleItems decides the order.
     */
    enum class ESettingsListItem(val stringId: Int, val iconId: Int) {
        Accounts(R.string.tAccounts, R.drawable.more_accounts),
        Preferences(R.string.tPreferences, R.drawable.more_preferences),
        Advanced(R.string.tAdvancedSettings, R.drawable.more_settings),
        CollabSettings(R.string.tCollabConferenceSettings, R.drawable.more_confsettings),
        Help(R.string.tHelp, R.drawable.more_help),
        About(R.string.tAboutApp, R.drawable.more_about),
        Share(R.string.tSocialMediaShareTitle, R.drawable.more_share),
        ExtraItem(R.string.tExtraSettingsItemOne, R.drawable.more_about),
        HelpDesk(R.string.tSupportService, R.drawable.more_helpdesk),
        Logout(R.string.tLogoutButton, R.drawable.more_signout),
        Premium(R.string.tPremiumFeatures, R.drawable.more_premium_features),
        Developer(R.string.tDeveloperOptions, R.drawable.ic_developer_mode),
        Dnd(R.string.call_management_DoNotDisturb, R.drawable.icon_rmr_dnd_normal),
        Fwd(R.string.call_management_CallForwarding, R.drawable.icon_rmr_forward_normal),
        Rmn(R.string.call_management_RingMyNumbers, R.drawable.icon_rmr_ringnumbers_normal),
        Blocked(R.string.call_management_BlockNumbers, R.drawable.more_about),
        E911(R.string.call_management_911, R.drawable.more_e911),
        Broadworks(R.string.tBroadWorks, R.drawable.more_broadband),
        Announcements(R.string.tAnnouncements, R.drawable.ic_announcements),
        UpdateEmergencyAddress(R.string.tUpdateEmergencyAddress, R.drawable.more_address),
        Security(R.string.tSecuritySettings, R.drawable.ic_security)
    }

    enum class Events : IPresenterEventTypeEnum {
        ITEM_LIST_CHANGED,
        INVALIDATE_MENU
    }

    /**
     * One row as displayed: its source, resolved title, icon resource and optional badge.
     */
    class Item(val innerItem: InnerItem, val text: String, val icon: Int, val badge: Badge?)

    /**
     * id is the enum name for built-in entries and the tab URL for web tabs, so two tabs with the
     * same URL share an id.
     */
    sealed class InnerItem {
        abstract val id: String

        class SettingsListItem(val value: ESettingsListItem) : InnerItem() {
            override val id: String
                get() = value.name
        }

        class CustomWebTab(val value: com.lanvino.common.util.CustomWebTab) : InnerItem() {
            override val id: String
                get() = value.url
        }
    }

    /**
     * A badge is either a drawable resource or short text; getBadge picks which.
     */
    sealed class Badge {
        class Icon(val icon: Int) : Badge()

        class Text(val text: String) : Badge()
    }

    /**
     * These accessors read from BriaGraph on every access and cache nothing.
     */
    private val settings: Settings
        get() = BriaGraph.settings

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    private val ssmController: SsmController
        get() = BriaGraph.ssmController

    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    private val provisioning: Provisioning
        get() = BriaGraph.provisioning

    private val billingCtrl: BillingCtrl
        get() = BriaGraph.billingCtrl

    private val phoneCtrl: PhoneController
        get() = BriaGraph.phoneCtrl

    private val remoteDebugController: RemoteDebugController
        get() = BriaGraph.remoteDebugController

    /**
     * Used both for the sync-state subscription in onCreate and for computing the Accounts badge.
     */
    private val messageSync get() = BriaGraph.xmppSyncUiHelper

    private val callLogSync get() = BriaGraph.remoteCallLogStorage
}
