/*
 * Binds AccountSelectListItem values to rows showing a selection mark, a name, main and push
 * status icons and an optional badge. setItems replaces the whole list and redraws every row. Each
 * row's click listener is attached once, when its holder is created. It reads the holder's item
 * field, which onBindViewHolder sets, so the callback always receives the item the row shows at
 * that moment.
 */
package com.lanvino.voip.ui.main.settings.accountselect

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.tabs.BadgeInfo
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class AccountSelectListAdapter
(
    private var items: List<AccountSelectListItem>,
    private val onItemClicked: (AccountSelectListItem) -> Unit,
    private val coloring: Coloring,
    private val branding: Branding
) : RecyclerView.Adapter<AccountSelectListAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    // The list is replaced by reference with no diffing, and all rows are rebound.
    fun setItems(items: List<AccountSelectListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.account_select_list_item_v2)
        val holder = ViewHolder(view)

        // holder.item is lateinit and is read only at click time. By then onBindViewHolder has
        // assigned it.
        view.onClick { onItemClicked(holder.item) }
        branding.rippleOnTouchBounded(view, ESetting.ColorSelection)

        return holder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = items[position]
        viewHolder.run {
            this.item = item
            // INVISIBLE keeps the indicator's space, so names stay aligned whether a row is
            // selected or not.
            selected.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
            name.text = item.name
            status.setImageResource(item.mainIconDrawable)
            pushStatus.setImageResource(item.pushIconDrawable)
            updateBadgeView(badgeInfo, item.badgeInfo)
        }
    }

    // A null badgeInfo hides the badge. Any non-null badgeInfo makes it visible, even with no icon
    // and empty text.
    private fun updateBadgeView(badgeView: TextView, badgeInfo: BadgeInfo?) {
        // if no badge data received, hide the badge view
        if (badgeInfo == null) {
            badgeView.visibility = View.GONE
            return
        }

        // set or clear the badge icon
        badgeInfo.icon.let { iconResId ->
            if (iconResId == null) {
                // The icon is cleared explicitly because a recycled row may still carry the icon
                // of a previous item.
                badgeView.setCompoundDrawables(null, null, null, null)
            } else {
                // The icon is tinted with the same contrast colour for Color.RED that the text
                // uses.
                badgeView.setCompoundDrawablesWithIntrinsicBounds(
                    coloring.colorDrawable(iconResId, Coloring.getContrastColor(Color.RED)),
                    null,
                    null,
                    null
                )
            }
        }

        // apply the text
        badgeInfo.text?.let { badgeText ->
            val strippedBadgeText = badgeText.trim { it <= ' ' }
            if (strippedBadgeText.isNotEmpty()) {
                badgeView.text = strippedBadgeText
                badgeView.setTextColor(Coloring.getContrastColor(Color.RED))
            } else {
                // Text is cleared rather than left alone, because recycled rows keep their
                // previous item's text.
                badgeView.text = ""
            }
        } ?: run {
            badgeView.text = ""
        }

        // show
        badgeView.visibility = View.VISIBLE
    }

    // Looks up each child view once per holder, so binding does no view searches.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: AccountSelectListItem
        val selected: ImageView = itemView.findViewById(R.id.account_select_list_selected_indicator)
        val status: ImageView = itemView.findViewById(R.id.account_select_list_item_status_main_icon)
        val pushStatus: ImageView = itemView.findViewById(R.id.account_select_list_item_status_gcm_icon)
        val name: TextView = itemView.findViewById(R.id.account_select_list_item_name)
        val badgeInfo: TextView = itemView.findViewById(R.id.account_select_badge_info)

    }
}
