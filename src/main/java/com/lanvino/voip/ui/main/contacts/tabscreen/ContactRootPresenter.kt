/*
 * Keeps the tab state of the contacts root screen in a ContactTabManager built in onCreate. Every
 * other method needs onCreate to have run, since the field is lateinit. Manager streams become
 * presenter events: a tab turning invisible switches the active tab to CONTACTS before visibility
 * is announced, and a re-init asks the screen to close search. Search text is stored on the active
 * tab item, so each tab remembers its own query.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.os.Bundle

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PushToTalk
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.ui.main.contacts.ContactTabManager

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ContactRootPresenter : AbstractPresenter() {

    private val settings : Settings get() = BriaGraph.settings
    private val accounts : IAccounts get() = BriaGraph.accounts
    private val pushToTalk : PushToTalk get() = BriaGraph.pushToTalk
    private val broadworksModule : BroadworksModule? get() = BriaGraph.broadWorksModule
    private val licenseController : LicenseController get() = BriaGraph.licenseController

    lateinit var mContactTabManager: ContactTabManager
    private var mReInitTabObservable: Disposable? = null
    private var mUpdatedTabObservable: Disposable? = null


    override fun onCreate() {
        super.onCreate()
        mContactTabManager = ContactTabManager(context, settings, accounts, pushToTalk, licenseController, broadworksModule)
        mUpdatedTabObservable = mContactTabManager.updateTabVisibilityObservable.subscribe(
                Consumer {
                    if (!it!!.visibility) {
                        changedFilterTab(ContactTabManager.Tab.CONTACTS)
                    }
                    firePresenterEvent(Events.UPDATE_TAB_VISIBILITY)
                }
        )

        mReInitTabObservable =
                mContactTabManager.reInitTabObservable.subscribe { firePresenterEvent(Events.CLOSE_SEARCH_VIEW) }
    }

    enum class Events : IPresenterEventTypeEnum {
        FILTER_TYPE_CHANGED,
        UPDATE_TAB_VISIBILITY,
        CLOSE_SEARCH_VIEW
    }

    fun getAllTabs(): ArrayList<ContactTabItem> {
        return mContactTabManager.getAllTabList()!!;
    }

    fun setActiveTabItem(activeTab: ContactTabManager.Tab) {
        mContactTabManager.setActiveTabItem(activeTab)
    }

    /**
     * The manager only learns whether the bundle holds KEY_SHOW_BUDDY_REQUESTS; a null bundle
     * counts as false.
     */
    fun setActiveTabItem(bundle: Bundle?) {
        mContactTabManager.setActiveTabItem(bundle != null && bundle.containsKey(KEY_SHOW_BUDDY_REQUESTS))
    }

    fun getActiveTabItem(): ContactTabItem {
        return mContactTabManager.getActiveTabItem();
    }

    /**
     * FILTER_TYPE_CHANGED fires only after the active tab is updated, so listeners read the new
     * tab.
     */
    fun changedFilterTab(activeTab: ContactTabManager.Tab) {
        setActiveTabItem(activeTab)
        firePresenterEvent(Events.FILTER_TYPE_CHANGED)
    }

    fun getTabScreens(): Array<IScreenEnum> {
        return mContactTabManager.getTabsScreen()
    }

    fun getSearchQuery(): String {
        return mContactTabManager.getActiveTabItem().lastSearchString
    }

    fun setSearchQuery(searchString: String) {
        mContactTabManager.getActiveTabItem().lastSearchString = searchString
    }

    /**
     * True unless LDAP search is set to on-demand.
     */
    val isAutomaticallyLdapStartSearch: Boolean
        get() = !settings.getBool(ESetting.LdapSearchOnDemand)


    companion object {
        const val KEY_SHOW_BUDDY_REQUESTS = "KEY_SHOW_BUDDY_REQUESTS"
    }
}
