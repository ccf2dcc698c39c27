/*
 * Shows the friend directory list in a recycler and switches between a progress view, a "no
 * results" text and the list. Search text, close and clear requests from the contact root screen
 * are passed to the presenter. Each `LIST_UPDATED` event from the presenter hands its current data
 * to the adapter. A tap on a contact opens its display screen, and a long press opens an options
 * menu outside tablet mode. The presenter is subscribed from `onStart` to `onStop`, and the list
 * scroll position is saved and restored through the state bundle.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.PopupMenu

import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.GbDirectoryLayoutBinding
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList

class FriendDirectoryTabScreen : AbstractScreen<
        FriendDirectoryTabPresenter,
        GbDirectoryLayoutBinding>() {

    private val branding
        get() = BriaGraph.branding

    private val commonNameFormatterHolder
        get() = BriaGraph.commonNameFormatterHolder

    private val recycler get() = binding.friendDirectoryLayoutRecycler
    private val progress get() = binding.friendDirectoryScreenProgress
    private val description get() = binding.friendDirectoryScreenDesc
    private lateinit var mAdapter: FriendDirectoryTabAdapter

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) =
        GbDirectoryLayoutBinding.inflate(inflater)

    override fun getTitle() = ""

    /**
     * Events of any other type are ignored. Each list update replaces the adapter's data and then
     * re-evaluates which of the three views is visible.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        val eventType = event.type as? FriendDirectoryTabPresenter.Events
            ?: return

        Log.i(TAG, "Presenter Event: ${eventType.name}")

        @Suppress("UNUSED_VARIABLE")
        val exhaustive = when (eventType) {
            FriendDirectoryTabPresenter.Events.LIST_UPDATED -> {
                mAdapter.setData(presenter.mData)
                updateRecyclerVisibility()
            }
        }
    }

    override fun getPresenterClass(): Class<FriendDirectoryTabPresenter> =
        FriendDirectoryTabPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter starts with the presenter's current data and shares the presenter's
        // `adapterState`, so that state survives with the presenter. The name formatter is read
        // once here.
        recycler.layoutManager = PatchedLinearLayoutManager(activity)
        mAdapter = FriendDirectoryTabAdapter(
            commonNameFormatter = commonNameFormatterHolder.getCurrent(),
            onItemClicked = ::onItemClicked,
            onItemLongClicked = ::onItemLongClicked,
            branding = branding,
            data = presenter.mData,
            adapterState = presenter.adapterState
        )
        recycler.adapter = mAdapter

        // A missing bundle or missing key gives null, which is passed to the layout manager as no
        // saved state.
        recycler.layoutManager
            ?.onRestoreInstanceState(
                savedInstanceState?.getParcelable(BUNDLE_RECYCLER_STATE_KEY)
            )
    }

    override fun onResume() {
        super.onResume()
        updateRecyclerVisibility()
    }

    private fun updateRecyclerVisibility() {
        // Loading takes precedence, so an empty list while data is still loading shows the
        // progress view rather than "no results".
        when {
            presenter.isDataLoading() -> {
                progress.setVisible(true)
                description.setVisible(false)
                recycler.setVisible(false)
            }

            presenter.mData.items.isEmpty() -> {
                description.setVisible(true)
                progress.setVisible(false)
                recycler.setVisible(false)
                description.setText(R.string.tNoResults)
            }

            else -> {
                recycler.setVisible(true)
                progress.setVisible(false)
                description.setVisible(false)
            }
        }
    }

    private fun showOptionsDialog(view: View, item: FriendDataObject) {
        val popup = PopupMenu(
            activity,
            view,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )
        popup.inflate(R.menu.remote_contact_tab_operations)
        // The menu inflated here handles only the view option, which opens the same details screen
        // as a tap.
        popup.onMenuItemClickWithCatch {
            when (it.itemId) {
                R.id.contact_option_view ->
                    showDetailsScreen(item)
            }
        }
        showPopupMenu(popup)
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // Subscribing is what attaches the presenter's observer to the contact module, so list
        // updates reach this screen only between `onStart` and `onStop`.
        presenter.subscribe(this)
    }

    override fun onStop(isFinishing: Boolean) {
        super.onStop(isFinishing)
        presenter.unsubscribe(this)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putParcelable(
            BUNDLE_RECYCLER_STATE_KEY,
            recycler.layoutManager?.onSaveInstanceState()
        )
    }

    /**
     * Only messages from the contact root screen are handled. The search value, close and clear
     * keys are checked in that order, so one bundle can set new text and then clear the directory
     * collection. A key present with a null string sets the search text to "". Visibility is
     * refreshed afterwards whichever keys were present.
     */
    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        if (sender == EMainScreenList.CONTACT_ROOT_SCREEN) {
            if (message.containsKey("SEARCH_VALUE_KEY")) {
                val value = message.getString("SEARCH_VALUE_KEY")
                presenter.searchText = value ?: ""
            }
            if (message.containsKey("SEARCH_CLOSE_KEY")) {
                presenter.stopRemoteProcess()

            }

            if (message.containsKey("SEARCH_CLEAR_KEY")) {
                presenter.clearAllSearchData()
            }

            updateRecyclerVisibility()
        }
    }

    //OPEN DISPLAY CONTACT SCREEN
    private fun showDetailsScreen(item: FriendDataObject) {
        // A contact without a unique identifier is still opened, with "" as its identifier in the
        // bundle.
        val contactName =
            item.uniqueIdentifier
        val screenData =
            ContactDisplayScreen.bundleForGenbandContact(contactName ?: "")
        coordinator.flow(screenData).goTo(EMainScreenList.CONTACT_DISPLAY)
    }

    private fun onItemClicked(item: FriendDataObject) {
        showDetailsScreen(item)
    }

    private fun onItemLongClicked(view: View, item: FriendDataObject) {
        // In tablet mode a long press does nothing.
        if (!isInTabletMode()) showOptionsDialog(view, item)
    }

    companion object {
        private const val TAG = "GBDirectoryTabScreen"
        /**
         * Built from `TAG` so the saved recycler position has a key specific to this screen in the
         * shared state bundle.
         */
        private const val BUNDLE_RECYCLER_STATE_KEY = "$TAG.RECYCLER_STATE"
    }
}
