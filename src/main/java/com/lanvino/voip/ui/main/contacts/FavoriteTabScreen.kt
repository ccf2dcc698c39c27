/*
 * Shows the user's favorite contacts as a list, with call, remove-with-undo and add actions. The
 * presenter owns the list data and several visibility streams, which the screen binds to its views
 * in onStart and drops in onStop. A tap either calls the favorite's number directly or opens a
 * dialog that lists its numbers, depending on presenter.shouldShowOptionCall. Adding a favorite
 * and the missing-permission button both go through checkRequestContactsPermission. A grant with
 * request code 151 comes back through onRequestPermissionsResult and re-runs handleAddPerson.
 */
package com.lanvino.voip.ui.main.contacts

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.contacts.local.favorites.FavoriteDataItem
import com.lanvino.common.controller.contacts.local.favorites.FavoritesApiImpl
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView
import com.lanvino.common.customelements.internal.views.undo.UndoActionView
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.colorFastRecycler
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.FavoriteTabScreenLayoutBinding
import com.lanvino.voip.ui.main.contacts.tabscreen.FavoriteCallOptionsAdapter
import com.lanvino.voip.ui.main.contacts.tabscreen.FavoriteTabAdapter
import com.lanvino.voip.ui.main.contacts.tabscreen.IWantToInvalidateMenuInContactRootScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Flowable

/**
 * Screen for the favorites tab; as an IWantToInvalidateMenuInContactRootScreen it gives the parent
 * screen a signal stream telling it when to rebuild the menu.
 */
class FavoriteTabScreen : AbstractScreen<FavoriteTabPresenter, FavoriteTabScreenLayoutBinding>(),
    IWantToInvalidateMenuInContactRootScreen {
    /**
     * Dialog id that showCallOptions passes to showDialog and that createDialog matches to build
     * the call-options dialog.
     */
    private val FAVORITE_CALL_DIALOG_ID = 3
    private val KEY_LAYOUT_MANAGER_STATE = "KEY_LAYOUT_MANAGER_STATE"
    /**
     * Passed to setDuration on the undo view shown after a favorite is removed.
     */
    private val UNDO_DELAY = 2500

    private lateinit var mAdapter: FavoriteTabAdapter

    /**
     * Read from BriaGraph on every access rather than cached in a field.
     */
    private val branding: Branding
        get() = BriaGraph.branding

    private val favoritesApi: FavoritesApiImpl
        get() = BriaGraph.favoritesApi

    protected val recyclerView: FastScrollerRecyclerView
        get() = binding.favoriteRecycler

    private val noDataTextView: TextView
        get() = binding.favoriteNoDataTextView

    private val missingPermissionContainer: ViewGroup
        get() = binding.favoriteMissingPermissionContainer.root

    private val addButton: FloatingActionButton
        get() = binding.favoriteListAddButton

    override fun getPresenterClass(): Class<FavoriteTabPresenter> {
        return FavoriteTabPresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): FavoriteTabScreenLayoutBinding {
        return FavoriteTabScreenLayoutBinding.inflate(inflater)
    }

    /**
     * Events that are not FavoriteTabPresenter.Events are ignored, and so are Events values other
     * than the two handled below.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        val type = event.type as? FavoriteTabPresenter.Events
        if (type != null) {
            Log.i(
                "FavoriteTabScreen",
                "Presenter Event: " + type.name
            )

            when (type) {
                FavoriteTabPresenter.Events.SHOW_UNDO_ACTION_FOR_REMOVE -> {
                    // For this event the presenter must put the removed FavoriteDataItem in
                    // event.data, or the cast throws.
                    val favorite = event.data as FavoriteDataItem
                    val messageText =
                        getString(R.string.tFavoriteRemoveSuccess, favorite.name)
                    // undoAction must be non-null here, or the !! throws; pressing undo hands the
                    // same item back to the presenter to restore it.
                    undoAction!!.setButtonText(R.string.undo_action).setDuration(UNDO_DELAY)
                        .setListener(object : UndoActionView.UndoActionAdapter() {
                            override fun onUndoClicked() {
                                presenter.undoFavoriteRemove(favorite)
                            }
                        }).setMessageText(messageText).show(2)
                }

                FavoriteTabPresenter.Events.SHOW_TOAST -> toastShort(event.data as String)
                else -> {}
            }
        }
    }

    /**
     * Picks between opening the numbers dialog and calling at once, using the same presenter check
     * that showOptionsDialog uses to choose which call menu item to keep.
     */
    private fun itemClicked(item: FavoriteTabPresenter.Item) {
        if (presenter.shouldShowOptionCall(item.favorite)) {
            this.showCallOptions(item.favorite)
        } else {
            presenter.directlyCallFavorite(item.favorite)
        }
    }

    private fun itemLongClicked(item: FavoriteTabPresenter.Item, v: View) {
        showOptionsDialog(v, item.favorite)
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)
        // The presenter is subscribed before the streams are bound; onStop undoes this with
        // unsubscribe.
        presenter.subscribe(this)

        // Every subscription goes into mStartStopDisposables, so the view bindings last only while
        // the screen is started.
        presenter.getRecyclerVisible().subscribeOnStart(mStartStopDisposables, { visible: Boolean ->
            setVisible(
                recyclerView,
                visible
            )
        })
        presenter.getNoDataTextVisible().subscribeOnStart(
            mStartStopDisposables,
            { visible: Boolean ->
                setVisible(
                    noDataTextView,
                    visible
                )
            })
        presenter.getMissingPermissionContainerVisible().subscribeOnStart(
            mStartStopDisposables,
            { visible: Boolean ->
                setVisible(
                    missingPermissionContainer,
                    visible
                )
            })
        presenter.getAlphabetIndexerVisible().subscribeOnStart(
            mStartStopDisposables,
            { visible: Boolean -> recyclerView.setAlphabetIndexerVisibility(visible) })
        // Each new list emission rebuilds the menu, because showFavoritesClear depends on whether
        // the list has items.
        presenter.getListDataFlowable().subscribeOnStart(
            mStartStopDisposables,
            { listData: FavoriteTabPresenter.ListData? -> invalidateMenu() })
        // The adapter registers its own subscriptions in the same disposable container.
        mAdapter.onStart(mStartStopDisposables)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorFloatingActionButton(addButton, ESetting.ColorBrandDefault)
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        // Stores the list's scroll state, which onCreate restores from the same key.
        stateBundle.putParcelable(
            KEY_LAYOUT_MANAGER_STATE,
            recyclerView.layoutManager?.onSaveInstanceState()
        )
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun getTitle(): String {
        return getString(R.string.tContacts)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        recyclerView.colorFastRecycler()
        // The adapter gets the presenter's current list data and data source, and sends taps and
        // long presses back to itemClicked and itemLongClicked.
        mAdapter = FavoriteTabAdapter(
            presenter.listData, presenter.getData(),
            { item -> this.itemClicked(item) },
            { item, view -> this.itemLongClicked(item, view) }, branding
        )
        recyclerView.setAdapter(mAdapter)
        // Runs after setAdapter; with no saved bundle the restore is passed null.
        recyclerView.layoutManager?.onRestoreInstanceState(bundle?.getParcelable(KEY_LAYOUT_MANAGER_STATE))
        val missingPermissionContainerView = missingPermissionContainer
        missingPermissionContainerView.findViewById<TextView>(R.id.missing_permission_error_state_text_view)
            .setText(R.string.tContactsListPermissionError)
        // Uses request code 150, which onRequestPermissionsResult has no branch for, so a grant
        // here only leads to permissionsMayHaveChanged.
        missingPermissionContainerView.findViewById<Button>(R.id.missing_permission_error_state_request_button)
            .setOnClickListener(View.OnClickListener { onClickedView: View? ->
                // 150: request code used when asking for contacts access from the error state
                this.checkRequestContactsPermission(
                    150,
                    getString(R.string.tContactsListPermissionRequestExplanation)
                )
            })
        addButton.onClick { this.handleAddPerson() }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        when (which) {
            // Requires a bundle with KEY_FAVORITE_ITEM_ID, which showCallOptions always supplies;
            // a null bundle would throw at the !!.
            FAVORITE_CALL_DIALOG_ID -> return createFavoritesDialog(
                data!!.getInt(
                    "KEY_FAVORITE_ITEM_ID"
                )
            )
        }

        return super.createDialog(which, data)
    }

    /**
     * Looks the favorite up again by id instead of taking the item itself; if no item is found, it
     * reports through CrashInDebug and returns null, so no dialog is built.
     */
    private fun createFavoritesDialog(favoriteId: Int): Dialog? {
        val activeFavorite = favoritesApi.getFavoriteItemByCurrentOwner(favoriteId)
        if (activeFavorite == null) {
            CrashInDebug.with(
                "FavoriteTabScreen",
                "No item for id: $favoriteId."
            )
            return null
        }

        // Loads the phone numbers on the calling thread before the dialog is built.
        val phoneNumbers = presenter.loadPhoneNumbersBlocking(activeFavorite)

        val dialog = AppCompatDialog(activity)
        dialog.setTitle(R.string.tFavoriteCallOptions)
        dialog.setContentView(R.layout.dialog_favorites_call_options)
        dialog.setCancelable(true)

        val rememberChoice = dialog.findViewById<CheckBox>(R.id.fav_call_options_remember)
        // A non-zero preferredAction means a choice was saved earlier, so the remember box starts
        // checked.
        if (activeFavorite.preferredAction != 0 && rememberChoice != null) {
            rememberChoice.isChecked = true
        }

        val listView = dialog.findViewById<RecyclerView>(R.id.fav_call_options_list)
        if (listView != null) {
            listView.setLayoutManager(
                PatchedLinearLayoutManager(
                    activity
                )
            )
        }

        // Choosing a number closes the dialog, saves the choice (kept only if the box is checked),
        // then calls the favorite on that formatted number.
        val selectionListener =
            { favoriteNumberItem: FavoritesApiImpl.FavoritePhoneNumber ->
                dialog.dismiss()
                val formattedNumber = favoriteNumberItem.formattedNumber
                presenter.updateFavoriteCallChoice(
                    activeFavorite, formattedNumber, rememberChoice!!.isChecked
                )
                presenter.directlyCallFavorite(activeFavorite, formattedNumber)
            }

        if (listView != null) {
            listView.setAdapter(
                FavoriteCallOptionsAdapter(
                    phoneNumbers, selectionListener, branding
                )
            )
        }

        return dialog
    }

    /**
     * Long-press menu. Exactly one of the two call entries is removed: with shouldShowOptionCall
     * true, direct dial is hidden and the options entry stays, mirroring what a plain tap does.
     */
    private fun showOptionsDialog(anchorView: View, item: FavoriteDataItem) {
        val menu = PopupMenu(activity, anchorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        menu.inflate(R.menu.favorite_list_operations)
        val menuItems = menu.menu
        if (presenter.shouldShowOptionCall(item)) {
            menuItems.removeItem(R.id.favorite_dial)
        } else {
            menuItems.removeItem(R.id.favorite_option_call)
        }

        menu.onMenuItemClickWithCatch { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.favorite_option_call -> showCallOptions(item)
                R.id.favorite_dial -> presenter.directlyCallFavorite(item)
                R.id.contact_option_remove_favorite -> presenter.deleteActiveItemFromFavorite(item)
            }
        }

        showPopupMenu(menu)
    }

    /**
     * Opens the favorites picker only when both contacts permissions are already granted.
     * Otherwise, after a permission request, onRequestPermissionsResult calls this method again
     * with code 151 once the grant comes in.
     */
    private fun handleAddPerson() {
        val permissionExplanation = getString(R.string.tPermissionContacts)
        // 151: request code for adding a favorite; handled again once permission is granted
        if (checkRequestContactsPermission(
                151,
                permissionExplanation
            )
        ) {
            // The picker is opened through post, so it runs later rather than inside the current
            // call.
            post(Runnable {
                showScreenForResult(
                    EMainScreenList.FAVORITES_PICKER
                )
            })
        }
    }

    fun clearAllFavorites() {
        presenter.clearAllFavorites()
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        // whichScreen is cast to EMainScreenList, so any other IScreenEnum type throws here
        // instead of reaching super.
        when (whichScreen as EMainScreenList) {
            EMainScreenList.FAVORITES_PICKER -> {
                val dialog: ScreenHolderDialog
                // In tablet mode the picker is anchored to the add button, with its arrow and
                // background in the decoded toolbar color; otherwise a builder style is used with
                // no anchor.
                if (isInTabletMode) {
                    val background: Int = Coloring.decodeColor(presenter.toolbarColor)
                    dialog = ScreenHolderDialog.builder(activity)
                        .screen(EMainScreenList.FAVORITES_PICKER)
                        .anchorView(addButton).arrowColor(background)
                        .backgroundColor(background).bundle(data).build()
                } else {
                    dialog = ScreenHolderDialog.builder(activity)
                        .screen(EMainScreenList.FAVORITES_PICKER).style(4)
                        .bundle(data).build()
                }

                return dialog
            }

            else -> return super.createDialogForResult(whichScreen, data)
        }
    }

    /**
     * Turns each list-data emission into a generic signal for the parent screen's menu refresh.
     */
    override val invalidationTrigger: Flowable<GenericSignal>
        get() = presenter.getListDataFlowable().map(FavoriteTabScreenInvalidationSignalMapper)

    /**
     * True when at least one favorite is listed, e.g. with 0 items the clear option is hidden.
     */
    val showFavoritesClear: Boolean
        get() = presenter.listData.items.isNotEmpty()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked. For example, with code 151 and results [GRANTED,
        // DENIED], handleAddPerson runs again, finds WRITE or READ still missing, and asks again.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                151 -> handleAddPerson()
            }
        } else if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            debug("CP_PERMISSION_WRITE_CONTACTS Not Granted")
        }

        // Runs for every result, including an empty grantResults array, so the presenter can
        // refresh its permission-dependent views.
        presenter.permissionsMayHaveChanged()
    }

    /**
     * With no numbers, only a toast is shown. Otherwise the contactID travels in the bundle, and
     * createFavoritesDialog uses it to look up the favorite again.
     */
    private fun showCallOptions(favorite: FavoriteDataItem) {
        val phoneNumbers = favoritesApi.loadPhoneNumbersBlocking(favorite)
        if (phoneNumbers.isEmpty()) {
            toastShort(R.string.tFavoriteNoNumbers)
            return
        }

        val bundle = Bundle()
        bundle.putInt("KEY_FAVORITE_ITEM_ID", favorite.contactID)
        showDialog(FAVORITE_CALL_DIALOG_ID, bundle)
    }

    /**
     * Returns true only when both WRITE_CONTACTS and READ_CONTACTS are granted. If either is
     * marked never-ask, it shows a long toast and returns false. Otherwise it requests both under
     * the given code and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private fun checkRequestContactsPermission(
        permissionCode: Int,
        permissionExplanation: String
    ): Boolean {
        if (checkPermission(WRITE_CONTACTS) && checkPermission(READ_CONTACTS)) {
            return true
        } else {
            if (this.isPermissionNeverAskChecked(WRITE_CONTACTS)) {
                toastLong(getString(R.string.tContactsNoPermission))
                return false
            } else if (this.isPermissionNeverAskChecked(READ_CONTACTS)) {
                toastLong(getString(R.string.tContactsNoPermission))
                return false
            } else {
                requestMultiplePermissions(
                    setOf(
                        WRITE_CONTACTS,
                        READ_CONTACTS
                    ), permissionCode, permissionExplanation
                )
                return false
            }
        }
    }
}
