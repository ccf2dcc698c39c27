/*
 * Builds the list of XMPP buddies that can be added to a chat room, leaving out current members.
 * The buddy stream, an availability filter and a search query are combined into one stream. Each
 * change filters, highlights and sorts the buddies into ListData with index sections, or into a
 * single placeholder row when nothing is left. The latest result and the selected keys live in
 * adapterState, which the adapter reads. Room members are kept in a plain field, so calling
 * setChatRoomsMembers only changes the next emission and does not start one itself.
 */
package com.lanvino.voip.ui.shared.pickers

import android.graphics.Bitmap
import android.text.SpannableString

import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.buddy.accept
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.compareNames
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ChatRoomMembersPickerPresenter : AbstractPresenter() {

    enum class Event : IPresenterEventTypeEnum


    /**
     * Rows of the picker list. keyForDiffUtil gives each row a stable identity; buddy keys start
     * with "B", so they cannot match the placeholder keys "NB" or "NM".
     */
    sealed class Item {
        abstract val keyForDiffUtil: String

        data class Buddy(
            val buddyKey: XmppChatParticipantKey,
            val avatar: Bitmap?,
            val presenceIcon: Int,
            val presenceString: Int,
            val name: CharSequence,
            val presenceNote: String
        ) : Item() {
            /**
             * Set in dataFlowable right after construction. These are not constructor properties,
             * so the data class equals and hashCode ignore them. Reading one before it is set
             * throws UninitializedPropertyAccessException.
             */
            lateinit var buddy: XmppBuddy
            lateinit var sortKey: String
            override val keyForDiffUtil = "B$buddyKey"
        }

        object NoBuddies : Item() {
            override val keyForDiffUtil = "NB"
        }

        object NoMatches : Item() {
            override val keyForDiffUtil = "NM"
        }
    }

    class ListData(var items: List<Item>, val sections: Sections)

    /**
     * Holds the last emitted list and the selected participant keys, shared between this presenter
     * and the list adapter.
     */
    class AdapterState(
        var cachedData: ListData,
        var selectedBuddies: MutableSet<XmppChatParticipantKey>
    )


    val adapterState = AdapterState(
        cachedData = ListData(emptyList(), Sections(emptyList())),
        selectedBuddies = mutableSetOf()
    )

    private val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies

    private val networkStateReceiver: NetworkStateReceiver
        get() = BriaGraph.networkStateReceiver

    private val branding: Branding
        get() = BriaGraph.branding

    private var mChatRoomMembers = emptySet<XmppChatParticipantKey>()

    val isNetworkAvailable: Boolean
        get() = networkStateReceiver.getActiveNetworkEvent().hasNetwork

    /**
     * Starts at All and is serialized, so onNext calls from different threads are delivered one at
     * a time. Because it is a BehaviorProcessor, blockingFirst returns the current value at once.
     */
    private val buddyAvailabilityProcessor = BehaviorProcessor.createDefault(BuddyAvailability.All).toSerialized()

    val buddyAvailability: BuddyAvailability
        get() = buddyAvailabilityProcessor.blockingFirst()

    fun setOnlineStatusFilter(buddyAvailability: BuddyAvailability) {
        buddyAvailabilityProcessor.onNext(buddyAvailability)
    }


    /**
     * Replaces the whole member set. Keys that BuddyKeyUtils cannot convert to a participant key
     * are dropped.
     */
    fun setChatRoomsMembers(chatRoomMembers: Set<String>) {
        mChatRoomMembers = mutableListOf<XmppChatParticipantKey>().apply {
            chatRoomMembers.forEach {
                BuddyKeyUtils.getXmppChatParticipantKeyFromBuddyKey(it)?.let(::add)
            }
        }.toSet()
    }

    /**
     * The empty default means the list starts unfiltered and the indexer starts visible.
     */
    private val searchProcessor = BehaviorProcessor.createDefault("").toSerialized()!!

    var searchQuery
        get() = searchProcessor.blockingFirst()!!
        set(queryForSearch) = searchProcessor.onNext(queryForSearch)

    /**
     * The indexer is shown only while no search text is entered.
     */
    val isIndexerVisible: Flowable<Boolean>
        get() = searchProcessor.map(String::isEmpty)


    /**
     * Resolves keys at read time; keys that getBuddy cannot find are left out.
     */
    val selectedBuddies: List<XmppBuddy>
        get() = adapterState.selectedBuddies.mapNotNull {
            xmppBuddies.getBuddy(it)
        }

    /**
     * Replaces the selection. Ids that cannot be converted are dropped, and duplicates collapse
     * into one entry.
     */
    fun setSelectedBuddies(selectedIds: List<String>) {
        adapterState.selectedBuddies = selectedIds.mapNotNull {
            BuddyKeyUtils.getXmppChatParticipantKeyFromBuddyKey(it)
        }.toMutableSet()
    }

    /**
     * combineLatest waits until each source has emitted. The two processors have defaults, so the
     * first list waits only on the buddies flowable. The 200 ms debounce turns fast typing into
     * one rebuild that uses the latest triple.
     */
    val dataFlowable: Flowable<ListData>
        get() = Flowables.combineLatest(
            xmppBuddies.getBuddiesFlowable(),
            buddyAvailabilityProcessor,
            searchProcessor
        )
            .observeOn(Schedulers.computation())
            .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map { (contacts, onlineStatusFilter, queryForSearch) ->
                val queryFilter = QueryFilter(branding.getColorBrandTint())
                // Tokens are computed once per emission and used both for matching and for
                // highlighting the names.
                val queryTokens = QueryFilter.getQueryTokens(queryForSearch)
                // Skip buddies already in the room, then apply availability and search filters
                contacts.filterTo(mutableListOf()) {
                    !mChatRoomMembers.contains(it.key)
                }.filter { onlineStatusFilter.accept(it) }
                    .filter { queryFilter.isMatch(it.formattedNames.nameForDisplay, queryTokens) }
                    .map { contact ->
                        Item.Buddy(
                            contact.key,
                            contact.avatarIcon,
                            contact.presence.status.iconResourceId,
                            contact.presence.status.stringResource,
                            queryFilter.colorizeMatchesPossiblyModifyingCharSequence(
                                SpannableString(contact.formattedNames.nameForDisplayWithSignifiedSortOrder),
                                queryTokens
                            ) ?: "",
                            contact.presence.getPresenceNote(context)
                        ).apply {
                            buddy = contact
                            sortKey = contact.formattedNames.nameForSorting
                        }
                    }
                    .sortedWith { item1, item2 -> compareNames(item1.sortKey, item2.sortKey) }
                    .let {
                        // With no rows left, an empty query gives NoBuddies and a query such as
                        // "ann" gives NoMatches. In both cases the sections are empty.
                        if (it.isNotEmpty()) {
                            ListData(it, Sections(it.map { item -> item.sortKey }))
                        } else {
                            val emptySections = Sections(emptyList<String>())
                            if (queryForSearch.isEmpty()) {
                                ListData(listOf(Item.NoBuddies), emptySections)
                            } else {
                                ListData(listOf(Item.NoMatches), emptySections)
                            }
                        }
                    }
            }
            .doOnNext {
                // Runs on the computation scheduler, so adapterState.cachedData is written off the
                // main thread.
                adapterState.cachedData = it
            }

}
