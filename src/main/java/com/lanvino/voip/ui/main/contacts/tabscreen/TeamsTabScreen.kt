/*
 * Shows the team contacts in a fast-scrolling list backed by TeamsTabPresenter, switching between
 * the list and a text view according to the presenter's textVisible stream. onCreate hands the
 * presenter's listData, data and selectionData to one TeamsTabAdapter. onStart subscribes the
 * screen and the adapter for the started period, and onStop unsubscribes the presenter. Search
 * messages from the contact root screen call presenter.search and show or hide the alphabet
 * indexer. A tap opens buddy details, and a long press on a phone opens a popup offering chat or
 * details; each route passes a Bundle to the coordinator.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.colorFastRecycler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.voip.R
import com.lanvino.voip.databinding.TeamsTabScreenLayoutBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

internal class TeamsTabScreen : AbstractScreen<TeamsTabPresenter, TeamsTabScreenLayoutBinding>(), ICareAboutOnlineFilter {

    override fun getPresenterClass(): Class<TeamsTabPresenter> = TeamsTabPresenter::class.java

    private val branding: Branding
        get() = BriaGraph.branding

    private val recyclerView: FastScrollerRecyclerView
        get() = binding.teamsRecycler

    private val textView: TextView
        get() = binding.teamsTextView

    /**
     * Each assignment re-checks the indexer, so opening search hides it at once without waiting
     * for a list update.
     */
    private var isSearchViewOpen = false
        set(value) {
            field = value
            updateIndexerVisibility()
        }

    private val TAG = "TeamsTabScreen"
    override fun getTitle(): String? = null


    private lateinit var mAdapter: TeamsTabAdapter

    private val KEY_LAYOUT_MANAGER_STATE = "KEY_LAYOUT_MANAGER_STATE"

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): TeamsTabScreenLayoutBinding {
        return TeamsTabScreenLayoutBinding.inflate(inflater)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
    }

    override fun onCreate(stateBundle: Bundle?) {
        super.onCreate(stateBundle)
        recyclerView.colorFastRecycler()
        // mAdapter is lateinit and is built here, before onStart calls mAdapter.onStart. The
        // adapter reads the presenter's own list, data and selection objects, so changes the
        // presenter makes to them reach the list.
        mAdapter = TeamsTabAdapter(
                presenter.listData,
                presenter.data,
                presenter.selectionData,
                isInTabletMode,
                this::itemClicked,
                this::itemLongClicked,
                branding
        )

        recyclerView.layoutManager = PatchedLinearLayoutManager(activity as Context)
        recyclerView.adapter = mAdapter;
        // Restores the scroll position that onSaveState stored under KEY_LAYOUT_MANAGER_STATE. On
        // a first creation the bundle is null, so null is passed.
        recyclerView.layoutManager?.onRestoreInstanceState(stateBundle?.getParcelable(KEY_LAYOUT_MANAGER_STATE))
    }

    override fun onStart(stateBundle: Bundle?) {
        super.onStart(stateBundle)
        presenter.subscribe(this)
        // When the flag is true the text view shows and the list hides, and the reverse when
        // false. The indexer is re-checked because its section count may have changed.
        presenter.textVisible.subscribeOnStart(mStartStopDisposables) {
            textView.setVisible(it)
            recyclerView.setVisible(!it)
            updateIndexerVisibility()
        }
        mAdapter.onStart(mStartStopDisposables)

        // Restore the selected buddy and scroll the list to it
        if (stateBundle != null &&
                stateBundle.containsKey("XmppBuddyDisplayPresenter.KEY_BUDDY_ID")) {

            val buddyId = stateBundle.getString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID")
            // The safe cast gives null for a buddy that is not an XmppBuddy, so such a buddy is
            // handled the same as one that was not found.
            val buddy = (BriaGraph.buddies.getBuddyByNewKey(buddyId
                    ?: "") as? XmppBuddy)
            if (buddy != null) {
                // Marks the buddy as selected by key. The full redraw below lets the adapter show
                // that selection on the rows already bound.
                presenter.selectionData.selectedBuddy = buddy.key
                var position = presenter.listData.items.indexOfFirst { it.buddyKey == buddy.key }
                recyclerView.layoutManager?.scrollToPosition(position)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun updateIndexerVisibility() {
        // The indexer shows only while search is closed and there are more than 10 sections. For
        // example, 11 sections with search closed shows it, and 10 sections hides it.
        val isIndexerVisible = !isSearchViewOpen && presenter.listData.sections.sections.size > 10
        recyclerView.setAlphabetIndexerVisibility(isIndexerVisible)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        // Saves the layout manager state that onCreate reads back.
        stateBundle.putParcelable(KEY_LAYOUT_MANAGER_STATE, recyclerView.layoutManager?.onSaveInstanceState())
    }

    private fun showOptionsDialog(anchor: View, buddy: XmppBuddy) {
        val popup = PopupMenu(activity as Context, anchor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        popup.inflate(R.menu.teams_contact_list_operations)
        popup.onMenuItemClickWithCatch {
            // Menu items other than these two do nothing.
            when (it.itemId) {
                R.id.contact_option_im -> {
                    showImScreen(buddy)
                }
                R.id.contact_option_view -> {
                    showDetailsScreen(buddy)
                }
            }
        }
        showPopupMenu(popup)
    }

    override fun onNewMessage(data: Bundle, sender: IScreenEnum) {
        super.onNewMessage(data, sender)
        // Only messages from the contact root screen are handled. Close ends the search and can
        // bring the indexer back, while clear empties the query but keeps search open. If a bundle
        // holds several keys they run in this order, so the last key present decides
        // isSearchViewOpen.
        if (sender === EMainScreenList.CONTACT_ROOT_SCREEN) {
            if (data.containsKey("SEARCH_VALUE_KEY")) {
                isSearchViewOpen = true
                presenter.search(data["SEARCH_VALUE_KEY"] as String)
            }

            if (data.containsKey("SEARCH_CLOSE_KEY")) {
                isSearchViewOpen = false
                presenter.search("")
            }

            if (data.containsKey("SEARCH_CLEAR_KEY")) {
                isSearchViewOpen = true
                presenter.search("")
            }
        }
    }

    /**
     * The online filter is kept by the presenter, and this screen only passes it on.
     */
    override fun setBuddyAvailability(buddyAvailability: BuddyAvailability) {
        presenter.buddyAvailabilityChanged(buddyAvailability)
    }

    override fun getBuddyAvailability(): BuddyAvailability {
        return presenter.buddyAvailability
    }

    private fun itemClicked(item: TeamsTabPresenter.Item) {
        showDetailsScreen(item.buddy)
    }

    private fun itemLongClicked(item: TeamsTabPresenter.Item, view: View) {
        // Long presses do nothing in tablet mode. On a phone they open the popup anchored to the
        // pressed row's view.
        if (!isInTabletMode) {
            val listener = PopupMenu.OnMenuItemClickListener {
                when (it!!.itemId) {
                    R.id.contact_option_im -> {
                        showImScreen(item.buddy)
                    }
                    R.id.contact_option_view -> {
                        showDetailsScreen(item.buddy)
                    }
                }
                true
            }
            showOptionsDialog(view, item.buddy)
        }
    }

    private fun showDetailsScreen(buddy: XmppBuddy) {
        val bundle = Bundle()
        // Uses the same key that onStart reads to restore the selected buddy.
        bundle.putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", buddy.buddyKey)
        coordinator.flow(bundle).goTo(EMainScreenList.XMPP_BUDDY_DISPLAY)
    }

    private fun showImScreen(buddy: XmppBuddy) {
        val bundle = Bundle()
        // The conversation screen gets the XMPP chat type and a list holding only this buddy's
        // new-style key.
        bundle.putInt("CONVERSATION_TYPE", ChatType.XMPP.typeId)

        val list = ArrayList<String>()
        list.add(BuddyKeyUtils.getNewBuddyKey(buddy))
        bundle.putStringArrayList("BUDDY_IDS", list)
        coordinator.flow(bundle).goTo(EMainScreenList.CONVERSATION)
    }
}
