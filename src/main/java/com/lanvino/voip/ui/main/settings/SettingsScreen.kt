/*
 * Shows the settings list and turns each tapped row into navigation, a dialog or a presenter call.
 * The adapter is built in onCreate from the presenter's items and adapter state. The screen
 * subscribes to the presenter in onStart and unsubscribes in onStop. In between, presenter events
 * either reload the adapter's items or invalidate the toolbar menu. The list's scroll state is
 * saved in onSaveState and restored in onCreate under one fixed bundle key.
 */
package com.lanvino.voip.ui.main.settings

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.databinding.SettingsScreenPBinding
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.mdm.gd.appkinetics.AppKineticsHandler
import com.lanvino.common.mdm.gd.exceptions.NoGoodServiceAppFoundException
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CustomWebTab
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.misc.EMainScreenList

@Suppress("PrivatePropertyName")
class SettingsScreen : AbstractScreen<SettingsScreenPresenter, SettingsScreenPBinding>(){

    private lateinit var adapter: SettingsScreenAdapter
    /**
     * Message key checked in onNewMessage. Only its presence matters; its value is never read.
     */
    val HELP_SELECTED_MSG = "help_selected"
    /**
     * Dialog id passed to showDialog and matched in createDialog. It also derives the bundle key
     * that carries the help URL between those two calls.
     */
    private val mGoodHelpDialogId = 2143244164

    /**
     * Read from BriaGraph on every access rather than cached.
     */
    private val branding: Branding get() {
        return BriaGraph.branding
    }

    /**
     * Resolved through binding on each access, so it is only usable after the layout has been
     * inflated.
     */
    private val recycler: RecyclerView get() {
        return binding.settingsScreenList
    }

    // Gives the dialog listeners in this package access to the protected presenter
    internal val screenPresenter: SettingsScreenPresenter get() {
        return presenter
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): SettingsScreenPBinding {
        return SettingsScreenPBinding.inflate(inflater)
    }

    override fun getPresenterClass(): Class<out SettingsScreenPresenter> {
        return SettingsScreenPresenter::class.java
    }

    override fun getTitle(): String {
        return getActivity().getString(R.string.tSettings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built before the presenter is subscribed in onStart, so it starts from whatever items
        // the presenter holds at creation. Row clicks come back through onItemClicked.
        adapter = SettingsScreenAdapter(presenter.items, isInTabletMode(), presenter.adapterState, branding) {
            onItemClicked(it)
        }
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(activity)
        // On tablets this clears the toolbar menu right after setup.
        updateToolbarMenuVisibility()
        // The layout manager must be set before this call, and the key must match the one written
        // in onSaveState.
        with(recycler.layoutManager) {
            this?.onRestoreInstanceState(savedInstanceState?.getParcelable("SettingsScreen.RECYCLER__STATE"))
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        with(recycler) {
            outState.putParcelable("SettingsScreen.RECYCLER__STATE", layoutManager?.onSaveInstanceState())
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // Paired with unsubscribe in onStop, so presenter events reach this screen only while it
        // is started.
        presenter.subscribe(this)
    }

    override fun onStop(finishing: Boolean) {
        presenter.unsubscribe(this)
        super.onStop(finishing)
    }

    private fun onItemClicked(item: SettingsScreenPresenter.Item) {
        ensure {
            // The sealed inner item's subtype picks the handler, and the smart cast exposes its
            // value.
            when (item.innerItem) {
                is SettingsScreenPresenter.InnerItem.SettingsListItem -> {
                    handleClickOnSettingsListItem(item.innerItem.value)
                }
                is SettingsScreenPresenter.InnerItem.CustomWebTab -> {
                    handleClickOnCustomWebTab(item.innerItem.value)
                }
            }
        }
    }

    private fun handleClickOnSettingsListItem(item: SettingsScreenPresenter.ESettingsListItem) {
        ensure {
            when (item) {
                SettingsScreenPresenter.ESettingsListItem.Broadworks -> {
                    coordinator.flow().goTo(EMainScreenList.BROADWORKS)
                }
                SettingsScreenPresenter.ESettingsListItem.Accounts -> {
                    coordinator.flow().goTo(EMainScreenList.ACCOUNT_LIST)
                }
                SettingsScreenPresenter.ESettingsListItem.Preferences -> {
                    coordinator.flow().goTo(EMainScreenList.PREFERENCES)
                }
                SettingsScreenPresenter.ESettingsListItem.Advanced -> {
                    coordinator.flow().goTo(EMainScreenList.ADVANCED)
                }
                SettingsScreenPresenter.ESettingsListItem.CollabSettings -> {
                    coordinator.flow().goTo(EMainScreenList.COLLAB_SETTINGS)
                }
                SettingsScreenPresenter.ESettingsListItem.ExtraItem -> {
                    // URL and title both come from the presenter for the extra item.
                    val bundle = Bundle().apply {
                        putString("webview_url", presenter.getExtraItemUrl())
                        putString("webview_title", presenter.extraItemName)
                    }
                    // parent is a property of the shared enum constant, so each path into WEBVIEW
                    // sets it to SETTINGS before navigating.
                    EMainScreenList.WEBVIEW.parent = EMainScreenList.SETTINGS
                    coordinator.flow(bundle).goTo(EMainScreenList.WEBVIEW)
                }
                SettingsScreenPresenter.ESettingsListItem.Help -> {
                    // The receiver is the help URL. When it is null or empty, the tap does
                    // nothing.
                    with(Utils.getHelpUrl(activity, BriaGraph.settings)) {
                        if (!TextUtils.isEmpty(this)) {
                            // Good Dynamics builds show a dialog instead of the webview. The URL
                            // is stored under the dialog's persistence key, and createDialog reads
                            // it back under the same key.
                            if (Utils.Build.isGoodDynamicsBuild(activity)) {
                                val bundle = Bundle(1)
                                bundle.putString(getDialogPersistenceKey(mGoodHelpDialogId), this)
                                showDialog(mGoodHelpDialogId, bundle)
                            } else {
                                val bundle = Bundle().apply {
                                    // this@with is needed because inside apply, this refers to the
                                    // Bundle, not the URL.
                                    putString("webview_url", this@with)
                                    putString("webview_title", getString(R.string.tHelp))
                                }
                                EMainScreenList.WEBVIEW.parent = EMainScreenList.SETTINGS
                                coordinator.flow(bundle).goTo(EMainScreenList.WEBVIEW)
                            }
                        }
                    }
                }
                SettingsScreenPresenter.ESettingsListItem.Premium -> {
                    coordinator.flow().goTo(EMainScreenList.PREMIUM_FEATURES)
                }
                SettingsScreenPresenter.ESettingsListItem.UpdateEmergencyAddress -> {
                    val bundle = Bundle().apply {
                        putString("webview_url", presenter.updateEmergencyAddressUrl)
                        putString("webview_title", getString(R.string.tUpdateEmergencyAddress))
                    }
                    EMainScreenList.EMERGENCY_WEBVIEW.parent = EMainScreenList.SETTINGS
                    coordinator.flow(bundle).goTo(EMainScreenList.EMERGENCY_WEBVIEW)
                }
                // Unlike the other web pages, this passes no title and sets no parent before going
                // to SSM_WEBVIEW.
                SettingsScreenPresenter.ESettingsListItem.Announcements -> {
                    val bundle = Bundle().apply {
                        putString("webview_url", presenter.ssmLink)
                    }
                    coordinator.flow(bundle).goTo(EMainScreenList.SSM_WEBVIEW)
                }
                SettingsScreenPresenter.ESettingsListItem.HelpDesk -> {
                    coordinator.flow().goTo(EMainScreenList.HELP_DESK)
                }
                SettingsScreenPresenter.ESettingsListItem.About -> {
                    coordinator.flow().goTo(EMainScreenList.ABOUT_SCREEN)
                }
                SettingsScreenPresenter.ESettingsListItem.Developer -> {
                    coordinator.flow().goTo(EMainScreenList.DEVELOPER_SCREEN)
                }
                SettingsScreenPresenter.ESettingsListItem.Security -> {
                    coordinator.flow().goTo(EMainScreenList.SECURITY)
                }
                SettingsScreenPresenter.ESettingsListItem.Logout -> {
                    // Logout runs directly only when the presenter reports that no warning is
                    // needed. Otherwise this branch throws.
                    if (presenter.showLogoutWarning()) {
                        throw IllegalStateException("Don't show dialogs like this")
                    } else {
                        presenter.logout()
                    }
                }
                // These constants have no click action on this screen; each branch throws if such
                // a row is tapped.
                SettingsScreenPresenter.ESettingsListItem.Share -> {
                    throw IllegalStateException("Not associated with any item")
                }
                SettingsScreenPresenter.ESettingsListItem.E911 -> {
                    throw IllegalStateException("Not associated with any item")
                }
                SettingsScreenPresenter.ESettingsListItem.Dnd -> {
                    throw IllegalStateException("Not associated with any item")
                }
                SettingsScreenPresenter.ESettingsListItem.Fwd -> {
                    throw IllegalStateException("Not associated with any item")
                }
                SettingsScreenPresenter.ESettingsListItem.Rmn -> {
                    throw IllegalStateException("Not associated with any item")
                }
                SettingsScreenPresenter.ESettingsListItem.Blocked -> {
                    throw IllegalStateException("Not associated with any item")
                }
            }
        }
    }

    private fun handleClickOnCustomWebTab(item: CustomWebTab) {
        val args = Bundle().apply {
            // The item's URL passes through LocalString.getBrandedString before it is handed to
            // the webview.
            putString("webview_url", LocalString.getBrandedString(activity, item.url))
            putString("webview_title", item.title)
        }
        EMainScreenList.WEBVIEW.parent = EMainScreenList.SETTINGS
        coordinator.flow(args).goTo(EMainScreenList.WEBVIEW)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // The two checks are independent, so a single event is tested against both types. A list
        // change hands the presenter's current items to the adapter.
        if(SettingsScreenPresenter.Events.ITEM_LIST_CHANGED == event.type) adapter.setNewData(presenter.items)
        if(SettingsScreenPresenter.Events.INVALIDATE_MENU == event.type) invalidateMenu()
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        // Only the Good help dialog is built here; every other id falls through to the base class.
        if (mGoodHelpDialogId == which) {
            try {
                return AppKineticsHandler.createDialogForBrowserHandler(
                    activity,
                    data?.getString(getDialogPersistenceKey(which))
                )
            }
            catch (e: NoGoodServiceAppFoundException) {
                // When no suitable service app is found, an error dialog is returned instead of
                // the browser dialog.
                return AppKineticsHandler.createNotFoundErrorDialog(activity)
            }

        } else {
            return super.createDialog(which, data)
        }
    }

    private fun selectHelp() {
        // The presenter records the selection first. notifyDataSetChanged then redraws every row
        // so the change shows.
        presenter.selectHelp()
        adapter.notifyDataSetChanged()
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        // Help is selected when the key is present, and the base class still receives the message
        // either way.
        if (message.containsKey(HELP_SELECTED_MSG)) {
            selectHelp()
        }
        super.onNewMessage(message, sender)
    }

    private fun updateToolbarMenuVisibility() {
        if (AndroidUtils.Screen.isTablet(activity)) {
            // The non-null assertion throws if a tablet reaches this point with no toolbar.
            toolbar!!.menu.clear()
        }
    }

    override fun getMenuId(): Int {
        // Menu resource for the toolbar; on tablets it is cleared again in
        // updateToolbarMenuVisibility.
        return R.menu.menu_settings
    }
}
