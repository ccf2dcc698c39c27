/*
 * Shows a list of contacts for the user to pick from, with fast-scroll section indexing. The rows
 * come from a presenter ListData, which starts as the cached copy in the adapter state and is
 * replaced on each emission of the data flowable. onStart passes the caller's CompositeDisposable
 * to every subscription it makes. A presence change for one buddy redraws only that contact's row.
 * A buddy list update redraws every row.
 */
package com.lanvino.voip.ui.shared.pickers

import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.androidcontacts.AndroidContact
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import com.lanvino.voip.R

class ContactPickerAdapter(
    private val adapterState: ContactPickerPresenter.AdapterState,
    private var dataFlowable: Flowable<ContactPickerPresenter.ListData>,
    private val onItemClicked: (AndroidContact) -> Unit,
    private val sipBuddies: SipBuddies,
    private val branding: Branding
) : RecyclerView.Adapter<ContactPickerAdapter.ViewHolder>(), SectionIndexer {
    /**
     * The first rows come from this cached list before dataFlowable emits. Item count, binding and
     * section lookups all read this field.
     */
    private var data = adapterState.cachedData

    fun onStart(startStopDisposables: CompositeDisposable) {

        sipBuddies.buddyPresenceChangedFlowable.subscribeOnStart(startStopDisposables) { sipBuddy ->
            val index = data.items.indexOfFirst { it.contactId == sipBuddy.contact.id }
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }

        // A burst of list updates that arrive within 500 ms of each other produces a single full
        // redraw, after the last update.
        sipBuddies.buddyListUpdatedFlowable
            .debounce(500, TimeUnit.MILLISECONDS, Schedulers.computation())
            .subscribeOnStart(startStopDisposables) { notifyDataSetChanged() }

        // The data is swapped before the notify call, so the item count already matches the new
        // list when RecyclerView rebinds.
        dataFlowable.subscribeOnStart(startStopDisposables) {
            data = it
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return data.items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.contact_picker_item)
        val holder = ViewHolder(view, branding)
        // The click handler reads holder.item only when the click happens. It therefore follows
        // whichever contact the holder was last bound to, not the contact it had when created.
        view.onClick { onItemClicked(holder.item) }
        branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data, data.items[position], sipBuddies)
    }

    class ViewHolder(itemView: View, private val branding: Branding) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(R.id.contact_picker_item_avatar)
        private val presenceIcon: ImageView =
            itemView.findViewById(R.id.contact_picker_item_presence_image)
        private val name: TextView = itemView.findViewById(R.id.contact_picker_item_name)
        private val presenceText: TextView = itemView.findViewById(R.id.contact_picker_item_presence_text)
        /**
         * This is set in bind. Reading it before the first bind throws.
         */
        lateinit var item: AndroidContact

        fun bind(data: ContactPickerPresenter.ListData, item: AndroidContact, sipBuddies: SipBuddies) {
            this.item = item
            avatar.loadAvatar(Avatar.of(item.avatarUri))

            // When the contact has no SIP buddy, both presence views are hidden. This stops a
            // recycled holder from showing the previous contact's status.
            val sipBuddy: SipBuddy? = sipBuddies.getSipBuddyByContactId(item.contactId)
            if (sipBuddy != null) {
                presenceIcon.setVisible(true)
                presenceIcon.setImageResource(sipBuddy.presence.status.iconResourceId)
                presenceIcon.contentDescription =
                    presenceIcon.context.getString(sipBuddy.presence.status.stringResource)
                presenceText.setVisible(true)
                presenceText.text = sipBuddy.presence.getPresenceNote(presenceText.context)
            } else {
                presenceIcon.setVisible(false)
                presenceText.setVisible(false)
            }

            // In a filtered list the name is wrapped in a SpannableString so the query filter can
            // color the parts that match the query tokens. An unfiltered list shows the plain
            // display name.
            name.text = when (data) {
                is ContactPickerPresenter.ListData.Unfiltered -> item.nameForDisplay
                is ContactPickerPresenter.ListData.Filtered -> {
                    data.queryFilter.colorizeMatchesPossiblyModifyingCharSequence(
                        SpannableString(item.nameForDisplay), data.queryTokens
                    )
                }
            }
        }
    }

    /**
     * All three section lookups read the current data, so they change along with the items after
     * each emission.
     */
    override fun getSections(): Array<String>? = data.sections.sections

    override fun getPositionForSection(sectionIndex: Int): Int = data.sections.getPositionForSection(sectionIndex)

    override fun getSectionForPosition(position: Int): Int = data.sections.getSectionForPosition(position)
}
