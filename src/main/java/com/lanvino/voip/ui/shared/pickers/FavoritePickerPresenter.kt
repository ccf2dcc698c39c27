/*
 * Presents the contact list for picking new favorites and turns the user's selection into favorite
 * entries. Contacts from the repository are combined with a debounced search query, existing
 * favorites are removed, and the result becomes either a sectioned unfiltered list or a filtered
 * list. Each result is cached in adapterState and clears the loading flag, and getVisibleLayout
 * combines that flag, the raw query and the data to choose which view to show. cleanSlate resets
 * the selection and query between uses.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.androidcontacts.AndroidContact
import com.lanvino.common.androidcontacts.AndroidContactsRepository
import com.lanvino.common.controller.contacts.local.favorites.FavoriteDataItem
import com.lanvino.common.controller.contacts.local.favorites.FavoritesApiImpl
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.metrics.PerfLog
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.Log

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class FavoritePickerPresenter : AbstractPresenter() {

    sealed class ListData private constructor(val items: List<AndroidContact>, val sections: Sections) {

        class Unfiltered(
                items: List<AndroidContact>,
                sections: Sections
        ) : ListData(items, sections)

        /**
         * Filtered results carry the filter and tokens used for matching, and always have empty
         * sections, so there is no index to jump through.
         */
        class Filtered(
                items: List<AndroidContact>,
                val queryFilter: QueryFilter,
                val queryTokens: QueryFilter.QueryTokens
        ) : ListData(items, Sections(emptyList()))
    }

    /**
     * Mutable holder kept across subscriptions; cachedData is overwritten from the computation
     * thread each time data emits.
     */
    class AdapterState(
            var cachedData: ListData,
            var selectedContacts: MutableSet<AndroidContact>
    )

    private val searchProcessor: FlowableProcessor<String> = BehaviorProcessor.createDefault("").toSerialized()
    /**
     * Starts true and is set to false only when data emits, so the progress view shows until the
     * first list is calculated.
     */
    private val isLoading: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(true).toSerialized()

    var adapterState = AdapterState(
            cachedData = ListData.Unfiltered(emptyList(), Sections(emptyList())),
            selectedContacts = linkedSetOf()
    )

    /**
     * Shared stream: replay(1) gives late subscribers the latest list, and refCount stops the
     * contact and query upstreams once no one is subscribed.
     */
    val data: Flowable<ListData> = Flowables.combineLatest(
            androidContactsRepository.contactsFlowable,
            searchProcessor.distinctUntilChanged().debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
    )
            .onBackpressureLatest()
            .observeOn(Schedulers.computation())
            .map { (sortedContacts, query) ->
                PerfLog.logR("FavoritePickerPresenter.data") {
                    Log.d("FavoritePickerPresenter", "Calculating data...")

                    // Contacts that are already favorites are not offered for picking
                    val favoriteIds = favoritesApi.getAllFavoritesByCurrentOwner().map { it.contactID.toString() }.toSet()
                    // Favorite IDs are compared as strings, so a favorite with contactID 42
                    // removes the contact whose contactId is "42".
                    val list = sortedContacts.contactsList.filterNot { it.contactId in favoriteIds }

                    if (query.isEmpty()) {
                        ListData.Unfiltered(list, Sections(list.asSequence().map { it.nameForDisplay.toString() }))
                    } else {
                        val queryFilter = QueryFilter(branding.getColorBrandTint())
                        val queryTokens = QueryFilter.getQueryTokens(query)
                        ListData.Filtered(list.filter { queryFilter.isMatch(it.nameForDisplay, queryTokens) }, queryFilter, queryTokens)
                    }
                }
            }
            .doOnNext { Log.d("FavoritePickerPresenter", "data calculated") }
            .doOnNext { data ->
                adapterState.cachedData = data
                isLoading.onNext(false)
            }
            .replay(1)
            .refCount()

    private val favoritesApi: FavoritesApiImpl
        get() = BriaGraph.favoritesApi

    private val branding: Branding
        get() = BriaGraph.branding

    private val androidContactsRepository: AndroidContactsRepository
        get() = BriaGraph.androidContactsRepository

    private val settings: Settings
        get() = BriaGraph.settings

    var searchQuery: String
        get() = searchProcessor.blockingFirst()
        set(value) = searchProcessor.onNext(value)

    /**
     * Uses the raw, undebounced query, so the indexer hides as soon as typing starts.
     */
    fun isIndexerVisible(): Flowable<Boolean> = searchProcessor
            .map { it.isEmpty() }

    fun addSelectedContactsToFavorites(): Boolean {
        val favorites = adapterState
                .selectedContacts
                .filterNot { favoritesApi.isContactFavoriteByCurrentOwner(it.contactId.toInt()) }
                .map { FavoriteDataItem(it.contactId.toInt(), settings.owner, it.nameForDisplay.toString(), null, 0, it.avatarUri) }

        return favoritesApi.addFavorites(favorites)
    }

    fun cleanSlate() {
        adapterState = AdapterState(
                cachedData = ListData.Unfiltered(emptyList(), Sections(emptyList())),
                selectedContacts = linkedSetOf()
        )
        searchQuery = ""
    }

    fun getVisibleLayout(): Flowable<ShowInUI> {
        return Flowables
                .combineLatest(
                        isLoading,
                        searchProcessor,
                        data.startWith(adapterState.cachedData)
                )
                .observeOn(Schedulers.computation())
                .map { (isLoading: Boolean, searchString: String, listData: ListData) ->
                    when {
                        // Loading takes precedence over every other state. Emptiness is then split
                        // by query: empty items with "" show EmptyNoContacts, and with "zz" show
                        // EmptyNoMatches.
                        isLoading -> ShowInUI.Progress
                        listData.items.isEmpty() -> if (searchString.isEmpty()) ShowInUI.EmptyNoContacts else ShowInUI.EmptyNoMatches
                        else -> ShowInUI.Recycler
                    }
                }
    }

    enum class ShowInUI {
        Progress,
        EmptyNoContacts,
        EmptyNoMatches,
        Recycler
    }
}
