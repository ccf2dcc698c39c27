/*
 * Builds the searchable list of server chat rooms shown for joining. Search text goes through
 * filterBy into a subject, is debounced for 200 ms and split into query tokens, then combined with
 * the repository's server-room stream. On each combined emission, rooms whose jid is already
 * cached are dropped, the rest are sorted by lowercase name and kept if their name or description
 * matches the tokens, and each is mapped to an Item with a highlighted name and creation text.
 * updateList and getRoomInfoFor only forward requests to the chat API.
 */
package com.lanvino.voip.ui.main.im.chatroom.join

import android.text.format.DateUtils

import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.LocalRoomInfo
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.voip.R

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

class JoinRoomPresenter : AbstractPresenter() {

    data class Item(val roomName: CharSequence, val createdText: String, val description: String, val topic: String) {
        /**
         * Declared in the body, so it is excluded from the data class's equals, hashCode and
         * toString, and reading it before assignment throws.
         */
        lateinit var localRoomInfo: LocalRoomInfo
    }

    var adapterState = JoinRoomAdapter.State()
        private set

    /**
     * Starting with an empty string lets combineLatest receive a token emission without any
     * typing, after the 200 ms debounce.
     */
    private val searchStringSubject = BehaviorSubject.createDefault<String>("")

    private val chatApi: ChatApi
        get() = BriaGraph.chatApi

    private val chatRoomRepo: ChatRepoImpl
        get() = BriaGraph.CHAT_REPO

    val settings: Settings
        get() = BriaGraph.settings

    private val branding: Branding
        get() = BriaGraph.branding

    fun initialize() {
        // Clears the search and replaces the adapter state, so the next emission reflects an
        // unfiltered list.
        filterBy("")
        adapterState = JoinRoomAdapter.State()
    }

    fun updateList() {
        chatApi.updateRoomList()
    }

    @Suppress("ReturnCount")
    val searchString: String
        get() {
            return searchStringSubject.value ?: ""
        }

    fun filterBy(searchString: String?) {
        searchStringSubject.onNext(searchString ?: "")
    }

    fun getRoomInfoFor(localRoomInfo: LocalRoomInfo) {
        chatApi.chatRoomApi.getRoomInfo(localRoomInfo)
    }

    private fun getCreatedText(creationTime: Long): String {
        // Zero or negative times yield an empty string rather than a formatted date.
        if (creationTime <= 0)
            return ""
        val timeDisplay: String
        // Today's rooms show only the clock time, while older ones show a span relative to now in
        // whole days with the date format.
        timeDisplay = if (DateUtils.isToday(creationTime)) {
            DateUtils.formatDateTime(context, creationTime, DateUtils.FORMAT_SHOW_TIME).toString()
        } else {
            DateUtils.getRelativeTimeSpanString(creationTime, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString()
        }
        return context.getString(R.string.tChatRoomCreatedOnTime, timeDisplay)
    }

    /**
     * Each access builds a new chain, and rapid typing emits only the last text once input pauses
     * for 200 ms.
     */
    private val queryTokens: Observable<QueryFilter.QueryTokens>
        get() = searchStringSubject
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map { text: String -> QueryFilter.getQueryTokens(text) }

    val data: Observable<List<Item>>
        get() {
            // combineLatest waits until both sources have emitted once, and the 100 ms debounce
            // collapses bursts from either side into one list.
            return Observables.combineLatest(chatRoomRepo!!.serverRoomsRepo.getRoomsObservable(), queryTokens)
                    .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .map { (first, tokens) ->
                        val queryFilter = QueryFilter(branding.colorBrandTint)
                        first //Collection<LocalRoomInfo>
                                .filterNot { info -> chatRoomRepo.cachedRoomsContainJid(info.jid) }
                                .sortedBy { info -> info.name.toLowerCase() }
                                .filter { info -> queryFilter.isMatch(info.name, tokens) || queryFilter.isMatch(info.description, tokens) }
                                .map { info ->
                                    val name = queryFilter.colorizeMatchesPossiblyModifyingCharSequence(info.name, tokens) ?: ""
                                    val createdText = getCreatedText(info.creationTime)
                                    val item = Item(name, createdText, info.description, info.topic)
                                    item.localRoomInfo = info
                                    item
                                }
                    }
        }

    enum class Events : IPresenterEventTypeEnum {
    }

    companion object {
        private const val TAG = "JoinRoomPresenter"
    }
}
