/*
 * Feeds a RecyclerView of contacts for the favorites picker. It starts from the presenter's cached
 * ListData and swaps in each new snapshot that dataFlowable emits. onStart registers three
 * subscriptions in the caller's disposables: a presence change refreshes the one matching row,
 * buddy-list updates refresh everything after a 500 ms debounce, and new data replaces the list.
 * Each row shows a check mark instead of the avatar when the contact is selected in AdapterState,
 * and a presence icon when a SIP buddy exists. When the data is filtered, query matches in the
 * name are colored. Section lookups are delegated to the current data's sections.
 */
package com.lanvino.voip.ui.shared.pickers

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.androidcontacts.AndroidContact
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.tintWithColorProper
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R
import com.lanvino.voip.ui.shared.pickers.FavoritePickerPresenter.AdapterState
import com.lanvino.voip.ui.shared.pickers.FavoritePickerPresenter.ListData
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FavoritePickerAdapter(
        private val adapterState: AdapterState,
        private var dataFlowable: Flowable<ListData>,
        private val onItemClicked: (AndroidContact) -> Unit,
        private val sipBuddies: SipBuddies,
        private val branding: Branding
) : RecyclerView.Adapter<FavoritePickerAdapter.ViewHolder>(), SectionIndexer {

    /**
     * Starts as the cached data so rows can be drawn before onStart subscribes. Each dataFlowable
     * emission replaces it wholesale.
     */
    private var data: ListData = adapterState.cachedData

    /**
     * Every subscription goes into the given CompositeDisposable, so they stay live only until the
     * caller disposes it.
     */
    fun onStart(startStopDisposables: CompositeDisposable) {
        subscribeOnStart(sipBuddies.buddyPresenceChangedFlowable, startStopDisposables) { sipBuddy ->
            val pos = data.items.indexOfFirst { it.contactId == sipBuddy.contact.id }
            if (pos >= 0) notifyItemChanged(pos)
        }
        // Collapses bursts into one full refresh. For example, ten updates 100 ms apart trigger a
        // single notifyDataSetChanged 500 ms after the last one.
        val debouncedBuddyListUpdated = sipBuddies.buddyListUpdatedFlowable.debounce(500, TimeUnit.MILLISECONDS, Schedulers.computation())
        subscribeOnStart(debouncedBuddyListUpdated, startStopDisposables) { notifyDataSetChanged() }
        subscribeOnStart(dataFlowable, startStopDisposables) {
            data = it
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = data.items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(inflateForRecycler(parent, R.layout.avatar_name_list_item), branding)
            .apply {
                // Reads the holder's item when the click happens, so a recycled view reports the
                // contact it was last bound to.
                itemView.onClick { onItemClicked(item) }
                branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
            }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The whole ListData is passed so the holder can tell filtered from unfiltered rendering.
        holder.bind(data, data.items[position], adapterState, sipBuddies)
    }

    override fun getSections() = data.sections.sections
    override fun getPositionForSection(i: Int) = data.sections.getPositionForSection(i)
    override fun getSectionForPosition(i: Int) = data.sections.getSectionForPosition(i)

    /**
     * Rebinds only the row whose contact id matches so its check mark updates. It does nothing
     * when the id is not in the current data.
     */
    fun selectionStateChangedFor(id: String) {
        data.items.indexOfFirst { it.contactId == id }.also {
            if (it >= 0) notifyItemChanged(it)
        }
    }

    class ViewHolder(itemView: View, private val branding: Branding) : RecyclerView.ViewHolder(itemView) {

        private val avatar: ImageView = itemView.findViewById(R.id.avatar_icon)
        private val presenceIcon: ImageView = itemView.findViewById(R.id.presence_icon)
        private val name: TextView = itemView.findViewById(R.id.list_item_title)
        /**
         * Created and tinted at most once per holder, on the first bind of a selected contact.
         */
        private val checkMark: Drawable by lazy {
            AppCompatResources.getDrawable(avatar.context, R.drawable.ic_checkmark)!!.tintWithColorProper(branding.getColorBrandTint().value)
        }

        /**
         * Assigned on each bind. A click before the first bind would read an uninitialized
         * lateinit and throw.
         */
        lateinit var item: AndroidContact

        fun bind(
                data: ListData,
                item: AndroidContact,
                adapterState: AdapterState,
                sipBuddies: SipBuddies
        ) {
            this.item = item

            // Selected contacts show a check mark in place of their avatar
            val selected = adapterState.selectedContacts.any { it.contactId == item.contactId }
            if (selected) {
                getGlideSafe(avatar).load(checkMark).into(avatar)
            } else {
                avatar.loadAvatar(Avatar.of(item.avatarUri))
            }

            val sipBuddy = sipBuddies.getSipBuddyByContactId(item.contactId)
            // The icon is set only when a buddy exists. Otherwise the next line hides it, so a
            // recycled row cannot show a stale presence.
            sipBuddy?.run {
                presenceIcon.setImageResource(presence.status.iconResourceId)
                presenceIcon.contentDescription = presenceIcon.context.getString(presence.status.stringResource)
            }
            presenceIcon.visibility = if (sipBuddy != null) View.VISIBLE else View.GONE
            // Filtered data wraps the name in a SpannableString so matches of the query tokens can
            // be colored. Unfiltered data shows the plain display name.
            name.text = when (data) {
                is ListData.Unfiltered -> item.nameForDisplay
                is ListData.Filtered -> data.queryFilter.colorizeMatchesPossiblyModifyingCharSequence(
                        SpannableString(item.nameForDisplay),
                        data.queryTokens
                )
            }
        }
    }
}
