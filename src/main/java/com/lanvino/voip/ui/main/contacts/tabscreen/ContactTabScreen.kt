/*
 * Shows the device's address-book contacts in a recycler and sends user actions on them to
 * ContactTabPresenter. onCreate builds the adapter from the presenter's cached data, data stream
 * and adapter state, and restores the saved scroll position. onStart subscribes the screen and the
 * adapter to the presenter's streams, which switch between the permission, progress, empty and
 * list views; onStop unsubscribes the screen. Presenter events, search messages for the contact
 * root screen and permission results drive visibility updates and navigation. Add, edit and delete
 * actions go through a contacts permission check, and the edit screen opens as a dialog in tablet
 * mode or as a full screen otherwise.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.local.favorites.FavoriteDataItem
import com.lanvino.common.customelements.internal.views.undo.UndoActionView
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.colorFastRecycler
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ContactTabScreenLayoutBinding
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.contacts.ContactEditPresenter
import com.lanvino.voip.ui.main.misc.EMainScreenList

class ContactTabScreen : AbstractScreen<ContactTabPresenter, ContactTabScreenLayoutBinding>() {
    /**
     * Assigned in onCreate and started in onStart, so onCreate must run first or the lateinit
     * access throws.
     */
    private lateinit var mAdapter: ContactTabAdapter

    /**
     * Read from BriaGraph on every access rather than held in a field.
     */
    private val sipBuddies: SipBuddies
        get() = BriaGraph.sipBuddies
    private val branding: Branding
        get() = BriaGraph.branding

    override fun getPresenterClass(): Class<ContactTabPresenter> {
        return ContactTabPresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(layoutInflater: LayoutInflater): ContactTabScreenLayoutBinding {
        return ContactTabScreenLayoutBinding.inflate(layoutInflater)
    }

    /**
     * Only events whose type is a ContactTabPresenter.Events are handled, and other types are
     * ignored. The data payload is cast per event: a FavoriteDataItem for the undo prompt, a
     * String for the toast and a Bundle for the conversation, so a payload of the wrong kind
     * throws ClassCastException.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type is ContactTabPresenter.Events) {
            val type = event.type as ContactTabPresenter.Events
            Log.i("ContactsListScreen", "Presenter Event: " + type.name)
            when (type) {
                ContactTabPresenter.Events.SHOW_UNDO_ACTION_FOR_REMOVE -> {
                    val item = event.data as FavoriteDataItem
                    val text = getString(R.string.tFavoriteRemoveSuccess, item.name)
                    // undoAction is asserted non-null. The listener captures the removed item, so
                    // tapping undo within UNDO_ACTION_DURATION (2500) hands that same item back to
                    // presenter.undoFavoriteRemove.
                    undoAction!!
                        .setButtonText(R.string.undo_action)
                        .setDuration(UNDO_ACTION_DURATION)
                        .setListener(object : UndoActionView.UndoActionAdapter() {
                            override fun onUndoClicked() {
                                presenter.undoFavoriteRemove(item)
                            }
                        })
                        .setMessageText(text)
                        .show(2)
                }

                ContactTabPresenter.Events.SETUP_VISIBILITY -> updateIndexerVisibility()
                ContactTabPresenter.Events.SHOW_TOAST -> toastShort(event.data as String)
                ContactTabPresenter.Events.SHOW_IM_CONVERSATION -> coordinator
                    .flow(event.data as Bundle)
                    .goTo(EMainScreenList.CONVERSATION)

                else -> {}
            }
        }
    }

    /**
     * In tablet mode the bundle goes to createDialog under DIALOG_ID_CONTACTS_EDIT, which wraps
     * CONTACT_EDIT in a dialog. Otherwise the coordinator navigates to the full CONTACT_EDIT
     * screen with the same bundle.
     */
    private fun goToContactEditScreen(bundle: Bundle) {
        if (isInTabletMode()) showDialog(DIALOG_ID_CONTACTS_EDIT, bundle)
        else coordinator.flow(bundle).goTo(EMainScreenList.CONTACT_EDIT)
    }

    private fun onContactClicked(item: ContactTabPresenter.Item) {
        // Taps are dropped unless the screen state is RESUMED, for example while it is pausing or
        // stopped.
        if (state == AbstractScreen.EScreenState.RESUMED) showDetailsScreen(item)
    }

    private fun onContactLongClicked(view: View, item: ContactTabPresenter.Item) {
        // The options popup exists only outside tablet mode. In tablet mode a long press does
        // nothing.
        if (!isInTabletMode()) showOptionsDialog(view, item)
    }

    private fun showDetailsScreen(item: ContactTabPresenter.Item) {
        // The details screen receives only the contact's id, packed by
        // ContactDisplayScreen.bundleForAndroidContact.
        val bundle = ContactDisplayScreen.bundleForAndroidContact(item.contact.contactId)
        coordinator.flow(bundle).goTo(EMainScreenList.CONTACT_DISPLAY)
    }

    public override fun onStart(storedState: Bundle?) {
        super.onStart(storedState)
        // presenter.subscribe here pairs with presenter.unsubscribe in onStop.
        presenter.subscribe(this)
        // Each setVisible compares the same ShowInUI value against a different constant, so at
        // most one of the permission layout, progress bar, empty notice and recycler is visible at
        // a time.
        subscribeOnStart(presenter.visibleLayout, mStartStopDisposables) { showInUI: ContactTabPresenter.ShowInUI ->
            setVisible(
                binding.contactTabScreenRequestPermissionLayout.root,
                showInUI == ContactTabPresenter.ShowInUI.PermissionLayout
            )
            setVisible(
                binding.contactTabScreenProgress,
                showInUI == ContactTabPresenter.ShowInUI.Progress
            )
            setVisible(
                binding.contactTabScreenNoData,
                showInUI == ContactTabPresenter.ShowInUI.EmptyNotification
            )
            setVisible(
                binding.contactTabScreenRecycler,
                showInUI == ContactTabPresenter.ShowInUI.Recycler
            )
        }
        // The add button depends on READ_CONTACTS, so every permission change re-evaluates it.
        subscribeOnStart(presenter.readContactsPermissionChange, mStartStopDisposables, {
            updateAddButtonVisibility()
        } )
        // The adapter adds its data subscription to the same container as the screen's own
        // streams.
        mAdapter.onStart(mStartStopDisposables)
        // The emitted value is not used. updateIndexerVisibility reads presenter.cachedData
        // instead.
        subscribeOnStart(presenter.data, mStartStopDisposables, { s ->
            updateIndexerVisibility()
        } )
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorProgressBar(binding.contactTabScreenProgress, ESetting.ColorBrandTint)
        branding.colorFloatingActionButton(
            binding.contactTabScreenAddButton,
            ESetting.ColorBrandDefault
        )
    }

    /**
     * Stores the layout manager's scroll state under CONTACT_TAB_RECYLCLER_STATE, and onCreate
     * restores it. Without a layout manager, null is stored.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        val lm = binding.contactTabScreenRecycler.layoutManager
        val saved = lm?.onSaveInstanceState()
        outState.putParcelable(CONTACT_TAB_RECYLCLER_STATE, saved)
    }

    override fun onStop(isFinishAffinity: Boolean) {
        super.onStop(isFinishAffinity)
        presenter.unsubscribe(this)
    }

    override fun getTitle(): String {
        return getString(R.string.tContacts)
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.contactTabScreenRequestPermissionLayout.requestPermissionLayoutText.setText(R.string.tContactsListPermissionRequestExplanation)
        // This button requests with CP_PERMISSION_WRITE_CONTACTS. onRequestPermissionsResult only
        // follows up on CP_PERMISSION_ADD_CONTACTS, so a grant here triggers no action in that
        // method.
        binding.contactTabScreenRequestPermissionLayout.requestPermissionLayoutButton.onClick({
            checkRequestContactsPermission(
                CP_PERMISSION_WRITE_CONTACTS,
                getString(R.string.tContactsListPermissionRequestExplanation)
            )
        } )
        binding.contactTabScreenRecycler.colorFastRecycler()
        // Must be set before the restore at the end of onCreate reads layoutManager.
        binding.contactTabScreenRecycler.layoutManager =
            PatchedLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        // The adapter starts from presenter.cachedData and takes later lists from presenter.data.
        // Both click callbacks route back into this screen.
        mAdapter = ContactTabAdapter(
            presenter.cachedData,
            presenter.data,
            branding,
            sipBuddies,
            { item -> onContactClicked(item) },
            { view, item -> onContactLongClicked(view, item) },
            presenter.adapterState
        )
        binding.contactTabScreenRecycler.setAdapter(mAdapter)
        val lm = binding.contactTabScreenRecycler.layoutManager
        // Restoring after setAdapter applies the saved position to the attached list. On first
        // creation savedInstanceState is null, so null is passed.
        lm?.onRestoreInstanceState(savedInstanceState?.getParcelable(CONTACT_TAB_RECYLCLER_STATE))
        binding.contactTabScreenAddButton.onClick({
            handleAddPerson()
        } )
    }

    /**
     * The setter keeps the indexer and the add button in step with the search state. Both are
     * hidden while search is open.
     */
    private var isSearchViewOpen = false
        get() = field
        set(searchViewOpen) {
            field = searchViewOpen
            updateIndexerVisibility()
            updateAddButtonVisibility()
        }

    private fun updateAddButtonVisibility() {
        // The button shows only when search is closed and READ_CONTACTS is granted.
        setVisible(
            binding.contactTabScreenAddButton,
            !isSearchViewOpen && checkPermission(Manifest.permission.READ_CONTACTS)
        )
    }

    private fun updateIndexerVisibility() {
        // The alphabet indexer needs search closed and more than 10 sections in the cached data.
        // With 11 sections it shows; with 10 it stays hidden.
        val isVisibleForLayout = !isSearchViewOpen && presenter.cachedData.sections.sections.size > 10
        binding.contactTabScreenRecycler.setAlphabetIndexerVisibility(isVisibleForLayout)
    }

    override fun createDialog(dialogId: Int, data: Bundle?): Dialog? {
        // DIALOG_ID_DELETE is a non-cancelable confirmation whose Yes deletes the id that
        // startDeleteContactFlow stored under CONTACT_TO_DELETE_ID. With no bundle it passes an
        // empty string. DIALOG_ID_CONTACTS_EDIT hosts CONTACT_EDIT with the given bundle. Any
        // other id goes to the superclass.
        when (dialogId) {
            DIALOG_ID_DELETE ->
                return AlertDialog.Builder(getActivity())
                    .setMessage(R.string.tAreYouSureDialog)
                    .setCancelable(false)
                    .setPositiveButton(
                        R.string.tYes,
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            presenter.deleteContact(
                                if (data != null) data.getString(CONTACT_TO_DELETE_ID, "")!! else ""
                            )
                        }).setNegativeButton(R.string.tNo, null)
                    .create()


            DIALOG_ID_CONTACTS_EDIT ->
                return ScreenHolderDialog.builder(getActivity())
                    .screen(EMainScreenList.CONTACT_EDIT)
                    .style(4)
                    .bundle(data)
                    .build()
        }
        return super.createDialog(dialogId, data)
    }

    private fun showOptionsDialog(view: View, item: ContactTabPresenter.Item) {
        // The popup opens centered below the long-pressed row.
        val menu = PopupMenu(getActivity(), view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        menu.inflate(R.menu.contact_list_operations)
        val popupItems = menu.menu
        // The add and remove favorite entries are toggled in opposite ways, so only the one
        // matching the contact's current state shows. IM shows only when the presenter allows it,
        // and the SMS entry is always removed.
        val isFavorite = presenter.isContactFavorite(item)
        val removeFav = popupItems.findItem(R.id.contact_option_remove_favorite)
        removeFav?.setVisible(isFavorite)
        val addFav = popupItems.findItem(R.id.contact_option_add_favorite)
        addFav?.setVisible(!isFavorite)
        val imMenuItem = popupItems.findItem(R.id.contact_option_im)
        imMenuItem?.setVisible(presenter.canSendImActiveItem(item))
        popupItems.removeItem(R.id.contact_option_sms)
        menu.onMenuItemClickWithCatch { menuItem ->
            when (menuItem.itemId) {
                R.id.contact_option_im -> presenter.sendIm(item)
                R.id.contact_option_view -> showDetailsScreen(item)
                R.id.contact_option_edit -> viewEditScreen(item)
                R.id.contact_option_delete -> startDeleteContactFlow(item)
                R.id.contact_option_remove_favorite -> presenter.removeFromFavorites(item)
                R.id.contact_option_add_favorite -> presenter.addContactToFavorite(item)
            }
        }
        showPopupMenu(menu)
    }

    private fun viewEditScreen(item: ContactTabPresenter.Item) {
        // Builds the same contact type and action keys as handleAddPerson, but with ACTION_EDIT
        // and the contact's id.
        val bundle = Bundle()
        bundle.putSerializable(
            "ContactEditPresenter.CONTACT_TYPE",
            ContactEditPresenter.ContactType.CONTACTS
        )
        bundle.putString("CONTACT_ID", item.contact.contactId)
        bundle.putString(
            ContactEditPresenter.KEY_SCREEN_ACTION,
            ContactEditPresenter.ACTION_EDIT
        )
        goToContactEditScreen(bundle)
    }

    private fun startDeleteContactFlow(item: ContactTabPresenter.Item) {
        // Only stores the id and opens the confirmation. The delete happens in that dialog's Yes
        // button.
        val args = Bundle()
        args.putString(CONTACT_TO_DELETE_ID, item.contact.contactId)
        showDialog(DIALOG_ID_DELETE, args)
    }

    private fun handleAddPerson() {
        val explanation = getString(R.string.tPermissionContacts)
        // If permissions are missing, the check starts a request and returns false. On a grant,
        // onRequestPermissionsResult calls this method again with CP_PERMISSION_ADD_CONTACTS, the
        // check now passes, and the edit screen opens.
        if (checkRequestContactsPermission(CP_PERMISSION_ADD_CONTACTS, explanation)) {
            val bundle = Bundle()
            bundle.putString(
                ContactEditPresenter.KEY_SCREEN_ACTION,
                ContactEditPresenter.ACTION_ADD
            )
            bundle.putSerializable(
                "ContactEditPresenter.CONTACT_TYPE",
                ContactEditPresenter.ContactType.CONTACTS
            )
            goToContactEditScreen(bundle)
        }
    }

    override fun onNewMessage(message: Bundle, to: IScreenEnum) {
        super.onNewMessage(message, to)
        // Only messages for CONTACT_ROOT_SCREEN are handled, with the keys checked in order. A
        // search value runs that query and opens search mode. Close resets the query to empty and
        // leaves search mode. Clear empties the query but stays in search mode. stopScroll halts
        // any fling before the list contents change.
        if (to === EMainScreenList.CONTACT_ROOT_SCREEN) {
            if (message.containsKey(KEY_CONTACT_TAB_SEARCH_VALUE)) {
                binding.contactTabScreenRecycler.stopScroll()
                presenter.initSearch(message.get(KEY_CONTACT_TAB_SEARCH_VALUE) as String)
                isSearchViewOpen = true
            }
            if (message.containsKey(KEY_CONTACT_TAB_SEARCH_CLOSE)) {
                binding.contactTabScreenRecycler.stopScroll()
                presenter.initSearch("")
                isSearchViewOpen = false
            }
            if (message.containsKey(KEY_CONTACT_TAB_SEARCH_CLEAR)) {
                presenter.initSearch("")
                isSearchViewOpen = true
            }
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is inspected. An empty result array, as Android delivers on a
        // cancelled request, does nothing.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                CP_PERMISSION_ADD_CONTACTS -> handleAddPerson()
            }
        } else {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                debug("CP_PERMISSION_WRITE_CONTACTS Not Granted")
            }
        }
    }

    private fun checkRequestContactsPermission(
        permissionCode: Int,
        explanation: String
    ): Boolean {
        // Returns true only when both WRITE_CONTACTS and READ_CONTACTS are granted. Otherwise it
        // returns false after one of two things: a toast if either permission is marked never-ask,
        // or a request for both under the given code and explanation.
        if (!checkPermission(Manifest.permission.WRITE_CONTACTS) || !checkPermission(Manifest.permission.READ_CONTACTS)) {
            if (isPermissionNeverAskChecked(Manifest.permission.WRITE_CONTACTS)) {
                toastLong(getString(R.string.tContactsNoPermission))
            } else if (isPermissionNeverAskChecked(Manifest.permission.READ_CONTACTS)) {
                toastLong(getString(R.string.tContactsNoPermission))
            } else {
                requestMultiplePermissions(
                    setOf(
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS
                    ),
                    permissionCode,
                    explanation
                )
            }
        } else return true
        return false
    }

    companion object {
        private const val CONTACT_TAB_RECYLCLER_STATE = "CONTACT_TAB_RECYLCLER_STATE"
        private const val CP_PERMISSION_ADD_CONTACTS = 144
        private const val CP_PERMISSION_WRITE_CONTACTS = 102
        private const val DIALOG_ID_DELETE = 1
        private const val DIALOG_ID_CONTACTS_EDIT = 13500418

        private const val UNDO_ACTION_DURATION = 2500
        private const val CONTACT_TO_DELETE_ID = "CONTACT_TO_DELETE_ID"

        /**
         * Message keys that onNewMessage looks for; they are public so senders can build matching
         * bundles.
         */
        const val KEY_CONTACT_TAB_SEARCH_VALUE = "SEARCH_VALUE_KEY"
        const val KEY_CONTACT_TAB_SEARCH_CLOSE = "SEARCH_CLOSE_KEY"
        const val KEY_CONTACT_TAB_SEARCH_CLEAR = "SEARCH_CLEAR_KEY"
    }
}

private const val CONTACT_EDIT_OVERLAY = 13500418

private const val UNDO_DELAY = 2500

private const val SURE_DELETE_DIALOG_ID = 1

private const val CONTACT_TO_DELETE_ID = "CONTACT_TO_DELETE_ID"

private const val CONTACT_TAB_RECYCLER_STATE = "CONTACT_TAB_RECYLCLER_STATE"

private const val TAG = "ContactsListScreen"
