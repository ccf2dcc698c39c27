/*
 * Combines Android contacts with their phones and SIP addresses, XMPP buddies, the LDAP list and
 * the directory modules into the SMS picker's list, and decides its indexer sections. Each source
 * is turned into a sequence of items by its own mapping function. The sequences are then
 * concatenated, deduplicated by shown name and number, filtered and highlighted with the query
 * tokens, and sorted. The presenter supplies branding, resources, the contacts database and the
 * optional modules, and is read again on each call. The already selected items arrive with the
 * tuple and are copied into the result.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.androidcontacts.SortedAndroidContacts
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddyNameFormatter
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactNameFormatter
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.metrics.PerfLog
import com.lanvino.common.rx.Tuple7
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.Log

import io.reactivex.functions.Function

import kotlin.collections.emptyList

/**
 * Builds the picker list from every contact source in one pass, then adds selected or typed
 * literals depending on whether a search query is present.
 */
internal class SmsPickerPresenterListDataMapper(private val presenter: SmsPickerPresenter) :
        Function<Tuple7<SortedAndroidContacts, Map<String, List<AndroidPhoneBookItem>>, Collection<XmppBuddy>, XmppBuddyNameFormatter, LdapContactNameFormatter, List<SmsPickerPresenter.Item>, String>,
                SmsPickerPresenter.ListData> {

    override fun apply(tuple: Tuple7<SortedAndroidContacts, Map<String, List<AndroidPhoneBookItem>>,
            Collection<XmppBuddy>, XmppBuddyNameFormatter, LdapContactNameFormatter, List<SmsPickerPresenter.Item>,
            String>): SmsPickerPresenter.ListData {
        // Tuple order: Android contacts, map of phones and SIP addresses, XMPP buddies, the two
        // name formatters, selected items, search query.
        val (sortedAndroidContacts, phonesAndSipAddresses, xmppBuddies, xmppBuddyNameFormatter, ldapContactNameFormatter,
             selectedItems, searchQuery) = tuple

        // PerfLog times the block under "SmsPickerPresenter.data", and the ListData built by
        // whichever branch runs is what apply returns.
        return PerfLog.logR("SmsPickerPresenter.data") {
            Log.d("SmsPickerPresenter", "Calculating data...")

            val colorTint = presenter.branding.getColorBrandTint()

            val queryFilter = QueryFilter(colorTint)
            // The query is tokenized once, and the same tokens drive both filtering and
            // highlighting in filterAndColorize.
            val filterTokens = QueryFilter.getQueryTokens(searchQuery)

            // create sequence of items from different sources

            val contacts = mapAndroidContactsToSequence(phonesAndSipAddresses, sortedAndroidContacts,
                    presenter.resources, presenter.contactsDB.getAllSoftphones(), SmsPickerPresenterAndroidContactStringLookup(presenter))
            val xmppContacts = mapXmppBuddiesToSequence(xmppBuddies, xmppBuddyNameFormatter, SmsPickerPresenterXmppBuddyStringLookup(presenter))

            // Missing LDAP, Genband or BroadWorks modules contribute nothing rather than failing,
            // so the list still builds from the sources that exist.
            val allLdapContacts = presenter.ldapModule?.ldapList ?: emptyList<LdapContactDataObject>()
            val ldapContacts = mapLdapContactsToSequence(allLdapContacts, ldapContactNameFormatter, presenter.resources)

            val phoneBook = presenter.genbandContactModule?.getGenbandDirectoryList() ?: emptyList<FriendDataObject>()
            // The friend list is requested with BuddyAvailability.All, and the directory list and
            // friend list are simply concatenated. A contact present in both is therefore mapped
            // twice, until the name-and-number deduplication collapses identical pairs.
            val friend = presenter.genbandContactModule?.getFriendList(BuddyAvailability.All) ?: emptyList<FriendDataObject>()

            // Only personal and global address book entries are kept; other Genband contact types
            // from either list are dropped.
            val gabAndPab = (phoneBook + friend).filterTo(ArrayList()) {
                it.type in setOf(FriendDataObject.ContactType.ePab, FriendDataObject.ContactType.eGab)
            }

            val gabPabContacts = mapGenbandContactsToSequence(gabAndPab, presenter.resources)
            // In the merge below, distinctBy keeps the first item for each name-and-number pair,
            // and the sources are concatenated as Android, XMPP, LDAP, gab/pab, then broadworks.
            // So an Android contact wins over an identical LDAP entry.
            val broadworksContacts = mapBroadworksContactsToSequence(presenter.broadWorksModule?.fullData ?: emptyList(), presenter.commonNameFormatterHolder.getCurrent(),
                    presenter.resources)

            // merge all sources, drop duplicates, filter and highlight by the search query, then sort
            val all = (contacts + xmppContacts + ldapContacts + gabPabContacts + broadworksContacts)
                    .distinctBy(SmsPickerPresenterNameAndNumberSelector)
                    .filterAndColorize(queryFilter, filterTokens)
                    .sort()
                    .toMutableList()

            // With no query, selected literals go in front of the sorted contacts, so they sit
            // outside the alphabetical order.
            if (searchQuery.isEmpty()) {
                // if search query is empty, put the selected literal items at the top
                all.addAll(0, selectedItems.filterTo(ArrayList()) { it.kind == SmsPickerPresenter.Item.Kind.Literal })
                // Indexer keys come only from items that pass the section filter, so the literals
                // at the top need not produce keys.
                val keys = all.asSequence()
                        .filter(SmsPickerPresenterIsPhoneBookItem)
                        .map(SmsPickerPresenterSectionKeyMapper)

                // The selected items are copied into the result in full, including non-literal
                // ones, while only the literals were placed at the top of the list.
                SmsPickerPresenter.ListData(all, selectedItems.toMutableList(), Sections(keys))
            } else {
                // if search query is not empty, offer the query itself as a literal item unless already selected
                if (SmsPickerPresenter.freeTextOkAsRecipient(searchQuery)) {
                    // The typed query becomes a literal only when freeTextOkAsRecipient accepts
                    // it; otherwise only the matching contacts are listed.
                    val item = SmsPickerPresenter.Item.literal(searchQuery, SmsPickerPresenterLiteralStringLookup(presenter))
                    // Literal ids are compared against the selection so the typed text is not
                    // offered twice once picked.
                    if (selectedItems.none { it.id == item.id }) {
                        // Inserted at index 0, so the typed query appears above all matching
                        // contacts.
                        all.add(0, item)
                    }
                }
                // Search results get no sections, which matches the indexer being hidden whenever
                // the query is non-empty.
                SmsPickerPresenter.ListData(all, selectedItems.toMutableList(), Sections(emptyList<String>()))
            }
        }
    }

}
