/*
 * Builds the contact list for a picker, filtering device contacts by a typed search and choosing
 * which layout to show. Search text enters searchProcessor, is deduplicated and debounced by 300
 * ms, then combined with the repository's contacts. The data stream maps each pair to ListData,
 * caches the result in adapterState and clears the loading flag. visibleLayout combines isLoading,
 * the raw search text and that data to pick progress, an empty state or the list.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.androidcontacts.AndroidContact
import com.lanvino.common.androidcontacts.AndroidContactsRepository
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.metrics.PerfLog
import com.lanvino.common.util.Log

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ContactPickerPresenter : AbstractPresenter() {
	private val branding: Branding get() = BriaGraph.branding
	private val androidContactsRepository: AndroidContactsRepository get() = BriaGraph.androidContactsRepository

	/**
	 * Starts with an empty string, so the combined stream can emit as soon as contacts arrive.
	 * toSerialized lets the setter call onNext from any thread.
	 */
	private val searchProcessor: FlowableProcessor<String> = BehaviorProcessor.createDefault("").toSerialized()
	/**
	 * Stays true until data emits its first result, and nothing shown sets it back to true.
	 */
	private val isLoading: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(true).toSerialized()

	val data: Flowable<ListData> =
			Flowables.combineLatest(
					androidContactsRepository.contactsFlowable,
					searchProcessor.distinctUntilChanged().debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
			)
					.onBackpressureLatest()
					.observeOn(Schedulers.computation())
					.map { (contacts, searchQuery) ->
						PerfLog.logR("ContactPickerPresenter.data") {
							Log.d("ContactPickerPresenter", "Calculating data...")

							if (searchQuery.isEmpty()) {
								// Index sections are built only for the unfiltered list, because
								// Filtered always passes empty sections.
								val sections = Sections(contacts.contactsList.asSequence().map { it.nameForDisplay.toString() })
								ListData.Unfiltered(contacts.contactsList, sections)
							} else {
								val filter = QueryFilter(branding.getColorBrandTint())
								val queryTokens = QueryFilter.getQueryTokens(searchQuery)

								val list: List<AndroidContact> = contacts.contactsList.filter {
									filter.isMatch(it.nameForDisplay, queryTokens)
								}
								ListData.Filtered(list, filter, queryTokens)
							}
						}
					}
					.doOnNext { Log.d("ContactPickerPresenter", "data calculated") }
					.doOnNext { data ->
						adapterState.cachedData = data
						isLoading.onNext(false)
					}
					.replay(1)
					.refCount()

	sealed class ListData(
			val items: List<AndroidContact>,
			val sections: Sections
	) {
		class Unfiltered(items: List<AndroidContact>, sections: Sections) : ListData(items, sections)

		class Filtered(
				items: List<AndroidContact>,
				val queryFilter: QueryFilter,
				val queryTokens: QueryFilter.QueryTokens
		) : ListData(items, Sections(emptyList()))
	}

	var adapterState: AdapterState = AdapterState(ListData.Unfiltered(emptyList(), Sections(emptyList())))

	class AdapterState(var cachedData: ListData)

	fun cleanSlate() {
		adapterState = AdapterState(ListData.Unfiltered(emptyList(), Sections(emptyList())))
		// Goes through the setter, so an empty query is pushed and, after the debounce, the full
		// list is recomputed.
		searchQuery = ""
	}

	var searchQuery: String
		get() = searchProcessor.blockingFirst()
		set(queryForSearch) {
			searchProcessor.onNext(queryForSearch)
		}

	val isIndexerVisible: Flowable<Boolean>
		get() = searchProcessor.map { it.isEmpty() }

	enum class ShowInUI {
		Progress,
		EmptyNoContacts,
		EmptyNoMatches,
		Recycler
	}

	val visibleLayout: Flowable<ShowInUI>
		get() = Flowables.combineLatest(
				isLoading,
				searchProcessor,
				data.startWith(adapterState.cachedData)
		).observeOn(Schedulers.computation())
				.map { (isLoading, searchString, listData) ->
					when {
						isLoading -> ShowInUI.Progress
						// For example, once loading is done with zero items, the search "ann"
						// gives EmptyNoMatches and an empty search gives EmptyNoContacts.
						listData.items.isEmpty() -> if (searchString.isEmpty()) ShowInUI.EmptyNoContacts else ShowInUI.EmptyNoMatches
						else -> ShowInUI.Recycler
					}
				}
}
