/*
 * Shows BroadWorks contacts in a RecyclerView, each row with a generic avatar and a formatted
 * name. Data arrives as a ListData: either unfiltered with index sections, or filtered with query
 * tokens whose matches are colorized in the name. Clicks and long clicks go to the supplied
 * callbacks. On tablets a click also stores the contact's userID in the shared AdapterState and
 * redraws all rows so the selected row is highlighted.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.contacts.CommonNameFormatter
import com.lanvino.common.controller.contacts.bw.BWContactDataObject
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R

class BroadworksTabAdapter(
    private val commonNameFormatter: CommonNameFormatter,
    private val onItemClicked: (BWContactDataObject) -> Unit,
    private val onItemLongClicked: (View, BWContactDataObject) -> Unit,
    private val branding: Branding,
    private var data: ListData,
    private val adapterState: AdapterState
) : RecyclerView.Adapter<BroadworksTabAdapter.ViewHolder>() {

    override fun getItemCount(): Int = data.items.size

    /**
     * Replaces the whole list and redraws every row, with no item-level diff.
     */
    fun setData(newData: ListData) {
        data = newData
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: BWContactDataObject = data.items[position]
        holder.bind(item, adapterState, data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = inflateForRecycler(parent, R.layout.broadworks_tab_item)
        val holder = ViewHolder(v, branding, commonNameFormatter)

        // Listeners are attached once per holder and read holder.item when clicked, so they act on
        // the contact the holder was most recently bound to.
        v.onClick {
            onItemClicked(holder.item)
            if (AndroidUtils.Screen.isTablet(v.context)) {
                adapterState.selectedItemId = holder.item.userID
                // A full refresh is needed because both the previously selected row and the newly
                // selected row must repaint their backgrounds.
                notifyDataSetChanged()
            }
        }

        v.onLongClick {
            onItemLongClicked(it, holder.item)
        }
        return holder
    }

    class ViewHolder(itemView: View,
                     private val branding: Branding,
                     private val commonNameFormatter: CommonNameFormatter) : RecyclerView.ViewHolder(itemView) {

        private val avatar: ImageView = itemView.findViewById(R.id.broadworks_tab_item_avatar)
        private val name: TextView = itemView.findViewById(R.id.broadworks_tab_item_name)

        lateinit var item: BWContactDataObject

        fun bind(item: BWContactDataObject, adapterState: AdapterState, data: ListData) {
            this.item = item

            // On tablet, highlight the currently selected item
            if (AndroidUtils.Screen.isTablet(avatar.context)) {
                // The row whose userID matches selectedItemId gets the branding selection color.
                // Every other row is reset to transparent, which matters because recycled views
                // keep their old background.
                itemView.setBackgroundColor(
                    if (adapterState.selectedItemId == item.userID) branding.getSelectionColor().value else Color.TRANSPARENT
                )
            } else {
                branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
            }


            avatar.setImageResource(R.drawable.more_broadband)

            // Filtered data colorizes query-token matches inside the formatted name, while
            // unfiltered data shows the formatted name as is.
            val formattedName = when (data) {
                is ListData.Filtered -> {
                    val formatted = commonNameFormatter.formatNameForDisplayAndSignifySortOrder(item.firstName, item.lastName)
                    data.queryFilter.colorizeMatchesPossiblyModifyingCharSequence(formatted, data.queryTokens)
                }
                is ListData.Unfiltered -> {
                    commonNameFormatter.formatNameForDisplayAndSignifySortOrder(item.firstName, item.lastName)
                }
            }
            name.text = formattedName
        }
    }

    /**
     * Sealed, so the when in bind covers both cases exhaustively.
     */
    sealed class ListData(
        val items: List<BWContactDataObject>,
        val sections: Sections
    ) {

        class Unfiltered(items: List<BWContactDataObject>, sections: Sections) : ListData(items, sections)

        class Filtered(
            items: List<BWContactDataObject>,
            val queryFilter: QueryFilter,
            val queryTokens: QueryFilter.QueryTokens
        ) : ListData(items, Sections(listOf()))
    }

    /**
     * Holds the id of the currently selected item
     */
    class AdapterState(
        var selectedItemId: String?
    )
}
