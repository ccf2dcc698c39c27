package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.ChatParticipantKey
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.rx.Optional
import com.lanvino.common.rx.combineLatest
import com.lanvino.common.teams.TeamsModule
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Combines the XMPP and SIP [Buddy] flowables with the [BuddyAvailability] filter and the
 * search query into a single stream of list data used for picking buddies.
 */
class BuddyPickerPresenter : AbstractPresenter() {

    private val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies

    private val sipBuddies: SipBuddies
        get() = BriaGraph.sipBuddies

    private val chatApi: ChatApi
        get() = BriaGraph.chatApi

    private val networkStateReceiver: NetworkStateReceiver
        get() = BriaGraph.networkStateReceiver

    internal val branding: Branding
        get() = BriaGraph.branding

    internal val teams: TeamsModule
        get() = BriaGraph.teams

    /**
     * The class of [Buddy] this instance is cleaned to work with. Can be missing if we want
     * all the [Buddy]s.
     */
    internal var buddyClass = Optional.missing<Class<out Buddy>>()

    private val firstSelectedBuddyProcessor = BehaviorProcessor.createDefault(Optional.missing<Buddy>())
    /**
     * Serialized because the filter can be pushed from different threads; the default of All means
     * no availability filtering until one is set.
     */
    private val buddyAvailabilityProcessor = BehaviorProcessor.createDefault(BuddyAvailability.All).toSerialized()

    /** Participant keys of those already in the chat. */
    internal var alreadyPresentParticipantKeys: List<String> = emptyList()

    /**
     * Starts empty so the combined stream can emit before the user types anything.
     */
    private val searchProcessor = BehaviorProcessor.createDefault("").toSerialized()

    /**
     * Holds the most recent list data and the buddies selected in the adapter.
     */
    class AdapterState(
            /**
             * Most recently emitted list data.
             */
            var cachedData: ListData,

            /**
             * Buddies selected as participants.
             */
            var selectedBuddies: MutableSet<Buddy>
    )

    var adapterState = AdapterState(ListData(emptyList(), Sections(emptyList())), linkedSetOf())

    /** Render-friendly list item representation of a [Buddy] */
    data class Item(
            val buddyKey: ChatParticipantKey,
            val avatar: Avatar,
            val presenceIcon: Int,
            val presenceIconContentDescription: Int,
            val teamBuddy: Boolean,
            val nameForDisplay: CharSequence,
            val presenceText: String
    ) {
        /**
         * The [Buddy] this item represents.
         */
        lateinit var buddy: Buddy

        /**
         * The key by which the list is ordered.
         */
        lateinit var sortKey: String
    }

    /** Items to display together with their index sections. */
    class ListData(val items: List<Item>, val sections: Sections)

    /**
     * Reads the current value synchronously; the processor always holds one because it is created
     * with a default.
     */
    val buddyAvailability: BuddyAvailability
        get() = buddyAvailabilityProcessor.blockingFirst()

    /** Whether a network connection is available */
    val isNetworkAvailable: Boolean
        get() = networkStateReceiver.getActiveNetworkEvent().hasNetwork

    /** A stream of the buddies, filtered and ready to be used in the UI */
    val data: Flowable<ListData>

    var maxNumberOfSelectedBuddies: Int = 1
        private set

    init {
        // The stream recomputes whenever either buddy list, the availability filter, the seed key
        // or the search query changes; combineLatest emits nothing until every source has emitted
        // at least once.
        this.data = combineLatest(xmppBuddies.getBuddiesFlowable(),
                                sipBuddies.buddiesFlowable,
                                buddyAvailabilityProcessor,
                                seedParticipantKeyFlowable,
                                searchProcessor.distinctUntilChanged()
                                        .debounce(250, TimeUnit.MILLISECONDS,
                                                Schedulers.computation()))
                        .onBackpressureLatest()
                        .observeOn(Schedulers.computation())
                        .map(BuddyPickerPresenterListDataMapper(this))
                        .doOnNext(BuddyPickerPresenterDataCalculatedLogger)
                        // cache the latest list data
                        .doOnNext { listData -> adapterState.cachedData = listData }
                        .replay(1)
                        .refCount()
    }

    val searchQuery: String
        get() = searchProcessor.blockingFirst()

    /**
     * Sets the online status used to filter the [Buddy]s consumed by the UI.
     */
    fun setOnlineStatusFilter(buddyAvailability: BuddyAvailability) =
            buddyAvailabilityProcessor.onNext(buddyAvailability)

    /** Changes the current search query */
    fun setSearchQuery(queryForSearch: String) = searchProcessor.onNext(queryForSearch)

    /**
     * Emits whether the search query is empty, debounced.
     */
    fun isSearchQuarryEmpty(): Flowable<Boolean> {
        // Uses a longer debounce (350 ms) than the data stream, so the empty-query signal settles
        // after the list has had time to update.
        return searchProcessor.distinctUntilChanged()
                .debounce(350L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map(BuddyPickerPresenterIsSearchQueryEmpty)
    }

    /**
     * Resets the adapter state, selection, search query and limits for a new picking session.
     */
    fun cleanSlate(buddyClass: Optional<Class<out Buddy>>,
                   alreadyPresentParticipantKeys: List<String>?,
                   maxNumberOfSelectedBuddies: Int?) {
        // A fresh state replaces the old one rather than clearing it, so anyone holding the
        // previous object keeps its selections.
        adapterState = AdapterState(ListData(emptyList(), Sections(emptyList())), linkedSetOf())
        firstSelectedBuddyProcessor.onNext(Optional.missing())
        this.buddyClass = buddyClass
        this.alreadyPresentParticipantKeys = alreadyPresentParticipantKeys ?: emptyList()
        // Resetting the query also re-triggers the data stream, after the debounce, with the new
        // session settings.
        searchProcessor.onNext("")
        // When no limit is passed, the cap is ten participants minus those already in the chat;
        // with three present, up to seven buddies can be selected. With ten or more present the
        // result is zero or negative.
        this.maxNumberOfSelectedBuddies = maxNumberOfSelectedBuddies
                ?: 10 - this.alreadyPresentParticipantKeys.size
    }

    /**
     * The possible list states in the UI.
     */
    enum class ShowInUI { EmptyNoBuddies, EmptyNoMatches, Recycler }

    /**
     * The layout to show, derived from the search query and the list data
     */
    val visibleLayout: Flowable<ShowInUI>
        get() = Flowables.combineLatest(searchProcessor, data.startWith(adapterState.cachedData))
                .observeOn(Schedulers.computation())
                .map(BuddyPickerPresenterVisibleLayoutMapper)

    /**
     * Emits the key of the first already present participant if there is one, otherwise the key
     * of the first selected buddy (if any).
     */
    private val seedParticipantKeyFlowable: Flowable<Optional<String>>
        get() = firstSelectedBuddyProcessor
                .map {
                    // Already present participants take precedence over the first selection, so
                    // once any exist, changing the selected buddy still emits the same seed key.
                    if (alreadyPresentParticipantKeys.isNotEmpty()) {
                        Optional.strict(alreadyPresentParticipantKeys.first())
                    } else {
                        Optional.fromNullable(it.asNullable()?.buddyKey)
                    }
                }

    fun setFirstSelectedBuddy(buddy: Buddy?) {
        firstSelectedBuddyProcessor.onNext(Optional.fromNullable(buddy))
    }

    /**
     * Items whose buddy cannot join a group chat are submitted straight away, since they cannot be
     * combined with other selections.
     */
    fun shouldSubmit(item: Item): Boolean = !chatApi.isGroupChatCapable(BuddyKeyUtils.getNewBuddyKey(item.buddy))
}
