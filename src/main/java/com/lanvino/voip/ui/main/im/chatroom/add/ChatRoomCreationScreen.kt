/*
 * Drives a form for creating a chat room: a public/private switch and name, description and topic
 * inputs forward each edit to ChatRoomCreationPresenter. The presenter answers with events that
 * set initials, avatar color, field errors, dialogs or navigation. Saved state goes into the
 * framework bundle on phones, but in tablet mode into a bundle the presenter keeps, and onCreate
 * reads it back from whichever holds it. When the presenter's own values are pushed into the form,
 * the text watchers are detached first so the writes do not echo back. While the presenter reports
 * saving, a progress bar shows and the inputs are disabled.
 */
package com.lanvino.voip.ui.main.im.chatroom.add

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.common.validation.ValidationResult
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ChatRoomConfScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.shared.pickers.ChatRoomMembersPickerScreen
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

class ChatRoomCreationScreen : AbstractScreen<ChatRoomCreationPresenter, ChatRoomConfScreenBinding>() {
    companion object {
        private const val TAG = "ChatRoomConfScreen"
        /**
         * Dialog id passed to showDialog on SHOW_DISCARD_CHANGES_DIALOG and matched again in
         * createDialog to build the discard prompt.
         */
        private const val DISCARD_CHANGES_DIALOG = 2
        private const val TYPE_KEY = "TYPE"
        private const val NAME_KEY = "NAME"
        private const val NAME_ERROR_KEY = "NAME_ERROR"
        private const val DESCRIPTION_CONTAINER_ERROR = "DESCRIPTION_CONTAINER_ERROR"
        private const val TOPIC_CONTAINER_ERROR = "TOPIC_CONTAINER_ERROR"
        private const val MEMBERS_KEY = "MEMBERS"
        private const val OWNERS_KEY = "OWNERS"
        /**
         * Marker written by onSaveState; its presence tells onCreate that the bundle is a restore,
         * so the presenter's draft is kept instead of cleaned up.
         */
        private const val STATE_SAVED = "STATE_SAVED"
    }

    override fun getPresenterClass(): Class<ChatRoomCreationPresenter> {
        return ChatRoomCreationPresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ChatRoomConfScreenBinding {
        return ChatRoomConfScreenBinding.inflate(inflater)
    }

    /**
     * The watchers are held in fields so that removeWatchers detaches the same instances that
     * addWatchers attached.
     */
    private val nameWatcher = getSimpleTextWatcher(::updateName)
    private val descriptionWatcher = getSimpleTextWatcher(::updateDescription)
    private val topicWatcher = getSimpleTextWatcher(::updateTopic)

    /**
     * Each view accessor reads through binding on every call rather than caching, so it works only
     * once the binding has been inflated.
     */
    private val progressBar: ProgressBar
        get() = binding.chatRoomConfContent.chatRoomConfProgressBar
    private val isPublicSwitch: Switch
        get() = binding.chatRoomConfContent.chatRoomConfType
    private val typeDescription: TextView
        get() = binding.chatRoomConfContent.chatRoomConfTypeDesc
    private val initials: TextView
        get() = binding.chatRoomConfContent.chatRoomConfInitials
    private val nameContainer: TextInputLayout
        get() = binding.chatRoomConfContent.chatRoomConfNameContainer
    private val nameInput: EditText
        get() = binding.chatRoomConfContent.chatRoomConfName
    private val owners: EditText
        get() = binding.chatRoomConfContent.chatRoomConfOwners
    private val btnAddMembers: ImageButton
        get() = binding.chatRoomConfContent.chatRoomConfMembersAdd
    private val membersContainer: TextInputLayout
        get() = binding.chatRoomConfContent.chatRoomConfMembersContainer
    private val members: EditText
        get() = binding.chatRoomConfContent.chatRoomConfMembers
    private val descriptionContainer: TextInputLayout
        get() = binding.chatRoomConfContent.chatRoomConfDescriptionContainer
    private val description: EditText
        get() = binding.chatRoomConfContent.chatRoomConfDescription
    private val topicContainer: TextInputLayout
        get() = binding.chatRoomConfContent.chatRoomConfTopicContainer
    private val topic: EditText
        get() = binding.chatRoomConfContent.chatRoomTopic

    override fun onCreate(bundle: Bundle?) {
        // The toolbar (its include renames it, so prepare does not find it) is set before
        // super.onCreate, which inflates the menu into it.
        mToolbar = binding.toolbarLeft.screenToolbarLeft
        super.onCreate(bundle)
        // In tablet mode the framework bundle is ignored and state comes from the presenter, where
        // onSaveState stored it.
        var stateBundle = bundle
        if (isInTabletMode()) {
            stateBundle = presenter.getStateBundle()
        }

        // A missing bundle, or one without STATE_SAVED, means a fresh start, so leftover presenter
        // state is cleaned up before the screen subscribes.
        stateBundle?.run {
            if (!containsKey(STATE_SAVED)) {
                presenter.cleanup()
            }
        } ?: presenter.cleanup()
        presenter.subscribe(this)
        presenter.setActionNew()
        // Watchers are attached before restoring, so restoring the name below also passes through
        // updateName into the presenter, and setting the switch fires its listener when the value
        // actually changes.
        addWatchers()

        stateBundle?.also {
            if (it.containsKey(TYPE_KEY)) {
                isPublicSwitch.isChecked = it.getBoolean(TYPE_KEY)
            }
            if (it.containsKey(NAME_KEY)) {
                nameInput.setText(it.getString(NAME_KEY, ""))
            }
            if (it.containsKey(NAME_ERROR_KEY)) {
                // Posted rather than set directly: setting the name text above fires updateName,
                // which clears the error whenever the new text differs from the presenter's current
                // name. Posting applies the restored error after that.
                post { nameContainer.error = it.getString(NAME_ERROR_KEY, "") }
            }
            // Bundle.getString with a default returns that default when the key maps to null, so a
            // field saved with no error comes back as an empty string, the value this screen uses
            // elsewhere to clear an error.
            if (it.containsKey(TOPIC_CONTAINER_ERROR)) {
                topicContainer.error = it.getString(TOPIC_CONTAINER_ERROR, "")
            }
            if (it.containsKey(DESCRIPTION_CONTAINER_ERROR)) {
                descriptionContainer.error = it.getString(DESCRIPTION_CONTAINER_ERROR, "")
            }
            // The saved value is the presenter's invitedMembers string; it is parsed into a
            // ParticipantsSet whose keys go back to the presenter, and the field then shows the
            // presenter's formatted text, not the raw string.
            if (it.containsKey(MEMBERS_KEY)) {
                ParticipantsSet(it.getString(MEMBERS_KEY)).let {
                    presenter.invitedMembersUpdated(it.map { it.key })
                    members.setText(presenter.membersText)
                }
            }
            if (it.containsKey(OWNERS_KEY)) {
                owners.setText(it.getString(OWNERS_KEY))
            }
        }

        updateTitle()
        // The subscription lives in mStartStopDisposables; a true saving flag shows the progress
        // bar and locks the form, and false hides it and unlocks the fields.
        presenter.isSavingObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    progressBar.setVisible(it)
                    enableAllInputFields(!it)
                },
                {
                    Log.e(TAG, "", it)
                }
            ).addTo(mStartStopDisposables)
        // Clearing the presenter's bundle makes the tablet-mode state a one-shot restore that a
        // later onCreate will not read again.
        presenter.setStateBundle(null)
        btnAddMembers.onClick { addMembers() }
    }

    /**
     * The progress bar is tinted with the brand tint color setting on top of the default
     * recoloring.
     */
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorProgressBar(progressBar, ESetting.ColorBrandTint)
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        presenter.unsubscribe(this)
        // Only a finishing destroy wipes the presenter; a non-finishing one keeps the draft for
        // the next onCreate to restore.
        if (finishing) {
            presenter.cleanup()
        }
    }

    override fun onSaveState(stateBundle: Bundle) {
        // In tablet mode the values go into a separate bundle handed to the presenter, and the
        // framework bundle receives only what super.onSaveState writes.
        val bundle = if (isInTabletMode()) Bundle() else stateBundle
        with(bundle) {
            putBoolean(STATE_SAVED, true)
            putBoolean(TYPE_KEY, presenter.isPublicRoom)
            // The name is taken from the presenter, not the input, so it is the last value a
            // watcher delivered.
            putString(NAME_KEY, presenter.nameText)
            // A field with no error stores null here.
            putString(NAME_ERROR_KEY, nameContainer.error?.toString())
            putString(TOPIC_CONTAINER_ERROR, topicContainer.error?.toString())
            putString(DESCRIPTION_CONTAINER_ERROR, descriptionContainer.error?.toString())
            putString(MEMBERS_KEY, presenter.invitedMembers)
            putString(OWNERS_KEY, owners.text.toString())
        }
        super.onSaveState(stateBundle)
        if (isInTabletMode()) presenter.setStateBundle(bundle)
    }

    /**
     * Public rooms hide the member picker button and field, yet the field's text is still
     * refreshed from the presenter.
     */
    private fun updateType() {
        if (isPublicSwitch.isChecked) {
            btnAddMembers.visibility = View.GONE
            membersContainer.visibility = View.GONE
            typeDescription.text = getString(R.string.tPublicRoomDescription)
            members.setText(presenter.membersText)
        } else {
            typeDescription.text = getString(R.string.tPrivateRoomDescription)
            btnAddMembers.visibility = View.VISIBLE
            membersContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Both actions still fall through to super; save only asks the presenter to accept, and the
     * outcome arrives later as events.
     */
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        when (menuItem?.itemId) {
            R.id.mi_edit_save -> presenter.handleAccept()
            R.id.mi_edit_discard -> getCoordinator().flow().goBack()
        }
        return super.onMenuItemClick(menuItem)
    }

    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)
        // Inside a dialog the discard item is removed from the menu.
        if (isInsideDialog()) menu.removeItem(R.id.mi_edit_discard)
    }

    /**
     * Detaches the three text watchers so that programmatic setText calls in updateScreen do not
     * reach the presenter.
     */
    private fun removeWatchers() {
        Log.d(TAG, "removeWatchers")
        nameInput.removeTextChangedListener(nameWatcher)
        description.removeTextChangedListener(descriptionWatcher)
        topic.removeTextChangedListener(topicWatcher)
        isPublicSwitch.setOnClickListener(null)
    }

    private fun addWatchers() {
        Log.d(TAG, "addWatcher")
        nameInput.addTextChangedListener(nameWatcher)
        description.addTextChangedListener(descriptionWatcher)
        topic.addTextChangedListener(topicWatcher)
        // The presenter gets the new type first, then updateType redraws the member section to
        // match it.
        isPublicSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.setIsPublic(isChecked)
            updateType()
        }
    }

    // Forwards the edited text to the given handler
    private fun getSimpleTextWatcher(f: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            f(s.toString())
        }
    }

    private fun updateName(name: String) {
        // The error is cleared only when the reported text differs from the presenter's current name.
        if (name != presenter.nameText) {
            nameContainer.error = ""
        }
        presenter.updateName(name)
    }

    private fun updateDescription(desc: String) {
        // Description and topic errors are cleared on every edit, unlike the name, whose error
        // survives when the reported text equals the presenter's name.
        descriptionContainer.error = ""
        presenter.updateDescription(desc)
    }

    private fun updateTopic(topic: String) {
        topicContainer.error = ""
        presenter.updateTopic(topic)
    }

    /**
     * The picker receives the room's active members and, as its initial selection, the buddyKey of
     * every XMPP buddy whose raw JID is among the presenter's tentative members; its answer
     * returns through onNewMessageObject.
     */
    private fun addMembers() {
        val bundle = Bundle().apply {
            putStringArrayList("CHAT_ROOM_MEMBERS", ArrayList(presenter.activeMembers))
            putStringArrayList(
                "INITIALLY_SELECTED_BUDDIES",
                ArrayList(
                    BriaGraph.xmppBuddies.getAllBuddies()
                        .filter { presenter.tentativeMembers.contains(it.key.jid.rawValue) }
                        .map { it.buddyKey }
                )
            )
        }
        showScreenForResult(EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN, bundle)
    }

    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        // A picker result replaces the presenter's invited members with the chosen buddies' keys,
        // then the members field is redrawn from the presenter's text.
        if (sender == EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN) {
            (message as ChatRoomMembersPickerScreen.Result).buddies.map { it.buddyKey }.also {
                presenter.invitedMembersUpdated(it)
                members.setText(presenter.membersText)
            }
        } else {
            super.onNewMessageObject(message, sender)
        }
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // The cast assumes every event here carries a ChatRoomCreationPresenter.Events type; any
        // other type throws ClassCastException.
        val type = event.type as ChatRoomCreationPresenter.Events
        Log.d(TAG, "OnPresenterEvent ${type.name}")
        when (type) {
            ChatRoomCreationPresenter.Events.INVALIDATE_MENU -> TODO()
            ChatRoomCreationPresenter.Events.UPDATE_INITIALS -> {
                initials.text = event.data as String
            }
            ChatRoomCreationPresenter.Events.UPDATE_AVATAR_COLOR -> {
                initials.setBackgroundColor(presenter.avatarColor)
            }
            ChatRoomCreationPresenter.Events.PROPERTY_VALIDATION_FAILED -> {
                (event.data as ValidationResult<ChatRoom>).errors.forEach {
                    // Each validation error is routed by its ChatRoom property reference to the
                    // matching field; errors on other properties match no branch and are not
                    // shown.
                    when (it.property) {
                        ChatRoom::name -> nameContainer.error = it.errorMessage
                        ChatRoom::description -> descriptionContainer.error = it.errorMessage
                        ChatRoom::topic -> topicContainer.error = it.errorMessage
                    }
                }
            }
            ChatRoomCreationPresenter.Events.ROOM_NAME_DUPLICATED -> {
                nameContainer.error = getString(R.string.tChatRoomNameDuplicated)
            }
            ChatRoomCreationPresenter.Events.UPDATE_SCREEN -> {
                updateScreen()
            }
            ChatRoomCreationPresenter.Events.CHAT_ROOM_SAVED -> {
                // The dialog holding this screen is dismissed before navigating to CONVERSATION
                // with the bundle the event carries.
                if (isInsideDialog()) {
                    dismissScreenHolderDialog()
                }
                coordinator.flow(event.data as Bundle).goTo(EMainScreenList.CONVERSATION)
            }
            ChatRoomCreationPresenter.Events.NO_ACTIVE_ACCOUNT -> {
                toastShort(R.string.tAddingXmppBuddyWithoutActiveAccount)
            }
            ChatRoomCreationPresenter.Events.DISMISSED -> {
                dismissScreen()
            }
            ChatRoomCreationPresenter.Events.SHOW_DISCARD_CHANGES_DIALOG -> {
                showDialog(DISCARD_CHANGES_DIALOG)
            }
            ChatRoomCreationPresenter.Events.TOAST -> {
                hideKeyboard()
                showSnack(event.data as String)
            }
            else -> {
            }
        }
    }

    /**
     * Pushes every presenter value into the form with the text watchers off, so the writes neither
     * call back into the presenter nor clear field errors; updateType runs after the switch is set
     * so the member section matches the type.
     */
    private fun updateScreen() {
        removeWatchers()
        isPublicSwitch.isChecked = presenter.isPublicRoom
        nameInput.setText(presenter.nameText)
        owners.setText(presenter.ownersText)
        members.setText(presenter.membersText)
        description.setText(presenter.descriptionText)
        topic.setText(presenter.topicText)
        initials.text = presenter.initials
        initials.setBackgroundColor(presenter.avatarColor)
        updateType()
        addWatchers()
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        // On phones the picker opens in a dialog built with style 4; in tablet mode it opens
        // anchored to the toolbar's conversation_list_new view, below it, with arrow and
        // background in the decoded toolbar color, and toolbar!! throws if there is no toolbar.
        if (whichScreen == EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN) {
            if (!isInTabletMode()) {
                return ScreenHolderDialog.builder(activity)
                    .screen(whichScreen)
                    .style(4)
                    .bundle(data)
                    .build()
            }
            val color = Coloring.decodeColor(presenter.getToolbarColor())
            return ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .anchorView(toolbar!!.findViewById(R.id.conversation_list_new))
                .gravity(Gravity.BOTTOM)
                .arrowColor(color)
                .backgroundColor(color)
                .bundle(data)
                .build()
        }
        return super.createDialogForResult(whichScreen, data)
    }

    /**
     * The discard prompt cannot be cancelled, so a choice is required: discard makes the presenter
     * force the dismissal, while keep editing only closes the prompt.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog {
        return when (which) {
            DISCARD_CHANGES_DIALOG -> {
                return AlertDialog.Builder(activity)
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
        return presenter.title
    }

    override fun getMenuId(): Int {
        return R.menu.edit_menu
    }

    /**
     * Back is always consumed here; the presenter decides what follows, and the screen reacts only
     * to the events it sends afterwards.
     */
    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        presenter.handleDismissRoomBackKey()
        return true
    }

    /**
     * Up navigation is handed to the presenter in the same way as back, through its own handler.
     */
    override fun onUpNavigationClicked(v: View) {
        presenter.handleDismissRoomUpKey()
    }

    /**
     * Inside a dialog only the dialog closes; as a full screen it navigates to the conversation
     * list.
     */
    private fun dismissScreen() {
        if (isInsideDialog()) {
            dismissScreenHolderDialog()
        } else {
            coordinator.flow().goTo(EMainScreenList.CONVERSATION_LIST)
        }
    }

    /**
     * Called with the inverse of the saving flag; the owners field is not in this list, so its
     * enabled state is never changed here.
     */
    private fun enableAllInputFields(enable: Boolean) {
        with(binding.chatRoomConfContent) {
            chatRoomConfType.isEnabled = enable
            chatRoomConfName.isEnabled = enable
            chatRoomConfMembers.isEnabled = enable
            chatRoomConfMembersAdd.isEnabled = enable
            chatRoomConfDescription.isEnabled = enable
            chatRoomTopic.isEnabled = enable
        }
    }
}
