/*
 * Turns one combined emission into the sorted, sectioned list the buddy picker shows. The emission
 * carries XMPP buddies, SIP buddies, an availability filter, an optional seed participant key and
 * the search query. The presenter supplies branding, the optional buddy class, the already present
 * participant keys, teams and context, and the mapper reads them again on every call. Each call
 * rebuilds everything: it filters, maps each kept buddy to an item with a highlighted name, sorts
 * by sort key and derives the indexer sections from that sorted order.
 */
package com.lanvino.voip.ui.shared.pickers

import android.text.SpannableString
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.buddy.accept
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.metrics.PerfLog
import com.lanvino.common.rx.Optional
import com.lanvino.common.rx.Tuple5
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uiframework.lists.recycler.sortContactsForRecyclerWithIndexer
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import io.reactivex.functions.Function

/**
 * Builds the picker's list data from XMPP and SIP buddies, availability, an optional seed
 * participant key and the search query. The filters run in order, so each sees only what earlier
 * ones kept.
 */
internal class BuddyPickerPresenterListDataMapper(private val presenter: BuddyPickerPresenter) : Function<Tuple5<Collection<XmppBuddy>, Collection<SipBuddy>, BuddyAvailability, Optional<String>, String>, BuddyPickerPresenter.ListData> {
    /**
     * A buddy must pass every filter: availability; an exact runtime class match when the
     * presenter sets a buddy class, so a subclass does not count; absence from the presenter's
     * already present participant keys; the same account as the seed key when one is given; and a
     * name match against the query tokens. For example, with a seed key whose account is A, a
     * buddy whose new buddy key resolves to account B is dropped even if its name matches.
     */
    override fun apply(data: Tuple5<Collection<XmppBuddy>, Collection<SipBuddy>, BuddyAvailability, Optional<String>, String>): BuddyPickerPresenter.ListData {
        // Destructuring follows the Tuple5 order: XMPP buddies, SIP buddies, availability, seed
        // key, query.
        val (xmppBuddies, sipBuddies, buddyAvailability, seedParticipantKey, searchQuery) = data
        // The whole computation runs inside PerfLog.logR, which is given the label
        // "BuddyPickerPresenter.data", and its result is returned from it.
        return PerfLog.logR<BuddyPickerPresenter.ListData>("BuddyPickerPresenter.data") {
            // The brand tint is read on every call and given to the QueryFilter that matches and
            // colorizes names below.
            val brandingTeamColor = presenter.branding.getColorBrandTint()
            // Matching checks nameForDisplay, but the text shown is
            // nameForDisplayWithSignifiedSortOrder wrapped in a SpannableString; when colorizing
            // returns null, the item gets an empty name instead of null.
            val qf = QueryFilter(brandingTeamColor)
            // The query is split into tokens once and shared by matching and colorizing, so both
            // use the same tokens.
            val q = QueryFilter.getQueryTokens(searchQuery)

            // Keep buddies matching the availability, class, exclusion, seed account and search filters
            val items = (xmppBuddies + sipBuddies)
                               .filter { buddy -> buddyAvailability.accept(buddy) }
                               .filter { buddy ->
                                   !presenter.buddyClass.hasValue || presenter.buddyClass.value == buddy.javaClass
                               }
                               .filter { buddy -> !presenter.alreadyPresentParticipantKeys.contains(buddy.buddyKey) }
                               .filter { buddy ->
                                   !seedParticipantKey.hasValue
                                           || BuddyKeyUtils.getAccountFromNewBuddyKey(seedParticipantKey.value) == BuddyKeyUtils.getAccountFromNewBuddyKey(BuddyKeyUtils.getNewBuddyKey(buddy))
                               }
                               .filter { buddy -> qf.isMatch(buddy.formattedNames.nameForDisplay, q) }
                               .map { buddy ->
                                   val item = BuddyPickerPresenter.Item(
                                       buddy.chatParticipantKey,
                                       Avatar.of(buddy),
                                       buddy.presence.status.iconResourceId,
                                       buddy.presence.status.stringResource,
                                       presenter.teams.isBuddyFromTeam(buddy),
                                       qf.colorizeMatchesPossiblyModifyingCharSequence(
                                           SpannableString(buddy.formattedNames.nameForDisplayWithSignifiedSortOrder), q) ?: "",
                                       buddy.presence.getPresenceNote(presenter.context)
                                   )
                                   // buddy and sortKey are set after construction; sortKey uses
                                   // nameForSorting, not the display name with sort-order marks.
                                   item.buddy = buddy; item.sortKey = buddy.formattedNames.nameForSorting; item }

            // Sorting happens after filtering, so only kept items are sorted and indexed.
            val itemsSorted = items.sortContactsForRecyclerWithIndexer(
                BuddyPickerPresenterSortKeySelector)

            // Sections are derived from the sorted list, so the indexer follows the order the
            // recycler shows.
            val sections = Sections(itemsSorted.asSequence().map(BuddyPickerPresenterSectionKeyMapper))
            // Items and sections come from the same itemsSorted list, so the indexer's sections
            // line up with the recycler's positions.
            BuddyPickerPresenter.ListData(itemsSorted, sections)
        }
    }
}
