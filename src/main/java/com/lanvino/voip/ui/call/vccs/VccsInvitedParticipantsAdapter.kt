/*
 * Shows a list of XmppBuddy entries as rows, each with an avatar, a display name and a message
 * icon. Tapping the icon passes that row's buddy to onMessageClicked. The click listener is
 * attached once, when a holder is created, and reads the holder's item field at tap time, while
 * onBindViewHolder refreshes that field on each bind. setNewData swaps in a whole new list.
 */
package com.lanvino.voip.ui.call.vccs

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class VccsInvitedParticipantsAdapter(
    cachedItems: List<XmppBuddy>,
    private val onMessageClicked: (XmppBuddy) -> Unit,
    private val branding: Branding
) : RecyclerView.Adapter<VccsInvitedParticipantsAdapter.ViewHolder>() {
    /**
     * Starts as the constructor list and is replaced as a whole by setNewData.
     */
    private var items: List<XmppBuddy> = cachedItems
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Must be set on every bind, because the listener from onCreateViewHolder reads
        // holder.item when tapped; this keeps a recycled holder reporting the buddy it now shows.
        holder.item = item

        holder.avatar.loadAvatar(Avatar.of(item))
        holder.name.text = item.formattedNames.nameForDisplay
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.vccs_invited_participant_item)
        return ViewHolder(view).also {
            // Added once per holder rather than per bind; it.item is read lazily, so the listener
            // never needs re-registering.
            it.message.onClick { onMessageClicked(it.item) }
            branding.rippleOnTouchUnbounded(it.message, ESetting.ColorSelection)
        }
    }

    fun setNewData(newItems: List<XmppBuddy>) {
        this.items = newItems
        // With no per-item diff, every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Accessing this before the first bind throws UninitializedPropertyAccessException.
         */
        lateinit var item: XmppBuddy

        val avatar: ImageView = itemView.findViewById(R.id.vccs_invited_participant_item_avatar)
        val name: TextView = itemView.findViewById(R.id.vccs_invited_participant_item_name)
        val message: ImageView = itemView.findViewById(R.id.vccs_invited_participant_item_message)
    }
}
