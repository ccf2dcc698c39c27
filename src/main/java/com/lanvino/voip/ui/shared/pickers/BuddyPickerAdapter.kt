/*
 * Shows pickable buddies in a RecyclerView and supports fast-scroll section indexing through
 * SectionIndexer. The adapter starts from the cached list in adapterState. Once onStart is called,
 * each ListData emitted by dataFlowable is diffed against the previous one on the computation
 * scheduler, keyed by buddyKey. The subscriber then swaps in the new list and dispatches the
 * changes. Selection lives in adapterState.selectedBuddies and is read at bind time, so a change
 * only appears once its row is rebound through selectionStateChangedFor.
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

import com.lanvino.common.controller.im.ChatParticipantKey
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.tintWithColorProper
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.diffDataClassLists
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BuddyPickerAdapter(
    private val adapterState: BuddyPickerPresenter.AdapterState,
    private val dataFlowable: Flowable<BuddyPickerPresenter.ListData>,
    private val onItemClicked: (BuddyPickerPresenter.Item) -> Unit,
    private val branding: Branding
) :
    RecyclerView.Adapter<BuddyPickerAdapter.ViewHolder>(), SectionIndexer {

    private var data: BuddyPickerPresenter.ListData = adapterState.cachedData

    override fun getItemCount() = data.items.size

    fun onStart(startStopDisposables: CompositeDisposable) {
        // Holds the list the last diff produced, so each emission is diffed against the previous
        // emission and not against data, which only changes later in the subscriber.
        var diffedItems = data.items
        dataFlowable.observeOn(Schedulers.computation()).map { newData ->
            val result = diffDataClassLists(diffedItems, newData.items) { it.buddyKey }
            // Updated inside map so the next emission compares against this one even before the
            // subscriber has run.
            diffedItems = newData.items
            newData to result
        }.subscribeOnStart(startStopDisposables) { (newData, result) ->
            data = newData
            result.dispatchUpdatesTo(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.avatar_name_list_item)
        val holder = ViewHolder(view, branding)
        // The listener is set once per holder and reads holder.item when clicked, so it always
        // uses whichever item was bound last.
        view.onClick { onItemClicked(holder.item) }
        branding.rippleOnTouchBounded(view, ESetting.ColorSelection)

        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data.items[position], adapterState)
    }

    fun selectionStateChangedFor(key: ChatParticipantKey) {
        // indexOfFirst gives -1 when the key is not in the current list, and in that case no row
        // is notified.
        val position = data.items.indexOfFirst { it.buddyKey == key }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    class ViewHolder(itemView: View, private val branding: Branding) :
        RecyclerView.ViewHolder(itemView) {

        lateinit var item: BuddyPickerPresenter.Item
        private val avatar: ImageView = itemView.findViewById(R.id.avatar_icon)
        private val presenceIcon: ImageView = itemView.findViewById(R.id.presence_icon)
        private val teamsIcon: ImageView = itemView.findViewById(R.id.bottom_specific_icon)
        private val name: TextView = itemView.findViewById(R.id.list_item_title)
        /**
         * Lazy, so each holder loads and tints the drawable only when it first binds a selected
         * buddy.
         */
        private val checkMark: Drawable by lazy {
            AppCompatResources.getDrawable(
                avatar.context,
                R.drawable.ic_checkmark
            )!!.tintWithColorProper(branding.getColorBrandTint().value)
        }

        fun bind(item: BuddyPickerPresenter.Item, adapterState: BuddyPickerPresenter.AdapterState) {
            this.item = item

            // Selection is matched by chatParticipantKey, so two buddy objects with the same key
            // count as the same selected buddy.
            if (item.buddy.chatParticipantKey in adapterState.selectedBuddies.map { it.chatParticipantKey })
                avatar.getGlideSafe().load(checkMark).into(avatar)
            else
                avatar.loadAvatar(item.avatar)

            presenceIcon.setImageResource(item.presenceIcon)
            presenceIcon.contentDescription = presenceIcon.context.getString(item.presenceIconContentDescription)
            teamsIcon.setVisible(item.teamBuddy)

            name.text = item.nameForDisplay
        }
    }

    /**
     * All three section methods read data.sections, so the index follows whatever list was last
     * swapped in.
     */
    override fun getSections(): Array<String> = data.sections.sections

    override fun getPositionForSection(sectionIndex: Int) =
        data.sections.getPositionForSection(sectionIndex)

    override fun getSectionForPosition(position: Int) =
        data.sections.getSectionForPosition(position)
}
