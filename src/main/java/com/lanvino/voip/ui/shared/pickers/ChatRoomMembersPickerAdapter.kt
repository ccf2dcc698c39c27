/*
 * Shows chat participants from a stream of picker list data in a RecyclerView, with placeholder
 * rows when there are no buddies or no matches. The adapter first shows the cached list from the
 * shared adapter state; once onStart subscribes, each new emission is diffed and applied in the
 * subscriber, which swaps the list and dispatches per-row updates. Selection lives in that shared
 * state: a selected buddy row shows a tinted check mark in place of its avatar.
 * selectionStateChangedFor requests a rebind of a single row, and the SectionIndexer methods
 * delegate to the current list's sections.
 */
package com.lanvino.voip.ui.shared.pickers

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.tintWithColorProper
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.diffDataClassLists
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.CrashInDebug

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import com.lanvino.voip.R

class ChatRoomMembersPickerAdapter(
		private val adapterState: ChatRoomMembersPickerPresenter.AdapterState,
		private var dataFlowable: Flowable<ChatRoomMembersPickerPresenter.ListData>,
		private val onItemClicked: (ChatRoomMembersPickerPresenter.Item.Buddy) -> Unit,
		private val branding: Branding
) : RecyclerView.Adapter<ChatRoomMembersPickerAdapter.ViewHolder>(),
		SectionIndexer {

	/**
	 * Starts from the cached list so that item count and sections are valid before onStart
	 * subscribes; afterwards it is replaced only in the subscriber.
	 */
	private var data: ChatRoomMembersPickerPresenter.ListData = adapterState.cachedData

	fun onStart(startStopDisposables: CompositeDisposable) {

		// The diff runs on the computation scheduler against the previously emitted list, so
		// large lists are compared off the main thread; only the result is applied in the
		// subscriber.
		var previous = data
		// previous advances as soon as an emission is mapped, so each diff compares against the
		// last emitted list even if the subscriber has not yet applied it.
		val diffFlowable =
				dataFlowable.observeOn(Schedulers.computation())
						.map { listData ->
							val old = previous
							previous = listData
							// Buddies are matched by their key, other items by themselves
							listData to diffDataClassLists(old.items, listData.items) { item ->
								if (item is ChatRoomMembersPickerPresenter.Item.Buddy) item.buddyKey else item
							}
						}
		diffFlowable.subscribeOnStart(startStopDisposables) { (newData, diffResult) ->
			data = newData
			// The new list is assigned before dispatching, so the binds and counts triggered by
			// the dispatch read the new data.
			diffResult.dispatchUpdatesTo(this@ChatRoomMembersPickerAdapter)
		}
	}

	override fun getItemCount(): Int {
		return data.items.size
	}

	/**
	 * Layout resource ids double as view types, so onCreateViewHolder can inflate straight from
	 * viewType.
	 */
	override fun getItemViewType(position: Int): Int {
		val item = data.items[position]
		return when (item) {
			is ChatRoomMembersPickerPresenter.Item.Buddy -> R.layout.avatar_name_list_item
			is ChatRoomMembersPickerPresenter.Item.NoBuddies,
			is ChatRoomMembersPickerPresenter.Item.NoMatches -> R.layout.recycler_no_data_item
		}
	}

	override fun onCreateViewHolder(
			parent: ViewGroup,
			viewType: Int
	): ViewHolder = inflateForRecycler(parent, viewType).let { view ->
		when (viewType) {
			R.layout.avatar_name_list_item -> createBuddyViewHolder(view)
			R.layout.recycler_no_data_item -> ViewHolder.EmptyItemViewHolder(view)
			else -> {
				CrashInDebug.with("ChatRoomMembersPickerAdapter", "Unknown view type: $viewType")
				ViewHolder.EmptyItemViewHolder(view)
			}
		}
	}

	override fun onBindViewHolder(
			holder: ViewHolder,
			position: Int
	) {
		// The casts rely on getItemViewType having given each item kind the layout whose holder
		// onCreateViewHolder builds.
		val item = data.items[position]

		// @formatter:off
		ensure exhaustive when (item) {
			is ChatRoomMembersPickerPresenter.Item.NoBuddies,
			is ChatRoomMembersPickerPresenter.Item.NoMatches -> (holder as ViewHolder.EmptyItemViewHolder).bind(item)
			is ChatRoomMembersPickerPresenter.Item.Buddy -> (holder as ViewHolder.BuddyHolder).bind(item, adapterState)
		}
		// @formatter:on
	}

	private fun createBuddyViewHolder(view: View): ViewHolder.BuddyHolder {
		val holder = ViewHolder.BuddyHolder(view, branding)
		// One listener per holder reads holder.item at click time, so it follows every rebind; the
		// holder must have been bound before it can be clicked.
		view.onClick {
			onItemClicked(holder.item)
		}
		branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
		return holder
	}

	override fun getSections(): Array<String> = data.sections.sections

	override fun getPositionForSection(sectionIndex: Int): Int = data.sections.getPositionForSection(sectionIndex)

	override fun getSectionForPosition(position: Int): Int = data.sections.getSectionForPosition(position)

	fun selectionStateChangedFor(key: XmppChatParticipantKey) {
		// Finds the first buddy with a matching key; an unknown key yields -1 and no update.
		val index = data.items.filterIsInstance<ChatRoomMembersPickerPresenter.Item.Buddy>().indexOfFirst {
			it.buddyKey == key
		}
		if(index >= 0){
			notifyItemChanged(index)
		}
	}

	sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		class EmptyItemViewHolder(itemView: View) : ViewHolder(itemView) {

			private val text: TextView = itemView.findViewById(R.id.recycler_no_data_item_text)

			fun bind(
					baseItem: ChatRoomMembersPickerPresenter.Item
			) {
				// Items are compared with the two placeholder values; any other item leaves the
				// text empty.
				text.text = when {
					baseItem == ChatRoomMembersPickerPresenter.Item.NoBuddies -> text.context.getString(R.string.tBuddiesEmpty)
					baseItem == ChatRoomMembersPickerPresenter.Item.NoMatches -> text.context.getString(R.string.tNoMatchesFound)
					else -> ""
				}
			}

		}

		class BuddyHolder(itemView: View,
		                  private val branding: Branding)
			: ViewHolder(itemView) {

			lateinit var item: ChatRoomMembersPickerPresenter.Item.Buddy
			private val avatar: ImageView = itemView.findViewById(R.id.avatar_icon)
			private val presenceIcon: ImageView = itemView.findViewById(R.id.presence_icon)
			private val name: TextView = itemView.findViewById(R.id.list_item_title)
			/**
			 * Built once per holder, on the first selected bind, and tinted with the brand tint
			 * colour; the !! requires the drawable resource to resolve.
			 */
			private val checkMark: Drawable by lazy {
				AppCompatResources.getDrawable(
						avatar.context,
						R.drawable.ic_checkmark
				)!!
						.tintWithColorProper(branding.getColorBrandTint().value)
			}
			fun bind(
					item: ChatRoomMembersPickerPresenter.Item.Buddy,
					adapterState: ChatRoomMembersPickerPresenter.AdapterState) {
				this.item = item

				// Selection is read from the shared state at bind time, so a change shows only
				// after the row is rebound.
				if (adapterState.selectedBuddies.contains(item.buddyKey)) {
					avatar.getGlideSafe().load(checkMark).into(avatar)
				} else {
					avatar.loadAvatar(Avatar.of(item.avatar))
				}

				presenceIcon.setImageResource(item.presenceIcon)
				// The presence string resource gives the icon a spoken description alongside the
				// image.
				presenceIcon.contentDescription = presenceIcon.context.getString(item.presenceString)

				name.text = item.name
			}
		}
	}
}
