/*
 * Shows a list of presence statuses, each with an icon, a localized name and a check mark on the
 * active one, and reports taps to the caller. The active status lives in mActiveStatus; a tap
 * updates it, redraws the old and new rows and then calls onItemClicked, while setting
 * activeStatus from outside redraws every row. Each holder keeps the status it last bound, so its
 * click listener, attached once at creation, acts on whatever row the holder currently shows.
 */
package com.lanvino.voip.ui.main.im

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class PresenceChangeAdapter(
    data: List<EPresenceStatus>,
    private val onItemClicked: (EPresenceStatus) -> Unit,
    private val branding: Branding
) :
    RecyclerView.Adapter<PresenceChangeAdapter.ViewHolder>() {

    /**
     * Null means no row shows the check mark.
     */
    private var mActiveStatus: EPresenceStatus? = null
    private var data: List<EPresenceStatus> = listOf()

    init {
        this.data = data
    }

    /**
     * Replaces the list without notifying the adapter, so callers must trigger a redraw
     * themselves.
     */
    fun setData(list: List<EPresenceStatus>) {
        data = list
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = inflateForRecycler(parent, R.layout.presence_status_item)

        return ViewHolder(view).apply {
            branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
        }.apply {
            view.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    // Tapping the already active status does nothing and does not call
                    // onItemClicked.
                    if (mActiveStatus == item)
                        return
                    // Index is -1 when no status was active or the active one is not in the list.
                    val oldItemPosition = data.indexOfFirst { it == mActiveStatus }
                    mActiveStatus = item
                    val newItemPosition = data.indexOfFirst { it == mActiveStatus }
                    notifyItemChanged(oldItemPosition)
                    notifyItemChanged(newItemPosition)

                    onItemClicked(item)
                }
            })
        }
    }

    var activeStatus: EPresenceStatus?
        get() = mActiveStatus
        set(status) {
            if (mActiveStatus != status) {
                mActiveStatus = status
                notifyDataSetChanged()
            }
        }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val status = data[position]
        viewHolder.item = status
        viewHolder.itemStatus.setImageResource(status.iconResourceId)
        viewHolder.itemText.setText(status.getString(viewHolder.itemText.context))
        viewHolder.itemSelected.setVisible(mActiveStatus == status)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set in onBindViewHolder, so the click listener relies on a bind having happened first.
         */
        lateinit var item: EPresenceStatus
        var itemText: TextView = itemView.findViewById(R.id.presence_status_item_name)
        var itemStatus: ImageView = itemView.findViewById(R.id.presence_status_item_status)
        var itemSelected: ImageView = itemView.findViewById(R.id.presence_status_item_selected)
    }
}
