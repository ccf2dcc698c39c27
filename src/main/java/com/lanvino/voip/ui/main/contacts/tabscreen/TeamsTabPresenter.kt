/*
 * Builds the filtered, sorted list of team buddies for a contacts tab. The search text and the
 * availability filter go into behavior processors. The data stream combines them with the buddy
 * stream, debouncing the search text, and keeps only team members that pass the availability
 * filter and the query. It sorts them by sort name and maps them to Items with highlighted names
 * and index sections. Each emitted list is cached in listDataProcessor, which listData and
 * textVisible read, but the cache only updates while something subscribes to data.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.text.SpannableString

import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.buddy.accept
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.teams.TeamsModule
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class TeamsTabPresenter : AbstractPresenter() {

    /**
     * The empty default lets combineLatest in data emit before anything is typed; each search call
     * replaces the current value.
     */
    private val searchStringProcessor = BehaviorProcessor.createDefault("")
    private val availabilityProcessor = BehaviorProcessor.createDefault(BuddyAvailability.All)

    /**
     * Holds the last list built by data; the empty default means listData's blockingFirst returns
     * at once instead of waiting.
     */
    private var listDataProcessor = BehaviorProcessor.createDefault(ListData(listOf(), Sections(listOf())))

    val listData: ListData
        get() = listDataProcessor.blockingFirst()

    private val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies

    private val teams: TeamsModule
        get() = BriaGraph.teams

    private val branding: Branding
        get() = BriaGraph.branding

    /**
     * Cannot be null because the processor starts with All and only receives non-null values.
     */
    val buddyAvailability: BuddyAvailability
        get() = availabilityProcessor.value!!

    fun buddyAvailabilityChanged(buddyAvailability: BuddyAvailability) {
        availabilityProcessor.onNext(buddyAvailability)
    }

    fun search(text: String) {
        searchStringProcessor.onNext(text)
    }

    /**
     * Only text that stays unchanged for 100 ms passes, so typing "abc" quickly yields one token
     * set instead of three; each access builds a new chain.
     */
    private val queryTokens: Flowable<QueryFilter.QueryTokens>
        get() = searchStringProcessor.debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map { s: String -> QueryFilter.getQueryTokens(s) }

    /**
     * Each access builds a new chain; onBackpressureLatest keeps only the newest combination if
     * mapping falls behind the buddy, filter or query updates.
     */
    val data: Flowable<ListData>
        get() = Flowables.combineLatest(
                        xmppBuddies.getBuddiesFlowable(),
                        availabilityProcessor,
                        queryTokens)
                .onBackpressureLatest()
                .observeOn(Schedulers.computation())
                .map { (buddies, availability, queryTokens): Triple<Collection<XmppBuddy>, BuddyAvailability, QueryFilter.QueryTokens> ->
                    val queryFilter = QueryFilter(branding.getColorBrandTint())
                    // Team membership, availability and name match are all applied before sorting,
                    // so only the kept buddies are sorted.
                    val items = buddies
                            .filter { xmppBuddy -> teams.isBuddyFromTeam(xmppBuddy) }
                            .filter { xmppBuddy -> accept(availability, xmppBuddy) }
                            .filter { xmppBuddy -> queryFilter.isMatch(xmppBuddy.formattedNames.nameForDisplay, queryTokens)}
                            .sortedBy { it.formattedNames.nameForSorting }
                            .map { xmppBuddy ->
                                val nameForDisplay: CharSequence = SpannableString(xmppBuddy.formattedNames.nameForDisplayWithSignifiedSortOrder)
                                // The result may be null, which is why nameForDisplay below falls
                                // back to an empty string.
                                val name = queryFilter.colorizeMatchesPossiblyModifyingCharSequence(nameForDisplay, queryTokens)
                                Item(
                                        buddyKey = xmppBuddy.key,
                                        avatar = Avatar.of(xmppBuddy.avatarIcon),
                                        presenceIcon = xmppBuddy.presence.status.iconResourceId,
                                        presenceContentDescription = getString(xmppBuddy.presence.status.stringResource),
                                        nameForDisplay = name ?: "",
                                        presenceText = xmppBuddy.presence.getPresenceNote(context)
                                ).apply {
                                    // Set after construction because it lies outside the primary
                                    // constructor, so it takes no part in the data class's equals
                                    // and hashCode.
                                    buddy = xmppBuddy
                                }
                            }
                    // Sections gets one sort name per item, in item order, so index entries line
                    // up with list positions.
                    ListData(items, Sections(items.map { item -> item.buddy.formattedNames.nameForSorting }))
                }
                .doOnNext { listDataProcessor.onNext(it) }

    enum class Events: IPresenterEventTypeEnum

    data class Item(
            val buddyKey: XmppChatParticipantKey,
            val avatar: Avatar,
            val presenceIcon: Int,
            val presenceContentDescription: String,
            val nameForDisplay: CharSequence,
            val presenceText: String) {
        lateinit var buddy: XmppBuddy
    }

    class ListData(var items: List<Item>, val sections: Sections)
    class SelectionData(var selectedBuddy: XmppChatParticipantKey?)
    val selectionData = SelectionData(null)

    /**
     * True only when a search is active and the list is empty, for example a query matching no
     * team buddy.
     */
    val textVisible: Flowable<Boolean>
        get() = Flowables.combineLatest(listDataProcessor, searchStringProcessor)
                .observeOn(Schedulers.computation())
                .map { (data, searchString) -> searchString.isNotEmpty() && data.items.isEmpty() }

}
