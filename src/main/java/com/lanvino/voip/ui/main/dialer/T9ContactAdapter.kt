/*
 * Binds T9 search results to RecyclerView rows showing an avatar, presence icon, name and number.
 * setData replaces the whole list, and each change, including a multi-window switch, refreshes
 * every row. The layout resource id doubles as the view type and is inflated directly. Each holder
 * stores its bound item, so its click listener, attached once at creation, reports the row's
 * current item.
 */
package com.lanvino.voip.ui.main.dialer

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.t9.T9ListItem
import com.lanvino.voip.R

class T9ContactAdapter(
        private val branding: Branding,
        private val onItemClicked: (T9ListItem) -> Unit
) : RecyclerView.Adapter<T9ContactAdapter.ViewHolder>() {

    override fun getItemCount(): Int = data.size

    private var data: List<T9ListItem> = listOf()

    /**
     * Starts as the contrast of the configured phone-number background color.
     * setViewHolderBackgroundColor replaces it, and rows already bound keep their old text color
     * until they are bound again.
     */
    private var mContrastColor: Int = Coloring.getContrastColor(BriaGraph.settings.getStr(ESetting.ColorPhoneNumberBackground).let { Coloring.decodeColor(it) })

    private var mViewHolderBackgroundColor: Int = 0

    private var mMultiWindowMode = false

    fun setData(items: List<T9ListItem>) {
        data = items
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemAdditionalIcon: ImageView = itemView.findViewById(R.id.t9_item_relative_presence) as ImageView
        var itemPhoto: ImageView = itemView.findViewById(R.id.t9_item_relative_avatar) as ImageView
        var itemName1: TextView = itemView.findViewById(R.id.t9_item_relative_first_name) as TextView
        var itemAdditionalNote: TextView = itemView.findViewById(R.id.t9_item_relative_last_presence_note) as TextView
        /**
         * Assigned in onBindViewHolder. The click listener reads it at click time, so it follows
         * rebinding of a recycled holder.
         */
        lateinit var item: T9ListItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, viewType)
        return ViewHolder(view).apply {
            view.onClick {
                onItemClicked(item)
            }
            branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
            itemAdditionalNote.setSingleLine()
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = data[position]
        viewHolder.item = item

        viewHolder.itemPhoto.loadAvatar(item.avatar)

        val presenceStatus = item.presenceStatus
        // A null presence clears the icon, so a recycled row does not keep the previous item's
        // icon.
        if (presenceStatus != null) {
            viewHolder.itemAdditionalIcon.setImageResource(presenceStatus.iconResourceId)
        } else {
            viewHolder.itemAdditionalIcon.setImageDrawable(null)
        }

        viewHolder.itemName1.text = item.displayName
        viewHolder.itemName1.setTextColor(mContrastColor)
        viewHolder.itemAdditionalNote.setTextColor(mContrastColor)

        // With an empty label only the number is shown. Otherwise label Mobile and number 555-0100
        // give "Mobile: 555-0100".
        val label = item.labelForNumber
        viewHolder.itemAdditionalNote.text = if (label.isEmpty()) item.number
        else SpannableStringBuilder().append(label).append(": ").append(item.number)
    }

    fun setViewHolderBackgroundColor(value: Int) {
        this.mViewHolderBackgroundColor = value
        mContrastColor = Coloring.getContrastColor(value)
    }

    fun setMultiWindowMode(enabled: Boolean) {
        // The view type of every row depends on this flag, so only an actual change triggers a
        // full refresh.
        if (mMultiWindowMode != enabled) {
            mMultiWindowMode = enabled
            this.notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returns a layout id rather than a small index, and onCreateViewHolder inflates exactly
        // this id.
        return if (mMultiWindowMode) {
            R.layout.t9_item_multiwindow
        } else {
            R.layout.t9_item_relative
        }
    }

}

private const val TAG = "T9ContactAdapter"
