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

class SmsPickerPresenter : AbstractPresenter() {

    var maxNumberOfSelectedItems: Int = 20
        private set

    /**
     * Resets the picker for a new session. A null limit falls back to 20, the same as the field's
     * default.
     */
    fun cleanSlate(maxNumberOfSelectedItems: Int?) {
        this.maxNumberOfSelectedItems = maxNumberOfSelectedItems ?: 20
        cachedData = ListData(
            emptyList(),
            mutableListOf(),
            Sections(emptyList()),
        )
        // Clearing the selection and the query emits into data, which rebuilds the list.
        selectedItems.onNext(listOf())
        searchQuery = ""
    }

    /**
     * Serialized so that onNext may be called from any thread.
     */
    var selectedItems: FlowableProcessor<List<Item>> =
        BehaviorProcessor.createDefault(emptyList<Item>()).toSerialized()

    /**
     * Returns the current selection as PhoneNumber objects with the dial plan applied. Entries
     * whose dialed number is equal to one already added are dropped, so two contacts that map to
     * the same number yield one recipient.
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
            // The comparison uses the number after the dial plan, so inputs that differ only in
            // formatting can collapse into one.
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
     * Uses the first account of type SmsApi that has IsSMS set. With no such account the number is
     * returned unchanged.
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

        enum class Kind {
            Literal,
            PhoneBook
        }

        /**
         * Literal items hide the bottom line because it would only repeat the number that is
         * already in topLine.
         */
        val bottomLineVisible: Boolean
            get() = when (kind) {
                Kind.Literal -> false
                Kind.PhoneBook -> true
            }

        val bottomLine: CharSequence
            get() =
                SpannableStringBuilder().append(numberTypeLabel).append(": ")
                    .append(number)

        companion object {
            // Builds an item for a typed-in number. The "literal" prefix keeps its id and sortKey
            // apart from phone-book ids. A subtype of -1 marks that it has no phone-book subtype.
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

    internal val genbandContactModule: GenbandContactModule
        get() = BriaGraph.genbandContactModule

    internal val broadWorksModule: BroadworksModule
        get() = BriaGraph.broadWorksModule

    internal val commonNameFormatterHolder: CommonNameFormatterHolder
        get() = BriaGraph.commonNameFormatterHolder

    internal val branding: Branding
        get() = BriaGraph.branding

    /**
     * Reads block on the processor, which always holds a value because it is created with "" as
     * the default.
     */
    var searchQuery: String
        get() = searchProcessor.blockingFirst()
        set(queryForSearch) {
            this.searchProcessor.onNext(queryForSearch)
        }

    private val searchProcessor: FlowableProcessor<String> =
        BehaviorProcessor.createDefault("").toSerialized()

    val isIndexerVisible: Flowable<Boolean>
        get() = searchProcessor.map(SmsPickerPresenterIsIndexerVisibleClosure)

    /**
     * Starts as true so the UI shows progress until the first data emission sets it to false.
     */
    private val isLoading: FlowableProcessor<Boolean> =
        BehaviorProcessor.createDefault(true).toSerialized()

    /**
     * Starts the data stream with cachedData so the layout can be chosen at once from the last
     * list instead of waiting for a fresh query.
     */
    val visibleLayout: Flowable<ShowInUI>
        get() = combineLatest(
            isLoading,
            searchProcessor,
            permissionsObservable.readContacts,
            data.startWith(cachedData),
        )
            .observeOn(Schedulers.computation())
            .map(SmsPickerPresenterVisibleLayoutClosure)

    class ListData(
        val items: List<Item>,
        val selectedItems: List<Item>,
        val sections: Sections,
    )

    /**
     * Holds the last list built by data. It is replaced on each emission and reset by cleanSlate.
     */
    var cachedData = ListData(listOf(), mutableListOf(), Sections(listOf()))

    /**
     * Queries the Android phone book only while read-contacts permission is granted, and yields an
     * empty map otherwise. startWith(GenericSignal) makes the first query run before contactsApi
     * signals any change. replay(1) with refCount shares one query among subscribers.
     */
    private val phonesAndSipAddressesFlowable =
        Flowables.combineLatest(
            permissionsObservable.readContacts,
            contactsApi.observable.toFlowable(BackpressureStrategy.LATEST)
                .startWith(GenericSignal),
        )
            .observeOn(Schedulers.computation())
            .map {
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
     * Emits a new list whenever contacts, buddies, formatters, the selection or the search query
     * change. The query is deduplicated and debounced by 300 ms, so typing fast triggers one
     * rebuild. Each result is also stored in cachedData and ends the loading state.
     */
    val data: Flowable<ListData> =
        combineLatest(
            androidContactsRepository.contactsFlowable,
            phonesAndSipAddressesFlowable,
            xmppBuddies.buddiesFlowable,
            xmppBuddyNameFormatterHolder.flowable,
            ldapContactNameFormatterHolder.flowable,
            selectedItems,
            searchProcessor
                .distinctUntilChanged()
                .debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
        )
            .onBackpressureLatest()
            .observeOn(Schedulers.computation())
            .map(SmsPickerPresenterDataClosure(this))
            .doOnNext(SmsPickerPresenterDataClosure2)
            .doOnNext {
                cachedData = it
                isLoading.onNext(false)
            }
            .replay(1)
            .refCount()

    companion object {
        // Accepts a query made only of digits, ignoring spaces and a leading '+'
        fun freeTextOkAsRecipient(query: String?) : Boolean {
            // A null query is rejected. For example, "+1 555 0100" becomes "15550100" and is
            // accepted, while "+" alone or "" is rejected.
            val filtered = query?.replace(" ", "") ?: return false
            val input = filtered
                .let { if (it.isBlank()) null else it }
                ?.let { if (it.startsWith("+")) it.substring(1) else it }
                ?: return false
            // After a leading '+' is removed the rest may be empty, so it is checked again here.
            return !input.isBlank() && TextUtils.isDigitsOnly(input)
        }
    }

    enum class ShowInUI {
        Progress,
        EmptyPermissionIsMissing,
        EmptyNoContacts,
        EmptyNoMatches,
        Recycler,
    }
}
