/*
 * Developer options screen: a test button that shows a toast, and a list built from
 * presenter.items. A tap on a row runs the row's func through the presenter when it has one, and
 * otherwise smooth-scrolls the list. A long press moves the row two places down. Menu items with
 * ids SCROLL and DELETE scroll three rows forward or back. The layout manager and adapter are kept
 * in screen fields, so the click handlers scroll the same instance and notify the adapter after
 * changing presenter.items.
 */
package com.lanvino.voip.ui.main.settings.developer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.customelements.internal.views.undo.UndoActionView
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.ScrollLinearLayoutManager
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.DeveloperScreenBinding

internal class DeveloperScreen :
    AbstractScreen<DeveloperScreenPresenter, DeveloperScreenBinding>() {
    /**
     * Matched against menuItem.itemId in onMenuItemClick, where SCROLL moves forward and DELETE
     * moves back, and also tested in onItemClicked.
     */
    val SCROLL = 0
    val DELETE = 1
    private val branding: Branding
        get() = BriaGraph.branding

    private lateinit var adapter: DeveloperScreenAdapter

    override fun getPresenterClass(): Class<out DeveloperScreenPresenter> {
        return DeveloperScreenPresenter::class.java
    }

    override fun getMenuId(): Int {
        return R.menu.developer_screen_menu
    }

    override fun getTitle(): String {
        return getString(R.string.tDeveloperOptions)
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): DeveloperScreenBinding {
        return DeveloperScreenBinding.inflate(inflater)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        with(binding.developerScreenBtnClickMe) {
            onClick {
                btnClickMeClicked()
            }
        }

        with(binding.developerScreenRecycler) {
            setHasFixedSize(true)
            // The this@DeveloperScreen qualifier writes the screen's own field rather than the
            // RecyclerView property, and that field is what moveLayoutManager and onItemClicked
            // scroll with.
            this@DeveloperScreen.layoutManager = ScrollLinearLayoutManager(
                activity,
                RecyclerView.VERTICAL,
                false
            )
            layoutManager = this@DeveloperScreen.layoutManager

            // The adapter reads presenter.items directly, so every removeItemAt/addItemAt below is
            // followed by a matching notify call.
            this@DeveloperScreen.adapter = DeveloperScreenAdapter(
                items = presenter.items,
                onItemClicked = ::onItemClicked,
                onItemLongClicked = ::onItemLongClicked,
                branding = branding
            )
            adapter = this@DeveloperScreen.adapter
        }
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        // Hides an undo bar that is still showing when the screen stops.
        if (undoAction != null && !undoAction!!.isHidden) undoAction!!.hide(true)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Ids 0 and 1 scroll, and 2 rebuilds the options menu; in every case the base class
            // still handles the click and supplies the return value.
            SCROLL, DELETE -> {
                moveLayoutManager(menuItem.itemId)
            }
            2 -> {
                activity.invalidateOptionsMenu()
            }
            else -> {
            }
        }
        return super.onMenuItemClick(menuItem)
    }

    private lateinit var layoutManager: RecyclerView.LayoutManager

    private fun moveLayoutManager(id: Int) {
        // Scrolls three items forward or back from the first visible item

        var position: Int
        var firstItemChild: View
        var firstItemPosition: Int
        // The first attached child is the topmost visible row, and its adapter position is the
        // starting point for the three-row step.
        firstItemChild = binding.developerScreenRecycler.getChildAt(0)
        firstItemPosition = binding.developerScreenRecycler.getChildAdapterPosition(firstItemChild)
        position = when (id) {
            SCROLL -> firstItemPosition + 3
            DELETE -> firstItemPosition - 3
            else -> -1
        }

        //Keep the position within the list bounds
        position = if (position >= 0) {
            if (position >= presenter.items.size) {
                presenter.items.size - 1
            } else {
                position
            }
        } else {
            0
        }
        // With an empty list the clamp yields size - 1 = -1, so this check stops the scroll.
        if (position >= 0 && position < presenter.items.size) {
            layoutManager.smoothScrollToPosition(binding.developerScreenRecycler, null, position)
        }
    }

    private fun btnClickMeClicked() {
        toastLong("Go, add some code here.")
    }

    private fun onItemClicked(item: DeveloperScreenPresenter.Item, index: Int) {

        when {
            // A row with a func is handed to the presenter; otherwise the list smooth-scrolls to
            // index + 2.
            item.func != null -> {
                presenter.call(item.func)
            }
            SCROLL == SCROLL -> {
                layoutManager.smoothScrollToPosition(
                    binding.developerScreenRecycler,
                    null,
                    index + 2
                )
            }
            SCROLL == DELETE -> {

                //Activating undo action
                val dataItem: DeveloperScreenPresenter.Item = presenter.items[index]
                // The item is read before removal so onUndoClicked can put it back at the same
                // index.
                presenter.removeItemAt(index)
                adapter.notifyItemRemoved(index)

                if (!undoAction!!.isHidden) undoAction!!.hide(true)
                undoAction!!
                    .setMessageText(R.string.tPlaceholderUndoAction)
                    .setListener(object : UndoActionView.UndoActionListener {
                        override fun onUndoClicked() {
                            Toast.makeText(
                                activity,
                                "Reverting.. index: $index", Toast.LENGTH_SHORT
                            ).show()
                            presenter.addItemAt(
                                index,
                                dataItem
                            )
                            adapter.notifyItemInserted(index)
                            binding.developerScreenRecycler.invalidate()
                        }

                        override fun onUndoHidden() {
                            Toast.makeText(
                                activity,
                                "Item permanently deleted, index: $index", Toast.LENGTH_SHORT
                            ).show()
                        }
                    }).show(1)
            }
        }
    }

    private fun onItemLongClicked(item: DeveloperScreenPresenter.Item, index: Int) {
        // Example with 10 items: index 6 passes (9 <= 9) and ends at 8; index 7 fails (10 > 9) and
        // nothing moves.
        val dataItem = presenter.items[index]
        //Ensure that it's not past the maximum index
        if (index + 3 <= presenter.items.size - 1) {
            presenter.removeItemAt(index)
            // After the removal, every row past index has moved up by one, so inserting at index +
            // 2 lands the item two places below where it started.
            presenter.addItemAt(
                index + 2,
                dataItem
            )

            // Reports the remove and insert as one move, so the adapter stays in sync with
            // presenter.items.
            adapter.notifyItemMoved(index, index + 2)
        }
    }
}
