/*
 * Shows contact groups as collapsible header rows, each followed by its buddy rows when expanded,
 * plus a trailing placeholder row and an empty-state row. Flat item lists from the flowable are
 * diffed on the main thread against the current list and swapped in. Expanding or collapsing a
 * header then edits that same list in place, inserting or removing the group's children right
 * after it. Expanded group titles, the tablet selection and the cached items live in an
 * AdapterState passed in by the caller, which the view holders read while binding to draw arrows
 * and highlights.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ChatParticipantKey
import com.lanvino.common.controller.im.chatroom.ChatRoomColorBuilder
import com.lanvino.common.controller.im.util.getInitials
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.diffDataClassLists
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class BuddyGroupAdapter(
        private val itemsFlowable: Flowable<List<BaseItemForGroupAdapter>>,
        private val onChildItemClicked: (BaseItemForGroupAdapter.ChildItem) -> Unit,
        private val onChildItemLongClicked: (View, BaseItemForGroupAdapter.ChildItem) -> Unit,
        private val startOneAtOnePtt: (XmppBuddy) -> Unit,
        private val branding: Branding,
        private val adapterState: AdapterState
) : BuddyTabAdapter<BuddyGroupAdapter.ViewHolder>() {

    /**
     * Starts as a mutable copy of the cached items, so rows can show before the flowable's first
     * emission; it must be mutable because toggleExpandedState inserts and removes children in
     * place.
     */
    private var items: MutableList<BaseItemForGroupAdapter> = adapterState.cachedItems.toMutableList()

    override fun getItemCount(): Int = items.size

    /**
     * expandedGroups is keyed by group title, so two groups with the same title expand and
     * collapse together; selectedBuddy only affects drawing on tablets.
     */
    class AdapterState(
            var cachedItems: List<BaseItemForGroupAdapter>,
            val expandedGroups: MutableSet<String>,
            var selectedBuddy: ChatParticipantKey?
    )

    /**
     * The diff, the swap and the dispatch all run on the main thread, so items cannot change
     * between computing the diff and dispatching it.
     */
    override fun subscribe(): Disposable = itemsFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .map { newItems -> newItems to diffDataClassLists(items, newItems) { item -> item.keyForDiffUtil } }
            .subscribe({ (newItems, diffResult) ->
                items = newItems.toMutableList()
                // The list is swapped before dispatching because the notifications lead to binds
                // that read items by position, and those must see the new list.
                diffResult.dispatchUpdatesTo(this)
            }, {
                // An error ends the subscription, so the list stays as last emitted until
                // subscribe is called again.
                CrashInDebug.with(TAG, it)
            })

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is BaseItemForGroupAdapter.GroupItem -> R.layout.group_layout_item
        is BaseItemForGroupAdapter.ChildItem -> {
            val item = items[position] as BaseItemForGroupAdapter.ChildItem
            // Only the PTT layout contains the ptt_call_icon view, which decides whether the
            // holder's ptt field is null.
            if (item.pttOneAtOneIsVisible) {
                R.layout.ptt_buddy_child_list_item
            } else {
                R.layout.avatar_name_list_item
            }
        }
        is BaseItemForGroupAdapter.LastItem -> R.layout.last_item_fab_placeholder
        is BaseItemForGroupAdapter.EmptyItem -> R.layout.recycler_no_data_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, viewType)
        return when (viewType) {
            R.layout.group_layout_item -> createGroupViewHolder(view)
            // Both child layouts share one holder type; findViewById yields null for the missing
            // PTT icon in the plain layout.
            R.layout.avatar_name_list_item, R.layout.ptt_buddy_child_list_item -> createBuddyViewHolder(view)
            R.layout.last_item_fab_placeholder -> ViewHolder.LastItemViewHolder(view)
            R.layout.recycler_no_data_item -> ViewHolder.EmptyItemViewHolder(view)
            else -> {
                CrashInDebug.with(TAG, "Unknown view type: $viewType")
                return ViewHolder.BuddyViewHolder(view, branding)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The casts hold because the holder class was chosen from the view type, which was itself
        // derived from the item at this position.
        ensure exhaustive when (holder) {
            is ViewHolder.BuddyGroupViewHolder -> holder.bind(item as BaseItemForGroupAdapter.GroupItem, adapterState)
            is ViewHolder.BuddyViewHolder -> holder.bind(item as BaseItemForGroupAdapter.ChildItem, adapterState)
            is ViewHolder.LastItemViewHolder -> {}
            is ViewHolder.EmptyItemViewHolder -> {}
        }
    }

    /**
     * Listeners are attached once per holder and read the holder's current item at click time, so
     * they follow the holder through rebinding.
     */
    private fun createBuddyViewHolder(view: View) = ViewHolder.BuddyViewHolder(view, branding).apply {
        view.onClick {
            onChildItemClicked(item)
            if (AndroidUtils.Screen.isTablet(view.context)) {
                adapterState.selectedBuddy = item.buddyKey
                // A full refresh rebinds every row, so the previously selected row loses its
                // highlight as the new one gains it.
                notifyDataSetChanged()
            }
        }
        view.onLongClick { onChildItemLongClicked(it, item) }
        // ptt is present only for the PTT layout; the item's buddy must have been assigned and be
        // an XmppBuddy by the time this is clicked.
        ptt?.onClick {
            startOneAtOnePtt.invoke(item.buddy as XmppBuddy)
        }
    }

    private fun createGroupViewHolder(view: View) = ViewHolder.BuddyGroupViewHolder(view).apply {
        view.onClick { toggleExpandedState(this@apply) }
    }

    /**
     * Example: a header at position 3 with two children. Expanding inserts them at 4 and 5 and
     * shifts later rows down by two; collapsing clears rows 4 to 5. Collapsing relies on exactly
     * buddyItems.size children sitting directly after the header.
     */
    private fun toggleExpandedState(viewHolder: ViewHolder.BuddyGroupViewHolder) {
        val item = viewHolder.item
        val groupTitle = item.title

        if (adapterState.expandedGroups.contains(groupTitle)) {
            adapterState.expandedGroups.remove(groupTitle)
            // Only the rows directly after this header are removed, so equal children shown under
            // another expanded group stay in place.
            items.subList(viewHolder.adapterPosition + 1, viewHolder.adapterPosition + 1 + item.buddyItems.size).clear()
            notifyItemRangeRemoved(viewHolder.adapterPosition + 1, item.buddyItems.size)
        } else {
            adapterState.expandedGroups.add(groupTitle)
            items.addAll(viewHolder.adapterPosition + 1, item.buddyItems)
            notifyItemRangeInserted(viewHolder.adapterPosition + 1, item.buddyItems.size)
        }

        // Rebinds the header so its arrow reflects the updated expandedGroups.
        notifyItemChanged(viewHolder.adapterPosition)
    }

    private companion object {
        const val TAG = "BuddyGroupAdapter"
    }

    /**
     * The one-letter prefixes keep keys of different row kinds apart, so a group title can never
     * match a buddy key.
     */
    sealed class BaseItemForGroupAdapter {
        abstract val keyForDiffUtil: String

        data class GroupItem(
                val title: String,
                val buddyItems: List<ChildItem>
        ) : BaseItemForGroupAdapter() {
            /**
             * For example, a group titled "Sales" gets the key "GSales".
             */
            override val keyForDiffUtil: String
                get() = "G$title"
        }

        data class ChildItem(
                val buddyKey: ChatParticipantKey,
                val avatar: Avatar,
                val presenceIcon: Int,
                val name: CharSequence,
                val presenceNote: String,
                val pttOneAtOneIsVisible: Boolean,
        ) : BaseItemForGroupAdapter() {
            override val keyForDiffUtil: String
                get() = "B$buddyKey"
            /**
             * Declared in the body, so it is left out of the data class's equals, hashCode and
             * copy; diffing therefore ignores it, and a copy has it unassigned.
             */
            lateinit var buddy: Buddy
        }

        object LastItem : BaseItemForGroupAdapter() {
            override val keyForDiffUtil: String
                get() = "L"
        }

        object EmptyItem : BaseItemForGroupAdapter() {
            override val keyForDiffUtil: String
                get() = "E"
        }
    }

    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class BuddyViewHolder(itemView: View, private val branding: Branding) : ViewHolder(itemView) {

            val avatar: ImageView = itemView.findViewById(R.id.avatar_icon)
            val presenceIcon: ImageView = itemView.findViewById(R.id.presence_icon)
            val name: TextView = itemView.findViewById(R.id.list_item_title)
            var additionalNote: TextView = itemView.findViewById(R.id.list_item_description)
            val ptt: ImageView? = itemView.findViewById(R.id.ptt_call_icon)

            lateinit var item: BaseItemForGroupAdapter.ChildItem

            fun bind(item: BaseItemForGroupAdapter.ChildItem, adapterState: AdapterState) {
                this.item = item

                // Tablets paint the selected buddy's row with the branding selection color and
                // clear the others; phones get a touch ripple instead.
                if (AndroidUtils.Screen.isTablet(avatar.context)) {
                    itemView.setBackgroundColor(
                            if (adapterState.selectedBuddy == item.buddyKey) {
                                branding.getSelectionColor().value
                            } else {
                                Color.TRANSPARENT
                            }
                    )
                } else {
                    branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
                }
                avatar.loadAvatar(item.avatar)
                presenceIcon.setImageResource(item.presenceIcon)
                name.text = item.name
                // The note line is hidden when the presence note is empty, so the name row
                // collapses to one line.
                additionalNote.setVisible(item.presenceNote.isNotEmpty())
                additionalNote.text = item.presenceNote
            }
        }

        class BuddyGroupViewHolder(itemView: View) : ViewHolder(itemView) {
            private val groupInitials: TextView = itemView.findViewById(R.id.group_item_initials)
            private val groupName: TextView = itemView.findViewById(R.id.group_item_name)
            private val arrow: ImageView = itemView.findViewById(R.id.group_item_arrow)

            lateinit var item: BaseItemForGroupAdapter.GroupItem

            @SuppressLint("SetTextI18n")
            fun bind(item: BaseItemForGroupAdapter.GroupItem, adapterState: AdapterState) {
                this.item = item
                // For example, "Sales (3)"; the count comes from buddyItems whether the group is
                // expanded or not.
                groupName.text = "${item.title} (${item.buddyItems.size})"
                groupInitials.text = item.title.getInitials()
                // The color is derived from the title alone, so the same title always yields the
                // same color.
                groupInitials.setBackgroundColor(ChatRoomColorBuilder.getColorFromString(item.title))
                arrow.setImageResource(
                        if (adapterState.expandedGroups.contains(item.title)) {
                            R.drawable.ic_keyboard_arrow_down_24px
                        } else {
                            R.drawable.ic_keyboard_arrow_right_24px
                        }
                )
            }
        }

        class EmptyItemViewHolder(itemView: View) : ViewHolder(itemView) {
            private val text: TextView = itemView.findViewById(R.id.recycler_no_data_item_text)

            init {
                // This row carries no data, so its text is set once at creation rather than on
                // bind.
                text.setText(R.string.tBuddiesEmpty)
            }
        }

        /**
         * The placeholder row has nothing to bind; onBindViewHolder leaves it untouched.
         */
        class LastItemViewHolder(itemView: View) : ViewHolder(itemView)
    }

}
