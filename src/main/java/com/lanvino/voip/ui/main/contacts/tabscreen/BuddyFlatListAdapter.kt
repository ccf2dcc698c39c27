/*
 * Shows a flat, sectioned list of buddies in a RecyclerView, with an empty-state row and a
 * trailing placeholder row. A Flowable of ListData feeds subscribe, which diffs each emission
 * against the previous one and then swaps the list and applies the diff on the main thread.
 * AdapterState supplies the first list to show and holds the selected buddy. On tablets, a click
 * changes the selection and redraws every row. Layout resource ids serve as view types, so
 * getItemViewType and onCreateViewHolder must agree on the same ids.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ChatParticipantKey
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.diffDataClassLists
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.AndroidUtils.Screen
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class BuddyFlatListAdapter(
        private val adapterState: AdapterState,
        private var dataFlowable: Flowable<ListData>,
        private val onItemClicked: (BaseItem.BuddyItem) -> Unit,
        private val onItemLongClicked: (View, BaseItem.BuddyItem) -> Unit,
        private val startOneAtOnePtt: (XmppBuddy) -> Unit,
        private val branding: Branding) : BuddyTabAdapter<BuddyFlatListAdapter.ViewHolder>(), SectionIndexer {

    /**
     * Starts from the cached list, so rows appear before the Flowable emits anything.
     */
    private var data: ListData = adapterState.cachedData

    override fun getItemCount() = data.items.size

    /**
     * For example, a BuddyItem with pttOneAtOneVisible true gets the PTT layout, and one with
     * false gets the plain avatar-and-name layout.
     */
    override fun getItemViewType(position: Int) = when(data.items[position]) {
        is BaseItem.BuddyItem -> if((data.items[position] as BaseItem.BuddyItem).pttOneAtOneVisible) R.layout.ptt_buddy_child_list_item else R.layout.avatar_name_list_item
        is BaseItem.LastItem -> R.layout.last_item_fab_placeholder
        is BaseItem.EmptyItem -> R.layout.recycler_no_data_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = inflateForRecycler(parent, viewType).let {
        when (viewType) {
            R.layout.avatar_name_list_item, R.layout.ptt_buddy_child_list_item -> createBuddyViewHolder(it)
            R.layout.last_item_fab_placeholder -> ViewHolder.LastItemViewHolder(it)
            R.layout.recycler_no_data_item -> ViewHolder.EmptyItemViewHolder(it)
            else -> {
                // An unexpected view type is reported and then falls back to a LastItemViewHolder,
                // which displays nothing.
                CrashInDebug.with(TAG, "Unknown view type: $viewType")
                ViewHolder.LastItemViewHolder(it)
            }
        }
    }

    /**
     * The cast to BuddyItem depends on getItemViewType giving BuddyHolder layouts only to
     * BuddyItem positions.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataItem = data.items[position]
        return when (holder) {
            is ViewHolder.LastItemViewHolder, is ViewHolder.EmptyItemViewHolder -> { }
            is ViewHolder.BuddyHolder -> holder.bind(dataItem as BaseItem.BuddyItem, adapterState)
        }
    }

    /**
     * Listeners are attached once per holder and read holder.item when clicked, so they follow
     * whatever the holder was last bound to.
     */
    private fun createBuddyViewHolder(itemView: View): ViewHolder.BuddyHolder {
        val holder = ViewHolder.BuddyHolder(itemView, this.branding)
        itemView.onClick {
            onItemClicked(holder.item)
            if (Screen.isTablet(itemView.context)) {
                adapterState.selectedBuddy = holder.item.buddyKey
                // Redraws every row so the old and new selections both recompute their background
                // in bind.
                notifyDataSetChanged()
            }
        }
        itemView.onLongClick { onItemLongClicked(it, holder.item) }
        // ptt is only non-null for the PTT layout, and the handler requires item.buddy to be set
        // and to be an XmppBuddy.
        holder.ptt?.let {  it.onClick { startOneAtOnePtt(holder.item.buddy as XmppBuddy) } }
        return holder
    }

    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class BuddyHolder(itemView: View, private val branding: Branding) : ViewHolder(itemView) {
            private val avatar: ImageView = itemView.findViewById(R.id.avatar_icon)
            private val presenceIcon: ImageView = itemView.findViewById(R.id.presence_icon)
            private val name: TextView = itemView.findViewById(R.id.list_item_title)
            var additionalNote: TextView = itemView.findViewById(R.id.list_item_description)
            /**
             * Nullable because only ptt_buddy_child_list_item contains this view.
             */
            val ptt: ImageView? = itemView.findViewById(R.id.ptt_call_icon)
            fun bind(item: BaseItem.BuddyItem, adapterState: AdapterState) {
                this.item = item
                // Tablets mark the selected buddy with a solid background, while phones use a
                // touch ripple instead.
                if (Screen.isTablet(avatar.context)) {
                    itemView.setBackgroundColor(if (adapterState.selectedBuddy == item.buddyKey) branding.getSelectionColor().value else Color.TRANSPARENT)
                } else {
                    branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
                }
                avatar.loadAvatar(item.avatar)
                presenceIcon.setImageResource(item.presenceIcon)
                name.text = item.name
                // The note row is hidden when the presence note is empty.
                additionalNote.setVisible(item.presenceNote.isNotEmpty())
                additionalNote.text = item.presenceNote
                ptt?.setVisible(item.pttOneAtOneVisible)
            }

            /**
             * Set in bind, so bind must run before any click handler reads it.
             */
            lateinit var item: BaseItem.BuddyItem
        }

        class LastItemViewHolder(itemView: View) : ViewHolder(itemView)
        class EmptyItemViewHolder(itemView: View) : ViewHolder(itemView) {
            private val text: TextView = itemView.findViewById(R.id.recycler_no_data_item_text)
            /**
             * The empty-state text never changes, so it is set once when the holder is created.
             */
            init { text.setText(R.string.tBuddiesEmpty) }
        }
    }

    /**
     * Each diff is computed against the previously emitted list before switching to the main
     * thread; data is replaced and updates dispatched together there in emission order, so the
     * adapter never reports a diff for a list it does not hold.
     */
    override fun subscribe(): Disposable {
        // Each emission is diffed against the previous emission's items, and the first against the
        // current data, because map updates diffBase in emission order.
        var diffBase = data.items
        return dataFlowable
            .map { (it to diffDataClassLists(diffBase, it.items, { item -> item.getKeyForDiffUtil() })).also { pair -> diffBase = pair.first.items } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (newData, result) ->
                data = newData
                // The error handler reports the failure, and by Rx rules the subscription ends
                // after an error.
                result.dispatchUpdatesTo(this)
            }) { e -> CrashInDebug.with(TAG, e) }
    }

    sealed class BaseItem {
        data class BuddyItem(
                val buddyKey: ChatParticipantKey,
                val avatar: Avatar,
                val presenceIcon: Int,
                val name: CharSequence,
                val presenceNote: String,
                val pttOneAtOneVisible: Boolean
        ): BaseItem() {
            /**
             * Declared outside the constructor, so these are not part of the data class's equals,
             * hashCode or copy.
             */
            lateinit var sortKey: String
            lateinit var buddy: Buddy
            /**
             * The "B" prefix keeps buddy keys apart from the "L" and "E" keys of the
             * single-instance items.
             */
            override fun getKeyForDiffUtil() = "B$buddyKey"
        }
        object LastItem: BaseItem() {
            override fun getKeyForDiffUtil() = "L"
        }
        object EmptyItem: BaseItem() {
            override fun getKeyForDiffUtil() = "E"
        }

        abstract fun getKeyForDiffUtil(): String
    }

    /**
     * Section queries always read the list currently held, so they change when subscribe swaps in
     * new data.
     */
    override fun getSections(): Array<String> = data.sections.sections

    override fun getPositionForSection(sectionIndex: Int): Int = data.sections.getPositionForSection(sectionIndex)

    override fun getSectionForPosition(position: Int): Int = data.sections.getSectionForPosition(position)

    class ListData(var items: List<BaseItem>, val sections: Sections)

    /**
     * selectedBuddy is null when no row is highlighted.
     */
    class AdapterState(var cachedData: ListData, var selectedBuddy: ChatParticipantKey?)

    companion object {
        private const val TAG = "BuddyFlatListAdapter"
    }
}
