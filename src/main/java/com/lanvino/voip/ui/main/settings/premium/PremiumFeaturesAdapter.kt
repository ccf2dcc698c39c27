/*
 * Shows premium feature rows in a RecyclerView, each with an icon, a name and a purchased marker,
 * and passes taps and long taps back to the caller with the row's Item. setData swaps in a whole
 * new list and rebinds everything. Click listeners are attached once per holder, while the
 * holder's item is reassigned on every bind, so a recycled row always reports the entry it
 * currently shows.
 */
package com.lanvino.voip.ui.main.settings.premium

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class PremiumFeaturesAdapter(
        private val onItemClicked: (PremiumFeaturesPresenter.Item) -> Unit,
        private val onItemLongClicked: (PremiumFeaturesPresenter.Item) -> Unit,
        private val branding: Branding
) : RecyclerView.Adapter<PremiumFeaturesAdapter.ViewHolder>() {

    private var items: List<PremiumFeaturesPresenter.Item> = emptyList()

    /**
     * Replaces the list reference outright and rebinds every visible row, with no diffing between
     * the old and new data.
     */
    fun setData(data: List<PremiumFeaturesPresenter.Item>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.premium_features_item)
        return ViewHolder(view).apply {
            // The lambdas read the holder's item when the tap happens, not when they are created,
            // so recycled holders report their current row.
            view.onClick { onItemClicked(item) }
            branding.rippleOnTouchBounded(view, ESetting.ColorSelection);
            view.onLongClick { onItemLongClicked(item) }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        holder.icon.setImageResource(item.premiumFeaturesItem.iconResId)
        holder.text.text = item.name
        holder.purchased.setVisible(item.isPurchased)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Assigned in onBindViewHolder; reading it before the first bind throws because it is
         * lateinit.
         */
        lateinit var item: PremiumFeaturesPresenter.Item
        val icon: ImageView = itemView.findViewById(R.id.premium_features_item_icon)
        val text: TextView = itemView.findViewById(R.id.premium_features_item_text)
        val purchased: ImageView = itemView.findViewById(R.id.premium_features_item_purchased)
    }
}
