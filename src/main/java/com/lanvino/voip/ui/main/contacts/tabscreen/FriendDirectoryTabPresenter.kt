/*
 * Keeps the friend directory list for the tab screen as one `ListData` value and fires
 * `LIST_UPDATED` whenever it or the search text changes. Setting `searchText` passes the string to
 * the genband contact module. When the module reports a new directory list, the observer sorts it
 * by formatted name. It then builds either an unfiltered list with index sections or a filtered
 * list holding the search tokens. The observer only receives these reports between `onSubscribe`
 * and `onUnsubscribe`.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.controller.contacts.CommonNameFormatter
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.lists.recycler.sortContactsForRecyclerWithIndexer
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter

class FriendDirectoryTabPresenter : AbstractPresenter() {

    private val branding
        get() = BriaGraph.branding

    private val commonNameFormatterHolder
        get() = BriaGraph.commonNameFormatterHolder

    /**
     * The `!!` makes every use throw if the graph has no genband contact module, so this presenter
     * assumes one exists while it is in use.
     */
    private val genbandContactModule
        get() = BriaGraph.genbandContactModule!!

    /**
     * The observer is kept in a field so the presenter holds a reference to it for as long as it
     * is attached. `attachWeakObserver` is given only this object. Friend-list and presence
     * callbacks are ignored here.
     */
    private val genbandContactModuleObserver
            = object : GenbandContactModule.IObserver {

        override fun onFriendListUpdated() {}

        override fun onFriendPresenceChanged(
            friendDataObject: FriendDataObject?
        ) {}

        // Rebuilds `mData` from the module's current directory list each time it changes, using
        // the `searchText` set at that moment.
        override fun onDirectoryContactListUpdated() {
            val commonNameFormatter = commonNameFormatterHolder.getCurrent()

            // the formatter is captured once so sorting and sectioning use the same one
            val sortedContacts
                    = genbandContactModule.getGenbandDirectoryList()
                .sortContactsForRecyclerWithIndexer { commonNameFormatter.getDisplayName(it) }

            // With no search text the list shows an alphabet index. For sorted names "Adams, Ann"
            // and "Baker, Bo", the sections are built from "A" and "B", one entry per contact in
            // list order. With search text the whole sorted list is still passed on, together with
            // the query tokens and a `QueryFilter` made from the brand tint colour.
            mData = when {
                searchText.isEmpty() -> {
                    val sections = sortedContacts
                        .asSequence()
                        .map { commonNameFormatter.getSectionChar(it) }
                        .let(::Sections)

                    FriendDirectoryTabAdapter.ListData.Unfiltered(sortedContacts, sections)
                }

                else -> {
                    val filterTokens =
                        QueryFilter.getQueryTokens(searchText)

                    val itemFilter =
                        QueryFilter(branding.getColorBrandTint())

                    FriendDirectoryTabAdapter.ListData.Filtered(
                        items = sortedContacts,
                        queryFilter = itemFilter,
                        queryTokens = filterTokens
                    )
                }
            }
        }
    }

    /**
     * Changing the text does not rebuild `mData` itself. It hands the string to the module and
     * fires an event so the screen redraws with the current data. New results arrive later through
     * `onDirectoryContactListUpdated`.
     */
    var searchText: String = ""
        set(newValue) {
            field = newValue
            genbandContactModule.setDirectorySearchString(newValue)
            firePresenterEvent(Events.LIST_UPDATED)
        }

    /**
     * Starts as an empty unfiltered list with no sections, so the screen can build its adapter
     * before any directory data arrives.
     */
    var mData: FriendDirectoryTabAdapter.ListData = FriendDirectoryTabAdapter.ListData.Unfiltered(
        items = emptyList(),
        sections = Sections(emptyList())
    )
        /**
         * Only the observer assigns this, and each assignment notifies subscribers through
         * `LIST_UPDATED`.
         */
        private set(newValue) {
            field = newValue
            firePresenterEvent(Events.LIST_UPDATED)
        }

    val adapterState = FriendDirectoryTabAdapter.AdapterState(null)

    override fun onSubscribe() {
        super.onSubscribe()
        genbandContactModule.getObservable().attachWeakObserver(genbandContactModuleObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        genbandContactModule.getObservable().detachObserver(genbandContactModuleObserver)
    }

    /**
     * Read by the screen to choose between the progress view and the list.
     */
    fun isDataLoading(): Boolean = genbandContactModule.isDirectoryDataLoading

    fun stopRemoteProcess(){
        genbandContactModule.clearDirectoryCollection()
    }

    fun clearAllSearchData(){
        genbandContactModule.clearDirectoryCollection()
    }

    enum class Events : IPresenterEventTypeEnum {
        LIST_UPDATED,
    }
}

/**
 * The friend's name as the directory list sorts it, in the formatter's current name order.
 */
private fun CommonNameFormatter.getDisplayName(friend: FriendDataObject): String =
    formatNameForSorting(friend.firstName, friend.lastName)

/**
 * The first character of the same sort name, so the index sections follow the list order.
 */
private fun CommonNameFormatter.getSectionChar(friend: FriendDataObject): String =
    getDisplayName(friend).take(1)
