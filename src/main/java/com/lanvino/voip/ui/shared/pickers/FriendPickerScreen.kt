/*
 * Shows the friend picker, which has a spinner for all or online buddies, a search field and a
 * list, all backed by FriendPickerPresenter. onCreate feeds user input into the presenter's
 * buddyAvailability and searchText, and each change triggers a rebuild. NewData events, received
 * between onStart and onStop, push cachedList into the adapter and switch the empty-state text.
 * Clicking an item writes the buddy's key and conversation type into the creation bundle and
 * publishes that bundle as the screen's result.
 */
package com.lanvino.voip.ui.shared.pickers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.customelements.internal.SpinnerUtils
import com.lanvino.common.databinding.FriendPickerScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.visible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.colorFastRecycler
import com.lanvino.common.uiframework.presenters.IPresenterObserver
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.util.genband.FriendUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.im.chatroom.add.afterChange

class FriendPickerScreen : AbstractScreen<FriendPickerPresenter, FriendPickerScreenBinding>() {

	private val branding: Branding get() = BriaGraph.branding
	private lateinit var adapter: FriendPickerAdapter
	private lateinit var createBundle: Bundle

	override fun getTitle() = getString(R.string.tChooseBuddyRecipient)

	override fun getPresenterClass() = FriendPickerPresenter::class.java

	override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = FriendPickerScreenBinding.inflate(inflater)

	override fun onCreate(b: Bundle?) {
		super.onCreate(b)

		// The bundle must be non-null. It is kept so that onItemClicked can add the chosen buddy
		// to it and publish it as the result.
		createBundle = b!!

		// Without the saved-state key the presenter is reset, so a fresh picker starts with empty
		// search text and an empty list.
		if (!b.containsKey("FriendPickerScreenSCREEN_STATE")) {
			presenter.cleanSlate()
		}

		binding.friendPickerScreenRecycler.colorFastRecycler()

		SpinnerUtils.populateSpinner(binding.friendPickerScreenSpinner, *arrayOf(
				getString(R.string.tDisplayAllBuddies),
				getString(R.string.tDisplayOnlyOnlineBuddies)
		))

		// Maps the current availability to its spinner row, with All as 0 and Online as 1. The row
		// is selected only when it is in range and not already selected.
		when (presenter.buddyAvailability) {
			BuddyAvailability.All -> 0
			BuddyAvailability.Online -> 1
		}.let {
			if (it >= 0 && it < binding.friendPickerScreenSpinner.adapter.count && it != binding.friendPickerScreenSpinner.selectedItemPosition) {
				binding.friendPickerScreenSpinner.setSelection(it)
			}
		}

		SpinnerUtils.setSpinnerListener(binding.friendPickerScreenSpinner, object : SpinnerUtils.OnItemSelectedAdapter() {
			override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
				// Any row other than 1 counts as All, and the assignment reruns the presenter's
				// filter.
				presenter.buddyAvailability = if (position == 1) BuddyAvailability.Online else BuddyAvailability.All
			}
		})

		// The saved text is restored before the change listener is attached, so this setText does
		// not write back into the presenter.
		binding.friendPickerScreenSearchText.setText(presenter.searchText)

		binding.friendPickerScreenSearchText.afterChange { presenter.searchText = it }

		binding.friendPickerScreenRecycler.layoutManager = PatchedLinearLayoutManager(activity)
		adapter = FriendPickerAdapter(presenter.cachedList, branding, ::onItemClicked)
		binding.friendPickerScreenRecycler.adapter = adapter
		// Restores the list's layout state saved under this key, if there is any.
		binding.friendPickerScreenRecycler.layoutManager?.onRestoreInstanceState(b.getParcelable("FriendPickerScreenRECYCLER_STATE"));
	}

	override fun onPresenterEvent(event: PresenterEvent) {
		when (event.type) {
			FriendPickerPresenter.Event.NewData -> {
				adapter.setData(presenter.cachedList)
				updateRecyclerVisibility()
			}
		}
	}

	private fun updateRecyclerVisibility() = presenter.cachedList.let {
		if (it.isEmpty()) {
			binding.friendPickerScreenRecycler.visible = false
			binding.friendPickerScreenNoData.visible = true
			// An empty list with no search text means there are no friends at all; otherwise the
			// search matched nothing.
			if (presenter.searchText.isEmpty()) {
				binding.friendPickerScreenNoData.setText(R.string.tFriendsEmpty)
			} else {
				binding.friendPickerScreenNoData.setText(R.string.tNoMatchesFound)
			}
		} else {
			binding.friendPickerScreenRecycler.visible = true
			binding.friendPickerScreenNoData.visible = false
		}
	}

	private fun onItemClicked(item: FriendListItem) {
		dismissScreenHolderDialog()
		with(item) {
			val friendKey = when (val source = source) {
				is FriendListItem.Source.Friend -> FriendUtils.getFriendKey(source.friend)
				is FriendListItem.Source.Xmpp -> source.xmppBuddy.buddyKey
				is FriendListItem.Source.Sip -> source.sipBuddy.buddyKey
			}
			// The result carries a one-element list of buddy IDs, and the conversation type is
			// derived from that same key.
			createBundle.putStringArrayList("BUDDY_IDS", arrayListOf(friendKey))
			createBundle.putInt("CONVERSATION_TYPE", FriendUtils.getImTypeFromFriendKey(friendKey))
		}
		publishResult(createBundle)
	}

	override fun onStart(b: Bundle?) {
		super.onStart(b)
		// Presenter events are received only while the screen is started; the cast gives the
		// observer the presenter's event type.
		presenter.subscribe(this as IPresenterObserver<FriendPickerPresenter.Event>)
	}

	override fun onStop(finishing: Boolean) {
		super.onStop(finishing)
		presenter.unsubscribe(this as IPresenterObserver<FriendPickerPresenter.Event>)
	}
}
