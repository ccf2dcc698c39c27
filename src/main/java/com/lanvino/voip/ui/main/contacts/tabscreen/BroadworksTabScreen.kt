/*
 * Shows the BroadWorks contacts tab as a list, with a no-results message when the list is empty.
 * It subscribes to BroadworksTabPresenter between start and stop and hands each LIST_UPDATED list
 * to BroadworksTabAdapter. Search text arrives as messages from the contact root screen and is
 * passed on to the presenter. A tap, or the popup menu's view option, opens the contact display
 * screen for the item's userID, and the list's scroll state is saved and restored through the
 * screen's bundle.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.contacts.CommonNameFormatterHolder
import com.lanvino.common.controller.contacts.bw.BWContactDataObject
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.BroadworksTabScreenBinding
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList

/**
 * Bundle key under which the layout manager's saved scroll state is stored and read back.
 */
private const val RECYCLER_STATE = "BroadworksTabScreen.RECYCLER_STATE"

private const val TAG = "BroadworksTabScreen"

class BroadworksTabScreen : AbstractScreen<BroadworksTabPresenter, BroadworksTabScreenBinding>() {

    private val branding: Branding get() = BriaGraph.branding
    private val commonNameFormatterHolder: CommonNameFormatterHolder get() = BriaGraph.commonNameFormatterHolder

    private lateinit var adapter: BroadworksTabAdapter

    private val recycler: RecyclerView get() = binding.broadworksTabLayoutRecycler
    private val noData: TextView get() = binding.broadworksTabScreenNoData

    override fun getTitle() = ""

    override fun getPresenterClass() = BroadworksTabPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): BroadworksTabScreenBinding = BroadworksTabScreenBinding.inflate(inflater)

    override fun onPresenterEvent(event: PresenterEvent) {
        // Events of other types are ignored here.
        val eventType = event.type as? BroadworksTabPresenter.Events ?: return
        Log.i(TAG, "Presenter Event: ${eventType.name}")

        when (eventType) {
            BroadworksTabPresenter.Events.LIST_UPDATED -> {
                adapter.setData(presenter.data)
                updateRecyclerVisibility()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        recycler.layoutManager = PatchedLinearLayoutManager(activity)

        // The formatter is fetched once here, so the adapter keeps whichever formatter was current
        // when the screen was created; it starts out with the presenter's present data and shared
        // adapter state.
        adapter = BroadworksTabAdapter(
            commonNameFormatterHolder.getCurrent(),
            this@BroadworksTabScreen::onItemClicked,
            this@BroadworksTabScreen::onItemLongClicked,
            branding,
            presenter.data,
            presenter.adapterState
        )
        recycler.adapter = adapter

        // With no bundle, null is passed to the layout manager.
        recycler.layoutManager?.onRestoreInstanceState(bundle?.getParcelable(RECYCLER_STATE))
    }

    /**
     * Re-checks which of the list and the no-results message is shown whenever the screen is resumed.
     */
    override fun onResume() {
        super.onResume()

        updateRecyclerVisibility()
    }

    /**
     * The choice between the list and the message is based on the presenter's current data, not on
     * the adapter's contents.
     */
    private fun updateRecyclerVisibility() {
        if (presenter.data.items.isEmpty()) {
            recycler.setVisible(false)
            noData.setVisible(true)
            noData.setText(R.string.tNoResults)
        } else {
            recycler.setVisible(true)
            noData.setVisible(false)
        }
    }

    /**
     * The menu is inflated from the remote contact operations resource, and only the view option
     * is acted on; other items are ignored.
     */
    private fun showOptionsDialog(anchor: View, item: BWContactDataObject) {
        val popupMenu = PopupMenu(activity, anchor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
            inflate(R.menu.remote_contact_tab_operations)
        }

        popupMenu.onMenuItemClickWithCatch {
            if (it.itemId == R.id.contact_option_view) {
                showDetailsScreen(item)
            }
        }

        showPopupMenu(popupMenu)
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)

        // Subscribing makes the presenter attach its module observer and start a rebuild, so the
        // list is refreshed each time the screen starts.
        presenter.subscribe(this)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)

        presenter.unsubscribe(this)
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)

        stateBundle.putParcelable(RECYCLER_STATE, recycler.layoutManager?.onSaveInstanceState())
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)

        when (sender) {
            EMainScreenList.CONTACT_ROOT_SCREEN -> {

                if (message.containsKey("SEARCH_VALUE_KEY")) {
                    // Setting searchText only schedules a rebuild, so the visibility update below
                    // still reflects the previous data until LIST_UPDATED arrives. A missing
                    // string value is treated as an empty search.
                    presenter.searchText = message.getString("SEARCH_VALUE_KEY") ?: ""
                }
                if (message.containsKey("SEARCH_CLOSE_KEY")) {
                    // do nothing.
                }
                if (message.containsKey("SEARCH_CLEAR_KEY")) {
                    // do nothing.
                }

                updateRecyclerVisibility()
            }
            else -> {
            }
        }
    }

    private fun onItemClicked(item: BWContactDataObject) {
        showDetailsScreen(item)
    }

    private fun onItemLongClicked(anchor: View, item: BWContactDataObject) {
        // In tablet mode a long press has no effect.
        if (!isInTabletMode) {
            showOptionsDialog(anchor, item)
        } else {
            // do nothing
        }
    }

    private fun showDetailsScreen(item: BWContactDataObject) {
        // The details screen is located by userID alone.
        val bundle = ContactDisplayScreen.bundleForBroadworksContact(item.userID)
        coordinator.flow(bundle).goTo(EMainScreenList.CONTACT_DISPLAY)
    }
}
