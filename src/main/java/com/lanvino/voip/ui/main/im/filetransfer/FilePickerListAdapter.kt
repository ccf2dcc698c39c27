/*
 * Feeds file and folder rows to a RecyclerView from a list the caller supplies, while selection
 * lives in the shared data provider. Each bind asks the provider whether to show the selected
 * overlay, then picks the icon, tint and size text by item type. It also wires click and
 * long-click to the callbacks. toggleSelectionByIndex flips selection in the provider and rebinds
 * only that row, so its overlay updates.
 */
package com.lanvino.voip.ui.main.im.filetransfer

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.im.dataprovider.FilePickerData
import com.lanvino.common.controller.im.dataprovider.FilePickerDataProvider
import com.lanvino.common.controller.im.filetransfer.FileTransferUtils
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class FilePickerListAdapter(
		private val context: Context,
		private val onItemClicked : (FilePickerData, Int) -> Unit,
		private val onItemLongClicked : (FilePickerData, Int) -> Unit,
		val dataProvider: FilePickerDataProvider
) : RecyclerView.Adapter<FilePickerListAdapter.ViewHolder>() {

	private var fileList : List<FilePickerData> = listOf()

	fun setData(update : List<FilePickerData>) {
		// Stores a copy, so later changes to the caller's list don't reach the adapter until
		// setData is called again. Every row is then rebound.
		fileList = update.toMutableList()
		notifyDataSetChanged()
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bind(fileList[position], dataProvider, onItemClicked, onItemLongClicked)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(inflateForRecycler(parent, R.layout.file_picker_item), context)
	}

	override fun getItemCount() = fileList.size

	/**
	 * index must lie in 0 until itemCount, or the list lookup throws.
	 */
	fun toggleSelectionByIndex(index: Int) {
		dataProvider.toggleSelection(fileList[index])
		notifyItemChanged(index)
	}

	class ViewHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
		val image : ImageView = itemView.findViewById(R.id.file_picker_item_image)
		val selected : FrameLayout = itemView.findViewById(R.id.file_picker_item_selected_container)
		val name : TextView = itemView.findViewById(R.id.file_picker_item_name)
		val size : TextView = itemView.findViewById(R.id.file_picker_item_size)

		fun bind(
				data: FilePickerData,
				provider: FilePickerDataProvider,
				onItemClicked : (FilePickerData, Int) -> Unit,
				onItemLongClicked : (FilePickerData, Int) -> Unit
		) {
			selected.visibility = if (provider.isSelected(data)) View.VISIBLE else View.GONE
			name.text = data.name
			when(data.type) {
				// file
				3 -> {
					image.setColorFilter(context.getColor(R.color.primary_light), PorterDuff.Mode.SRC_ATOP)
					size.text = FileTransferUtils.readableFileSize(data.size)
					image.setImageResource(R.drawable.ic_file_24dp)
				}
				// directory
				2 -> {
					image.setColorFilter(context.getColor(R.color.primary_accent), PorterDuff.Mode.SRC_ATOP)
					// childrenCount both picks the plural form and fills its number, so 1 and 5
					// entries get different wording.
					size.text = context.resources.getQuantityString(R.plurals.items, data.childrenCount, data.childrenCount)
					image.setImageResource(R.drawable.ic_folder_black_24dp)
				}
			}

			itemView.apply {
				// adapterPosition is read when the click happens rather than at bind time, so the
				// callback gets the row's position at that moment.
				onClick {
					onItemClicked(data, adapterPosition)
				}
				onLongClick {
					onItemLongClicked(data, adapterPosition)
				}
			}
		}
	}
}
