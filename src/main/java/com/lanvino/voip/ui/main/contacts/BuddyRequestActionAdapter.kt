/*
 * RecyclerView adapter that shows a fixed list of BuddyRequestActionPresenter.Item rows, each with
 * an icon and a label, and passes the tapped row's item to onItemClicked. One click listener is
 * attached when each view is created, and binding only updates the holder's item and views.
 */
package com.lanvino.voip.ui.main.contacts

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

class BuddyRequestActionAdapter(
    private val items: List<BuddyRequestActionPresenter.Item>,
    private val onItemClicked: (BuddyRequestActionPresenter.Item) -> Unit,
    private val branding: Branding,
) : RecyclerView.Adapter<BuddyRequestActionAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.buddy_request_action_item)
        val holder = ViewHolder(view)
        // The lambda reads holder.item when the click happens, not when the view is created. A
        // recycled holder therefore reports whichever item it was last bound to.
        view.onClick {
            onItemClicked(holder.item)
        }
        branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
        return holder
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        holder.item = items[position]
        // icon and text are resource ids, so setImageResource and setText(Int) resolve them.
        holder.icon.setImageResource(holder.item.icon)
        holder.text.setText(holder.item.text)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.buddy_request_action_item_icon)
        val text: TextView = itemView.findViewById(R.id.buddy_request_action_item_text)
        /**
         * Assigned in onBindViewHolder. Reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var item: BuddyRequestActionPresenter.Item
    }
}
