/*
 * Shows SMS picker items in a selectable RecyclerView list. It starts from cached list data, and
 * once onStart subscribes, each emission of the flowable replaces that data wholesale. Row clicks
 * go to onItemClicked, while select and unselect edit the shared selectedItems list and refresh
 * only the affected row. Fast-scroll section lookups delegate to the sections object of whatever
 * data is current.
 */
package com.lanvino.voip.ui.shared.pickers

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.ui.tintWithColorProper
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class SmsPickerAdapter(
        cachedData: SmsPickerPresenter.ListData,
        private var dataFlowable: Flowable<SmsPickerPresenter.ListData>,
        private val onItemClicked: (SmsPickerPresenter.Item) -> Unit,
        private val branding: Branding,
) : RecyclerView.Adapter<SmsPickerAdapter.ViewHolder>(), SectionIndexer {

    private var data: SmsPickerPresenter.ListData = cachedData

    /**
     * Each emission swaps data and redraws every row, since no diff is computed; the disposable is
     * added to the caller's set so it can be cleared on stop.
     */
    fun onStart(startStopDisposables: CompositeDisposable) {
        dataFlowable.subscribeOnStart(startStopDisposables) {
            data = it
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = data.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = inflateForRecycler(parent, R.layout.avatar_name_list_item)
        val itemHolder = ViewHolder(itemView, branding)
        // The holder's item is read at click time, so the click reports whichever item was bound
        // most recently; item is lateinit, so a click before any bind would throw.
        itemView.onClick { onItemClicked(itemHolder.item) }
        branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
        return itemHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data.items[position]
        holder.bind(data, item)
    }

    /**
     * No duplicate check is made; if an item is added twice, unselect still removes both entries
     * because it drops every entry with the same id.
     */
    fun select(item: SmsPickerPresenter.Item) {
        data.selectedItems.add(item)
        updateSelection(item)
    }

    fun unselect(item: SmsPickerPresenter.Item) {
        // The filtered copy is taken first and then written back, so the mutable list instance
        // held by data is kept rather than replaced.
        data.selectedItems.filterNot { it.id == item.id }.toList().let {
            data.selectedItems.clear()
            data.selectedItems.addAll(it)
            updateSelection(item)
        }
    }

    private fun updateSelection(item: SmsPickerPresenter.Item) {
        // Rows are matched by id; if no row has that id, for example after new data arrived,
        // nothing is refreshed.
        val index = data.items.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    class ViewHolder(itemView: View, private val branding: Branding) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: SmsPickerPresenter.Item

        private val avatar: ImageView = itemView.findViewById(R.id.avatar_icon)
        private val name: TextView = itemView.findViewById(R.id.list_item_title)
        private val number: TextView = itemView.findViewById(R.id.list_item_description)
        /**
         * Built lazily, so the tinted check mark is created at most once per holder, on the first
         * bind of a selected row.
         */
        private val checkMark: Drawable by lazy {
            AppCompatResources.getDrawable(avatar.context, R.drawable.ic_checkmark)!!.tintWithColorProper(branding.getColorBrandTint().value)
        }

        init {
            itemView.findViewById<ImageView>(R.id.presence_icon).visibility = View.GONE
        }

        fun bind(data: SmsPickerPresenter.ListData, item: SmsPickerPresenter.Item) {
            this.item = item

            // Selected items show a check mark in place of the avatar
            if (data.selectedItems.any { it.id == item.id }) {
                avatar.getGlideSafe().load(checkMark).into(avatar)
                avatar.contentDescription = avatar.context.getString(R.string.tSelected)
            } else {
                avatar.loadAvatar(item.avatar)
                avatar.contentDescription = avatar.context.getString(R.string.tNotSelected)
            }
            name.text = item.topLine
            number.setVisible(item.bottomLineVisible)
            number.text = item.bottomLine
        }
    }

    /**
     * These values follow the data field, so after an emission the indexer reflects the new list.
     */
    override fun getSections(): Array<String> {
        return data.sections.sections
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        return data.sections.getPositionForSection(sectionIndex)
    }

    override fun getSectionForPosition(position: Int): Int {
        return data.sections.getSectionForPosition(position)
    }

}
