/*
 * Shows a fixed list of strings as clickable rows and passes the tapped row's text to
 * onItemClicked. Each holder gets its click listener once, when it is created. The listener reads
 * the holder's item field, which onBindViewHolder sets, so after recycling a tap reports the
 * string the row currently shows.
 */
package com.lanvino.voip.ui.call.screens

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class QuickResponseAdapter(private val items: List<String>,
                           private val onItemClicked: (String) -> Unit,
                           private val branding: Branding) : RecyclerView.Adapter<QuickResponseAdapter.ViewHolder>() {

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = inflateForRecycler(parent, R.layout.quick_response_item)
    return ViewHolder(view).apply {
      // item is read when the row is tapped, not when the listener is set, so the current binding
      // is used.
      view.onClick {
        onItemClicked(item)
      }
      branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
    }
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val item = items[position]
    holder.item = item
    holder.text.text = item
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val text: TextView = itemView.findViewById(R.id.quick_response_item_text)
    /**
     * Set only in onBindViewHolder; the click listener relies on binding having happened before
     * any tap.
     */
    lateinit var item: String
  }
}
