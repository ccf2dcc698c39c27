/*
 * Lists call mode options from the presenter's items in a RecyclerView and hands the tapped item
 * to a callback. Each holder is built once with a click listener that reads the holder's current
 * item. Binding updates that item and the row's label text.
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

class GenbandCallModeAdapter(
        private val items: List<GenbandCallModePresenter.Item>,
        private val onItemClicked: (GenbandCallModePresenter.Item) -> Unit,
        private val branding: Branding,
) : RecyclerView.Adapter<GenbandCallModeAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.genband_call_mode_item)
        val viewHolder = ViewHolder(view)
        // The item is read at tap time, so a recycled holder reports whatever was bound to it
        // last. A holder must be bound before it is tapped, because item is lateinit.
        view.onClick { onItemClicked(viewHolder.item) }
        branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        holder.text.text = item.text
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The view is looked up once per holder and reused on every bind.
         */
        val text: TextView = itemView.findViewById(R.id.genband_call_mode_item_text)

        lateinit var item: GenbandCallModePresenter.Item
    }
}
