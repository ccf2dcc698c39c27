/*
 * Shows a fixed list of response actions for a buddy request in a RecyclerView and passes the
 * tapped row to the caller's callback. Each holder gets its click listener once, when it is
 * created. Binding later sets which item that listener delivers, so a click always reports the
 * item most recently bound to that row.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class GenbandBuddyRequestActionAdapter constructor(
        private val items: List<GenbandBuddyRequestActionPresenter.Item>,
        private val onItemClicked: (GenbandBuddyRequestActionPresenter.Item) -> Unit,
        private val branding: Branding,
) : RecyclerView.Adapter<GenbandBuddyRequestActionAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.friend_buddy_request_action_item)
        val viewHolder = ViewHolder(view)
        // The listener reads viewHolder.item when the tap happens, not now, so a recycled holder
        // reports the item last bound to it. A tap before any bind would read the uninitialized
        // lateinit property.
        view.onClick { onItemClicked(viewHolder.item) }
        branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        // item.text is a string resource id, so the resource overload of setText looks up the
        // label.
        holder.text.setText(item.text)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.genband_buddy_request_action_item_text)
        lateinit var item: GenbandBuddyRequestActionPresenter.Item
    }
}
