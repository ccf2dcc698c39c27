/*
 * Builds the dialer's smart-dial result list for a typed query by searching three sources: phone
 * and SIP rows in the Android contacts provider, softphone addresses stored in ContactsDB, and the
 * phone numbers and softphones in XMPP buddies' vCards. The class gathers the current data from
 * its repositories and hands it to the top-level filter. That filter normalizes the query, builds
 * one SmartDialNameMatcher and passes it to every per-source search. Each candidate goes through
 * one of two match-and-highlight helpers, which return a T9ListItem with tinted match spans or
 * null. Results from all sources are capped at 40 in total and then sorted by nameForSorting.
 */
package com.lanvino.voip.ui.main.dialer

import android.content.ContentResolver
import android.content.Context
import com.lanvino.common.androidcontacts.AndroidContactsRepository
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.util.t9.T9ListItem
import android.provider.ContactsContract
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.lanvino.common.androidcontacts.AndroidContact
import com.lanvino.common.androidcontacts.SortedAndroidContacts
import com.lanvino.common.controller.contacts.buddy.VCardPhoneNumber
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.ui.Avatar
import com.lanvino.common.util.Utils
import com.lanvino.common.util.forEach
import com.lanvino.common.util.t9.SmartDialNameMatcher
import com.lanvino.voip.R

/**
 * Handles retrieval of data from ContentProvider and all the buddy controllers
 * and combining it into a single list.
 */
class T9DataProvider (
    private val context: Context,
    private val getString: (Int) -> String,
    private val contentResolver: ContentResolver,
    private val branding: Branding,
    private val androidContactsRepository: AndroidContactsRepository,
    private val contactsDB: ContactsDB,
    private val xmppBuddies: XmppBuddies,
    private val sipBuddies: SipBuddies
) {

    /**
     * Blocks the calling thread until contactsFlowable emits its first contacts snapshot, then
     * passes that snapshot, the current softphones and the XMPP buddies to the top-level filter.
     * The presence lambda returns null for a null contact and otherwise asks sipBuddies.
     */
    fun filter(searchText: String): List<T9ListItem> {
        return filter(
            context, getString, branding,
            androidContactsRepository.contactsFlowable.blockingFirst(),
            contentResolver,
            contactsDB.getAllSoftphones(),
            xmppBuddies.getAllBuddies(),
            { contact -> contact?.let { getPresenceForContact(sipBuddies, it) } },
            searchText)
    }
}

private const val TAG = "T9DataProvider"

private fun getPresenceForContact(
    sipBuddies: SipBuddies, androidContact: AndroidContact
): EPresenceStatus? {
    // Looks up the SIP buddy linked to the contact's id. The inner return exits this function with
    // that buddy's presence status, and a missing buddy yields null.
    return (sipBuddies.getSipBuddyByContactId(androidContact.contactId)
        ?.let { sipBuddy -> return sipBuddy.presence.status })
}

/**
 * Returns at most 40 items. The Android provider search gets the whole budget first, and softphone
 * and buddy matches only fill the slots it leaves.
 */
fun filter(
    context: Context,
    getString: (resId: Int) -> String,
    branding: Branding,
    sortedAndroidContacts: SortedAndroidContacts,
    contentResolver: ContentResolver,
    briaSoftphones: List<ContactsDB.Softphone>,
    xmppBuddies: Collection<XmppBuddy>,
    getPresenceForContact: (AndroidContact?) -> EPresenceStatus?,
    searchText: String,
): List<T9ListItem> {
    val sanitizedQuery: String = sanitizeQuery(searchText)
    // Accents are stripped after whitespace handling. If the query is empty at this point, an
    // empty list is returned before any source is searched, including the provider query.
    val strippedQuery: String = Utils.Text.stripAccents(sanitizedQuery)

    if (strippedQuery.isEmpty()) return listOf()

    // One matcher instance is shared by every candidate from all sources. The helpers read its
    // matchPositions right after each matchesName call, so the calls must stay sequential.
    val matcher = SmartDialNameMatcher(strippedQuery)
    val mutableList: MutableList<T9ListItem> = mutableListOf()
    // At most 40 results are collected from all sources together
    mutableList.addAll(
        findMatchingNumbersAndSipAddressesInAndroidDatabase(
            context,
            contentResolver,
            40 - mutableList.size,
            sortedAndroidContacts,
            getPresenceForContact,
            matcher,
            branding,
            getString
        )
    )
    // Both this sequence and the buddy sequence are lazy. No softphone or buddy is matched until
    // take pulls from them, and matching stops once enough items are found.
    val sequenceOfSoftphones = findMatchingSoftphonesInBriaDatabase(
        briaSoftphones,
        getString,
        sortedAndroidContacts,
        matcher,
        branding,
        getPresenceForContact
    )
    val sequenceOfBuddies = findMatchingNumbersAndSoftphonesAmongXmppBuddies(
        xmppBuddies,
        getString,
        matcher,
        branding
    )
    // If the provider search returned 25 items, 15 slots remain. Softphones from ContactsDB are
    // consumed first, then buddy phone numbers, then buddy softphones, so the later sources are
    // the ones cut off when the budget runs out.
    val limitExclusive: Int = 40 - mutableList.size
    mutableList.addAll((sequenceOfSoftphones + sequenceOfBuddies).take(limitExclusive))
    // Sorting by nameForSorting with compareValues uses plain String ordering. It replaces the
    // provider's case-insensitive order and interleaves all sources. Lists of zero or one item
    // skip the sort.
    if (mutableList.size > 1) {
        mutableList.sortWith { t1, t2 ->
            compareValues(
                t1.nameForSorting,
                t2.nameForSorting
            )
        }
    }
    return mutableList
}

/**
 * For example, "555 123" becomes "555123" because the rest is all digits, while "jo hn" keeps its
 * space because letters are present. The isNotEmpty check sends a whitespace-only query down the
 * else branch unchanged.
 */
private fun sanitizeQuery(query: String): String {
    val withoutWhitespace = query.replace("\\s".toRegex(), "")
    return if (withoutWhitespace.isNotEmpty() && TextUtils.isDigitsOnly(withoutWhitespace)) {
        withoutWhitespace
    } else {
        query
    }
}

private fun findMatchingNumbersAndSipAddressesInAndroidDatabase(
    context: Context,
    contentResolver: ContentResolver,
    limitExclusive: Int,
    sortedAndroidContacts: SortedAndroidContacts,
    getPresenceForContact: (AndroidContact?) -> EPresenceStatus?,
    matcher: SmartDialNameMatcher,
    branding: Branding,
    string: (resId: Int) -> String
): List<T9ListItem> {
    val mutableList: MutableList<T9ListItem> = mutableListOf()
    // Column order here defines the indexes used by the cursor mappers: 0 contact id, 1 MIME type,
    // 2 number, 3 type, 4 label. SIP address rows are read through the same Phone.NUMBER column,
    // as both kinds keep their value in the shared data column.
    val projection: Array<out String> = arrayOf(
        ContactsContract.Data.CONTACT_ID,
        ContactsContract.Data.MIMETYPE,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.TYPE,
        ContactsContract.CommonDataKinds.Phone.LABEL
    )
    // Column readers for the projection above
    val contactIdOf = T9DataProviderCursorContactIdMapper
    val mimeTypeOf = T9DataProviderCursorMimeTypeMapper
    val dataOf = T9DataProviderCursorDataMapper
    val typeOf = T9DataProviderCursorNumberTypeMapper
    val labelOf = T9DataProviderCursorLabelMapper
    val selection: String = """
   mimetype = '${ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}'
OR mimetype = '${ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE}' 
"""
    val orderBy = "LOWER(${ContactsContract.Data.DISPLAY_NAME}) ASC"
    // A null cursor yields an empty list, and use closes the cursor afterwards. Rows come in
    // lowercase display-name order, so when the limit is hit the kept items are the earliest
    // matching rows in that order.
    contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null, orderBy)
        ?.use { cursor ->
        cursor.forEach {
            // Every row is still read after the limit is reached. The check only stops further
            // items from being added, so at most limitExclusive items are returned.
            if (mutableList.size < limitExclusive) {
                // Rows whose contact id is missing from the current contact snapshot are skipped,
                // because name, sort key and avatar all come from that snapshot.
                val androidContact = sortedAndroidContacts.contactsMap[contactIdOf(cursor)]
                if (androidContact != null) {
                    val mimeType = mimeTypeOf(cursor)
                    if (mimeType != ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE) {
                        // A custom type shows the user's own label. Other types use the platform's
                        // localized label for the type, with an empty fallback label.
                        val numberLabel = if (typeOf(cursor) == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                            labelOf(cursor)
                        } else {
                            ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.resources,
                                typeOf(cursor), ""
                            ).toString()
                        }
                        val matchedNameOrNumberAndCreateItem = matchNameOrNumberAndCreateItem(
                            androidContact.nameForDisplay,
                            dataOf(cursor),
                            matcher,
                            branding,
                            androidContact.nameForSorting,
                            Avatar.of(androidContact.avatarUri),
                            numberLabel,
                            getPresenceForContact(androidContact)
                        )
                        matchedNameOrNumberAndCreateItem?.let { mutableList.add(it) }
                    } else {
                        // SIP rows are matched like softphones: letters in the address can match,
                        // and the label is the softphone string.
                        val matchedNameOrNumberAndCreateItem = matchNameOrSoftphoneAndCreateItem(
                            androidContact.nameForDisplay,
                            dataOf(cursor),
                            matcher,
                            branding,
                            androidContact.nameForSorting,
                            Avatar.of(androidContact.avatarUri),
                            string,
                            getPresenceForContact(androidContact)
                        )
                        matchedNameOrNumberAndCreateItem?.let { mutableList.add(it) }
                    }
                }
            }
        }
    }
    return mutableList
}

/**
 * Empty softphone strings are dropped before matching. Softphones whose contactId is not in the
 * contacts map produce nothing, since name, sort key and avatar come from the linked Android
 * contact.
 */
private fun findMatchingSoftphonesInBriaDatabase(
    allSoftphones: List<ContactsDB.Softphone>,
    string: (resId: Int) -> String,
    sortedAndroidContacts: SortedAndroidContacts,
    matcher: SmartDialNameMatcher,
    branding: Branding,
    getPresenceForContact: (AndroidContact?) -> EPresenceStatus?
) = allSoftphones.asSequence().
    filter(T9DataProviderNonEmptySoftphoneFilter)
    .mapNotNull { softphone ->
        sortedAndroidContacts.contactsMap[softphone.contactId]
            ?.let { androidContact ->
                matchNameOrSoftphoneAndCreateItem(
                    androidContact.nameForDisplay,
                    softphone.softphone,
                    matcher,
                    branding,
                    androidContact.nameForSorting,
                    Avatar.of(androidContact.avatarUri),
                    string,
                    getPresenceForContact(androidContact)
                )
            }
    }

/**
 * Concatenates two lazy sequences: first one candidate per non-empty vCard phone number of each
 * buddy, then one per buddy with a non-empty softphone. A phone number's label is the string of
 * its first type, or the Cell type's string when it has none, with any colon removed.
 */
fun findMatchingNumbersAndSoftphonesAmongXmppBuddies(
    xmppBuddies: Collection<XmppBuddy>,
    getString: (resId: Int) -> String,
    smartDialNameMatcher: SmartDialNameMatcher,
    branding: Branding,
) = xmppBuddies.asSequence()
    .flatMap(T9DataProviderBuddyNumberPairsMapper)
    .filter(T9DataProviderNonEmptyNumberFilter)
    .mapNotNull { (xmppBuddy, phoneNumber) ->
        matchNameOrNumberAndCreateItem(
            xmppBuddy.formattedNames.nameForDisplayWithSignifiedSortOrder,
            phoneNumber.number,
            smartDialNameMatcher,
            branding,
            xmppBuddy.formattedNames.nameForSorting,
            Avatar.of(xmppBuddy),
            getString.invoke(phoneNumber.phoneTypes.firstOrNull()?.stringRes ?: VCardPhoneNumber.Type.Cell.stringRes).replace(
                ":",
                ""
            ),
            xmppBuddy.presence.status
        )
    } + xmppBuddies.asSequence()
    .filter(T9DataProviderNonEmptyBuddySoftphoneFilter)
    .mapNotNull { xmppBuddy ->
        matchNameOrSoftphoneAndCreateItem(
            xmppBuddy.formattedNames.nameForDisplayWithSignifiedSortOrder,
            xmppBuddy.vCard.softphone ?: "",
            smartDialNameMatcher,
            branding,
            xmppBuddy.formattedNames.nameForSorting,
            Avatar.of(xmppBuddy),
            getString,
            xmppBuddy.presence.status
        )
    }

/**
 * Name and number are tested separately, and each gets its own highlight spans. An item returned
 * because only the number matched still shows the name as given. Returns null when neither
 * matches.
 */
fun matchNameOrNumberAndCreateItem(
    nameForDisplay: CharSequence,
    number: String,
    smartDialNameMatcher: SmartDialNameMatcher,
    branding: Branding,
    nameForSorting: String,
    avatar: Avatar,
    numberLabel: String,
    presenceStatus: EPresenceStatus?
): T9ListItem? {
    var nameSpannable: CharSequence = nameForDisplay
    val matchesName = smartDialNameMatcher.matchesName(nameForDisplay.toString())
    if (matchesName) {
        val builder = SpannableStringBuilder(nameSpannable)
        // matchPositions is read straight after matchesName, so it describes the name just tested.
        // Every range gets a span in the brand tint color.
        smartDialNameMatcher.matchPositions.forEach {
            builder.setSpan(
                ForegroundColorSpan(branding.getColorBrandTint().value),
                it.start,
                it.end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        nameSpannable = builder
    }
    var numberSpannable: CharSequence = number
    // Numbers are checked with matchesNumber, which gives at most one range. Null means no match
    // and leaves the number as plain text.
    val matchPosition = smartDialNameMatcher.matchesNumber(numberSpannable.toString())
    val matchesNumber = matchPosition != null
    if (matchPosition != null) {
        val builder = SpannableStringBuilder(numberSpannable)
        builder.setSpan(
            ForegroundColorSpan(branding.getColorBrandTint().value),
            matchPosition.start,
            matchPosition.end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        numberSpannable = builder
    }
    return if (matchesName || matchesNumber) {
        T9ListItem(
            nameForSorting,
            nameSpannable,
            numberSpannable,
            numberLabel,
            avatar,
            presenceStatus
        )
    } else {
        null
    }
}

/**
 * Unlike the number variant, the softphone address is tested with matchesName, so letters typed on
 * the dial pad can hit an address. The item's label is always the softphone string resource.
 */
fun matchNameOrSoftphoneAndCreateItem(
    nameForDisplay: CharSequence,
    softphone: String,
    smartDialNameMatcher: SmartDialNameMatcher,
    branding: Branding,
    nameForSorting: String,
    avatar: Avatar,
    getString: (resId: Int) -> String,
    presenceStatus: EPresenceStatus?
): T9ListItem? {
    var nameSpannable: CharSequence = nameForDisplay
    val matchesName = smartDialNameMatcher.matchesName(nameForDisplay.toString())
    if (matchesName) {
        val builder = SpannableStringBuilder(nameSpannable)
        smartDialNameMatcher.matchPositions.forEach {
            builder.setSpan(
                ForegroundColorSpan(branding.getColorBrandTint().value),
                it.start,
                it.end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        nameSpannable = builder
    }
    var numberSpannable: CharSequence = softphone
    // The name spans are already built before this call, because the address spans below are read
    // from the same matcher's matchPositions.
    val matchesAddress = smartDialNameMatcher.matchesName(numberSpannable.toString())
    if (matchesAddress) {
        val builder = SpannableStringBuilder(numberSpannable)
        smartDialNameMatcher.matchPositions.forEach {
            builder.setSpan(
                ForegroundColorSpan(branding.getColorBrandTint().value),
                it.start,
                it.end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        numberSpannable = builder
    }
    // The item is returned if either the name or the address matched. Otherwise the result is
    // null, and callers drop it through mapNotNull or let.
    return if (matchesName || matchesAddress) {
        T9ListItem(
            nameForSorting,
            nameSpannable,
            numberSpannable,
            getString(R.string.tPhoneTypeSoftphone),
            avatar,
            presenceStatus
        )
    } else {
        null
    }
}
