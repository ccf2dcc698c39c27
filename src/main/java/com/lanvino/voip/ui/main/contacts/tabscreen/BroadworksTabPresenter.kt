/*
 * Keeps a sorted, optionally search-filtered list of BroadWorks contacts for the contacts tab and
 * tells subscribers when it changes. Each of three triggers calls filter(): subscribing, a change
 * to searchText, and the module reporting an updated contact list. filter() schedules a background
 * rebuild that sorts the module's full data by the formatter's sorting name, then either builds
 * index sections or applies query matching. Only the run with the latest generation number may
 * publish, and assigning data fires LIST_UPDATED.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.broadworks.IBroadworksObserver
import com.lanvino.common.controller.contacts.CommonNameFormatterHolder
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.sortContactsForRecyclerWithIndexer
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.voip.ui.main.contacts.tabscreen.BroadworksTabAdapter.AdapterState
import com.lanvino.voip.ui.main.contacts.tabscreen.BroadworksTabAdapter.ListData
import java.util.concurrent.atomic.AtomicInteger

class BroadworksTabPresenter : AbstractPresenter() {

    private val branding: Branding get() = BriaGraph.branding
    private val broadworksModule: BroadworksModule? get() = BriaGraph.broadWorksModule
    private val commonNameFormatterHolder: CommonNameFormatterHolder get() = BriaGraph.commonNameFormatterHolder

    enum class Events : IPresenterEventTypeEnum {
        LIST_UPDATED;
    }

    /**
     * Every assignment triggers a rebuild, even when the text is unchanged.
     */
    var searchText = ""
        set(value) {
            field = value
            filter()
        }

    /**
     * The event fires from inside filter's synchronized block, on whichever thread runs the
     * scheduled work.
     */
    var data: ListData = ListData.Unfiltered(items = emptyList(), sections = Sections(emptyList()))
        private set(value) {
            field = value
            firePresenterEvent(Events.LIST_UPDATED)
        }

    val adapterState = AdapterState(null)

    /**
     * Incremented once per filter() call; a finished run compares its own number with the current
     * value to know whether a newer run has started since.
     */
    private val filterGeneration = AtomicInteger()

    private val broadworksObserver = object : IBroadworksObserver {

        override fun onDataChanged() {}

        override fun onReloadDataFinished() {}

        override fun onBWContactListUpdated() {
            filter()
        }
    }

    override fun onSubscribe() {
        super.onSubscribe()

        // The observer is held in a field because it is attached weakly, so it stays reachable as
        // long as the presenter does; the filter() call that follows loads the first list.
        broadworksModule!!.getObservable().attachWeakObserver(broadworksObserver)
        filter()
    }

    override fun onUnsubscribe() {
        broadworksModule!!.getObservable().detachObserver(broadworksObserver)

        super.onUnsubscribe()
    }

    /**
     * The list is rebuilt off the calling thread on each search change or contact update;
     * concurrent runs may finish in any order, and only the most recently started run assigns data.
     */
    private fun filter() = filterGeneration.incrementAndGet().let { generation -> ThreadExecutors.scheduleWork {
        val formatter = commonNameFormatterHolder.getCurrent()
        val list = broadworksModule!!.fullData
            .sortContactsForRecyclerWithIndexer { formatter.formatNameForSorting(it.firstName, it.lastName) }

        // An empty search produces an unfiltered list with index sections, and any other text
        // produces a filtered list without sections.
        val newData = if (searchText.isEmpty()) {
            ListData.Unfiltered(
                items = list,
                sections = Sections(list
                    .asSequence()
                    .map { formatter.formatNameForSorting(it.firstName, it.lastName) }
                )
            )
        } else {
            val queryTokens = QueryFilter.getQueryTokens(searchText)

            val queryFilter = QueryFilter(branding.getColorBrandTint())

            // Matching uses the display name, while sorting uses the sorting name, so the order of
            // the filtered results still follows the sorting name.
            val filtered = list
                .filter { item ->
                    queryFilter.isMatch(formatter.formatNameForDisplay(item.firstName, item.lastName), queryTokens)
                }

            ListData.Filtered(items = filtered, queryFilter = queryFilter, queryTokens = queryTokens)
        }

        // Doing the check and the assignment under one lock stops a stale run from overwriting
        // data. For example, if runs 1 and 2 are started and run 1 finishes last, it sees 1 ≠ 2
        // and is discarded.
        synchronized(filterGeneration) {
            if (generation == filterGeneration.get()) {
                data = newData
            }
        }
    } }
}
