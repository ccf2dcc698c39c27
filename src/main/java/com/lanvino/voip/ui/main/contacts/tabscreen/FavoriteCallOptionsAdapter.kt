/*
 * Lists a favorite's phone numbers, each row showing its label and formatted number, and reports
 * the tapped number through onClick. The click listener is set once per holder in
 * onCreateViewHolder and reads holder.item at tap time, so on a recycled row it follows whatever
 * number onBindViewHolder bound last.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.contacts.local.favorites.FavoritesApiImpl.FavoritePhoneNumber
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class FavoriteCallOptionsAdapter(
	private val items: List<FavoritePhoneNumber>,
	private val onClick: (item: FavoritePhoneNumber) -> Unit,
	private val branding: Branding
): RecyclerView.Adapter<FavoriteCallOptionsAdapter.ViewHolder>() {

	override fun getItemCount() = items.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = inflateForRecycler(parent, R.layout.favorite_call_options_item)
		val holder = ViewHolder(view)
		view.onClick {
			onClick(holder.item)
		}
		// The ripple stays inside the row's bounds and uses the ColorSelection branding color.
		branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
		return holder
	}

	override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
		items[position].apply {
			viewHolder.item = this
			viewHolder.label.text = label
			viewHolder.number.text = formattedNumber
		}
	}

	class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
		/**
		 * Set on every bind, before the row can be tapped.
		 */
		lateinit var item: FavoritePhoneNumber
		val label: TextView = itemView.findViewById(R.id.favorite_call_options_item_label)
		val number: TextView = itemView.findViewById(R.id.favorite_call_options_item_number)
	}

}
