/*
 * Shows settings rows in a RecyclerView, each with an icon, a label and an optional icon or text
 * badge taken from a presenter item. Tapping a row passes that row's item to the callback. On
 * tablets, a tap also saves the item's inner id in the shared AdapterState and redraws every row,
 * so only the selected row keeps the highlight. setNewData replaces the whole list and redraws all
 * rows.
 */
package com.lanvino.voip.ui.main.settings

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class SettingsScreenAdapter(
    cachedItems: MutableList<SettingsScreenPresenter.Item>,
    private val isTablet: Boolean,
    private val adapterState: AdapterState,
    private val branding: Branding,
    private val onItemClicked: (SettingsScreenPresenter.Item) -> Unit
) : RecyclerView.Adapter<SettingsScreenAdapter.ViewHolder>() {

    /**
     * Keeps the list reference it is given; setNewData swaps in the new reference instead of
     * copying items.
     */
    private var items = cachedItems

    override fun getItemCount() = items.size

    fun setNewData(newItems: MutableList<SettingsScreenPresenter.Item>) {
        this.items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        inflateForRecycler(parent, R.layout.settings_screen_item).let { view ->
            ViewHolder(view).apply {
                // The listener reads holder.item when the tap happens, so a recycled holder
                // reports the item it was last bound to.
                view.onClick {
                    onItemClicked.invoke(item)
                    if (isTablet) {
                        // Redrawing every row clears the old highlight and paints the new one.
                        adapterState.selectedItem = item.innerItem.id
                        notifyDataSetChanged()
                    }
                }
            }
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.item = item

        if (isTablet) {
            // Unselected rows are set to transparent so a recycled view does not keep an old
            // highlight.
            holder.itemView.setBackgroundColor(if (adapterState.selectedItem == item.innerItem.id)
                branding.getSelectionColor().value
            else
                Color.TRANSPARENT)
        } else {
            // Phones get a touch ripple instead of a lasting selection background.
            branding.rippleOnTouchBounded(holder.itemView, ESetting.ColorSelection)
        }

        holder.icon.setImageResource(item.icon)

        val badgeIcon = item.badge as? SettingsScreenPresenter.Badge.Icon
        holder.badgeIcon.setVisible(badgeIcon != null)
        // Resource 0 clears an old icon left in a recycled holder.
        holder.badgeIcon.setImageResource(badgeIcon?.icon ?: 0)

        val badgeText = item.badge as? SettingsScreenPresenter.Badge.Text
        holder.badgeText.setVisible(badgeText != null)
        holder.badgeText.text = badgeText?.text

        holder.text.text = item.text
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set on each bind; reading it before the first bind throws.
         */
        lateinit var item: SettingsScreenPresenter.Item
        val icon: ImageView = view.findViewById(R.id.settings_screen_item_icon)
        var badgeIcon: ImageView = view.findViewById(R.id.settings_screen_item_badge_icon)
        var badgeText: TextView = view.findViewById(R.id.settings_screen_item_badge_text)
        var text: TextView = view.findViewById(R.id.settings_screen_item_text)
    }

    /**
     * Holds the inner id compared on tablets to pick the highlighted row.
     */
    class AdapterState(var selectedItem: String?)
}
