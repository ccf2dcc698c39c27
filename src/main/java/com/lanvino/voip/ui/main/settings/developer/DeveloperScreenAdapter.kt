/*
 * Shows a fixed list of developer-screen items as rows with an icon and a name, and passes taps
 * and long presses to the given callbacks along with the bound item and its current adapter
 * position.
 */
package com.lanvino.voip.ui.main.settings.developer

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class DeveloperScreenAdapter(
    private val items: List<DeveloperScreenPresenter.Item>,
    private val onItemClicked: (DeveloperScreenPresenter.Item, Int) -> Unit,
    private val onItemLongClicked: (DeveloperScreenPresenter.Item, Int) -> Unit,
    private val branding: Branding
) : RecyclerView.Adapter<DeveloperScreenAdapter.ViewHolder>() {
    /**
     * The count comes from the list passed in the constructor, and this adapter never changes that
     * list.
     */
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.developer_screen_item)

        val holder = ViewHolder(view)
        // The listeners are set once per holder and read holder.item when the click happens, so
        // they report whichever item was bound last. adapterPosition can be NO_POSITION (-1) while
        // the row is being removed.
        view.onClick { onItemClicked(holder.item, holder.adapterPosition) }
        branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
        view.onLongClick { onItemLongClicked(holder.item, holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        holder.icon.setImageResource(item.icon)
        holder.text.text = item.name
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * onBindViewHolder must set this before either click listener reads it.
         */
        lateinit var item: DeveloperScreenPresenter.Item
        val icon: ImageView = itemView.findViewById(R.id.developer_screen_item_icon)
        val text: TextView = itemView.findViewById(R.id.developer_screen_item_text)
    }
}
