/*
 * Edits one contact's given name, family name, nickname, email, presence flag and phone numbers,
 * while the presenter holds the data and makes the decisions. Presenter events drive the screen:
 * UPDATE_SCREEN fills the views from the presenter, and the save and dismiss events close it after
 * a delay. User edits go the other way, through a shared text watcher into sendScreenContent,
 * which pushes trimmed values and every phone row back to the presenter. The presenter is
 * subscribed in onCreate and released in onDestroy, and the name and email watchers live from
 * onStart to onStop. The focused field and caret are stored in presenter.mapOfUIState on pause and
 * restored on resume.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.TextWatcherAdapter
import com.lanvino.voip.R
import com.lanvino.voip.databinding.FriendEditScreenLayoutBinding
import com.lanvino.voip.ui.main.contacts.genband.FriendEditPresenter.Events
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class FriendEditScreen : AbstractScreen<FriendEditPresenter, FriendEditScreenLayoutBinding>() {
    /**
     * True only while updateScreenData writes presenter values into the views. Without it, each
     * setText would run sendScreenContent, which clears viewModel.phones and rebuilds that list
     * from the rows on screen before updatePhones reads it.
     */
    private var mUpdating = false
    /**
     * Gets one subscription for each softphone row that is built, and all of them are released
     * together in onDestroy.
     */
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * These view getters look up the binding on every access and assert its content section is
     * non-null, so they can only be used once the layout is inflated.
     */
    private val mProgressBar: ProgressBar
        get() = binding.friendEditScreenIdContent!!.friendEditProgress

    private val mContactPhoto: ImageView
        get() = binding.friendEditScreenIdContent!!.friendEditPContactImage

    private val mFirstName: EditText
        get() = binding.friendEditScreenIdContent!!.friendEditPName

    private val mLastName: EditText
        get() = binding.friendEditScreenIdContent!!.friendEditPLastName

    private val mNickname: EditText
        get() = binding.friendEditScreenIdContent!!.friendEditPNickName

    private val mEmail: EditText
        get() = binding.friendEditScreenIdContent!!.friendEditPEmail

    private val mCheckBox: CheckBox
        get() = binding.friendEditScreenIdContent!!.friendPresenceCheckbox

    private val mPhoneNumberContainer: LinearLayout
        get() = binding.friendEditScreenIdContent!!.friendEditPPhonesContainer

    /**
     * Shared by the four name and email fields and by every phone number field, so any text change
     * resends the whole screen content.
     */
    private val mTextWatcher = object : TextWatcherAdapter() {
        override fun afterTextChanged(s: Editable) {
            if (!mUpdating) {
                sendScreenContent()
            }
        }
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): FriendEditScreenLayoutBinding {
        return FriendEditScreenLayoutBinding.inflate(inflater)
    }

    override fun getPresenterClass(): Class<FriendEditPresenter> {
        return FriendEditPresenter::class.java
    }

    /**
     * SHOW_INFO needs a String and CONTACT_SAVED needs a non-null Bundle, or the cast throws. The
     * two dismissed events accept a null bundle, which dismissScreen routes to the contact root.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type is Events) {
            when (event.type as Events) {
                Events.START_SAVE_FLOW -> mProgressBar.setVisibility(View.VISIBLE)
                Events.END_SAVE_FLOW -> mProgressBar.setVisibility(View.GONE)
                Events.UPDATE_SCREEN -> updateScreenData()
                Events.UPDATE_PHOTO -> updatePhoto()
                Events.SHOW_INFO -> toastLong(event.data as String)
                Events.CONTACT_SAVED -> dismissScreen(event.data as Bundle)
                Events.CONTACT_DISMISSED_UP, Events.CONTACT_DISMISSED_BACK -> dismissScreen(event.data as Bundle?)
                Events.ABORT_SCREEN_CREATION -> abortScreenCreation()
                Events.SHOW_DISCARD_CHANGES_DIALOG -> showDialog(DISCARD_CHANGES_DIALOG)
                else -> {}
            }
        }
    }

    /**
     * Hides the keyboard at once, then navigates 500 ms later. Inside a dialog it closes the
     * holder and returns to the parent. Otherwise a null bundle goes to CONTACT_ROOT_SCREEN, and a
     * non-null bundle goes up carrying that bundle.
     */
    private fun dismissScreen(bundle: Bundle?) {
        hideKeyboard()
        post({
            mLayout.clearFocus()
            if (isInsideDialog) {
                dismissScreenHolderDialog()
                coordinator.flow(bundle).goTo(parent)
            } else if (bundle == null) {
                coordinator.flow().goTo(EMainScreenList.CONTACT_ROOT_SCREEN)
            } else {
                coordinator.flow(bundle).goUp()
            }
        }, 500)
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Subscribing before start means any event raised while the presenter starts already
        // reaches this screen.
        presenter.subscribe(this)
        presenter.start(bundle)
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)
        // The watchers are attached here and removed in onStop. The phone row watchers are managed
        // separately in updateViewsForPhoneNumber.
        mFirstName.addTextChangedListener(mTextWatcher)
        mLastName.addTextChangedListener(mTextWatcher)
        mNickname.addTextChangedListener(mTextWatcher)
        mEmail.addTextChangedListener(mTextWatcher)
        // Presence is sent on every click rather than through the text watcher, because a checkbox
        // raises no text change.
        mCheckBox.setOnClickListener {
            presenter.updatePresence(mCheckBox.isChecked())
        }
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorProgressBar(mProgressBar, ESetting.ColorBrandDefault)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        mFirstName.removeTextChangedListener(mTextWatcher)
        mLastName.removeTextChangedListener(mTextWatcher)
        mNickname.removeTextChangedListener(mTextWatcher)
        mEmail.removeTextChangedListener(mTextWatcher)
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        presenter.unsubscribe(this)
        // Releases all softphone suggestion subscriptions created for phone rows.
        mCompositeDisposable.dispose()
    }

    override fun onNewConfig(bundle: Bundle?) {
        super.onNewConfig(bundle)
        presenter.newConfig(bundle)
    }

    override fun getMenuId(): Int {
        return R.menu.edit_menu
    }

    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)
        // Discard is only offered full-screen. In a dialog, back and up still reach the presenter.
        if (isInsideDialog) {
            menu.removeItem(R.id.mi_edit_discard)
        }
    }


    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.mi_edit_discard -> {
                presenter.handleDismissContactBackKey()
                true
            }
            R.id.mi_edit_save -> {
                presenter.handleSaveContact()
                true
            }
            else -> super.onMenuItemClick(menuItem)
        }
    }

    override fun onUpNavigationClicked(v: View) {
        presenter.handleDismissContactUpKey()
    }

    /**
     * Always consumes back and leaves the decision to the presenter, which either dismisses
     * through an event or asks for the discard dialog.
     */
    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        presenter.handleDismissContactBackKey()
        return true
    }

    /**
     * The discard dialog cannot be cancelled, so the user must pick a button. Discard calls
     * forceDismissContact, and keep editing is handled by
     * FriendEditScreenKeepEditingClickListener.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        if (which == DISCARD_CHANGES_DIALOG) {
            return AlertDialog.Builder(activity)
                .setMessage(getString(R.string.tContactEditDiscardMessage))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.tContactEditDiscardShort)) { _, _ -> presenter.forceDismissContact() }
                .setNegativeButton(getString(R.string.tContactEditKeepEditing), FriendEditScreenKeepEditingClickListener)
                .create()
        }
        return super.createDialog(which, data)
    }

    fun updateScreenData() {
        // The flag must stay set until updatePhones has rebuilt the rows, because each setText
        // here would otherwise fire the watcher.
        mUpdating = true
        updateTitle()
        mFirstName.setText(presenter.givenName)
        mLastName.setText(presenter.familyName)
        mNickname.setText(presenter.nickName)
        mEmail.setText(presenter.email)
        mCheckBox.setChecked(presenter.presence)
        presenter.updateEmail(presenter.email)
        updatePhoto()
        updatePhones()
        mUpdating = false
    }

    private fun updatePhones() {
        // Drops every existing row and inflates one per entry in viewModel.phones. The view model
        // must be non-null by this point.
        mPhoneNumberContainer.removeAllViews()
        val viewModel = presenter.viewModel!!

        for (number in viewModel.phones) {
            addViewHolderAtPosition(number)
        }
    }

    private fun addViewHolderAtPosition(phoneNumber: PhoneNumber?) {
        // Inflated with attachToRoot false so the row gets the container's layout params, and it
        // is added only after its views are filled.
        val singlePhoneHolder = LayoutInflater.from(activity).inflate(R.layout.friend_edit_item, mPhoneNumberContainer, false) as ConstraintLayout

        updateViewsForPhoneNumber(phoneNumber, singlePhoneHolder)
        mPhoneNumberContainer.addView(singlePhoneHolder)
    }

    private fun getNumberType(viewGroup: ViewGroup): TextView {
        return viewGroup.findViewById(R.id.friend_edit_item_bPhoneType)
    }

    private fun getNumberEdit(viewGroup: ViewGroup?): AutoCompleteTextView? {
        return viewGroup?.findViewById(R.id.friend_edit_item_etNumber)
    }

    private fun updateViewsForPhoneNumber(phoneNumber: PhoneNumber?, singlePhoneHolder: ViewGroup) {
        val numberType = getNumberType(singlePhoneHolder)
        val numberEdit = getNumberEdit(singlePhoneHolder)

        numberType.text = phoneNumber?.getSubTypeString(activity)

        // The watcher is detached while the row is filled and re-attached at the end, so filling
        // the row never triggers sendScreenContent.
        numberEdit?.removeTextChangedListener(mTextWatcher)

        if (numberEdit != null) {
            // -999 marks a softphone number, which gets autocomplete suggestions
            if (phoneNumber!!.subType == -999) {
                val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
                numberEdit.inputType = InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                numberEdit.setAdapter(adapter)
                numberEdit.threshold = 0

                // Blocks whitespace from being entered in a softphone number.
                numberEdit.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend -> softphoneFieldWhitespaceFilter(source, start, end, dest, dstart, dend) })

                // Every text change, including the initial value the stream emits on subscribe,
                // replaces the suggestions with presenter.getSuggestedSoftphones for the current
                // text.
                mCompositeDisposable.add(
                    RxTextView.textChanges(numberEdit!!)
                        .subscribe(Consumer<CharSequence> { text ->
                            updateAdapterSuggestionList(adapter, text.toString())
                        }, FriendEditScreenNumberTextErrorHandler
                        )
                )
            } else {
                // Ordinary numbers get the phone keypad and no suggestions.
                numberEdit!!.inputType = InputType.TYPE_CLASS_PHONE
            }
        }
        val newValue = phoneNumber?.number

        // setText runs only when the value differs, so an unchanged row keeps its text and caret.
        // TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(newValue, numberEdit?.getText().toString())) {
            numberEdit?.setText(newValue)
        }

        numberEdit?.addTextChangedListener(mTextWatcher)
    }

    /**
     * Under the InputFilter contract, returning "" drops the whole inserted chunk and null accepts
     * it unchanged. Typing "abc" gives null and is kept. Pasting "ab c" returns "" and inserts
     * nothing.
     */
    private fun softphoneFieldWhitespaceFilter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        for (i in start until end) {
            if (Character.isWhitespace(source[i])) {
                return ""
            }
        }
        return null // keep original
    }

    private fun updateAdapterSuggestionList(adapter: ArrayAdapter<String>, newText: String) {
        adapter.clear()
        // The adapter is cleared first, so the list holds only suggestions for newText.
        adapter.addAll(presenter.getSuggestedSoftphones(newText))
    }

    private fun sendScreenContent() {
        // trim with it <= ' ' strips spaces and control characters from both ends. For example, "
        // Ann\t" is sent as "Ann".
        presenter.updateGivenName(mFirstName.getText().toString().trim { it <= ' ' })
        presenter.updateFamilyName(mLastName.getText().toString().trim { it <= ' ' })
        presenter.updateNickname(mNickname.getText().toString().trim { it <= ' ' })
        presenter.updateEmail(mEmail.getText().toString().trim { it <= ' ' })

        val viewModel = presenter.viewModel!!
        // The phone list is emptied, then each existing row is passed to updateFriendPhoneHolder.
        // The type sent is the row's displayed label, not a numeric subtype.
        viewModel.phones.clear()

        // Only indices 0 to 5 are scanned. Missing rows come back null and are skipped.
        for (i in 0 until phoneNumbersCount) {
            val singlePhoneNumberViewGroup = getSinglePhoneNumberViewGroup(i)

            if (singlePhoneNumberViewGroup != null) {
                val numberEdit = getNumberEdit(singlePhoneNumberViewGroup)
                val numberType = getNumberType(singlePhoneNumberViewGroup)

                val newType = numberType.getText().toString()
                val newValue = numberEdit?.getText().toString()
                presenter.updateFriendPhoneHolder(newType, newValue.trim())
            }
        }
    }

    private fun getSinglePhoneNumberViewGroup(index: Int): ViewGroup? {
        // getChildAt returns null for an index with no child, which callers use to skip absent
        // rows.
        return mPhoneNumberContainer.getChildAt(index) as ViewGroup?
    }

    override fun getTitle(): String {
        return presenter.title
    }

    override fun onResume() {
        super.onResume()
        // First name is the default focus. A saved entry then moves focus to the field that was
        // focused on pause.
        mFirstName.requestFocus()
        for ((key, value1) in presenter.mapOfUIState.entries) {
            val key = key as String
            if (key == FIRST_NAME_STATE) {
                mFirstName.requestFocus()
                // A caret is restored only if the field is non-empty and long enough. A saved 5 on
                // a 3-character field moves focus but leaves the selection alone.
                if (mFirstName.length() > 0 && mFirstName.length() >= value1 as Int) {
                    mFirstName.setSelection(value1 as Int)
                }
            } else if (key == LAST_NAME_STATE) {
                mLastName.requestFocus()
                if (mLastName.length() > 0 && mLastName.length() >= value1 as Int) {
                    mLastName.setSelection(value1 as Int)
                }
            } else if (key == NICKNAME_STATE) {
                mNickname.requestFocus()
                if (mNickname.length() > 0 && mNickname.length() >= value1 as Int) {
                    mNickname.setSelection(value1 as Int)
                }
            } else if (key == EMAIL_STATE) {
                mEmail.requestFocus()
                if (mEmail.length() > 0 && mEmail.length() >= value1 as Int) {
                    mEmail.setSelection(value1 as Int)
                }
            } else if (key == PHONE_HOLDER_BUNDLE_KEY) {
                // The saved bundle names one row index. Only that row gets focus, and its caret is
                // restored under the same length check.
                for (i in 0 until phoneNumbersCount) {
                    val index = (value1 as Bundle).get(PHONE_HOLDER_LIST_INDEX) as Int
                    if (i == index) {
                        val numberEdit = getNumberEdit(getSinglePhoneNumberViewGroup(i))
                        numberEdit?.requestFocus()
                        val selectionIndex = (value1 as Bundle).getInt(PHONE_HOLDER_SELECTION_INDEX)
                        if (numberEdit != null &&
                            numberEdit.length() > 0 &&
                            numberEdit.length() >= selectionIndex
                        ) {
                            numberEdit.setSelection(selectionIndex)
                        }
                    }
                }
            }
        }
    }

    override fun onPause(finishing: Boolean) {
        super.onPause(finishing)
        // The map is cleared first, so it ends up with at most one entry: the focused field and
        // its caret end.
        presenter.mapOfUIState.clear()
        if (mFirstName.hasFocus()) {
            presenter.mapOfUIState[FIRST_NAME_STATE] = mFirstName.getSelectionEnd()
        } else if (mLastName.hasFocus()) {
            presenter.mapOfUIState[LAST_NAME_STATE] = mLastName.getSelectionEnd()
        } else if (mNickname.hasFocus()) {
            presenter.mapOfUIState[NICKNAME_STATE] = mNickname.getSelectionEnd()
        } else if (mEmail.hasFocus()) {
            presenter.mapOfUIState[EMAIL_STATE] = mEmail.getSelectionEnd()
        } else {
            // With no name or email field focused, the first phone row whose number field has
            // focus is saved as an index plus a caret position.
            for (i in 0 until phoneNumbersCount) {
                val numberEdit = getNumberEdit(getSinglePhoneNumberViewGroup(i))
                if (numberEdit != null && numberEdit.hasFocus()) {
                    val bundle = Bundle()
                    bundle.putInt(PHONE_HOLDER_LIST_INDEX, i)
                    bundle.putInt(PHONE_HOLDER_SELECTION_INDEX, numberEdit.getSelectionEnd())
                    presenter.mapOfUIState[PHONE_HOLDER_BUNDLE_KEY] = bundle
                    break
                }
            }
        }
    }

    private fun updatePhoto() {
        // set avatar
        if (presenter.originFriend.avatarBitmap != null) {
            glideSafe.load(presenter.originFriend.avatarBitmap)
        } else {
            glideSafe.load(presenter.originFriend.avatarUrl)
        }
            .fallback(R.drawable.default_avatar)
            .placeholder(R.drawable.default_avatar)
            .circleCrop()
            .into(mContactPhoto)
    }

    companion object {
        /**
         * Id shared by showDialog in onPresenterEvent and createDialog.
         */
        private val DISCARD_CHANGES_DIALOG = 2

        const val FRIEND_KEY = "FRIEND_KEY"

        /**
         * Keys into presenter.mapOfUIState, written in onPause and read in onResume.
         */
        private val FIRST_NAME_STATE = "FIRST_NAME_STATE"
        private val LAST_NAME_STATE = "LAST_NAME_STATE"
        private val NICKNAME_STATE = "NICKNAME_STATE"
        private val EMAIL_STATE = "EMAIL_STATE"
        /**
         * Keys used inside the bundle stored under PHONE_HOLDER_BUNDLE_KEY.
         */
        private val PHONE_HOLDER_SELECTION_INDEX = "PHONE_HOLDER_SELECTION_INDEX"
        private val PHONE_HOLDER_LIST_INDEX = "PHONE_HOLDER_LIST_INDEX"
        private val PHONE_HOLDER_BUNDLE_KEY = "PHONE_HOLDER_BUNDLE_KEY"
    }


    /**
     * Fixed upper bound on the phone rows that sendScreenContent, onPause and onResume scan. Rows
     * after index 5 are neither sent nor have their focus saved.
     */
    private val phoneNumbersCount: Int = 6
}
