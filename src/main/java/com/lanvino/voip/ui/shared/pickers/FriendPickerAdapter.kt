/*
 * Shows `FriendListItem` rows in a `RecyclerView` and reports a tapped row's item through
 * `onItemClicked`. `setData` swaps in a whole new list and redraws everything. Each view holder
 * remembers the item last bound to it, so a click is resolved to that item.
 */
package com.lanvino.voip.ui.shared.pickers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class FriendPickerAdapter(cachedData: List<FriendListItem>,
                          private val branding: Branding,
                          private val onItemClicked: (FriendListItem) -> Unit
) : RecyclerView.Adapter<FriendPickerAdapter.ViewHolder>() {

	/**
	 * Holds the list reference passed in without copying it.
	 */
	private var items: List<FriendListItem> = cachedData

	override fun getItemCount(): Int = items.size

	fun setData(newData: List<FriendListItem>) {
		items = newData
		// Redraws every row with no diffing, because the old and new lists are not compared.
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = inflateForRecycler(parent, R.layout.friend_picker_item)

		val viewHolder = ViewHolder(view)
		// The listener is attached once per holder but reads `mItem` when the click happens. On a
		// recycled row it therefore reports the item bound most recently, which must have been set
		// by `onBindViewHolder` before any click.
		view.onClick {
			onItemClicked(viewHolder.mItem)
		}

		branding.rippleOnTouchBounded(view, ESetting.ColorSelection)

		return viewHolder
	}

	override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
		// Every field is assigned on each bind, including those of hidden views, so a recycled row
		// keeps no values from its previous item.
		val item = items[position]
		viewHolder.mItem = item

		viewHolder.avatar.loadAvatar(item.avatar)

		viewHolder.name.text = item.nameForDisplay

		viewHolder.presenceIcon.setVisible(item.presenceIconVisible)
		viewHolder.presenceIcon.setImageResource(item.presenceIconDrawableRes)
		viewHolder.presenceIcon.contentDescription = item.presenceIconContentDescription

		viewHolder.presenceNote.setVisible(item.presenceNoteVisible)
		viewHolder.presenceNote.text = item.presenceNoteText
	}

	class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		/**
		 * Set in `onBindViewHolder` and read by the click listener from `onCreateViewHolder`.
		 */
		lateinit var mItem: FriendListItem

		var avatar: ImageView
		var presenceIcon: ImageView
		var name: TextView
		var presenceNote: TextView

		init {
			avatar = itemView.findViewById(R.id.friend_picker_item_avatar)
			presenceIcon = itemView.findViewById(R.id.friend_picker_item_presence_icon)
			name = itemView.findViewById(R.id.friend_picker_item_name)
			presenceNote = itemView.findViewById(R.id.friend_picker_item_presence_text)
		}
	}
}
