/*
 * Shows team members as avatar, presence icon and name rows, starting from cached ListData and
 * updating as dataFlowable emits. Diffs keyed by buddyKey are computed on the computation thread
 * and applied on the main thread, where the list is swapped at the same moment. SectionIndexer
 * calls are passed to the current data's sections for fast scrolling. In tablet mode a shared
 * SelectionData marks one highlighted row, and clicks move the highlight. Otherwise rows get a
 * ripple. Updates arrive only after onStart is given a disposable container.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.diffDataClassLists
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.tabscreen.TeamsTabPresenter.Item
import com.lanvino.voip.ui.main.contacts.tabscreen.TeamsTabPresenter.ListData
import com.lanvino.voip.ui.main.contacts.tabscreen.TeamsTabPresenter.SelectionData

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class TeamsTabAdapter(
        cachedData: ListData,
        private val dataFlowable: Flowable<ListData>,
        private val selectionData: SelectionData,
        private val isTabletMode: Boolean,
        private val itemClicked: (Item) -> Unit,
        private val itemLongClicked: (Item, View) -> Unit,
        private val branding: Branding)
    : RecyclerView.Adapter<TeamsTabAdapter.ViewHolder>(), SectionIndexer {

    /**
     * Replaced only in onStart's main-thread subscriber, together with dispatching its diff, so
     * the item count always matches what the RecyclerView was told.
     */
    private var data = cachedData

    override fun getItemCount() = data.items.size

    class ViewHolder(itemView: View, private val isTabletMode: Boolean, private val branding: Branding) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(R.id.avatar_icon) as ImageView
        private val presenceIcon: ImageView = itemView.findViewById(R.id.presence_icon) as ImageView
        private val name: TextView = itemView.findViewById(R.id.list_item_title) as TextView
        /**
         * Set by bind. The click listeners read it, so it always refers to the row the holder
         * currently shows.
         */
        lateinit var item: Item

        /**
         * The bottom icon is set once per holder because it is the same for every row.
         */
        init {
            (itemView.findViewById(R.id.bottom_specific_icon) as ImageView).apply {
                setImageResource(R.drawable.briax_status_icon)
                visibility = View.VISIBLE
            }
        }

        fun bind(item: Item, selectionData: SelectionData) {
            this.item = item

            // Recycled holders can carry an old highlight, so rows that are not selected are reset
            // to transparent.
            if (isTabletMode) {
                itemView.setBackgroundColor(if (selectionData.selectedBuddy == item.buddy.key) {
                    itemView.context.getColor(R.color.DefColorSelection)
                } else {
                    Color.TRANSPARENT
                })
            } else {
                branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
            }

            avatar.loadAvatar(item.avatar)
            presenceIcon.setImageResource(item.presenceIcon)
            presenceIcon.contentDescription = item.presenceContentDescription
            name.text = item.nameForDisplay
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.avatar_name_list_item)
        val holder = ViewHolder(view, isTabletMode, branding)

        // Listeners are attached once per holder and read holder.item, so they stay correct after
        // recycling. itemClicked runs before the selection changes, so the callback still sees the
        // previous selectedBuddy.
        view.onClick {
            itemClicked.invoke(holder.item)

            if (isTabletMode) {
                // Redraw both the previously and the newly selected rows
                val oldSelectedIndex = data.items.indexOfFirst { it.buddyKey == selectionData.selectedBuddy }
                selectionData.selectedBuddy = holder.item.buddyKey
                val newSelectedIndex = data.items.indexOfFirst { it.buddyKey == selectionData.selectedBuddy }
                this.notifyItemChanged(oldSelectedIndex)
                this.notifyItemChanged(newSelectedIndex)
            }
        }

        view.onLongClick {
            itemLongClicked.invoke(holder.item, view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes the same list the last dispatched diff described, because data and
        // diff are swapped together.
        holder.bind(data.items[position], selectionData)
    }

    override fun getSections() = data.sections.sections
    override fun getPositionForSection(sectionIndex: Int) = data.sections.getPositionForSection(sectionIndex)
    override fun getSectionForPosition(position: Int) = data.sections.getSectionForPosition(position)

    fun onStart(startStopDisposables: CompositeDisposable) {
        // The list each diff starts from; it is read and written only on the computation thread.
        var diffBase = data
        dataFlowable
                .observeOn(Schedulers.computation())
                .map {
                    // Rows with the same buddyKey count as the same item. Example: base [A,B] and
                    // new [B,C] give a removal of A and an insertion of C, with B checked for
                    // content changes.
                    val diff = diffDataClassLists(diffBase.items, it.items) { item -> item.buddyKey }
                    // The base advances here, before the main thread applies the diff. observeOn
                    // keeps emission order, so each diff is applied to exactly the list it was
                    // computed from.
                    diffBase = it
                    it to diff
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Data is assigned before dispatch so that binds triggered by the
                            // notifications read the new list.
                            data = it.first
                            it.second.dispatchUpdatesTo(this)
                        },
                        {
                            // An error ends the subscription, so no more updates arrive until
                            // onStart subscribes again.
                            CrashInDebug.with(TAG, it)
                        })
                .addTo(startStopDisposables)
    }


    companion object {
        /**
         * Tag used when reporting stream errors through CrashInDebug.
         */
        const val TAG = "TeamsTabAdapter"
    }
}
