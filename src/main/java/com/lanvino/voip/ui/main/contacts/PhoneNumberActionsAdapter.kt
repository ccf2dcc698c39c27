/*
 * Shows phone number action items as rows with an icon and text in a RecyclerView and passes the
 * tapped item to the onItemClicked callback. The whole list is replaced through setItems. Each
 * holder gets its click listener once at creation. The listener reads holder.item, which
 * onBindViewHolder sets, so after recycling it reports the item the row currently shows.
 */
package com.lanvino.voip.ui.main.contacts

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.PhoneNumberActionsPresenter.Item

class PhoneNumberActionsAdapter(
        private val onItemClicked: (Item) -> Unit,
        private val branding: Branding,
        private val coloring: Coloring
) : RecyclerView.Adapter<PhoneNumberActionsAdapter.ViewHolder>() {

    private var items = listOf<Item>()
    fun setItems(items: List<Item>) {
        this.items = items
        // No diff is computed, so every row is rebound after a change.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = inflateForRecycler(parent, R.layout.phone_number_actions_item)
        val holder = ViewHolder(itemView)
        // This runs only when the row is tapped, so it picks up the item from the latest bind.
        itemView.onClick { onItemClicked(holder.item) }
        branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.item = item

        holder.icon.setImageResource(item.icon)
        // The resource is set first so that its drawable can be tinted gray; the tinted copy then
        // replaces it.
        coloring.colorDrawable(holder.icon.drawable, Color.GRAY).also {
            holder.icon.setImageDrawable(it)
        }

        holder.text.text = item.text
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: Item
        val icon: ImageView = itemView.findViewById(R.id.phone_number_actions_item_icon)
        val text: TextView = itemView.findViewById(R.id.phone_number_actions_item_text)
    }
}
