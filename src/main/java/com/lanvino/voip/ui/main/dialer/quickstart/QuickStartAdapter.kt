/*
 * Shows quick-start menu entries in a RecyclerView and reports taps back as the entry bound to the
 * tapped row. setItems replaces the whole list and rebinds every row. Each holder gets a single
 * click listener when it is created, and that listener reads the holder's current item, so it
 * keeps working after the holder is recycled.
 */
package com.lanvino.voip.ui.main.dialer.quickstart

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class QuickStartAdapter(
        private val onItemClicked: (QuickStartDataProvider.Item) -> Unit,
        private val branding: Branding
) : RecyclerView.Adapter<QuickStartAdapter.ViewHolder>() {

    private var items = emptyList<QuickStartDataProvider.Item>()
    override fun getItemCount(): Int = items.size

    /**
     * Replaces the list by reference, so later changes to the passed list show up only after
     * another setItems or notify call.
     */
    fun setItems(items: List<QuickStartDataProvider.Item>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = inflateForRecycler(parent, R.layout.quick_start_item)
        val viewHolder = ViewHolder(rootView)
        // The item is read when the row is tapped, not when the listener is created. A recycled
        // holder therefore reports the entry it was last bound to.
        rootView.onClick { onItemClicked(viewHolder.item) }
        branding.rippleOnTouchBounded(rootView, ESetting.ColorSelection)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        holder.icon.setImageResource(item.icon)
        holder.text.text = item.text
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.quick_start_item_icon)
        val text: TextView = itemView.findViewById(R.id.quick_start_item_text)
        /**
         * Set in onBindViewHolder before the row can be tapped; the click listener reads it.
         */
        lateinit var item: QuickStartDataProvider.Item
    }
}
