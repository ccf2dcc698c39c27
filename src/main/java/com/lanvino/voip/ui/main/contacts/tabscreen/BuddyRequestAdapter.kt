/*
 * Shows pending buddy requests as rows with one name label each and sends taps to the callback
 * given at construction. Each view holder keeps the request it last showed, and the click handler
 * reads it when the tap happens.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.contacts.buddy.BuddyRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class BuddyRequestAdapter(
	private var items : List<BuddyRequest>,
	private val onItemClicked : (BuddyRequest) -> Unit,
	private val branding : Branding
) : RecyclerView.Adapter<BuddyRequestAdapter.ViewHolder>() {

	fun setItems(items: List<BuddyRequest>) {
		this.items = items
		// Replaces the whole list and redraws every row. No per-item difference is computed.
		notifyDataSetChanged()
	}

	override fun getItemCount() = items.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val v = inflateForRecycler(parent, R.layout.buddy_request_item)
		val viewHolder = ViewHolder(v)

		// The handler reads the holder's item at tap time, not at creation. RecyclerView binds a
		// holder before showing it, so the lateinit field is set by then.
		v.onClick {
			onItemClicked(viewHolder.item)
		}
		branding.rippleOnTouchBounded(v, ESetting.ColorSelection)

		return viewHolder
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val item = items[position]
		holder.item = item
		// An empty display name falls back to the URI, so a request with displayName "" is
		// labelled with its uri.
		holder.name.text = item.displayName.ifEmpty { item.uri }
	}

	class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
		lateinit var item : BuddyRequest
		val name : TextView = itemView.findViewById(R.id.buddy_request_item_name)
	}
}
