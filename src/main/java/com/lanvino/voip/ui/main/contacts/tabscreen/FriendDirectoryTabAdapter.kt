/*
 * Shows directory friends (FriendDataObject) in a RecyclerView, with the same flow as
 * FriendAdapter. setData replaces the data and redraws everything, clicks read the holder's
 * current mItem, and on tablets the selection is kept by uniqueIdentifier in the shared
 * AdapterState. This adapter does not implement SectionIndexer, so ListData.sections is never read
 * here. Each bind also gets the current ListData, which decides whether the formatted name is
 * shown as is or passed through the query filter's match colouring.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.contacts.CommonNameFormatter
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R

class FriendDirectoryTabAdapter(
	private val commonNameFormatter: CommonNameFormatter,
	private val onItemClicked: (item: FriendDataObject) -> Unit,
	private val onItemLongClicked: (view: View, item: FriendDataObject) -> Unit,
	private val branding: Branding,
	private var data: ListData,
	private val adapterState: AdapterState
) :
	RecyclerView.Adapter<FriendDirectoryTabAdapter.ViewHolder>() {

	sealed class ListData(
		val items: List<FriendDataObject>,
		val sections: Sections
	) {
		class Unfiltered(
			items: List<FriendDataObject>,
			sections: Sections,
			) : ListData(
				items = items,
				sections = sections
			)
		/**
		 * The filter and its tokens are kept with the results so that each bind can colour the
		 * matching parts of a name without parsing the query again.
		 */
		class Filtered(
			items: List<FriendDataObject>,
			val queryFilter: QueryFilter,
			val queryTokens: QueryFilter.QueryTokens,
		) : ListData(
			items = items,
			sections = Sections(emptyList())
		)
	}

	class AdapterState(var selectedItemId: String?)

	override fun getItemCount() = data.items.size

	fun setData(newData: ListData) {
		data = newData
		notifyDataSetChanged()
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// The whole ListData is passed, not just the item, because the ViewHolder picks the name
		// rendering from the variant.
		holder.bind(data.items[position], adapterState, data)
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): ViewHolder {
		val view = inflateForRecycler(parent, R.layout.gbdirectory_tab_item)
		val vh = ViewHolder(view, branding, commonNameFormatter)
		view.onClick {
			onItemClicked(vh.mItem)
			if (AndroidUtils.Screen.isTablet(view.context)) {
				// Selection is keyed by uniqueIdentifier. A row is highlighted only when its item
				// has that same identifier at bind time.
				adapterState.selectedItemId = vh.mItem.uniqueIdentifier
				notifyDataSetChanged()
			}
		}
		view.onLongClick {
			onItemLongClicked(it, vh.mItem)
		}

		return vh
	}

	class ViewHolder(
		itemView: View,
		private val branding: Branding,
		private val commonNameFormatter: CommonNameFormatter
	) : RecyclerView.ViewHolder(itemView) {
		private val avatar: ImageView = itemView.findViewById(R.id.gbdirectory_tab_item_avatar)
		private val name: TextView = itemView.findViewById(R.id.gbdirectory_tab_item_name)

		lateinit var mItem: FriendDataObject

		fun bind(item: FriendDataObject, adapterState: AdapterState, data: ListData) {
			mItem = item

			if (AndroidUtils.Screen.isTablet(avatar.context)) {
				val isSelected = adapterState.selectedItemId == item.uniqueIdentifier
				itemView.setBackgroundColor(if (isSelected) branding.getSelectionColor().value else Color.TRANSPARENT)
			} else {
				branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
			}
			// The placeholder shows while the image loads. The fallback is used when avatarUrl is
			// null, so a row never keeps an avatar left over from a recycled bind.
			avatar.getGlideSafe().load(item.avatarUrl)
				.placeholder(R.drawable.default_avatar)
				.fallback(R.drawable.default_avatar).into(avatar)
			val defaultNameText = commonNameFormatter.formatNameForDisplayAndSignifySortOrder(item.firstName, item.lastName)

			// The when covers every case of the sealed ListData, so adding a new variant forces a
			// branch to be added here. For Filtered data, the formatted name is handed to the
			// query filter together with the stored tokens, and whatever it returns is displayed.
			val nameText: CharSequence? = when (data) {
				is ListData.Unfiltered -> {
					defaultNameText
				}
				is ListData.Filtered -> {
					data.queryFilter.colorizeMatchesPossiblyModifyingCharSequence(defaultNameText, data.queryTokens)
				}
			}
			name.text = nameText
		}
	}
}
