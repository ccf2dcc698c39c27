/*
 * Turns the Android contact list and a debounced search query into the list this tab shows, and
 * picks which layout the tab displays. An empty query yields every contact with the repository's
 * sections. A non-empty query yields only matching contacts, with no sections. Each computed list
 * is stored in cachedData, SETUP_VISIBILITY is fired, and the loading flag is cleared.
 * visibleLayout combines that flag with the read-contacts permission and the list to choose a
 * layout. The other methods run contact deletion, favorite add, remove and undo, and opening an IM
 * conversation; each reports back through presenter events.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.Manifest
import android.os.Bundle
import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.SipAddress
import android.provider.ContactsContract.Data
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.androidcontacts.AndroidContact
import com.lanvino.common.controller.contacts.local.favorites.FavoriteDataItem
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.Server
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.messagingandpresence.userAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.metrics.PerfLog
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ContactTabPresenter : AbstractPresenter() {
    /**
     * Each of these getters reads BriaGraph again on every access; the presenter keeps no
     * reference of its own.
     */
    private val settings
        get() = BriaGraph.settings
    private val permissionChecker
        get() = BriaGraph.permissionChecker
    private val sipBuddyAccounts
        get() = BriaGraph.sipBuddyAccounts
    private val getContactById
        get() = BriaGraph::getContactById
    private val licenseController
        get() = BriaGraph.licenseController
    private val favoritesApi
        get() = BriaGraph.favoritesApi
    private val contactsApi
        get() = BriaGraph.contactsApi
    private val contentResolver
        get() = BriaGraph.contentResolver
    private val contactsDB
        get() = BriaGraph.contactsDB
    private val branding
        get() = BriaGraph.branding
    private val permissionsObservable
        get() = BriaGraph.permissionsObservable
    private val androidContactsRepository
        get() = BriaGraph.androidContactsRepository

    val adapterState: ContactTabAdapter.State = ContactTabAdapter.State("")

    /**
     * Shared with replay(1).refCount(), so a late subscriber gets the last ListData at once. When
     * the last subscriber leaves, the chain is dropped, and the next subscriber starts a fresh
     * computation.
     */
    val data: Flowable<ListData>
    /**
     * Starts with "" so combineLatest can emit as soon as contacts arrive, with no search typed.
     * Serialized so initSearch may be called from any thread.
     */
    private val searchProcessor: FlowableProcessor<String> = BehaviorProcessor.createDefault("").toSerialized()
    private var countContactDisposable: Disposable? = null

    internal var deleteContactDisposable: Disposable? = null

    /**
     * Starts empty so visibleLayout has a value to startWith before the first computation
     * finishes.
     */
    var cachedData = ListData(emptyList(), Sections(emptyList()), QueryFilter(PackedColor(0)), QueryFilter.QueryTokens(emptyList()))

    /**
     * Starts true and is only ever set to false, after the first list is computed, so Progress
     * shows just until the first result.
     */
    private val isLoading: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(true).toSerialized()

    override fun onCreate() {
        super.onCreate()
        logContactsCount()
    }

    init {
        // distinctUntilChanged then a 300 ms debounce: typing "a", "ab", "abc" within 300 ms
        // computes once for "abc", and re-sending the current query computes nothing.
        // onBackpressureLatest drops queued pairs when the map is slower than its inputs.
        data = Flowables.combineLatest(
                androidContactsRepository.contactsFlowable,
                searchProcessor.distinctUntilChanged()
                        .debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation()))
                .onBackpressureLatest()
                .observeOn(Schedulers.computation())
                .map { (unfilteredItems, searchQuery) ->
                    PerfLog.logR("ContactTabPresenter.data") {
                        Log.d(TAG, "Calculating data...")
                        val normalized = Utils.Text.stripAccents(searchQuery)
                        // Built anew on every emission, so the current brand tint is read each
                        // time a list is computed.
                        val filter = QueryFilter(branding.getColorBrandTint())
                        val queryTokens = QueryFilter.getQueryTokens(normalized)
                        // The branch depends on the normalized query, not on the raw text.
                        if (normalized.isEmpty()) {
                            val list: MutableList<Item> = ArrayList()
                            for (contact in unfilteredItems.contactsList) {
                                list.add(Item.Unfiltered(contact))
                            }
                            // Only the unfiltered list keeps the repository's sections, which stay
                            // aligned with contactsList.
                            val sections = unfilteredItems.sections
                            ListData(list, sections, filter, queryTokens)
                        } else {
                            // Runs inside the map on the computation scheduler, including the
                            // phone-book query made by getItemsWithFiltering.
                            val list = getItemsWithFiltering(context, permissionChecker, unfilteredItems.contactsList, unfilteredItems.contactsMap,
                                    normalized, filter, queryTokens, { getContactById(it) }, contentResolver, contactsDB
                            )
                            // Filtered results get no sections, since the list is no longer the
                            // full grouped contact list.
                            val sections = Sections(emptyList())
                            ListData(list, sections, filter, queryTokens)
                        }
                    }
                }.doOnNext { Log.d(TAG, "data calculated") }
                .doOnNext {
                    // cachedData is assigned before SETUP_VISIBILITY fires, so a handler reading
                    // it sees the new list.
                    cachedData = it
                    firePresenterEvent(Events.SETUP_VISIBILITY)
                    isLoading.onNext(false)
                }
                .replay(1)
                .refCount()
    }

    /**
     * The result appears no sooner than 300 ms later, and not at all if the query equals the
     * current one.
     */
    fun initSearch(queryForSearch: String) {
        searchProcessor.onNext(queryForSearch)
    }

    fun deleteContact(contactId: String) {
        // The delete runs only once WRITE_CONTACTS is granted. If it is refused, the empty
        // callback does nothing.
        mLazy.permissionHelper.executeDependingOnPermission(Manifest.permission.WRITE_CONTACTS, {
            // Disposing the earlier subscription means only the latest delete reports a toast.
            if (deleteContactDisposable != null) deleteContactDisposable!!.dispose()
            deleteContactDisposable = contactsApi.removeContact(contactId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(Action {
                        // Success and failure each show a toast. A failure is also passed to
                        // CrashInDebug.
                        firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tContactDeleted))
                        Log.i(TAG, "removeItemDisposable complete ")
                    }) { e: Throwable -> firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tCannotDeleteContact)); CrashInDebug.with(TAG, e) }
        }, { }, 143, getString(R.string.tPermissionContacts))
    }

    fun removeFromFavorites(item: Item) {
        // The stored favorite is read before removal, so the undo event carries the item that
        // undoFavoriteRemove re-adds. contactId must parse as an Int here and in the other
        // favorite methods.
        val favoriteInStorage = favoritesApi.getFavoriteItemByCurrentOwner(
                item.contact.contactId.toInt())
                as FavoriteDataItem
        favoritesApi.removeFavorite(item.contact.contactId.toInt())
        // The view receives the removed item with the event and may hand it back to
        // undoFavoriteRemove.
        firePresenterEvent(Events.SHOW_UNDO_ACTION_FOR_REMOVE, favoriteInStorage)
    }

    fun isContactFavorite(item: Item): Boolean {
        return favoritesApi.isContactFavoriteByCurrentOwner(
                item.contact.contactId.toInt()
        )
    }

    fun addContactToFavorite(item: Item) {
        val favoriteItem = FavoriteDataItem(
                item.contact.contactId.toInt(),
                settings.owner,
                item.contact.nameForDisplay.toString(),
                null,
                0,
                item.contact.avatarUri
        )
                // The success toast is shown unconditionally after addFavorite returns.
                favoritesApi.addFavorite(favoriteItem)
                firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tFavoriteAddSuccess))
    }

    fun undoFavoriteRemove(favorite: FavoriteDataItem) {
        favoritesApi.addFavorite(favorite)
    }

    fun canSendImActiveItem(item: Item): Boolean {
        // All three must hold: the IMPS license feature, the ImPresence setting, and a non-blank
        // extension. A contact not found by id gives a null extension, which counts as blank, so
        // the result is false.
        val elvaluateImFeature = licenseController.checkFeature(EFeature.IMPS)
        return elvaluateImFeature && settings.getBool(ESetting.ImPresence) &&
                !(getContactById(item.contact.contactId)
                        ?.extension.isNullOrBlank())
    }

    /**
     * Each missing piece ends the call silently: an unknown contact, a domain that Server cannot
     * parse, or no registered account for that server.
     */
    fun sendIm(item: Item) {
        val contact = getContactById(item.contact.contactId)
                ?: return

        val server = Server.tryCreateFromString(contact.domain)
                ?: return
        val value = sipBuddyAccounts.findRegisteredAccountForServer(server).value
                ?: return
        val data = Bundle()
        // A single buddy key, built from the account's user@domain and the contact's extension
        // with domain, under the keys the conversation screen reads.
        data.putStringArrayList("BUDDY_IDS",
                arrayListOf(BuddyKeyUtils.getNewBuddyKey(
                        EAccountType.Sip,
                        value.userAtDomain,
                        contact.getExtensionWithDomain()))
        )
        data.putInt("CONVERSATION_TYPE",
                ChatType.SIP.typeId)
        firePresenterEvent(Events.SHOW_IM_CONVERSATION, data)
    }

    enum class Events : IPresenterEventTypeEnum {
        SHOW_TOAST,
        SHOW_UNDO_ACTION_FOR_REMOVE,
        SETUP_VISIBILITY,
        SHOW_IM_CONVERSATION,
    }

    /**
     * visibleLayout checks these in a fixed order: permission first, then loading, then an empty
     * list.
     */
    enum class ShowInUI {
        PermissionLayout, Progress, EmptyNotification, Recycler
    }

    /**
     * Filtered with a null prefix and matchedData means the display name itself matched.
     */
    sealed class Item(val contact: AndroidContact) {
        class Unfiltered(contact: AndroidContact) : ContactTabPresenter.Item(contact)

        /**
         * Pair of contact and data with the match
         *
         * @param contact     The contact that matched this filter
         * @param prefix      Prefix of the matched item
         * @param matchedData Data that matched the filter
         */
        class Filtered(contact: AndroidContact, val prefix: String?, val matchedData: CharSequence?) : ContactTabPresenter.Item(contact)
    }

    class ListData(
            var items: List<Item>,
            val sections: Sections, val queryFilter: QueryFilter, val queryTokens: QueryFilter.QueryTokens)

    /**
     * Each access builds a new chain. startWith(cachedData) lets combineLatest emit before data
     * produces a value. Example: permission granted, not loading, zero items gives
     * EmptyNotification. Without the permission, PermissionLayout wins even while loading.
     */
    val visibleLayout: Flowable<ShowInUI>
        get() = Flowables.combineLatest(permissionsObservable.readContacts, isLoading, data.startWith(cachedData))
                .observeOn(Schedulers.computation())
                .map { (arePermsGranted, isLoading, data): Triple<Boolean, Boolean, ListData> ->
                    when {
                        !arePermsGranted -> ShowInUI.PermissionLayout
                        isLoading -> ShowInUI.Progress
                        data.items.isEmpty() -> ShowInUI.EmptyNotification
                        else -> ShowInUI.Recycler
                    }
                }

    /**
     * Every emission of readContacts, granted or not, becomes the same GenericSignal.
     */
    val readContactsPermissionChange: Flowable<GenericSignal>
        get() = permissionsObservable.readContacts
                .map { GenericSignal }

    fun logContactsCount() {
        if (countContactDisposable != null) countContactDisposable!!.dispose()
        // A null count makes the callable throw. The error callback then logs it as a failed count
        // instead of crashing.
        countContactDisposable = io.reactivex.Single.fromCallable { contactsCount!! }
                .subscribeOn(Schedulers.io())
                .subscribe({ count -> Log.d(TAG, "Contacts count: $count") },
                        { throwable -> Log.d(TAG, "Failed to count contacts: ${throwable.message}") })
    }

    /**
     * Total of the contacts the contacts API holds; only logged.
     */
    private val contactsCount: Int?
        get() = contactsApi.count()

    /**
     * Items for a non-empty query, in the order of contactsList. A contact whose name matches is
     * listed with no extra data. Otherwise its first phone number, SIP address or e-mail in the
     * Android phone book (read only with the read-contacts permission) that matches is shown with
     * its type label, and after those its first Bria softphone starting with the query. Contacts
     * with no match are left out.
     */
    private fun getItemsWithFiltering(
        context: Context,
        permissionChecker: PermissionChecker,
        contactsList: List<AndroidContact>,
        contactsMap: Map<String, AndroidContact>,
        query: String,
        filter: QueryFilter,
        queryTokens: QueryFilter.QueryTokens,
        getContactById: (String) -> Contact?,
        contentResolver: ContentResolver,
        contactsDB: ContactsDB
    ): List<Item> {
        // contact id -> (type label, matched value); the first match per contact wins
        val matches = HashMap<String, Pair<String, String>>()
        // Without READ_CONTACTS, only names and softphones can match.
        if (permissionChecker.isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            val mimeTypes = arrayOf(Phone.CONTENT_ITEM_TYPE, SipAddress.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE)
            // One pass over all phone, SIP and e-mail data rows. Columns are read by index: 0 id,
            // 1 mimetype, 2 value, 3 type, 4 label.
            contentResolver.query(
                Data.CONTENT_URI,
                arrayOf(Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3),
                "${Data.MIMETYPE} IN (?,?,?)",
                mimeTypes,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val contactId = cursor.getString(0) ?: continue
                    // Later rows of an already matched contact are skipped, so the first matching
                    // row in cursor order wins. Contacts absent from contactsMap are ignored.
                    if (matches.containsKey(contactId) || !contactsMap.containsKey(contactId)) continue
                    val value = cursor.getString(2) ?: continue
                    if (!filter.isMatch(value, queryTokens)) continue
                    // A null type becomes 0, the custom type, for which getTypeLabel falls back to
                    // the row's own label.
                    val type = if (cursor.isNull(3)) 0 else cursor.getInt(3)
                    val label = cursor.getString(4)
                    // Only three mimetypes are queried, so the else branch handles e-mail rows.
                    val prefix = when (cursor.getString(1)) {
                        Phone.CONTENT_ITEM_TYPE -> Phone.getTypeLabel(context.resources, type, label)
                        SipAddress.CONTENT_ITEM_TYPE -> SipAddress.getTypeLabel(context.resources, type, label)
                        else -> Email.getTypeLabel(context.resources, type, label)
                    }
                    matches[contactId] = Pair(prefix.toString(), value)
                }
            }
        }
        // Checked after the phone book, so a softphone is shown only for contacts with no phone,
        // SIP or e-mail match. Only the first softphone of each contact is used.
        contactsDB.getIdSoftphonePairForQuery(query).forEach { (contactId, softphones) ->
            val softphone = softphones.firstOrNull()
            // Softphones of contacts the list does not show, already matched, or no longer found by
            // id are skipped.
            if (softphone != null && contactsMap.containsKey(contactId) && !matches.containsKey(contactId)
                && getContactById(contactId) != null) {
                matches[contactId] = Pair(getString(R.string.tPhoneTypeSoftphone), softphone)
            }
        }
        // A name match takes priority and carries no prefix. Example: a contact whose name and
        // phone number both match is listed as a name match.
        return contactsList.mapNotNull { contact ->
            if (filter.isMatch(Utils.Text.stripAccents(contact.nameForDisplay.toString()), queryTokens)) {
                Item.Filtered(contact, null, null)
            } else {
                matches[contact.contactId]?.let { (prefix, value) -> Item.Filtered(contact, prefix, value) }
            }
        }
    }

    companion object {
        private const val TAG = "ContactTabPresenter"
    }
}
