/*
 * Runs the LDAP directory tab. It holds the current ListData, and every assignment to it fires
 * LIST_UPDATED so the view can read getData again. Setting searchText either filters cached
 * results locally, in automatic-search mode, or sends the query to the server. A module observer
 * rebuilds the data whenever the directory list changes. onCreate connects the module and listens
 * for network changes, onSubscribe and onUnsubscribe attach and detach the observer, and onDestroy
 * disposes the network subscription. Every dependency is read from BriaGraph each time it is used.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.controller.contacts.ldap.ILdapModuleObserver
import com.lanvino.common.controller.contacts.ldap.LdapModule
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.ui.main.contacts.tabscreen.LdapTabAdapter.ListData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

private const val TAG = "LdapTabPresenter"

class LdapTabPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        LIST_UPDATED,
        FIRE_EMPTY_RECYCLER_CONTENT,
        FIRE_RECYCLER_CONTENT
    }

    private var networkDisposable: Disposable? = null

    /**
     * Rebuilds data from the module's full list using the current searchText, so query
     * highlighting stays in place after the list updates. A null module gives an empty list.
     */
    private val ldapModuleObserver = object : ILdapModuleObserver {
        override fun onDirectoryListUpdated() {
            val ldapList = ldapModule?.ldapList ?: emptyList()

            data = if (searchText.isEmpty()) {
                ListData.Unfiltered(ldapList)
            } else {
                ListData.Filtered(ldapList, QueryFilter(branding.getColorBrandTint()), QueryFilter.getQueryTokens(searchText))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        ldapModule?.connect()

        // Dropping any earlier subscription keeps a repeated onCreate from leaving two network
        // listeners active.
        networkDisposable?.dispose()
        networkDisposable = networkStateReceiver.getNetworkEventFlowable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { CrashInDebug.with(TAG, "networkDisposable error", it) },
                onComplete = { Log.w(TAG, "networkDisposable complete") },
                onNext = { event ->
                    if (event.hasNetwork) {
                        if (ldapModule!!.isAutomaticallyStartSearch()) {
                            firePresenterEvent(Events.FIRE_RECYCLER_CONTENT)
                        } else {
                            ldapModule?.connect(2500)
                        }
                    } else {
                        if (ldapModule!!.isAutomaticallyStartSearch()) {
                            firePresenterEvent(Events.FIRE_EMPTY_RECYCLER_CONTENT)
                        } else {
                            ldapModule?.disconnect()
                            ldapModule?.clearAllCollections()
                        }
                    }
                }
            )
    }

    override fun onSubscribe() {
        super.onSubscribe()
        ldapModule?.attachWeakObserver(ldapModuleObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        ldapModule?.detachObserver(ldapModuleObserver)
    }

    fun isLoadingProcessor(): FlowableProcessor<Boolean> = ldapModule!!.isSearchProcess

    override fun onDestroy() {
        super.onDestroy()
        networkDisposable?.dispose()
    }

    val adapterState = LdapTabAdapter.AdapterState(null)

    var searchText: String = ""
        set(value) {
            field = value

            // Only the module's filter keys whose boolean setting is true count here. When none
            // are enabled, no search is started.
            ldapModule?.getLdapFilterList()?.filter { settings.getBool(it) }.let { list ->
                if (list?.size != 0) {
                    if (ldapModule!!.isAutomaticallyStartSearch()) {
                        // In automatic mode the module's cached data is filtered locally. The new
                        // field value is also used to build the highlight tokens.
                        data = ListData.Filtered(ldapModule?.filteredCachedData(searchText) ?: emptyList(), QueryFilter(branding.getColorBrandTint()), QueryFilter.getQueryTokens(field))
                    } else {
                        // This skips the server round trip when the query equals the last one sent
                        // and results are already shown. In that case it only clears the loading
                        // flag. Example: after results for "ann" arrive, setting "ann" again
                        // returns here.
                        if (value == ldapModule?.lastSearchedQuery() && data.items.isNotEmpty()) {
                            ldapModule?.setDataLoading(false)
                            return
                        }
                        ldapModule?.startQueryToServer(searchText)
                        // LIST_UPDATED is fired without changing data, so the view refreshes while
                        // the server query is pending.
                        firePresenterEvent(Events.LIST_UPDATED)
                    }
                } else {
                    Log.i(TAG, "all filters are disabled, so not start searching directory")
                    if (ldapModule?.isAutomaticallyStartSearch() == true) {
                        // Writing the backing field directly skips this setter, so it does not run
                        // again and data stays as it was.
                        field = ""
                    } else {
                        clearAllSearchData()
                    }
                }
            }
        }

    /**
     * The setter fires LIST_UPDATED on every assignment, even when the new value equals the old
     * one.
     */
    private var data: ListData = ListData.Unfiltered(emptyList())
        set(value) {
            field = value
            firePresenterEvent(Events.LIST_UPDATED)
        }

    fun getData() = data

    private val branding: Branding
        get() = BriaGraph.branding

    private val settings: Settings
        get() = BriaGraph.settings

    private val ldapModule: LdapModule?
        get() = BriaGraph.ldapModule

    private val networkStateReceiver: NetworkStateReceiver
        get() = BriaGraph.networkStateReceiver

    fun getErrorDataString() = ldapModule!!.errorDataString

    fun clearAllSearchData() {
        // In automatic mode, clearing goes through the searchText setter so data is rebuilt for an
        // empty query. Otherwise only the module's collections are cleared.
        if (ldapModule!!.isAutomaticallyStartSearch()) {
            searchText = ""
        } else {
            ldapModule?.clearAllCollections()
        }
    }
}
