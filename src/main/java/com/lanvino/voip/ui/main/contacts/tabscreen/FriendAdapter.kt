/*
 * Shows a list of FriendListItem rows in a RecyclerView and answers fast-scroll section queries
 * for it. setData swaps the whole ListData and redraws every row. onBindViewHolder hands each row
 * its item and the shared AdapterState. Click handlers read the holder's mItem at the moment of
 * the click. On tablets a click stores the chosen id in AdapterState and redraws all rows, so the
 * selection colour ends up only on rows whose id matches.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.shared.pickers.FriendListItem

/**
 * Adapter for the friends tab; section indexing comes from the sections of the current data.
 */
class FriendAdapter(
	private val onItemClicked: (item: FriendListItem) -> Unit,
	private val onItemLongClicked: (view: View, item: FriendListItem) -> Unit,
	private val branding: Branding,
	private var data: ListData,
	private val adapterState: AdapterState
) :
	RecyclerView.Adapter<FriendAdapter.ViewHolder>(), SectionIndexer {

	/**
	 * Items and sections travel together, so the section answers always describe the list being
	 * shown. Unfiltered takes its sections from the caller. Filtered always builds Sections from
	 * an empty list, so filtered results get no section entries.
	 */
	sealed class ListData(
		val items: List<FriendListItem>,
		val sections: Sections
	) {
		class Unfiltered(
			items: List<FriendListItem>,
			sections: Sections,
			) : ListData(
				items = items,
				sections = sections
			)
		class Filtered(
			items: List<FriendListItem>,
		) : ListData(
			items = items,
			sections = Sections(emptyList())
		)
	}

	/**
	 * One instance is shared by the adapter and every bind, so a click that sets selectedItemId is
	 * seen by all later binds. With null, no row gets the selection colour unless an item's id is
	 * also null.
	 */
	class AdapterState(var selectedItemId: String?)

	// section indexing is served by the sections of the current data
	private val sectionIndexer get() = data.sections

	override fun getItemCount() = data.items.size

	/**
	 * The full-change notification is required here. Without it, RecyclerView keeps the old rows
	 * and can bind positions that no longer exist in the new items list.
	 */
	fun setData(newData: ListData) {
		data = newData
		notifyDataSetChanged()
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bind(data.items[position], adapterState)
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): ViewHolder {
		val view = inflateForRecycler(parent, R.layout.friend_tab_item)
		val vh = ViewHolder(view, branding)
		// The handler is attached once for each holder and reads vh.mItem when the click happens.
		// A recycled view therefore reports the item it was last bound to, not the one it held
		// when created.
		view.onClick {
			onItemClicked(vh.mItem)
			if (AndroidUtils.Screen.isTablet(view.context)) {
				adapterState.selectedItemId = vh.mItem.id
				// Every row is redrawn, not just the clicked one, so the row that was selected
				// before also loses its highlight.
				notifyDataSetChanged()
			}
		}
		view.onLongClick {
			onItemLongClicked(it, vh.mItem)
		}
		return vh
	}

	/**
	 * These answers follow setData, because sectionIndexer reads the current data's sections.
	 */
	override fun getPositionForSection(section: Int): Int {
		return sectionIndexer.getPositionForSection(section)
	}

	override fun getSectionForPosition(position: Int): Int {
		return sectionIndexer.getSectionForPosition(position)
	}

	override fun getSections(): Array<String> {
		return sectionIndexer.sections
	}

	class ViewHolder(
		itemView: View,
		private val branding: Branding,
	) : RecyclerView.ViewHolder(itemView) {
		private val avatar: ImageView = itemView.findViewById(R.id.friend_tab_item_avatar)
		private val presenceIcon: ImageView =
			itemView.findViewById(R.id.friend_tab_item_presence_icon)
		private val name: TextView = itemView.findViewById(R.id.friend_tab_item_name)
		private val presenceNote: TextView = itemView.findViewById(R.id.friend_tab_item_presence_text)

		lateinit var mItem: FriendListItem

		fun bind(item: FriendListItem, adapterState: AdapterState) {
			mItem = item

			// Both branches set a background because holders are recycled. If the transparent case
			// were skipped, a reused row would keep an old selection colour. On phones there is no
			// persistent selection, only a touch ripple.
			if (AndroidUtils.Screen.isTablet(avatar.context)) {
				val isSelected = adapterState.selectedItemId == item.id
				itemView.setBackgroundColor(if (isSelected) branding.getSelectionColor().value else Color.TRANSPARENT)
			} else {
				branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
			}

			avatar.loadAvatar(item.avatar)
			name.text = item.nameForDisplay
			// Visibility and content are set on every bind, because a recycled view keeps whatever
			// values it showed before.
			presenceIcon.setVisible(item.presenceIconVisible)
			presenceIcon.setImageResource(item.presenceIconDrawableRes)
			presenceIcon.contentDescription = item.presenceIconContentDescription
			presenceNote.setVisible(item.presenceNoteVisible)
			presenceNote.text = item.presenceNoteText
		}
	}
}
