/*
 * Drives the @-mention suggestion list for a chat room's text input. Room updates from the chat
 * repository and the room passed to setChatRoom are merged and reduced to a set of member and
 * owner keys. That set is joined with the latest buddy list, which is kept current by an
 * XmppBuddies observer, to get the member buddies. Both this path on the main thread and the
 * Filter path set mData, the list the ListAdapter methods read. close disposes the pipeline once
 * the adapter is no longer needed.
 */
package com.lanvino.voip.ui.main.im.chatroom.mentions

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView

import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.chatroom.MentionsSpanner
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.rx.Optional
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.setVisible
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionItem.AtItem
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionItem.BuddyItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class ChatRoomMentionsAdapter(
        private val context: Context,
        private val xmppBuddies: XmppBuddies,
        private val getString: (Int) -> String,
        chatRepo: ChatRepoImpl,
        private val chatRoomApi: ChatRoomApiImpl,
        private val spanForeColor: Int
) : ListAdapter, Filterable {

    /**
     * Last constraint given to the filter, reapplied whenever the member list changes so the shown
     * suggestions keep matching what was typed.
     */
    private var mLastFilter: CharSequence? = null
    /**
     * Member buddies of the current room, unfiltered; mData is always derived from this.
     */
    private var mMembers: List<XmppBuddy> = listOf()
    private var mData: List<ChatRoomMentionItem> = listOf()
    private val mDataSetObservable = DataSetObservable()
    private val mFilter = SimpleFilter()

    /**
     * Starts as missing, so repository updates are dropped until setChatRoom supplies a room.
     */
    private val chatRoomSubject: Subject<Optional<ChatRoom>> = BehaviorSubject.createDefault<Optional<ChatRoom>>(Optional.missing()).toSerialized()
    /**
     * Seeded with the current buddies so withLatestFrom has a value to pair with as soon as the
     * first member set arrives.
     */
    private val xmppBuddiesSubject: Subject<Collection<XmppBuddy>> = BehaviorSubject.createDefault(xmppBuddies.getAllBuddies()).toSerialized()

    private val mBuddyCtrlObserver = object : XmppBuddies.IObserver {
        override fun onBuddyRemoved(buddy: XmppBuddy) {
            xmppBuddiesSubject.onNext(xmppBuddies.getAllBuddies())
        }

        override fun onBuddyListUpdated() {
            xmppBuddiesSubject.onNext(xmppBuddies.getAllBuddies())
        }

        override fun onBuddyPresenceChanged(buddy: XmppBuddy) {
            // Refreshes only when the changed buddy is among the displayed items; presence of
            // other buddies does not affect the list.
            if (mData.filterIsInstance<BuddyItem>().any { it.buddy == buddy })
                notifyDataSetChanged()
        }
    }

    private var subscription: Disposable? = null

    init {
        xmppBuddies.observable.attachWeakObserver(mBuddyCtrlObserver)

        val chatRoomObservable = chatRepo.onRoomUpdatedObservable
                .flatMapIterable(ChatRoomMentionsAdapterRoomsToIterable)
                .filter { chatRoomSubject.blockingFirst().hasValue && chatRoomSubject.blockingFirst().value.id == it.id }
                .mergeWith(chatRoomSubject.filter { obj -> obj.hasValue }.map { it.value } // convert chat room from Optional<ChatRoom> to ChatRoom
                        .distinctUntilChanged())

        // produces the set of keys of the chat room members and owners
        val chatRoomMembersSubject = chatRoomObservable.observeOn(Schedulers.computation()).map { it.members.setOfBuddyKeys + it.owners.setOfBuddyKeys }.distinctUntilChanged()
                .observeOn(Schedulers.computation())

        // produces the list of buddies whenever it gets updated
        val buddiesSubject = xmppBuddiesSubject.observeOn(Schedulers.computation())

        // withLatestFrom emits only when the member key set changes, so a buddy list update alone
        // does not rebuild mMembers until the room's membership emits again. The first lambda
        // argument is the key set and the second is the buddy collection, and the result keeps
        // each buddy whose buddyKey is in that set.
        subscription = chatRoomMembersSubject
                // observe JIDs list and buddies list together
                .withLatestFrom(buddiesSubject, { buddies, members ->
                    members
                            // pick buddies matching the JID list
                            .filter { buddy -> buddies.contains(buddy.buddyKey) } })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread, so mMembers and mData are replaced here and in
                    // publishResults, and the current filter text is applied again.
                    mMembers = it
                    mData = calcDisplayedData(mMembers, getString, mLastFilter?.toString())
                    notifyDataSetChanged()
                }, {
                    CrashInDebug.with("ChatRoomMentionsAdapter", it)
                })
    }

    /**
     * Reads the previous room before emitting so a switch can be detected. A fresh member list is
     * requested only when both the old and new rooms are present and their ids differ. Going from
     * no room to a room does not send a request.
     */
    fun setChatRoom(chatRoom: Optional<ChatRoom>) {
        val previous = chatRoomSubject.blockingFirst()
        chatRoomSubject.onNext(chatRoom)
        if (chatRoom.hasValue && previous.hasValue && previous.value.id != chatRoom.value.id)
            chatRoomApi.requestMembersList(chatRoom.value)
    }

    fun close() {
        // Stops the room and buddy pipeline, so the main-thread member and data updates stop
        // arriving.
        subscription?.dispose()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when given one. This is valid because getViewTypeCount reports a
        // single layout for all items.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.chat_room_mention_item, parent, false)
        bind(view, getItem(position) as ChatRoomMentionItem)
        return view
    }

    private fun bind(view: View, item: ChatRoomMentionItem) {
        val buddyContainer: View = view.findViewById(R.id.buddy_container)
        val atContainer: View = view.findViewById(R.id.at_container)
        // Each row holds both layouts, so exactly one container is shown per item type and a
        // recycled row never keeps the other type's content visible.
        ensure exhaustive when (item) {
            is BuddyItem -> {
                buddyContainer.setVisible(true)
                atContainer.setVisible(false)
                bindBuddy(view, item)
            }
            is AtItem -> {
                buddyContainer.setVisible(false)
                atContainer.setVisible(true)
                bindAtItem(view, item.atItem)
            }
        }
    }

    private fun bindBuddy(view: View, buddyItem: BuddyItem) {
        val avatarImg: ImageView = view.findViewById(R.id.avatar)
        val displayNameText: TextView = view.findViewById(R.id.display_name)
        val presenceImg: ImageView = view.findViewById(R.id.presence_image)

        avatarImg.loadAvatar(Avatar.of(buddyItem.buddy))
        displayNameText.text = buddyItem.displayName
        presenceImg.setImageResource(buddyItem.buddy.presence.status.iconResourceId)
    }

    private fun bindAtItem(view: View, atItem: ChatRoomMentionAtItem) {
        val descriptionText: TextView = view.findViewById(R.id.notify_whom_text)
        descriptionText.text = atItem.description

        val atText: TextView = view.findViewById(R.id.at_text)
        atText.text = atItem.atText
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun isEmpty(): Boolean {
        return mData.isEmpty()
    }

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        mDataSetObservable.registerObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        mDataSetObservable.unregisterObserver(observer)
    }

    override fun getFilter(): Filter {
        return mFilter
    }

    /**
     * Observers are notified from a Runnable passed to ThreadExecutors.scheduleForegroundWork
     * rather than inline, which lets the buddy observer call this as well.
     */
    private fun notifyDataSetChanged() {
        ThreadExecutors.scheduleForegroundWork(object : Runnable {
            override fun run() {
                mDataSetObservable.notifyChanged()
            }
        })
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    /**
     * Ids are just positions, which is why hasStableIds returns false.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    companion object {

        /**
         * Buddy items are matched against the text with its leading @ characters removed. Fixed @
         * items receive the text unchanged.
         */
        private fun matches(item: ChatRoomMentionItem, atSearchString: CharSequence): Boolean {
            return when (item) {
                is BuddyItem -> buddyIsAMatch(item, atSearchString.trimStart('@'))
                is AtItem -> matches(item.atItem, atSearchString)
            }
        }

        private fun matches(item: ChatRoomMentionAtItem, prefixIncludesAt: CharSequence): Boolean {
            // For "@al" the item matches if its atText starts with "@al" or its description starts
            // with "al", both ignoring case. trim removes @ from both ends of the text.
            return item.atText.startsWith(prefixIncludesAt, true) || item.description.startsWith(prefixIncludesAt.trim('@'), true)
        }

        /**
         * The input must begin with "@". Null, "", or "al" give an empty list, so nothing is
         * suggested until @ is typed.
         */
        fun filter(list: List<ChatRoomMentionItem>, atSearchString: CharSequence?): List<ChatRoomMentionItem> {
            return when {
                atSearchString != null && atSearchString.startsWith("@") -> {
                    list.filter { matches(it, atSearchString) }
                }
                else ->
                    listOf()
            }
        }
    }

    inner class SimpleFilter : Filter() {

        override fun convertResultToString(resultValue: Any?): CharSequence {
            if (resultValue !is ChatRoomMentionItem) {
                return ""
            }
            val spanString: String
            val resultString: String
            ensure exhaustive when (resultValue) {
                is BuddyItem -> {
                    spanString = "@" + ImpsUtils.getUsernameFromAddress(resultValue.buddy.key.jid.rawValue)
                    resultString = if (resultValue.displayName.isNotBlank()) "@" + resultValue.displayName else spanString
                }
                is AtItem -> {
                    spanString = resultValue.atItem.atText
                    resultString = spanString
                }
            }

            val formattedText = SpannableStringBuilder()
            formattedText.append(resultString)
            MentionsSpanner.setSpans(formattedText, spanForeColor, 0, resultString.length, spanString)
            return formattedText
        }

        override fun performFiltering(atSearchString: CharSequence?): FilterResults {
            // Recorded so later member updates rebuild mData with the same constraint.
            mLastFilter = atSearchString
            val results = FilterResults()

            try {
                val filtered = calcDisplayedData(mMembers, getString, atSearchString?.toString())

                results.values = filtered
                results.count = filtered.size
            } catch (ex: Exception) {
                CrashInDebug.with("ChatRoomMentionsAdapter", ex)
            }

            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // A missing or non-list value becomes an empty list, so getCount and getItem never see
            // null.
            mData = results.values as? List<ChatRoomMentionItem> ?: listOf()
            notifyDataSetChanged()
        }
    }
}
