/*
 * Backs the favorites list. Each row shows an avatar, an optional presence icon and a display
 * name, and SectionIndexer exposes alphabetical sections for fast scrolling. The adapter starts
 * from the presenter's cached ListData and, once onStart is called, replaces it with each emission
 * of dataFlowable, applying a computed diff to the recycler instead of a full reload. Click and
 * long-click handlers read the holder's current item, so they follow recycled rows.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.diffDataClassLists
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.FavoriteTabPresenter.Item
import com.lanvino.voip.ui.main.contacts.FavoriteTabPresenter.ListData

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class FavoriteTabAdapter(
		cachedData: ListData,
		private val dataFlowable: Flowable<ListData>,
		private val itemClicked: (Item) -> Unit,
		private val itemLongClicked: (Item, View) -> Unit,
		private val branding: Branding
): RecyclerView.Adapter<FavoriteTabAdapter.ViewHolder>(), SectionIndexer {

	/**
	 * Replaced only in onStart's main-thread subscriber. The item count, binding and section
	 * lookups all read this one value.
	 */
	private var data = cachedData

	override fun getItemCount(): Int = data.items.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = with(inflateForRecycler(parent, R.layout.avatar_name_list_item)) {
		// Listeners are attached once per holder and read item when fired. The long-click callback
		// also receives the row view.
		ViewHolder(this).apply {
			onClick { itemClicked(item) }
			branding.rippleOnTouchBounded(this@with, ESetting.ColorSelection)
			onLongClick { itemLongClicked(item, this@with) }
		}
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bind(data.items[position])
	}

	/**
	 * Section lookups delegate to the current data's sections, so they change whenever new data is
	 * applied.
	 */
	override fun getSections(): Array<String> = data.sections.sections

	override fun getPositionForSection(sectionIndex: Int): Int = data.sections.getPositionForSection(sectionIndex)

	override fun getSectionForPosition(position: Int): Int = data.sections.getSectionForPosition(position)

	fun onStart(startStopDisposables: CompositeDisposable) {
		// The diff runs on a computation thread against the previously emitted data, then
		// swapping data and dispatching updates happen together on the main thread, keeping item
		// counts consistent.
		var diffBase = data.items
		// diffBase is a local captured by the lambda, so each onStart restarts diffing from the
		// adapter's data at that moment. nameForDisplay is the key given to diffDataClassLists.
		dataFlowable.observeOn(Schedulers.computation())
				.map {
					val diff = diffDataClassLists(diffBase, it.items) { item -> item.nameForDisplay }
					// Advanced right away, so the next emission diffs against this list even
					// before the main thread has applied it.
					diffBase = it.items
					it to diff
				}
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ (newData, result) ->
					data = newData
					result.dispatchUpdatesTo(this)
				}, {
					// An error ends this subscription, so no further emissions arrive until
					// onStart runs again.
					CrashInDebug.with("FavoriteTabAdapter", it)
				}).addTo(startStopDisposables)
	}

	class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

		lateinit var item: Item
		private val avatar = itemView.findViewById<ImageView>(R.id.avatar_icon)
		private val presenceIcon = itemView.findViewById<ImageView>(R.id.presence_icon)
		private val name = itemView.findViewById<TextView>(R.id.list_item_title)

		fun bind(item: Item) {
			this.item = item
			avatar.run {
				// Glide shows default_avatar while loading and when avatarUri is null.
				getGlideSafe().load(item.avatarUri).placeholder(R.drawable.default_avatar).fallback(R.drawable.default_avatar).into(this)
			}
			item.presenceIcon?.let {
				presenceIcon.setImageResource(it)
				presenceIcon.visibility = View.VISIBLE
			} ?: run { presenceIcon.visibility = View.GONE }
			name.text = item.nameForDisplay
		}
	}

}
