/*
 * Presents the favorites tab: it merges the favorites list, the SIP buddy list and the current
 * name formatter into sorted list data, and exposes visibility flags based on that data and on the
 * READ_CONTACTS permission. getData builds the list and pushes each result into listDataProcessor.
 * The listData property and the visibility flows read from that processor, so they see only the
 * empty default until getData is subscribed. The same permission signal feeds every
 * permission-based flow, and permissionsMayHaveChanged re-triggers the permission check. Call,
 * remove, undo and clear actions delegate to the favorites API and phone controller, and report
 * outcomes to the view through presenter events.
 */
package com.lanvino.voip.ui.main.contacts

import android.Manifest
import android.text.TextUtils

import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.ContactNameFormatter
import com.lanvino.common.controller.contacts.local.favorites.FavoriteDataItem
import com.lanvino.common.controller.contacts.local.favorites.FavoritesApiImpl
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.R

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

import kotlin.reflect.KFunction1

class FavoriteTabPresenter : AbstractPresenter() {

    /**
     * favoriteId is filled with the contact's id in getData. favorite is set right after
     * construction and is not part of the data-class equality, so reading it before assignment
     * throws.
     */
    data class Item(val favoriteId: String,
                    val avatarUri: String?,
                    val presenceIcon: Int?,
                    val nameForDisplay: CharSequence,
                    val nameForSorting: String) {
        lateinit var favorite: FavoriteDataItem
    }

    class ListData(var items: List<Item>, val sections: Sections)

    enum class Events : IPresenterEventTypeEnum {
        SHOW_TOAST,
        SHOW_UNDO_ACTION_FOR_REMOVE
    }

    /**
     * Starts with a signal so the permission check runs as soon as anything subscribes.
     */
    private val permissionProcessor: BehaviorProcessor<GenericSignal> =
            BehaviorProcessor.createDefault(GenericSignal)

    /**
     * Seeded with an empty list so that listData and the visibility flows have a value before
     * getData first emits.
     */
    internal var listDataProcessor: BehaviorProcessor<ListData> =
            BehaviorProcessor.createDefault(ListData(emptyList(), Sections(emptyList())))


    /**
     * These getters resolve from BriaGraph on every access rather than caching the dependency.
     */
    private val favoritesApi: FavoritesApiImpl
        get() = BriaGraph.favoritesApi

    private val phoneCtrl: PhoneController
        get() = BriaGraph.phoneCtrl

    private val sipBuddies: SipBuddies
        get() = BriaGraph.sipBuddies

    private val permissionChecker: PermissionChecker
        get() = BriaGraph.permissionChecker

    private val contactNameFormatter: Observable<ContactNameFormatter>
        get() = BriaGraph.contactNameFormatter

    private val getContactById: KFunction1<String, Contact?>
        get() = BriaGraph::getContactById

    /**
     * The phone numbers are loaded blocking on the caller's thread. With no numbers, a toast is
     * shown. With no preferred address, the first loaded number is dialled. Otherwise the stored
     * preferred address is used.
     */
    fun directlyCallFavorite(favorite: FavoriteDataItem) {
        val favoriteNumbers = favoritesApi.loadPhoneNumbersBlocking(favorite)
        if (favoriteNumbers.isEmpty()) {
            firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tFavoriteNoNumbers))
        } else if (TextUtils.isEmpty(favorite.preferredAddress)) {
            directlyCallFavorite(favorite, favoriteNumbers[0].formattedNumber)
        } else {
            directlyCallFavorite(favorite, favorite.preferredAddress!!)
        }
    }

    /**
     * True only when there is no preferred address and more than one number. For example, two
     * numbers and an empty preferred address give true, while one number gives false.
     */
    fun shouldShowOptionCall(favorite: FavoriteDataItem): Boolean {
        val favoriteNumbers = favoritesApi.loadPhoneNumbersBlocking(favorite)
        return TextUtils.isEmpty(favorite.preferredAddress) && favoriteNumbers.size > 1;
    }

    fun updateFavoriteCallChoice(favorite: FavoriteDataItem, number: String?, rememberChoice: Boolean) {
        favoritesApi.updateFavoriteCallChoice(favorite, number, rememberChoice)
    }

    /**
     * If the call cannot be placed, the toast carries the controller's last error description,
     * which may be null.
     */
    fun directlyCallFavorite(favorite: FavoriteDataItem, number: String) {
        BIAnalytics.get().reportUIClick("dial-from-Favorites-listing")
        if (!phoneCtrl.call(number, null, favorite.name, CallData.ECallType.Generic))
            firePresenterEvent(Events.SHOW_TOAST, phoneCtrl.lastError?.description)
    }

    /**
     * The event is fired with the item before the item is removed, so the view keeps what it needs
     * to offer undoFavoriteRemove.
     */
    fun deleteActiveItemFromFavorite(favoriteDataItem: FavoriteDataItem) {
        firePresenterEvent(Events.SHOW_UNDO_ACTION_FOR_REMOVE, favoriteDataItem)
        favoritesApi.removeFavorite(favoriteDataItem)
    }

    fun undoFavoriteRemove(favorite: FavoriteDataItem) {
        favoritesApi.addFavorite(favorite)
    }

    fun clearAllFavorites(): Boolean {
        return favoritesApi.clearAllFavorites()
    }

    /**
     * Returns immediately, because the behavior processor always holds a value.
     */
    val listData: ListData
        get() = listDataProcessor.blockingFirst()

    fun getData(): Flowable<ListData> {
        val favoritesFlowable = favoritesApi.getAllFavoritesByCurrentOwnerFlowable()
        val buddiesFlowable = sipBuddies.buddiesFlowable
        val formattedFormatterFlowable = contactNameFormatter.toFlowable(BackpressureStrategy.LATEST)

        // combineLatest waits until all three sources have emitted once. After that, any change
        // rebuilds the whole list, and only the newest pending combination is kept under
        // backpressure.
        return Flowables.combineLatest(favoritesFlowable, buddiesFlowable, formattedFormatterFlowable)
                .onBackpressureLatest()
                .observeOn(Schedulers.computation())
                .map { (favorites, buddies, formatter) ->
                    // Favorites whose contact can no longer be found are skipped
                    val contactsForName = mutableListOf<Pair<FavoriteDataItem, Contact>>()
                    for (favorite in favorites) {
                        // The favorite's contactID is converted to a string to look up the
                        // contact.
                        val contact = getContactById(favorite.contactID.toString()) ?: continue
                        contactsForName.add(favorite to contact)
                    }

                    // Sorting uses the formatter's sorting name, so the same key also drives the
                    // section index below.
                    val sorted = contactsForName
                            .sortedBy { formatter.formatNameForSorting(it.second).toString() }
                            .map {
                                val contact = it.second
                                // Matched by contact id. With no matching buddy, presenceIcon is
                                // null.
                                val buddy = buddies.firstOrNull { composeBuddy -> composeBuddy.contact.id == contact.id }
                                Item(
                                        contact.id,
                                        contact.photoUri,
                                        buddy?.presence?.status?.iconResourceId,
                                        formatter.formatNameForDisplayAndSignifySortOrder(contact),
                                        formatter.formatNameForSorting(contact).toString()
                                )
                                        .also { item -> item.favorite = it.first }
                            }

                    // Sections are derived from the sorting names in their final sorted order.
                    // Each result is also pushed into listDataProcessor.
                    ListData(sorted, Sections(sorted.map { item -> item.nameForSorting }))
                }
                .doOnNext { listDataProcessor.onNext(it) }
    }

    /**
     * hide keeps callers from casting back to the processor and emitting into it.
     */
    fun getListDataFlowable() = listDataProcessor.hide().onBackpressureLatest()

    /**
     * Pairs the latest list data with the permission flag and hands the pair to the mapper.
     */
    fun getRecyclerVisible(): Flowable<Boolean> {
        return Flowables.combineLatest(getListDataFlowable(), readContactsFlowable)
                .observeOn(Schedulers.computation())
                .map(FavoriteTabPresenterRecyclerVisibleMapper)
    }

    /**
     * More than ten items is required. Eleven favorites show the indexer, ten do not.
     */
    fun getAlphabetIndexerVisible() = getListDataFlowable()
            .map { it.items.size > 10 }

    fun getNoDataTextVisible(): Flowable<Boolean> {
        return Flowables.combineLatest(getListDataFlowable(), readContactsFlowable)
                .observeOn(Schedulers.computation())
                .map(FavoriteTabPresenterNoDataTextVisibleMapper)
    }

    /**
     * Emits true when READ_CONTACTS is not granted.
     */
    fun getMissingPermissionContainerVisible() = readContactsFlowable.map { !it }

    fun permissionsMayHaveChanged() {
        permissionProcessor.onNext(GenericSignal)
    }

    fun loadPhoneNumbersBlocking(favorite: FavoriteDataItem): List<FavoritesApiImpl.FavoritePhoneNumber> {
        return favoritesApi.loadPhoneNumbersBlocking(favorite)
    }

    /**
     * A new Flowable is created on each access, and every signal re-queries the permission
     * checker.
     */
    private val readContactsFlowable: Flowable<Boolean>
        get() = permissionProcessor.map {
            permissionChecker.isPermissionGranted(Manifest.permission.READ_CONTACTS)
        }

}
