/*
 * Lists presence choices in a RecyclerView, showing each item's text and passing the tapped item
 * to a callback. A holder remembers the item last bound to it, and its click handler reads that
 * field when tapped.
 */
package com.lanvino.voip.ui.shared.pickers

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class ContactPresenceSelectAdapter(private val items: List<ContactPresenceSelectPresenter.Item>, private val itemClicked: (ContactPresenceSelectPresenter.Item) -> Unit, private val branding: Branding) : RecyclerView.Adapter<ContactPresenceSelectAdapter.ViewHolder>() {
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.contact_presence_select_item)
        return ViewHolder(view).also {
            branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
            // The listener is set once per holder and reads holder.item at tap time, so a recycled
            // holder reports the item it currently shows.
            view.onClick {
                itemClicked(it.item)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Must be assigned here, because the click listener from onCreateViewHolder reads it.
        holder.item = item
        holder.text.text = item.text
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: ContactPresenceSelectPresenter.Item
        val text: TextView = itemView.findViewById(R.id.contact_presence_select_item_text)

    }
}
