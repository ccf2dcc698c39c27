/*
 * Builds the candidate and selected recipients for sending an SMS by merging phone numbers and SIP
 * addresses from the Android phone book and several contact directories, including XMPP buddies
 * and LDAP entries, into flat Item rows exposed through RxJava streams. The `data` flow combines
 * the contact sources, the current selection and a debounced search query into ListData. It caches
 * each result and clears the loading flag. `visibleLayout` combines that with the loading flag,
 * the query and the read-contacts permission to choose the screen state. Top-level helpers query
 * the platform contacts provider, map each source into Item sequences, and filter, highlight and
 * sort them. The chosen items become deduplicated PhoneNumber objects, with the dial plan of an
 * SMS account applied.
 */
package com.lanvino.voip.ui.shared.pickers

import android.text.SpannableStringBuilder
import android.text.TextUtils

import com.lanvino.common.androidcontacts.AndroidContactsRepository
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.helpers.DialPlanHelper
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.contacts.CommonNameFormatterHolder
import com.lanvino.common.controller.contacts.buddy.XmppBuddyNameFormatterHolder
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.ldap.LdapContactNameFormatterHolder
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.PermissionsObservable
import com.lanvino.common.rx.combineLatest
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.R

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import android.content.ContentResolver
import android.content.res.Resources
import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.SipAddress
import android.provider.ContactsContract.Data
import android.text.SpannableString
import com.lanvino.common.androidcontacts.SortedAndroidContacts
import com.lanvino.common.controller.contacts.CommonNameFormatter
import com.lanvino.common.controller.contacts.buddy.VCardPhoneNumber
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddyNameFormatter
import com.lanvino.common.controller.contacts.bw.BWContactDataObject
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactDataConversion
import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactNameFormatter
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.Log
import com.lanvino.common.util.forEach

class SmsPickerPresenter : AbstractPresenter() {

    /**
     * Upper limit on selected recipients that callers can read. Only cleanSlate can change it, and
     * it falls back to 20 when given null.
     */
    var maxNumberOfSelectedItems: Int = 20
        private set

    /**
     * Resets the presenter for reuse: clears the cached list, empties the selection and clears the
     * query. The selection and the query both feed `data`, so this also triggers a new
     * computation.
     */
    fun cleanSlate(maxNumberOfSelectedItems: Int?) {
        this.maxNumberOfSelectedItems = maxNumberOfSelectedItems ?: 20
        cachedData = ListData(
            emptyList(),
            mutableListOf(),
            Sections(emptyList()),
        )
        // Emitting an empty list, rather than leaving the old one, makes `data` recombine without
        // the previous picks, because selectedItems is one of its combineLatest inputs.
        selectedItems.onNext(listOf())
        searchQuery = ""
    }

    /**
     * Current selection as a BehaviorProcessor that starts empty, so subscribers and blockingFirst
     * always get a value at once. toSerialized makes concurrent onNext calls arrive one at a time.
     */
    var selectedItems: FlowableProcessor<List<Item>> =
        BehaviorProcessor.createDefault(emptyList<Item>()).toSerialized()

    /**
     * Reads the selection synchronously and converts each item with the dial plan applied. When
     * two items give the same dial-planned number, only the first is kept, with its type. For
     * example, two rows both holding 5550100 yield one PhoneNumber.
     */
    fun convertSelectedItemsToPhoneNumberObjects(): List<PhoneNumber> {
        val output = mutableListOf<PhoneNumber>()
        val asList = selectedItems.blockingFirst()
        for (item in asList) {
            val number = PhoneNumber(
                item.phoneNumberMainType,
                item.phoneNumberSubtype,
                applyDialPlan(item.number.toString())
            )
            val numbers = output.map { it.number }
            if (numbers.contains(number.number)) {
                continue
            }
            output += number
        }
        return output
    }

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    /**
     * Uses the first account that is of type SmsApi and has IsSMS set, and fetches the accounts
     * again on every call. With no such account, the number is returned unchanged.
     */
    private fun applyDialPlan(number: String): String {
        val accountsTemp = accounts.getAccounts { account ->
            account.type == EAccountType.SmsApi && account.getBool(EAccountSetting.IsSMS)
        }
        return if (accountsTemp.isNotEmpty()) {
            DialPlanHelper.applyDialPlan(number, accountsTemp[0])
        } else {
            number
        }
    }

    /**
     * One selectable row. The id joins an owner key and a number, so a contact with three numbers
     * yields three Items. topLine and number are var because filterAndColorize replaces them with
     * highlighted text.
     */
    class Item(
        val id: String,
        val kind: Kind,
        val sortKey: String,
        val avatar: Avatar,
        var topLine: CharSequence,
        val numberTypeLabel: String,
        var number: CharSequence,
        val phoneNumberMainType: PhoneNumber.MainType,
        val phoneNumberSubtype: Int,
    ) {

        /**
         * Declaration order matters: sort() compares ordinals, so Literal rows come before
         * PhoneBook rows.
         */
        enum class Kind {
            Literal,
            PhoneBook
        }

        /**
         * Literal rows have no type label, so only the top line is shown.
         */
        val bottomLineVisible: Boolean
            get() = when (kind) {
                Kind.Literal -> false
                Kind.PhoneBook -> true
            }

        /**
         * For example, label "Mobile" and number "5550100" give "Mobile: 5550100".
         */
        val bottomLine: CharSequence
            get() =
                SpannableStringBuilder().append(numberTypeLabel).append(": ")
                    .append(number)

        companion object {
            // Row for a number the user typed. The id and sort key are "literal" plus the raw
            // number, so typing the same number again gives the same id. Subtype -1 is used
            // instead of a platform phone type.
            fun literal(
                number: String,
                getString: (Int) -> String,
            ) = Item(
                kind = Kind.Literal,
                id = "literal" + number,
                sortKey = "literal" + number,
                avatar = Avatar.None,
                topLine = getString(R.string.tSendTo) + " " + number,
                numberTypeLabel = "",
                number = number,
                phoneNumberMainType = PhoneNumber.MainType.PHONE_NUMBER,
                phoneNumberSubtype = -1,
            )
        }
    }

    /**
     * These properties are getters, so each access reads the current object from BriaGraph rather
     * than keeping a copy.
     */
    internal val contactsDB
        get() = BriaGraph.contactsDB

    private val androidContactsRepository: AndroidContactsRepository
        get() = BriaGraph.androidContactsRepository
    private val permissionsObservable: PermissionsObservable
        get() = BriaGraph.permissionsObservable
    private val contentResolver
        get() = BriaGraph.contentResolver
    private val contactsApi: ContactsApi
        get() = BriaGraph.contactsApi
    private val xmppBuddies
        get() = BriaGraph.xmppBuddies
    private val xmppBuddyNameFormatterHolder: XmppBuddyNameFormatterHolder
        get() = BriaGraph.xmppBuddyNameFormatterHolder

    internal val ldapModule
        get() = BriaGraph.ldapModule
    private val ldapContactNameFormatterHolder: LdapContactNameFormatterHolder
        get() = BriaGraph.ldapContactNameFormatterHolder

    internal val genbandContactModule: GenbandContactModule?
        get() = BriaGraph.genbandContactModule

    internal val broadWorksModule: BroadworksModule?
        get() = BriaGraph.broadWorksModule

    internal val commonNameFormatterHolder: CommonNameFormatterHolder
        get() = BriaGraph.commonNameFormatterHolder

    internal val branding: Branding
        get() = BriaGraph.branding

    /**
     * Reading blocks on the processor's current value, which always exists because it starts as
     * "". Writing pushes the value to isIndexerVisible and visibleLayout directly, and to `data`
     * after the debounce.
     */
    var searchQuery: String
        get() = searchProcessor.blockingFirst()
        set(queryForSearch) {
            this.searchProcessor.onNext(queryForSearch)
        }

    private val searchProcessor: FlowableProcessor<String> =
        BehaviorProcessor.createDefault("").toSerialized()

    /**
     * Each read builds a new Flowable over the query processor.
     */
    val isIndexerVisible: Flowable<Boolean>
        get() = searchProcessor.map(SmsPickerPresenterIsIndexerVisible)

    /**
     * Starts true, and is set to false only after `data` produces its first ListData, so the
     * layout can show progress until then.
     */
    private val isLoading: FlowableProcessor<Boolean> =
        BehaviorProcessor.createDefault(true).toSerialized()

    /**
     * startWith(cachedData) gives the combination a list value straight away, so a new subscriber
     * gets a layout from the last cached list instead of waiting for a fresh computation.
     * combineLatest emits only after all four inputs have produced a value.
     */
    val visibleLayout: Flowable<ShowInUI>
        get() = combineLatest(
            isLoading,
            searchProcessor,
            permissionsObservable.readContacts,
            data.startWith(cachedData),
        )
            .observeOn(Schedulers.computation())
            .map(SmsPickerPresenterVisibleLayoutMapper)

    /**
     * Snapshot handed to the UI: the visible items, the selected items and the index sections
     * built for them.
     */
    class ListData(
        val items: List<Item>,
        val selectedItems: MutableList<Item>,
        val sections: Sections,
    )

    /**
     * Latest ListData from `data`, written on a computation thread. cleanSlate resets it, and
     * visibleLayout uses it as the starting value for new subscribers.
     */
    var cachedData = ListData(listOf(), mutableListOf(), Sections(listOf()))

    /**
     * Runs the phone-book query again whenever the read-contacts permission changes or contactsApi
     * signals. startWith(GenericSignal) forces a first query without waiting for a change.
     * replay(1).refCount() shares one query among all current subscribers and replays the latest
     * map to late ones.
     */
    private val phonesAndSipAddressesFlowable =
        Flowables.combineLatest(
            permissionsObservable.readContacts,
            contactsApi.observable.toFlowable(BackpressureStrategy.LATEST)
                .startWith(GenericSignal),
        )
            .observeOn(Schedulers.computation())
            .map {
                // Without the permission the provider is not queried at all, and the contact
                // sources get an empty map.
                if (it.first) {
                    queryAndroidPhoneBook(
                        contentResolver = contentResolver,
                    )
                } else {
                    emptyMap()
                }
            }
            .onBackpressureLatest()
            .replay(1)
            .refCount()

    /**
     * Property initializers run at construction, so every BriaGraph source used here must be ready
     * when the presenter is created. The query passes through distinctUntilChanged and a 300 ms
     * debounce. For example, typing "ab" then "abc" within 300 ms sends only "abc" to the mapper.
     * onBackpressureLatest drops combinations that arrive while a slow mapping is still running.
     */
    val data: Flowable<ListData> =
        combineLatest(
            androidContactsRepository.contactsFlowable,
            phonesAndSipAddressesFlowable,
            xmppBuddies.getBuddiesFlowable(),
            xmppBuddyNameFormatterHolder.getFlowable(),
            ldapContactNameFormatterHolder.getFlowable(),
            selectedItems,
            searchProcessor
                .distinctUntilChanged()
                .debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
        )
            .onBackpressureLatest()
            .observeOn(Schedulers.computation())
            .map(SmsPickerPresenterListDataMapper(this))
            .doOnNext(SmsPickerPresenterDataCalculatedLogger)
            .doOnNext {
                // Cached before clearing the loading flag, so anything that reacts to the flag can
                // already find the new list in cachedData.
                cachedData = it
                isLoading.onNext(false)
            }
            .replay(1)
            .refCount()

    companion object {
        // Accepts a query made only of digits, ignoring spaces and a leading '+'
        fun freeTextOkAsRecipient(query: String?) : Boolean {
            // Null returns false at once, and spaces are removed first. For example, "+1 555 0100"
            // becomes "15550100", which passes. The isBlank check is needed because
            // TextUtils.isDigitsOnly returns true for an empty string, so "+" alone would
            // otherwise pass.
            val filtered = query?.replace(" ", "") ?: return false
            val input = filtered
                .let { if (it.isBlank()) null else it }
                ?.let { if (it.startsWith("+")) it.substring(1) else it }
                ?: return false
            return !input.isBlank() && TextUtils.isDigitsOnly(input)
        }
    }

    /**
     * Screen states chosen by visibleLayout from loading, query, permission and list data.
     */
    enum class ShowInUI {
        Progress,
        EmptyPermissionIsMissing,
        EmptyNoContacts,
        EmptyNoMatches,
        Recycler,
    }
}

private const val TAG = "SmsPickerPresenter"

/**
 * Runs one query on the contacts Data table for phone and SIP rows and groups them by CONTACT_ID,
 * keeping cursor order within each list. For example, contact 42 with two phones and one SIP
 * address maps to three items under key "42". A null cursor gives an empty map, and `use` closes
 * the cursor.
 */
internal fun queryAndroidPhoneBook(contentResolver : ContentResolver): Map<String, List<AndroidPhoneBookItem>> {
    // Column readers, in the order of the projection below
    fun Cursor.readContactId(): String = SmsPickerPresenterContactIdReader(this)
    fun Cursor.readMimetype(): String = SmsPickerPresenterMimetypeReader(this)
    fun Cursor.readData1(): String = SmsPickerPresenterData1Reader(this)
    fun Cursor.readData2(): Int = SmsPickerPresenterData2Reader(this)

    // The selection is built only from platform MIME-type constants, so it has no selection
    // arguments. The line breaks inside the SQL text do not affect the query.
    return contentResolver.query(Data.CONTENT_URI,
            arrayOf(Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2),
            """
   ${Data.MIMETYPE} = '${Phone.CONTENT_ITEM_TYPE}'
OR ${Data.MIMETYPE} = '${SipAddress.CONTENT_ITEM_TYPE}'""",
            null, null)?.use {
        Log.d(TAG, "Found ${it.count} rows.")
        // Pre-sized to the row count, which is the most distinct contacts possible.
        val userMap2 = HashMap<String, MutableList<AndroidPhoneBookItem>>(it.count)
        it.forEach {
            val userId = it.readContactId()
            val numbersList = userMap2.getOrPut(userId) {mutableListOf()}
            val isSip = it.readMimetype() == SipAddress.CONTENT_ITEM_TYPE
            val mainType = if (isSip) PhoneNumber.MainType.SIP_ADDRESS else PhoneNumber.MainType.PHONE_NUMBER
            val number = it.readData1()
            // DATA2 holds the type column for both Phone and SipAddress rows, and is later turned
            // into a label.
            val numberType = it.readData2()
            numbersList.add(AndroidPhoneBookItem(userId, mainType, number, numberType))
        }
        userMap2
    } ?: emptyMap()
}

/**
 * Keeps an item if the query matches its top line or its number. Both fields are checked, so both
 * are highlighted when both match. The Item is changed in place, and only when the lazy sequence
 * is iterated. A null colorizer result becomes an empty string.
 */
internal fun Sequence<SmsPickerPresenter.Item>.filterAndColorize(queryFilter: QueryFilter, queryTokens: QueryFilter.QueryTokens): Sequence<SmsPickerPresenter.Item> {
    return filter { i ->
        var found = false
        if (queryFilter.isMatch(i.topLine, queryTokens)) {
            found = true
            i.topLine = queryFilter.colorizeMatchesPossiblyModifyingCharSequence(SpannableString(i.topLine), queryTokens)
                    ?: ""
        }
        if (queryFilter.isMatch(i.number, queryTokens)) {
            found = true
            i.number = queryFilter.colorizeMatchesPossiblyModifyingCharSequence(SpannableString(i.number), queryTokens)
                    ?: ""
        }
        found
    }
}

/**
 * Orders by Kind first, so typed Literal rows precede PhoneBook rows, and then by the
 * name-then-number comparator. Both comparisons are computed, but the second is used only when
 * Kinds are equal. sortedWith is stable, so full ties keep their input order.
 */
internal fun Sequence<SmsPickerPresenter.Item>.sort() : Sequence<SmsPickerPresenter.Item> {
    return sortedWith(Comparator { i1, i2 ->
        val c1 = i1.kind.ordinal.compareTo(i2.kind.ordinal)
        val c2 = SmsPickerPresenterNameThenNumberComparator.compare(i1, i2)
        when {
            c1 != 0 -> c1
            c2 != 0 -> c2
            else -> 0
        }
    })
}

/**
 * Phone-book rows and softphone entries become items only when their contact id appears in
 * sortedAndroidContacts.contactsMap; all others are dropped. Phone-book rows come first, labeled
 * by platform phone type. Softphone entries follow, labeled as softphones, with SIP_ADDRESS and
 * subtype -1.
 */
internal fun mapAndroidContactsToSequence(
        phonesAndSipAddresses: Map<String, List<AndroidPhoneBookItem>>,
        sortedAndroidContacts: SortedAndroidContacts,
        resources: Resources,
        briaSoftphones: List<ContactsDB.Softphone>,
        getString: (resId: Int) -> String
): Sequence<SmsPickerPresenter.Item> {

    val contactItems1 = phonesAndSipAddresses.values.asSequence().flatten().mapNotNull {
        val contact = sortedAndroidContacts.contactsMap[it.contactId] ?: return@mapNotNull null
        SmsPickerPresenter.Item(
                id = "${contact.contactId}/${it.number}",
                kind= SmsPickerPresenter.Item.Kind.PhoneBook,
                sortKey = contact.nameForSorting,
                avatar = Avatar.of(contact.avatarUri),
                topLine = contact.nameForDisplay,
                numberTypeLabel = CommonDataKinds.Phone.getTypeLabel(resources, it.numberType, "").toString(),
                number = it.number,
                phoneNumberMainType = it.mainType,
                phoneNumberSubtype = it.numberType)
    }

    val contactItems2 = briaSoftphones.asSequence().mapNotNull {
        val contact = sortedAndroidContacts.contactsMap[it.contactId] ?: return@mapNotNull null
        SmsPickerPresenter.Item(
                id = "${contact.contactId}/${it.softphone}",
                kind= SmsPickerPresenter.Item.Kind.PhoneBook,
                sortKey = contact.nameForSorting,
                avatar = Avatar.of(contact.avatarUri),
                topLine = contact.nameForDisplay,
                numberTypeLabel = getString(R.string.tPhoneTypeSoftphone),
                number = it.softphone,
                phoneNumberMainType = PhoneNumber.MainType.SIP_ADDRESS,
                phoneNumberSubtype = -1
        )
    }

    return contactItems1.plus(contactItems2)
}

/**
 * Each vCard phone becomes one item. Its label comes from the number's first type, or Cell when it
 * has none, with colons removed. A non-empty softphone adds one more SIP_ADDRESS item. Every item
 * of a buddy shares its key, name and avatar.
 */
internal fun mapXmppBuddiesToSequence(xmppBuddies: Iterable<XmppBuddy>, xmppBuddyNameFormatter : XmppBuddyNameFormatter, getString: (resId: Int) -> String): Sequence<SmsPickerPresenter.Item> {
    return xmppBuddies.asSequence()
            .map { xmppBuddy ->
                val list = xmppBuddy.vCard.phoneList.map {
                    SmsPickerPresenter.Item(
                            id = "${xmppBuddy.key}/${it.number}",
                            kind= SmsPickerPresenter.Item.Kind.PhoneBook,
                            sortKey = xmppBuddyNameFormatter.formatNameForSorting(xmppBuddy),
                            avatar = Avatar.of(xmppBuddy),
                            topLine = xmppBuddyNameFormatter.formatNameForDisplayAndSignifySortOrder(xmppBuddy),
                            numberTypeLabel = getString(it.phoneTypes.firstOrNull()?.stringRes ?: VCardPhoneNumber.Type.Cell.stringRes).replace(":", ""),
                            number = it.number,
                            phoneNumberMainType = PhoneNumber.MainType.PHONE_NUMBER,
                            phoneNumberSubtype = 2
                    )
                }.toMutableList()
                xmppBuddy.vCard.softphone?.let {
                    if (it.isNotEmpty()) {
                        list += SmsPickerPresenter.Item(
                                id = "${xmppBuddy.key}/${xmppBuddy.vCard.softphone}",
                                kind= SmsPickerPresenter.Item.Kind.PhoneBook,
                                sortKey = xmppBuddyNameFormatter.formatNameForSorting(xmppBuddy),
                                avatar = Avatar.of(xmppBuddy),
                                topLine = xmppBuddyNameFormatter.formatNameForDisplayAndSignifySortOrder(xmppBuddy),
                                numberTypeLabel = getString(R.string.tPhoneTypeSoftphone),
                                number = xmppBuddy.vCard.softphone ?: "",
                                phoneNumberMainType = PhoneNumber.MainType.SIP_ADDRESS,
                                phoneNumberSubtype = -1
                        )
                    }
                }
    
                list
            }
            .flatten()
}

/**
 * Takes the phone numbers plus the softphone number, and listOfNotNull drops a missing softphone.
 * The id uses nickName, and there is no avatar.
 */
internal fun mapLdapContactsToSequence(ldapContacts: Iterable<LdapContactDataObject>, ldapContactNameFormatter: LdapContactNameFormatter, resources: Resources): Sequence<SmsPickerPresenter.Item> {
    return ldapContacts.asSequence()
            .map { ldapContact ->
                (LdapContactDataConversion.getPhoneNumbers(ldapContact) + listOfNotNull(LdapContactDataConversion.getSoftphoneNumber(ldapContact))).map {
                    SmsPickerPresenter.Item(
                            id = "${ldapContact.nickName}/${it.number}",
                            kind= SmsPickerPresenter.Item.Kind.PhoneBook,
                            sortKey = ldapContactNameFormatter.formatNameForSorting(ldapContact),
                            avatar = Avatar.None,
                            topLine = ldapContactNameFormatter.formatNameForDisplayAndSignifySortOrder(ldapContact),
                            numberTypeLabel = CommonDataKinds.Phone.getTypeLabel(resources, it.subType, "").toString(),
                            number = it.number,
                            phoneNumberMainType = it.mainType,
                            phoneNumberSubtype = it.subType
                    )
                }
            }
            .flatten()
}

/**
 * Only non-empty values of number and mobileNumber are kept, and both are labeled as mobile. For
 * example, number "" and mobile "5550100" give a single item. The id uses userID.
 */
internal fun mapBroadworksContactsToSequence(broadworksContacts: Iterable<BWContactDataObject>, commonNameFormatter: CommonNameFormatter, resources: Resources): Sequence<SmsPickerPresenter.Item> {
    return broadworksContacts.asSequence()
            .map { broadworksContact ->
                listOf(broadworksContact.number, broadworksContact.mobileNumber)
                        .filter { it.isNotEmpty() }
                        .map {
                            SmsPickerPresenter.Item(
                                    id = "${broadworksContact.userID}/${it}",
                                    kind= SmsPickerPresenter.Item.Kind.PhoneBook,
                                    sortKey = commonNameFormatter.formatNameForSorting(broadworksContact.firstName, broadworksContact.lastName),
                                    avatar = Avatar.None,
                                    topLine = commonNameFormatter.formatNameForDisplayAndSignifySortOrder(broadworksContact.firstName, broadworksContact.lastName),
                                    numberTypeLabel = CommonDataKinds.Phone.getTypeLabel(resources, CommonDataKinds.Phone.TYPE_MOBILE, "").toString(),
                                    number = it,
                                    phoneNumberMainType = PhoneNumber.MainType.PHONE_NUMBER,
                                    phoneNumberSubtype = CommonDataKinds.Phone.TYPE_MOBILE
                            )
                        }
            }
            .flatten()
}

/**
 * One item per phone entry. The display name serves as both sort key and top line, and the id uses
 * nickName.
 */
internal fun mapGenbandContactsToSequence(genbandPabGab: Iterable<FriendDataObject>, resources: Resources): Sequence<SmsPickerPresenter.Item> {
    return genbandPabGab.asSequence()
            .map { friendDataObject ->
                friendDataObject.phones
                    .map {
                    SmsPickerPresenter.Item(
                            id = "${friendDataObject.nickName}/${it.number}",
                            kind= SmsPickerPresenter.Item.Kind.PhoneBook,
                            sortKey = friendDataObject.displayName,
                            avatar = Avatar.of(friendDataObject.avatarUrl),
                            topLine = friendDataObject.displayName,
                            numberTypeLabel = CommonDataKinds.Phone.getTypeLabel(resources, it.subType, "").toString(),
                            number = it.number,
                            phoneNumberMainType = it.mainType,
                            phoneNumberSubtype = it.subType
                    )
                }
            }
            .flatten()
}
