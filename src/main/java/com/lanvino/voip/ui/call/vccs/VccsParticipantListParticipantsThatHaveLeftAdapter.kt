/*
 * Lists the names of call participants who have left, with one TextView per row and no click
 * handling. The list comes from the constructor and is replaced as a whole through setItems, which
 * redraws every row.
 */
package com.lanvino.voip.ui.call.vccs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class VccsParticipantListParticipantsThatHaveLeftAdapter(private var items: List<ParticipantListItemData>) :
    RecyclerView.Adapter<VccsParticipantListParticipantsThatHaveLeftAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.vccs_participant_that_has_left_name)
    }

    override fun getItemCount() = items.size

    /**
     * An empty list leaves the view with no rows, since getItemCount returns its size.
     */
    fun setItems(items: List<ParticipantListItemData>) {
        this.items = items
        // Rebinds every visible row because no diff against the old list is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.vccs_participant_that_has_left)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        // Of ParticipantListItemData, only the name field is shown.
        holder.name.text = data.name
    }

}
