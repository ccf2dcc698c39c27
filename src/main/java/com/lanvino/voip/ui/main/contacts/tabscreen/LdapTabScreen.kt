/*
 * Shows the LDAP contacts tab as a list driven by LdapTabPresenter, showing either a progress
 * indicator, a description text or the recycler depending on loading state and presenter events.
 * onCreate builds the adapter from the presenter's data and adapter state and restores the saved
 * scroll position. onStart subscribes to the presenter and its loading stream, and onStop
 * unsubscribes. Search text and clear requests from the contact root screen reach the presenter
 * through onNewMessage. A tap opens the contact display screen, and a long press shows a popup
 * menu with a view option when not in tablet mode.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.PopupMenu

import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.LdapTabScreenLayoutBinding
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.contacts.tabscreen.LdapTabPresenter.Events
import com.lanvino.voip.ui.main.misc.EMainScreenList

/**
 * Bundle key for the layout manager state: onSaveState writes it and onCreate reads it back.
 */
private const val RECYCLER_STATE = "LdapTabScreen.RECYCLER_STATE"
private const val TAG = "LdapTabScreen"

class LdapTabScreen : AbstractScreen<LdapTabPresenter, LdapTabScreenLayoutBinding>() {

    private lateinit var adapter: LdapTabAdapter

    /**
     * These getters read from BriaGraph on every access instead of keeping a copy.
     */
    private val branding get() = BriaGraph.branding
    private val ldapContactNameFormatterHolder get() = BriaGraph.ldapContactNameFormatterHolder

    private val recycler get() = binding.ldapTabLayoutRecycler
    private val progress get() = binding.ldapTabScreenProgress
    private val description get() = binding.ldapTabScreenDesc

    override fun getPresenterClass(): Class<LdapTabPresenter> {
        return LdapTabPresenter::class.java
    }

    /**
     * The safe cast drops events of any other type, so only this presenter's Events are handled.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        (event.type as? Events)?.let {
            Log.i(TAG, "Presenter Event: ${it.name}")
            when (it) {
                Events.FIRE_RECYCLER_CONTENT -> {
                    recycler.setVisible(true)
                    progress.setVisible(false)
                    description.setVisible(false)
                }
                // Shows the fixed no-results text, while the loading-finished path in onStart
                // shows the presenter's error string instead.
                Events.FIRE_EMPTY_RECYCLER_CONTENT -> {
                    recycler.setVisible(false)
                    progress.setVisible(false)
                    description.setVisible(true)
                    description.setText(R.string.tNoResults)
                }
                Events.LIST_UPDATED -> {
                    // Writes the presenter's current data into the adapter; because adapter is
                    // lateinit, this event must not arrive before onCreate has run.
                    adapter.setData(presenter.getData())
                }
                else -> { /* NOP */ }
            }
        }
    }

    override fun getTitle(): String {
        return ""
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): LdapTabScreenLayoutBinding {
        return LdapTabScreenLayoutBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        recycler.layoutManager = PatchedLinearLayoutManager(activity)
        adapter = LdapTabAdapter(
            ldapContactNameFormatter = ldapContactNameFormatterHolder.getCurrent(),
            onItemClicked = ::onItemClicked,
            onItemLongClicked = ::onItemLongClicked,
            branding = branding,
            data = presenter.getData(),
            adapterState = presenter.adapterState
        )
        recycler.adapter = adapter
        // With no saved bundle, for example on first creation, null is passed to the layout
        // manager.
        recycler.getLayoutManager()?.onRestoreInstanceState(savedInstanceState?.getParcelable(RECYCLER_STATE))
    }

    private fun showOptionsDialog(
        view: View,
        item: LdapContactDataObject
    ) {
        // The popup is anchored to the long-pressed row. Only the view item has an action, so
        // other menu IDs do nothing.
        PopupMenu(
            activity, view,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        ).apply {
            inflate(R.menu.remote_contact_tab_operations)
            onMenuItemClickWithCatch {
                when (it.itemId) {
                    R.id.contact_option_view -> {
                        showDetailsScreen(item)
                    }
                }
            }
            showPopupMenu(this)
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)

        presenter.subscribe(this)

        // true shows only the progress indicator. false shows the description with the presenter's
        // error string when there are no items, and the list otherwise. For example, a finished
        // load with 0 items shows the error string.
        presenter.isLoadingProcessor().subscribeOnStart(mStartStopDisposables) {
            if (it) {
                progress.setVisible(true)
                description.setVisible(false)
                recycler.setVisible(false)
            } else {
                if (presenter.getData().items.isEmpty()) {
                    description.setVisible(true)
                    progress.setVisible(false)
                    recycler.setVisible(false)
                    description.setText(presenter.getErrorDataString())
                } else {
                    recycler.setVisible(true)
                    progress.setVisible(false)
                    description.setVisible(false)
                }
            }
        }
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)

        // Balances the subscribe call made in onStart.
        presenter.unsubscribe(this)
    }

    override fun onSaveState(state: Bundle) {
        super.onSaveState(state)

        state.putParcelable(
            RECYCLER_STATE,
            recycler.getLayoutManager()?.onSaveInstanceState()
        )
    }

    override fun onNewMessage(data: Bundle, fromScreen: IScreenEnum) {
        super.onNewMessage(data, fromScreen)

        // Only messages from the contact root screen are handled. A null search value becomes an
        // empty string. The clear key is checked after the value key, so when both are present the
        // clear runs last.
        if (fromScreen == EMainScreenList.CONTACT_ROOT_SCREEN) {
            if (data.containsKey("SEARCH_VALUE_KEY")) {
                presenter.searchText = data.getString("SEARCH_VALUE_KEY") ?: ""
            }
            if (data.containsKey("SEARCH_CLOSE_KEY")) {
                // do nothing
            }
            if (data.containsKey("SEARCH_CLEAR_KEY")) {
                presenter.clearAllSearchData()
            }
        }
    }

    private fun onItemClicked(item: LdapContactDataObject) {
        showDetailsScreen(item)
    }

    private fun onItemLongClicked(view: View, item: LdapContactDataObject) {
        // The options popup appears only outside tablet mode; a tap still opens the details screen
        // in either mode.
        if (!isInTabletMode()) {
            showOptionsDialog(view, item)
        }
    }

    private fun showDetailsScreen(item: LdapContactDataObject) {
        // Builds an LDAP-contact bundle for the item and navigates to the contact display screen
        // with it.
        coordinator.flow(ContactDisplayScreen.bundleForLdapContact(item)).goTo(EMainScreenList.CONTACT_DISPLAY)
    }
}
