/*
 * Shows a fixed list of strings, one row per string, and reports a tapped row's string through
 * onItemClicked. Each holder gets its click listener once, when it is created. The listener reads
 * holder.item at click time, and onBindViewHolder keeps that field current as rows are recycled.
 */
package com.lanvino.voip.ui.main.im

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class QuickResponseImAdapter(
    private val items: List<String>,
    private val branding: Branding,
    private val onItemClicked: (String) -> Unit
) : RecyclerView.Adapter<QuickResponseImAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return inflateForRecycler(parent, R.layout.canned_im_item).let {
            ViewHolder(it).apply {
                // item is read at click time, not captured here, so a recycled holder reports
                // whichever string it was last bound to.
                it.onClick { onItemClicked(item) }
                branding.rippleOnTouchBounded(it, ESetting.ColorSelection)
            }
        }
    }

    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Stored on the holder so that the creation-time click listener sees this position's
        // string.
        holder.item = items[position]
        holder.textView.text = holder.item
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set only in onBindViewHolder, so reading it before the first bind throws.
         */
        lateinit var item: String
        val textView: TextView = itemView.findViewById(R.id.canned_im_item_text)
    }
}
