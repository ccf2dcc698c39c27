/*
 * Shows LDAP directory entries in a RecyclerView, each row with a default avatar and a formatted
 * name. The adapter holds one ListData; when it is the Filtered kind, its QueryFilter and tokens
 * colorize the matching parts of each name. Clicks and long clicks go to callbacks passed in by
 * the caller. On tablets a click also stores the item's nickName in the shared AdapterState and
 * refreshes every row, so the selected row gets the branding selection color. setData swaps the
 * whole list and refreshes all rows.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactNameFormatter
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R

class LdapTabAdapter (
    private val ldapContactNameFormatter: LdapContactNameFormatter,
    private val onItemClicked: (LdapContactDataObject) -> Unit,
    private val onItemLongClicked: (View, LdapContactDataObject) -> Unit,
    private val branding: Branding,
    private var data: ListData,
    private val adapterState: AdapterState
) : RecyclerView.Adapter<LdapTabAdapter.ViewHolder>() {

    override fun getItemCount() = data.items.size

    fun setData(newData: ListData) {
        data = newData
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data.items[position], adapterState, data)
    }

    /**
     * Listeners are attached once per holder and read the holder's current item, so after the
     * holder is rebound to another position they act on the new entry.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(inflateForRecycler(parent, R.layout.ldap_tab_item), branding, ldapContactNameFormatter).apply {
        itemView.onClick {
            onItemClicked(item)
            if (AndroidUtils.Screen.isTablet(itemView.context)) {
                // Selection is keyed by nickName, so every entry sharing that nickName is
                // highlighted.
                adapterState.selectedItemId = item.nickName
                notifyDataSetChanged()
            }
        }
        itemView.onLongClick {
            onItemLongClicked(it, item)
        }
    }

    class ViewHolder(itemView: View, private val branding: Branding, private val ldapContactNameFormatter: LdapContactNameFormatter) : RecyclerView.ViewHolder(itemView) {

        lateinit var item: LdapContactDataObject

        private val avatar: ImageView = itemView.findViewById(R.id.ldap_tab_item_avatar)
        private val name: TextView = itemView.findViewById(R.id.ldap_tab_item_name)

        fun bind(item: LdapContactDataObject, adapterState: AdapterState, data: ListData) {
            this.item = item

            // On tablets a row keeps a solid background showing selection; on other screens it
            // only gets bounded ripple feedback on touch.
            if (AndroidUtils.Screen.isTablet(avatar.context)) {
                adapterState.selectedItemId.let { selectedId ->
                    itemView.setBackgroundColor(
                        if (selectedId == item.nickName) {
                            branding.getSelectionColor().value
                        } else {
                            Color.TRANSPARENT
                        }
                    )
                }
            } else {
                branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
            }

            avatar.setImageResource(R.drawable.default_avatar)

            // The formatter's result is turned into a plain String before any colorizing is
            // applied.
            val itemText = ldapContactNameFormatter.formatNameForDisplay(item).toString()
            // Filtered data highlights query matches in the name; Unfiltered data shows the name
            // as is.
            name.text = when (data) {
                is ListData.Unfiltered -> itemText
                is ListData.Filtered -> data.queryFilter.colorizeMatchesPossiblyModifyingCharSequence(itemText, data.queryTokens)
            }
        }

    }

    /**
     * The subclass chosen decides how rows render: Filtered carries what bind needs to colorize
     * matches.
     */
    sealed class ListData(val items: List<LdapContactDataObject>) {
        class Unfiltered(items: List<LdapContactDataObject>) : ListData(items)
        class Filtered(items: List<LdapContactDataObject>, val queryFilter: QueryFilter, val queryTokens: QueryFilter.QueryTokens) : ListData(items)
    }

    /**
     * Mutable and shared with the presenter, which creates it; null means no row is selected.
     */
    class AdapterState(var selectedItemId: String?)
}
