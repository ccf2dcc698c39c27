/*
 * Presents the contacts tab's friend list and its friend requests. Changes to the availability
 * filter, the search text, or the Genband friend list and presence each call filter(). filter()
 * merges Genband basic friends with XMPP and SIP buddies on a worker thread, sorts them and
 * publishes the result through data, whose setter fires LIST_UPDATED. The observers are attached
 * in onSubscribe and detached in onUnsubscribe, so module callbacks reach this presenter only
 * while it is subscribed. Request lists and bulk actions go straight to BuddyRequests, and each
 * change in the request count fires REQUESTS_UPDATED.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.buddy.accept
import com.lanvino.common.controller.contacts.buddy.BuddyRequest
import com.lanvino.common.controller.contacts.buddy.BuddyRequests
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.genband.GenbandNameFormatterHolder
import com.lanvino.common.controller.contacts.genband.isBasicFriend
import com.lanvino.common.controller.presence.IBuddyRequestNumberObserver
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.sortContactsForRecyclerWithIndexer
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.voip.ui.shared.pickers.FriendListItem

import kotlin.collections.asSequence

class FriendTabPresenter : AbstractPresenter() {

    /**
     * Kept in a field so the weakly attached observer stays reachable. Directory contact updates
     * do not touch the friend list, so they are ignored.
     */
    private val genbandContactModuleObserver = object : GenbandContactModule.IObserver {
        override fun onFriendListUpdated() = filter()
        override fun onDirectoryContactListUpdated() = Unit
        override fun onFriendPresenceChanged(friend: FriendDataObject?) = filter()
    }

    /**
     * Each assignment reruns filter(), even when the value is unchanged. The worker reads this
     * field when it runs, not when the work was scheduled.
     */
    var buddyFilterType: BuddyAvailability = BuddyAvailability.All
        set(value) {
            field = value
            filter()
        }

    /**
     * An empty string means no search: the list keeps its section index and no names are
     * highlighted.
     */
    var searchText: String = ""
        set(value) {
            field = value
            filter()
        }

    var data: FriendAdapter.ListData =
        FriendAdapter.ListData.Unfiltered(emptyList(), Sections(emptyList()))
        /**
         * Assigned from the worker in filter(). Every assignment fires LIST_UPDATED, so listeners
         * learn of each rebuild through that event.
         */
        private set(value) {
            field = value
            firePresenterEvent(Events.LIST_UPDATED)
        }

    val adapterState = FriendAdapter.AdapterState(null)

    private val mBuddyRequestNumberObserver = object : IBuddyRequestNumberObserver {
        override fun onBuddyRequestNumberChanged(newRequestCount: Int, allRequestsCount: Int) {
            firePresenterEvent(Events.REQUESTS_UPDATED)
        }
    }

    override fun onSubscribe() {
        super.onSubscribe()
        genbandContactModule.getObservable().attachWeakObserver(genbandContactModuleObserver)
        buddyRequests.buddyRequestNumberObservable.attachWeakObserver(mBuddyRequestNumberObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        genbandContactModule.getObservable().detachObserver(genbandContactModuleObserver)
        buddyRequests.buddyRequestNumberObservable.detachObserver(mBuddyRequestNumberObserver)
    }

    // Rebuilds the friend list on a worker thread from Genband, XMPP and SIP sources.
    private fun filter() {
        ThreadExecutors.scheduleWork {
            val nameFormatter = genbandAddressBookEntryNameFormatter.current
            // Only basic friends are kept from the Genband list, which is already narrowed by
            // availability. XMPP and SIP buddies are narrowed by availability with accept()
            // instead.
            val genbandFriends = genbandContactModule.getFriendList(buddyFilterType)
                .filter { it.isBasicFriend }

            val friendItems = genbandFriends.map { FriendListItem.of(it, context, getString, nameFormatter) }
            val xmppItems = xmppBuddies.getAllBuddies()
                .filter { accept(buddyFilterType, it) }
                .map { FriendListItem.of(it, context, getString) }
            val sipItems = sipBuddies.allBuddies
                .filter { accept(buddyFilterType, it) }
                .map { FriendListItem.of(it, context, getString) }

            // All three sources are merged before a single sort keyed on the display name, so
            // items from different sources interleave.
            val list =
                (friendItems + xmppItems + sipItems).sortContactsForRecyclerWithIndexer { it.nameForDisplay.toString() }

            data = if (searchText.isEmpty()) {
                // Section headers for the indexer are built from the sorted display names. A
                // filtered result carries no sections.
                Sections(list.asSequence().map { it.nameForDisplay.toString() }).let {
                    FriendAdapter.ListData.Unfiltered(list, it)
                }
            } else {
                // An item is kept only if its display name matches the query tokens. Each kept
                // item then has its nameForDisplay replaced with the brand-tinted colourized text,
                // or with an empty string when colourizing returns null.
                val tokens = QueryFilter.getQueryTokens(searchText)
                val qf = QueryFilter(branding.getColorBrandTint())
                val filtered = list.filter { qf.isMatch(it.nameForDisplay, tokens) }

                filtered.forEach {
                    it.nameForDisplay = qf.colorizeMatchesPossiblyModifyingCharSequence(it.nameForDisplay, tokens) ?: ""
                }

                FriendAdapter.ListData.Filtered(filtered)
            }
        }
    }

    private val branding: Branding get() = BriaGraph.branding
    private val getString get() = BriaGraph::getString
    private val sipBuddies: SipBuddies get() = BriaGraph.sipBuddies
    private val xmppBuddies: XmppBuddies get() = BriaGraph.xmppBuddies
    /**
     * Each of these properties reads BriaGraph on every access. This one throws if the Genband
     * module is null, which affects filter() and the subscribe and unsubscribe calls.
     */
    private val genbandContactModule: GenbandContactModule get() = BriaGraph.genbandContactModule!!
    private val genbandAddressBookEntryNameFormatter: GenbandNameFormatterHolder get() = BriaGraph.genbandNameFormatterHolder
    private val buddyRequests: BuddyRequests get() = BriaGraph.buddyRequests

    val buddyRequestItems: List<BuddyRequest> get() = buddyRequests.buddyRequestsList

    fun deleteFriend(id: String) {
        // The id is matched against the most recently published data, so an id dropped by a later
        // rebuild is only logged, not deleted.
        val item = data.items.firstOrNull { it.id == id }

        if (item == null) {
            Log.e("FriendTabPresenter", "Can't find item with id: $id. Data might have changed in the meantime.")
        } else {
            // SIP buddies and Genband address-book entries are removed. For an XMPP buddy the code
            // only logs that the action is not supported.
            ensure exhaustive when (val source = item.source) {
                is FriendListItem.Source.Sip -> sipBuddies.removeBuddy(source.sipBuddy)
                is FriendListItem.Source.Friend -> genbandContactModule.deleteAddrBookEntry(source.friend)
                is FriendListItem.Source.Xmpp -> Log.e("FriendTabPresenter", "Not supported.")
            }
        }
    }

    fun canSendImActiveItem(): Boolean {
        val acc = BriaGraph.accounts.getAccount(AccountsFilter.SIP)
        // Returns true only for a SIP-filtered account that is registered and has IM/presence
        // enabled. If there is no such account, it returns false.
        return acc != null && acc.state == ERegistrationState.Registered && acc.getBool(EAccountSetting.IsIMPresence)
    }

    fun isFriendRequestRecyclerContainerVisible(): Boolean {
        return buddyRequestItems.size > 0
    }

    fun isFriendRequestButtonsContainerVisible(): Boolean {
        // The bulk accept and decline buttons need at least two requests. With one request the
        // list shows without them, and with two or more both are shown.
        return buddyRequestItems.size > 1
    }

    fun acceptAllFriendRequests() {
        buddyRequests.acceptAllBuddyRequests()
    }

    fun declineAllFriendRequests() {
        buddyRequests.declineAllBuddyRequests()
    }


    /**
     * LIST_UPDATED follows every assignment to data, and REQUESTS_UPDATED follows every change in
     * the request count.
     */
    enum class Events : IPresenterEventTypeEnum {
        LIST_UPDATED,
        REQUESTS_UPDATED,
        SHOW_TOAST
    }

}
