/*
 * Shows a contact list in a RecyclerView and serves as a section index for fast scrolling. Rows
 * start from cachedData and switch to each snapshot that dataFlowable emits once onStart has run.
 * A presence change redraws only the matching row, while buddy list updates redraw every row. All
 * three subscriptions are handed to the caller's startStopDisposables, so onStart must run again
 * after they are disposed. The shared State holds the selected contact id, which tablet taps write
 * and binding reads to highlight a row.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ContactTabAdapter(
        cachedData: ContactTabPresenter.ListData,
        private val dataFlowable: Flowable<ContactTabPresenter.ListData>,
        private val branding: Branding,
        private val sipBuddies: SipBuddies,
        private val onContactClicked: (ContactTabPresenter.Item) -> Unit,
        private val onContactLongClicked: (View, ContactTabPresenter.Item) -> Unit,
        private val state: State
) : RecyclerView.Adapter<ContactTabAdapter.ViewHolder>(), SectionIndexer {

    /**
     * Replaced as a whole by each dataFlowable emission, so items, sections and query tokens
     * always come from the same snapshot.
     */
    private var data: ContactTabPresenter.ListData = cachedData

    fun onStart(startStopDisposables: CompositeDisposable) {
        sipBuddies.buddyPresenceChangedFlowable.subscribeOnStart(startStopDisposables) { sipBuddy ->
            val indexOf = data.items.indexOfFirst { it.contact.contactId == sipBuddy.contact.id }
            if (indexOf >= 0)
                notifyItemChanged(indexOf)
        }
        // Bursts of list updates collapse into one full rebind; for example, ten updates 100 ms
        // apart cause one refresh 500 ms after the last.
        sipBuddies.buddyListUpdatedFlowable.debounce(500, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribeOnStart(startStopDisposables) { notifyDataSetChanged() }

        dataFlowable.subscribeOnStart(startStopDisposables) {
            data = it
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return data.items.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The position comes from RecyclerView and is always below getItemCount, which reads the
        // same data snapshot.
        val item = data.items[position]
        viewHolder.item = item

        val contact = item.contact
        // On tablets the selected contact stays highlighted
        if (AndroidUtils.Screen.isTablet(viewHolder.itemView.context)) {
            // Both branches set a background because recycled views keep the color of the row they
            // showed before.
            if (state.selectedContactId == contact.contactId)
                viewHolder.itemView.setBackgroundColor(branding.getSelectionColor().value)
            else
                viewHolder.itemView.setBackgroundColor(Color.WHITE)
        }

        // The default avatar is shown while loading, when avatarUri is null and when loading
        // fails.
        viewHolder.avatar.getGlideSafe()
                .load(contact.avatarUri)
                .placeholder(R.drawable.default_avatar)
                .fallback(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(viewHolder.avatar)

        val sipBuddy = sipBuddies.getSipBuddyByContactId(contact.contactId)
        // The presence icon appears only for contacts that have a SIP buddy, and is set to GONE
        // otherwise so it takes no space.
        if (sipBuddy != null) {
            viewHolder.presenceIcon.visibility = View.VISIBLE
            viewHolder.presenceIcon.setImageResource(sipBuddy.presence.status.iconResourceId)
            viewHolder.presenceIcon.contentDescription =  viewHolder.presenceIcon.context.getString(sipBuddy.presence.status.stringResource)
        } else {
            viewHolder.presenceIcon.visibility = View.GONE
        }

        // For filtered items the display name is wrapped in a SpannableString so the filter can
        // color the parts that match the query tokens.
        viewHolder.name.text = when (item) {
            is ContactTabPresenter.Item.Unfiltered -> contact.nameForDisplay
            is ContactTabPresenter.Item.Filtered -> SpannableString(contact.nameForDisplay)
                .let { spannable ->
                    data.queryFilter.colorizeMatchesPossiblyModifyingCharSequence(spannable, data.queryTokens)
                }
        }
        when (item) {
            is ContactTabPresenter.Item.Unfiltered -> {
                viewHolder.additionalNote.visibility = View.GONE
                Unit
            }
            is ContactTabPresenter.Item.Filtered -> {
                // The note reads "prefix: matched text" with its matches colored, and it is hidden
                // when there is no matched data.
                if (item.matchedData.isNullOrEmpty()) {
                    viewHolder.additionalNote.visibility = View.GONE
                } else {
                    viewHolder.additionalNote.visibility = View.VISIBLE

                    SpannableStringBuilder().apply {
                        append(item.prefix)
                        append(": ")
                        append(data.queryFilter.colorizeMatchesPossiblyModifyingCharSequence(item.matchedData, data.queryTokens))
                    }
                            .let {
                                viewHolder.additionalNote.text = it
                            }
                }
                Unit
            }
        }

    }

    /**
     * Section lookups use the same snapshot as the rows, so section positions match item positions
     * until the next emission.
     */
    override fun getSections(): Array<String> {
        return data.sections.sections as Array<String>
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        return data.sections.getPositionForSection(sectionIndex)
    }

    override fun getSectionForPosition(position: Int): Int {
        return data.sections.getSectionForPosition(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.avatar_name_list_item)
        val viewHolder = ViewHolder(view)

        // Listeners are attached once per holder and read viewHolder.item only at click time, so
        // they act on the item last bound to that row.
        viewHolder.itemView.apply {
            onLongClick {
                onContactLongClicked(it, viewHolder.item)
            }

            onClick {
                onContactClicked(viewHolder.item)
                // The selection is stored first, and then every row is rebound so the old
                // highlight is cleared and the new one drawn.
                if (AndroidUtils.Screen.isTablet(viewHolder.itemView.context)) {
                    state.selectedContactId = viewHolder.item.contact.contactId
                    notifyDataSetChanged()
                }
            }
        }

        branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
        return viewHolder
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var presenceIcon: ImageView = itemView.findViewById(R.id.presence_icon)
        var avatar: ImageView = itemView.findViewById(R.id.avatar_icon)
        var name: TextView = itemView.findViewById(R.id.list_item_title)
        var additionalNote: TextView = itemView.findViewById(R.id.list_item_description)

        /**
         * Set on every bind and read by the click listeners.
         */
        lateinit var item: ContactTabPresenter.Item
    }

    /**
     * Selection shared from outside; binding reads it and tablet taps overwrite it.
     */
    class State(var selectedContactId: String)
}
