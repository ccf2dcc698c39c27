/*
 * Works as a thin view over ChatRoomEditPresenter for a room's name, description and topic. Text
 * watchers push every edit into the presenter, which answers with events. onPresenterEvent turns
 * those events into refreshed fields, error text, snackbars, the discard dialog or navigation.
 * Validation error streams are subscribed in onStart and added to mStartStopDisposables. Back, Up
 * and the discard menu item all go through the presenter rather than closing the screen directly.
 */
package com.lanvino.voip.ui.main.im.chatroom.edit

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ChatRoomEditScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

/**
 * Edits the name, description and topic of a room the user owns (CHAT_ROOM_EDIT_SCREEN, from the room details). The
 * room comes by its id under KEY_CHAT_ROOM_ID; saving updates the same room and returns to its details.
 */
class ChatRoomEditScreen : AbstractScreen<ChatRoomEditPresenter, ChatRoomEditScreenBinding>() {
    companion object {
        private const val TAG = "ChatRoomEditScreen"
        /**
         * Dialog id passed to showDialog and matched again in createDialog.
         */
        private const val DISCARD_CHANGES_DIALOG = 2
        private const val KEY_CHAT_ROOM_ID = "KEY_CHAT_ROOM_ID"
    }

    override fun getPresenterClass(): Class<ChatRoomEditPresenter> {
        return ChatRoomEditPresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ChatRoomEditScreenBinding {
        return ChatRoomEditScreenBinding.inflate(inflater)
    }

    /**
     * Each watcher is created once per screen instance, so removeWatchers unregisters the same
     * objects that addWatchers registered; a new watcher object would not be found and removed.
     * The lambdas only touch presenter when text changes, not at construction.
     */
    private val nameWatcher = getSimpleTextWatcher { presenter.updateName(it) }
    private val descriptionWatcher = getSimpleTextWatcher { presenter.updateDescription(it) }
    private val topicWatcher = getSimpleTextWatcher { presenter.updateTopic(it) }

    /**
     * These getters read the binding on every access, so they are usable only after the layout has
     * been inflated.
     */
    private val nameContainer: TextInputLayout
        get() = binding.chatRoomEditNameContainer
    private val nameInput: EditText
        get() = binding.chatRoomEditName
    private val descriptionContainer: TextInputLayout
        get() = binding.chatRoomEditDescriptionContainer
    private val description: EditText
        get() = binding.chatRoomEditDescription
    private val topicContainer: TextInputLayout
        get() = binding.chatRoomEditTopicContainer
    private val topic: EditText
        get() = binding.chatRoomEditTopic

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Subscribing before setChatID lets any event the presenter emits in response reach
        // onPresenterEvent.
        presenter.subscribe(this)
        addWatchers()
        // The id is read only from the creation bundle. Without the key, the presenter is never
        // given a room id.
        bundle?.takeIf { it.containsKey(KEY_CHAT_ROOM_ID) }?.let { presenter.setChatID(it.getLong(KEY_CHAT_ROOM_ID)) }
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)
        // The presenter's validation errors are shown under their fields; an empty one clears it.
        showErrors(presenter.nameErrorObservable, nameContainer)
        showErrors(presenter.descriptionErrorObservable, descriptionContainer)
        showErrors(presenter.topicErrorObservable, topicContainer)
    }

    private fun showErrors(errors: Observable<String>, container: TextInputLayout) {
        // Errors are observed on the main thread because they set view state. A failing stream is
        // only logged, and that field then stops receiving error updates.
        errors.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ container.error = it }, { Log.e(TAG, "", it) })
            .addTo(mStartStopDisposables)
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        // Pairs with the subscribe call in onCreate.
        presenter.unsubscribe(this)
    }

    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        // Save and discard are handled here, and the base class still receives every click,
        // including these two.
        when (menuItem?.itemId) {
            R.id.mi_edit_save -> presenter.handleSave()
            // The discard item skips the confirmation that back and Up may lead to and dismisses
            // at once.
            R.id.mi_edit_discard -> presenter.forceDismissChatRoom()
        }
        return super.onMenuItemClick(menuItem)
    }

    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)
        // Inside a dialog the discard item is removed, which leaves save as the only menu action.
        if (isInsideDialog()) menu.removeItem(R.id.mi_edit_discard)
    }

    private fun removeWatchers() {
        nameInput.removeTextChangedListener(nameWatcher)
        description.removeTextChangedListener(descriptionWatcher)
        topic.removeTextChangedListener(topicWatcher)
    }

    private fun addWatchers() {
        nameInput.addTextChangedListener(nameWatcher)
        description.addTextChangedListener(descriptionWatcher)
        topic.addTextChangedListener(topicWatcher)
    }

    // Forwards the edited text to the given handler
    private fun getSimpleTextWatcher(f: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            f(s.toString())
        }
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // The cast throws ClassCastException for an event type from any other enum, so only
        // ChatRoomEditPresenter events may reach this screen.
        val type = event.type as ChatRoomEditPresenter.Events
        Log.d(TAG, "OnPresenterEvent ${type.name}")
        when (type) {
            ChatRoomEditPresenter.Events.ROOM_NAME_DUPLICATED -> {
                // This message stays under the name field until the next value from
                // nameErrorObservable overwrites it.
                nameContainer.error = getString(R.string.tChatRoomNameDuplicated)
            }
            ChatRoomEditPresenter.Events.UPDATE_SCREEN -> {
                updateScreen()
            }
            ChatRoomEditPresenter.Events.NO_ACTIVE_ACCOUNT -> {
                toastShort(R.string.tAddingXmppBuddyWithoutActiveAccount)
            }
            ChatRoomEditPresenter.Events.SHOW_DISCARD_CHANGES_DIALOG -> {
                showDialog(DISCARD_CHANGES_DIALOG)
            }
            ChatRoomEditPresenter.Events.TOAST -> {
                hideKeyboard()
                // The event data must be a String here, or the cast throws.
                showSnack(event.data as String)
            }
            ChatRoomEditPresenter.Events.CHAT_ROOM_SAVED, ChatRoomEditPresenter.Events.DISMISSED -> {
                // Both events carry an optional Bundle, and null means there is no room to return
                // to.
                dismissScreen(event.data as Bundle?)
            }
        }
    }

    /**
     * Watchers are removed for the bulk update, so these setText calls do not feed back into the presenter. Only the
     * room's owner may change its fields.
     */
    private fun updateScreen() {
        removeWatchers()
        nameInput.setText(presenter.nameText)
        description.setText(presenter.descriptionText)
        topic.setText(presenter.topicText)
        addWatchers()
        // Enabled state is reapplied on every UPDATE_SCREEN, so a change of ownership shows on the
        // next update.
        val enabled = presenter.isDataChangeEnabled
        nameInput.isEnabled = enabled
        description.isEnabled = enabled
        topic.isEnabled = enabled
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return when (which) {
            DISCARD_CHANGES_DIALOG -> {
                // The dialog cannot be cancelled by tapping outside it or pressing back, so the
                // user must choose. Keep editing only closes the dialog and leaves the edits in
                // place, while discard dismisses without saving.
                AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.tContactEditDiscardMessage))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.tContactEditDiscardShort)) { _, _ ->
                        presenter.forceDismissChatRoom()
                    }
                    .setNegativeButton(getString(R.string.tContactEditKeepEditing)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
            }
            else -> super.createDialog(which, data)
        }
    }

    override fun getTitle(): String {
        return getString(R.string.tRoomSettings)
    }

    override fun getMenuId(): Int {
        return R.menu.edit_menu
    }

    /**
     * Returning true always consumes the back press. Whether to leave or to ask about discarding
     * is left to the presenter, which answers with an event.
     */
    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        presenter.handleDismissRoomBackKey()
        return true
    }

    override fun onUpNavigationClicked(v: View) {
        // Up follows the same route as back but through a separate presenter handler.
        presenter.handleDismissRoomUpKey()
    }

    /**
     * A screen shown in a dialog closes the dialog. Otherwise the room's details show again with the room's id; with no
     * room (it was removed) the conversation list shows.
     */
    private fun dismissScreen(roomData: Bundle?) {
        if (isInsideDialog()) {
            dismissScreenHolderDialog()
        } else if (roomData != null) {
            coordinator.flow(roomData).goUp()
        } else {
            coordinator.flow().goTo(EMainScreenList.CONVERSATION_LIST)
        }
    }
}
