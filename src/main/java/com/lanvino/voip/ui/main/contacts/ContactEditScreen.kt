/*
 * Runs the contact editing screen. It shows a contact's name parts, company, photo, email rows,
 * phone rows and presence extension, and keeps them in step with ContactEditPresenter. The
 * presenter drives the screen through onPresenterEvent. UPDATE_SCREEN first checks the contacts
 * permissions and then fills every field, with mUpdating set so that the shared text watcher does
 * not echo those writes back. After that, each user edit to a name field or phone field resends
 * the whole form through sendScreenContent. Phone rows sit in the container in the same order as
 * the presenter's phone indexes. A photo comes from the camera or the gallery and then goes
 * through a UCrop square crop before it reaches the presenter. The focused field and its cursor
 * are stored in presenter.mapOfUIState on pause and restored on resume.
 */
package com.lanvino.voip.ui.main.contacts

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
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
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanvino.common.controller.contacts.local.data.ContactEmailAddressData
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.AnimationUtils
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.TextWatcherAdapter
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ContactEditScreenLayoutBinding
import com.lanvino.voip.ui.main.contacts.ContactEditPresenter.EPhoneTypes
import com.lanvino.voip.ui.main.contacts.ContactEditPresenter.Events
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.shared.pickers.ContactPresenceSelectScreen
import com.jakewharton.rxbinding2.widget.RxTextView
import com.yalantis.ucrop.UCrop
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds no contact data of its own. Every displayed value is read from the presenter, and every
 * edit goes back through the presenter's update methods.
 */
class ContactEditScreen : AbstractScreen<ContactEditPresenter, ContactEditScreenLayoutBinding>() {
    /**
     * Fetched from BriaGraph on each access rather than stored in a field.
     */
    private val permissionChecker: PermissionChecker
        get() = BriaGraph.permissionChecker

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ContactEditScreenLayoutBinding {
        return ContactEditScreenLayoutBinding.inflate(inflater)
    }

    override fun getMenuId(): Int {
        return R.menu.edit_menu
    }

    private val branding: Branding
        get() = BriaGraph.branding

    /**
     * This view property and the ones below are getters that reach through the binding on every
     * access, so no view reference is cached in a field.
     */
    private val contactPhoto: ImageView
        get() = binding.contactEditScreenContentLayout.contactEditPContactImage
    private val mPrefixName: EditText
        get() = binding.contactEditScreenContentLayout.contactEditPPrefixName
    private val middleName: EditText
        get() = binding.contactEditScreenContentLayout.contactEditMiddleName
    private val mFirstName: EditText
        get() = binding.contactEditScreenContentLayout.contactEditPName
    private val mLastName: EditText
        get() = binding.contactEditScreenContentLayout.contactEditPLastName
    private val mSuffixName: EditText
        get() = binding.contactEditScreenContentLayout.contactEditPSuffixName
    private val mCompany: EditText
        get() = binding.contactEditScreenContentLayout.contactEditPCompany
    private val emailContainer: LinearLayout
        get() = binding.contactEditScreenContentLayout.contactEditEmailContainer
    private val emailAdd: View
        get() = binding.contactEditScreenContentLayout.contactEditEmailAdd
    private val phoneAdd: View
        get() = binding.contactEditScreenContentLayout.contactEditPPhoneAdd
    private val presenceExtension: TextView
        get() = binding.contactEditScreenContentLayout.contactEditPPresenceExtension
    private val mPhoneNumberContainer: LinearLayout
        get() = binding.contactEditScreenContentLayout.contactEditPPhonesContainer
    /**
     * Set to true while updateScreenData writes presenter values into the fields. mTextWatcher
     * checks it so that those programmatic setText calls are not sent back to the presenter as
     * user edits.
     */
    private var mUpdating = false
    /**
     * Collects the text-change subscriptions created for softphone number fields in
     * updateViewsForPhoneNumber. All of them are disposed together in onDestroy.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Events of other types are ignored. The data cast depends on the event: a String for error
     * and info, a PhoneNumber (possibly null) for PHONE_ADDED, the presenter's Int index for
     * PHONE_REMOVED, and a Bundle for CONTACT_SAVED.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        val events = event.type
        if (events is Events) {
            Log.d("ContactEditScreen", event.toString())
            when (events) {
                Events.UPDATE_SCREEN -> updateScreenData()
                Events.UPDATE_PHOTO -> updatePhoto()
                Events.SHOW_BUDDY_ALREADY_EXISTS_DIALOG -> showDialog(OVERRIDE_BUDDY_DIALOG)
                Events.UPDATE_PHONES -> updatePhones()
                Events.SHOW_ERROR, Events.SHOW_INFO -> {
                    val info = event.data as String
                    toastLong(info)
                }
                // addViewHolderAtPosition always appends the new row at the end of the container,
                // with a fade-in.
                Events.PHONE_ADDED -> addViewHolderAtPosition(event.data as PhoneNumber?, true)
                // The index is the presenter's phone index. It is matched against the rows that
                // are not already fading out.
                Events.PHONE_REMOVED -> removeViewHolderAtPosition(event.data as Int)
                // CONTACT_SAVED casts to a non-null Bundle, while the two dismissal events allow
                // null. In dismissScreen, a null Bundle outside a dialog sends navigation to the
                // contact root screen.
                Events.CONTACT_SAVED -> dismissScreen(event.data as Bundle)
                Events.CONTACT_DISMISSED_UP, Events.CONTACT_DISMISSED_BACK -> dismissScreen(event.data as Bundle?)
                Events.ABORT_SCREEN_CREATION -> abortScreenCreation()
                Events.SHOW_DISCARD_CHANGES_DIALOG -> showDialog(DISCARD_CHANGES_DIALOG)
                Events.UPDATE_EXTENSION_BUTTON -> presenceExtension.text = event.data as String?
                else -> { }
            }
        }
    }

    override fun getPresenterClass(): Class<out ContactEditPresenter> {
        return ContactEditPresenter::class.java
    }
    /*================================*/
    /*           LIFECYCLE            */
    /*================================*/
    override fun onCreate(savedInstanceState: Bundle?) {
        // The email container is emptied before the presenter starts, so that every email row
        // comes from the presenter's list. The screen subscribes before start so that any event
        // the presenter emits from start already reaches onPresenterEvent.
        super.onCreate(savedInstanceState)
        emailContainer.removeAllViews()
        presenter.subscribe(this)
        presenter.start(savedInstanceState)

        //onclick listeners
        contactPhoto.onClick { showPhotoOperations(contactPhoto) }
        // Only asks the presenter. The new row appears when the presenter answers with
        // PHONE_ADDED.
        phoneAdd.onClick { presenter.addPhone() }
        emailAdd.onClick { addEmailAddress() }
        presenceExtension.onClick { selectPresenceExtension() }
        branding.rippleOnTouchBounded(emailAdd, ESetting.ColorSelection)
    }

    override fun onStart(savedInstanceState: Bundle?) {
        // The same watcher instance is added here and removed in onStop. TextView keeps a list of
        // listeners, so adding it twice without a removal would run sendScreenContent twice per
        // change. Phone number fields get the watcher in updateViewsForPhoneNumber instead.
        super.onStart(savedInstanceState)
        mPrefixName.addTextChangedListener(mTextWatcher)
        mFirstName.addTextChangedListener(mTextWatcher)
        middleName.addTextChangedListener(mTextWatcher)
        mLastName.addTextChangedListener(mTextWatcher)
        mSuffixName.addTextChangedListener(mTextWatcher)
        mCompany.addTextChangedListener(mTextWatcher)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        mPrefixName.removeTextChangedListener(mTextWatcher)
        mFirstName.removeTextChangedListener(mTextWatcher)
        middleName.removeTextChangedListener(mTextWatcher)
        mLastName.removeTextChangedListener(mTextWatcher)
        mSuffixName.removeTextChangedListener(mTextWatcher)
        mCompany.removeTextChangedListener(mTextWatcher)
    }

    override fun onDestroy(finishing: Boolean) {
        // Unsubscribing stops further presenter events reaching a destroyed screen. Disposing ends
        // the softphone suggestion subscriptions.
        super.onDestroy(finishing)
        presenter.unsubscribe(this)
        mCompositeDisposable.dispose()
    }

    override fun onNewConfig(bundle: Bundle?) {
        super.onNewConfig(bundle)
        presenter.newConfig(bundle)
    }
    /*================================*/
    /*           MENU ITEMS           */
    /*================================*/
    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        // When the screen is hosted inside a dialog, the discard item is removed from the menu.
        super.updateMenuItems(menu, updateKey)
        if (isInsideDialog) menu.removeItem(R.id.mi_edit_discard)
    }

    private fun showPhotoOperations(anchor: View) {
        // Visibility comes from presenter flags: remove follows isRemovePhotoVisible, while
        // gallery and camera both follow isGalleryCameraEnabled. The camera path continues through
        // permission, capture and crop. The gallery path continues through the chooser and then
        // crop.
        val popup = PopupMenu(activity, anchor)
        popup.inflate(R.menu.photo_chooser_operations)
        val menu = popup.menu
        menu.findItem(R.id.photo_chooser_option_remove).isVisible = presenter.isRemovePhotoVisible
        menu.findItem(R.id.photo_chooser_option_gallery).isVisible = presenter.isGalleryCameraEnabled
        menu.findItem(R.id.photo_chooser_option_camera).isVisible = presenter.isGalleryCameraEnabled
        popup.onMenuItemClickWithCatch { item: MenuItem ->
            when (item.itemId) {
                R.id.photo_chooser_option_camera -> startFlowForObtainingAvatarFromCamera()
                R.id.photo_chooser_option_gallery -> getPhotoFromGallery()
                R.id.photo_chooser_option_remove -> presenter.removePhoto()
            }
        }
        showPopupMenu(popup)
    }

    private fun startFlowForObtainingAvatarFromCamera() {
        // Without the permission, request code 211 is used. onRequestPermissionsResult starts the
        // camera when exactly one result comes back granted. The same code 211 is reused for the
        // capture activity, and the two uses are told apart by which callback receives them.
        if (permissionChecker.camera) {
            startCameraActivity()
        } else {
            // 211: camera permission request
            requestPermission(Manifest.permission.CAMERA, 211, getString(R.string.tImgFromCameraPermMissingExpl))
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Discard goes through the same presenter call as the back key, so both get the same
        // handling, including a possible SHOW_DISCARD_CHANGES_DIALOG.
        return when (item.itemId) {
            R.id.mi_edit_discard -> {
                presenter.handleDismissContactBackKey()
                true
            }
            R.id.mi_edit_save -> {
                save()
                true
            }
            else -> super.onMenuItemClick(item)
        }
    }

    private fun showPhoneTypes(anchor: View, index: Int) {
        // The index is the row's position among the rows that are not being removed. The softphone
        // item is shown only when presenter.hasSoftPhoneType() is true. Items whose id is missing
        // from mEPhoneTypesHashMap are ignored. For example, choosing Work on the second row gives
        // updatePhoneType(1, WORK), after which row 1 is refreshed and the keyboard opens because
        // changedFromMenuItemClick is true.
        val popup = PopupMenu(activity, anchor)
        popup.inflate(R.menu.phone_types)
        val menu = popup.menu
        menu.findItem(R.id.phone_type_softphone).isVisible = presenter.hasSoftPhoneType()
        popup.onMenuItemClickWithCatch { item: MenuItem ->
            if (mEPhoneTypesHashMap.containsKey(item.itemId)) {
                // Passes the row index to createDialog in a Bundle under KEY_INDEX, because the
                // dialog is built later and cannot capture it directly.
                if (item.itemId == R.id.phone_type_custom) { //If user chose custom phone type show dialog
                    val bundle = Bundle()
                    bundle.putInt(KEY_INDEX, index)
                    showDialog(CUSTOM_PHONE_TYPE_DIALOG, bundle)
                } else if (item.itemId == R.id.phone_type_sms) {
                    // SMS is stored as a custom label through setCustomSubTypeLabel, not through
                    // updatePhoneType. The row is then fully refreshed, so its input settings
                    // follow the updated phone.
                    addCustomPhoneNumber(index, getString(R.string.tSMS))
                    val phoneNumber = presenter.getPhone(index)
                    val bundleView = getSinglePhoneNumberViewGroup(index)
                    if (bundleView != null) updateViewsForPhoneNumber(phoneNumber, bundleView, true)
                } else {
                    // Only the remaining ids reach this lookup. The custom and SMS entries of the
                    // map serve only the containsKey check above.
                    val phoneTyp = mEPhoneTypesHashMap[item.itemId]
                    if (phoneTyp != null) {
                        presenter.updatePhoneType(index, phoneTyp)
                        val phoneNumber = presenter.getPhone(index)
                        val bundleView = getSinglePhoneNumberViewGroup(index)
                        if (bundleView != null) updateViewsForPhoneNumber(phoneNumber, bundleView, true)
                    } else CrashInDebug.with("ContactEditScreen", "Unrecognized value: " + item.itemId)
                }
            }
        }
        showPopupMenu(popup)
    }

    private fun addCustomPhoneNumber(index: Int, typeText: String) {
        // Stores the label first, then refreshes only the type text of the row, leaving its number
        // field and listeners untouched. Both the SMS menu item and the custom-label dialog use
        // this method.
        presenter.setCustomSubTypeLabel(index, typeText)
        val bundleView = getSinglePhoneNumberViewGroup(index)
        if (bundleView != null) getNumberType(bundleView).text = presenter.getPhoneType(index) //Update phone type text from presenter.
    }

    private fun selectPresenceExtension() {
        // The list travels under "KEY_LIST". The chosen value comes back through
        // onNewMessageObject as a ContactPresenceSelectScreen.Result.
        val bundle = Bundle(2)
        bundle.putStringArrayList("KEY_LIST", presenter.extensionList)
        showScreenForResult(EMainScreenList.CONTACT_PRESENCE_SELECT, 8, bundle)
    }

    override fun onUpNavigationClicked(v: View) {
        // Up navigation and back press both defer to the presenter. It ends the screen later
        // through a dismissal event or asks first with the discard dialog.
        presenter.handleDismissContactUpKey()
    }

    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        presenter.handleDismissContactBackKey()
        // Returning true reports the back press as handled here, so the default back behaviour
        // does not run.
        return true
    }
    /*================================*/
    /*             DIALOGS            */
    /*================================*/
    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        // The discard dialog cannot be cancelled. Its positive button forces the dismissal,
        // skipping the change check that produced the dialog.
        if (which == DISCARD_CHANGES_DIALOG) {
            return AlertDialog.Builder(activity)
                .setMessage(getString(R.string.tContactEditDiscardMessage)).setCancelable(false)
                .setPositiveButton(getString(R.string.tContactEditDiscardShort)) { _: DialogInterface?, _: Int ->
                    presenter.forceDismissContact()
                }.setNegativeButton(getString(R.string.tContactEditKeepEditing), ContactEditScreenKeepEditingClickListener)
                .create()
        } else if (which == CUSTOM_PHONE_TYPE_DIALOG) {
            // The only caller that shows this dialog, showPhoneTypes, always supplies a Bundle
            // holding KEY_INDEX.
            if (!data!!.containsKey(KEY_INDEX)) {
                CrashInDebug.with("ContactEditScreen", "No index key..")
                return null
            }
            val index = data.getInt(KEY_INDEX)
            // A fresh input field for each dialog. Its text is read, trimmed of characters up to '
            // ', only when OK is pressed.
            val input = EditText(activity)
            return AlertDialog.Builder(activity)
                .setTitle(getString(R.string.tCustomLabelTitle))
                .setView(input)

                .setPositiveButton(R.string.tOk) { _: DialogInterface?, _: Int -> addCustomPhoneNumber(index, input.text.toString().trim { it <= ' ' }) }
                .setNegativeButton(getString(R.string.tCancel), null)
                .create()
        } else if (which == OVERRIDE_BUDDY_DIALOG) {
            // This dialog follows a save attempt made with handleSaveContact(false). OK retries
            // the save with true.
            return AlertDialog.Builder(activity).setMessage(R.string.tBuddyAlreadyExists).setCancelable(false)
                .setPositiveButton(activity.getString(android.R.string.ok)) { _: DialogInterface?, _: Int -> presenter.handleSaveContact(true) }
                .setNegativeButton(activity.getString(android.R.string.cancel), ContactEditScreenOverrideBuddyCancelClickListener)
                .create()
        }
        // Any other dialog id is handled by the base class.
        return super.createDialog(which, data)
    }

    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        // Only a presence selection result is acted on here. Every message, including that one, is
        // still passed to the base class.
        if (message is ContactPresenceSelectScreen.Result) {
            val result = message
            presenter.updatePresenceExtension(result.extension)
        }
        super.onNewMessageObject(message, sender)
    }

    override fun getTitle(): String {
        return presenter.title
    }
    /*================================*/
    /*              UTILS             */
    /*================================*/
    private fun getPhotoFromGallery() {
        // Checked again here even though the popup already hides this item when the flag is off.
        if (!presenter.isGalleryCameraEnabled) {
            toastLong(getString(R.string.tMdmDisabledFeature))
            return
        }
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
        val chooser = Intent.createChooser(galleryIntent, getString(R.string.tCompleteActionUsing))
        // 210: gallery pick request
        activity.startActivityForResult(chooser, 210)
    }

    private fun startCameraActivity() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera writes the photo to this presenter URI. When code 211 returns OK,
        // onActivityResult crops that same URI rather than reading the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, presenter.uriForCameraActivity)
        intent.putExtra("return-data", true)
        try {
            val chooser = Intent.createChooser(intent, getString(R.string.tCompleteActionUsing))
            // 211: camera photo request
            activity.startActivityForResult(chooser, 211)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            // When no app can take the request, the user gets a toast instead of a crash in
            // release builds.
            CrashInDebug.with("ContactEditScreen", "Activity not found.", activityNotFoundException)
            toastLong(getString(R.string.tNoAppFoundThatCanTakePhoto))
        }
    }

    /**
     * One watcher is shared by all six name fields and by every phone number field. Any change
     * resends the whole form, not just the field that changed.
     */
    private val mTextWatcher = object : TextWatcherAdapter() {
        override fun afterTextChanged(editable: Editable) {
            if (!mUpdating) sendScreenContent()
        }
    }

    /**
     * Emails are not sent here. Their text is copied into the data objects only by
     * flushEmailsFromViewsToObjects, which runs on save and on pause.
     */
    private fun sendScreenContent() {
        // Each value is trimmed of characters up to ' ', except the middle name, which uses the
        // default trim() that also drops other Unicode whitespace.
        presenter.updatePrefixName(mPrefixName.text.toString().trim { it <= ' ' })
        presenter.updateSuffixName(mSuffixName.text.toString().trim { it <= ' ' })
        presenter.updateGivenName(mFirstName.text.toString().trim { it <= ' ' })
        presenter.updateFamilyName(mLastName.text.toString().trim { it <= ' ' })
        presenter.updateMiddleName(middleName.text.toString().trim())
        presenter.updateCompany(mCompany.text.toString().trim { it <= ' ' })
        // Phone i is paired with the i-th row that is not fading out. For example, with 3
        // presenter numbers but only 2 rows, numbers 0 and 1 are updated, and at i=2 a warning is
        // logged and the loop stops.
        val numberViewCount = phoneRows().size
        for (i in 0 until presenter.phoneNumbersCount) {
            if (i >= numberViewCount) {
                Log.w("ContactEditScreen", "UI not synced with presenter: view count [" + mPhoneNumberContainer.childCount + "], but numbers count [" + presenter.phoneNumbersCount + "], i=" + i)
                break
            }
            val bundleView = getSinglePhoneNumberViewGroup(i) ?: continue
            val numberEdit = getNumberEdit(bundleView)
            presenter.updatePhoneNumber(i, numberEdit?.text.toString().trim { it <= ' ' })
        }
        presenter.logContactData()
    }

    private fun getNumberType(bundleView: ViewGroup): TextView {
        // Every phone row inflated from contact_edit_item is expected to contain this type view.
        return bundleView.findViewById(R.id.contacts_edit_item_bPhoneType)
    }

    /**
     * Accepts a missing row, so callers can chain it directly after getSinglePhoneNumberViewGroup.
     */
    private fun getNumberEdit(bundleView: ViewGroup?): AutoCompleteTextView? {
        return if (bundleView != null)
            bundleView.findViewById<AutoCompleteTextView>(R.id.contacts_edit_item_etNumber)
        else
            null
    }

    private fun getSinglePhoneNumberViewGroup(index: Int): ViewGroup? {
        // Returns null when the index is past the last row that is not fading out.
        return phoneRows().getOrNull(index) as ViewGroup?
    }

    // A removed row stays in the container while it fades out; it holds no phone any more, so it
    // is left out of the rows' positions, which match the presenter's phone indexes.
    private fun phoneRows() = (0 until mPhoneNumberContainer.childCount).map { mPhoneNumberContainer.getChildAt(it) }.filter { it.tag != REMOVED_ROW_TAG }

    private fun addViewHolderAtPosition(phone: PhoneNumber?, withAnimation: Boolean) {
        // The row is filled before it is attached. Because it is always added last, its position
        // equals the presenter's newest index only while the container mirrors the presenter's
        // list.
        val bundleView = LayoutInflater.from(activity).inflate(R.layout.contact_edit_item, mPhoneNumberContainer, false) as ConstraintLayout
        updateViewsForPhoneNumber(phone, bundleView)
        mPhoneNumberContainer.addView(bundleView)
        if (withAnimation) {
            // The row starts invisible and fades in. When the animation ends, the keyboard opens
            // on the new row's number field.
            bundleView.visibility = View.INVISIBLE
            val numberEdit = getNumberEdit(bundleView)
            AnimationUtils.fadeInSlideIn(bundleView, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(a: Animator) {
                    super.onAnimationEnd(a)
                    showKeyboard(numberEdit)
                }
            }, null)
        }
    }

    /**
     * Runs for every new row and again on an existing row after its type changes, so each step
     * below has to work when repeated on the same views.
     */
    private fun updateViewsForPhoneNumber(
        phoneNumber: PhoneNumber?, singlePhoneHolder: ViewGroup,
        changedFromMenuItemClick: Boolean = false
    ) {
        val deleteItem: ImageButton = singlePhoneHolder.findViewById(R.id.contacts_edit_item_ibDelete)
        val numberType = getNumberType(singlePhoneHolder)
        val numberEdit = getNumberEdit(singlePhoneHolder)

        numberType.text = presenter.getPhoneType(phoneNumber)
        // The row's position is looked up at click time rather than captured when the row is
        // built, so the index stays right after earlier rows are removed. A row already tagged as
        // removed gives -1 and the click is ignored.
        numberType.setOnClickListener { view: View ->
            val viewIndex = phoneRows().indexOf(singlePhoneHolder)
            if (viewIndex >= 0) showPhoneTypes(view, viewIndex)
        }
        deleteItem.onClick {
            val viewIndex = phoneRows().indexOf(singlePhoneHolder)
            if (viewIndex >= 0) presenter.removePhone(viewIndex)
        }

        //Cleanup previous
        numberEdit?.removeTextChangedListener(mTextWatcher)
        // -999 is the softphone sub-type
        if (numberEdit != null && phoneNumber!!.subType == -999) {
            val autoCompleteAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
            // On a Chromebook plain text input is used. Elsewhere the input type is only the
            // autocomplete flag.
            if (Utils.System.isChromebook(activity)) {
                numberEdit.inputType = InputType.TYPE_CLASS_TEXT
            } else {
                numberEdit.inputType = InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
            }
            numberEdit.setAdapter(autoCompleteAdapter)
            // AutoCompleteTextView treats a threshold of 0 or below as 1, so suggestions appear
            // from the first typed character.
            numberEdit.threshold = 0
            numberEdit.filters = arrayOf(InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int ->
                softphoneFieldWhitespaceFilter(source, start, end, dest, dstart, dend)
            })
            // RxTextView.textChanges emits the current text as soon as it is subscribed and then
            // after each change. Each emission refills the suggestion adapter from the presenter.
            mCompositeDisposable.add(
                RxTextView.textChanges(numberEdit).subscribe(
                    { s: CharSequence -> updateAdapterList(autoCompleteAdapter, s.toString()) },
                    ContactEditScreenNumberTextErrorHandler))
        } else {
            // Any phone other than a softphone gets the phone-number keyboard.
            numberEdit?.inputType = InputType.TYPE_CLASS_PHONE
        }
        val numberString = presenter.getPhoneNumber(phoneNumber)
        // The text is written only when it differs from the current value, so the cursor is not
        // reset when the presenter already matches what is shown.
        if (!TextUtils.equals(numberString, numberEdit?.text.toString()) && numberEdit != null) numberEdit.setText(numberString)
        numberEdit?.addTextChangedListener(mTextWatcher)
        // The keyboard opens only when the row was changed through the type menu, not when rows
        // are rebuilt.
        if (changedFromMenuItemClick) {
            showKeyboard(numberEdit)
        }
        numberEdit?.imeOptions = EditorInfo.IME_ACTION_NONE
    }

    /**
     * Focus is requested at once. The soft keyboard is asked for 500 ms later through post.
     */
    fun showKeyboard(editText: EditText?) {
        editText?.requestFocus()
        post({
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }, 500)
    }

    /**
     * An InputFilter returning "" replaces the whole inserted chunk with nothing, while null keeps
     * it as typed. So pasting "12 34" rejects the entire paste, not only the space.
     */
    private fun softphoneFieldWhitespaceFilter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        //Disallow whitespaces entry
        for (i in start until end) {
            if (Character.isWhitespace(source[i])) return ""
        }
        return null
    }

    private fun updateAdapterList(adapter: ArrayAdapter<String>, numberString: String) {
        // The adapter is cleared and refilled with the presenter's suggestions for the current
        // text.
        adapter.clear()
        adapter.addAll(presenter.getSuggestedSoftphones(numberString))
    }

    private fun removeViewHolderAtPosition(index: Int) {
        // A null row, meaning the index is past the rows still shown, does nothing.
        val bundleView = getSinglePhoneNumberViewGroup(index)
        if (bundleView != null) {
            val numberEdit = getNumberEdit(bundleView)
            // The watcher comes off first so that the fading field no longer sends text.
            numberEdit?.removeTextChangedListener(mTextWatcher)
            // The tag removes the row from phoneRows at once, before the animation ends. For
            // example, with rows A, B, C, removing index 1 tags B, and index 1 then refers to C,
            // which matches the presenter's list after the removal.
            bundleView.tag = REMOVED_ROW_TAG
            AnimationUtils.fadeOutSlideOut(bundleView, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(a: Animator) {
                    // By the time the animation ends, the container may have been rebuilt or
                    // shortened. The row is removed by reference only while it is still a child,
                    // so no other row is removed in its place.
                    if (mPhoneNumberContainer.indexOfChild(bundleView) >= 0) {
                        bundleView.visibility = View.GONE
                        mPhoneNumberContainer.removeView(bundleView)
                    }
                }
            }, null)
            // The contact data is logged when the fade-out starts, not when the view is finally
            // removed.
            presenter.logContactData()
        }
    }

    private fun updateScreenData() {
        // This method runs again from onRequestPermissionsResult after each grant, restarting the
        // checks below from the top. WRITE_CONTACTS is checked only on API 26 (O) and above.
        mUpdating = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Permissions are checked in two rounds. The first round asks for any permission not
            // yet refused with "never ask again" and returns. The second round closes the screen
            // without asking when a permission is refused for good, as a refusal does. Fields are
            // filled only once both permissions are held.
            if (!checkPermission(Manifest.permission.WRITE_CONTACTS) && !isPermissionNeverAskChecked(Manifest.permission.WRITE_CONTACTS)) {
                // 128: write contacts permission request
                requestPermission(Manifest.permission.WRITE_CONTACTS, 128, getString(R.string.tPermissionEditContactWriteExpl))
                Log.d("ContactEditScreen", "Requesting WRITE_CONTACTS permission...")
                return
            }
        }
        if (!checkPermission(Manifest.permission.READ_CONTACTS) && !isPermissionNeverAskChecked(Manifest.permission.READ_CONTACTS)) {
            // 129: read contacts permission request
            requestPermission(Manifest.permission.READ_CONTACTS, 129, getString(R.string.tPermissionEditContactReadExpl))
            Log.d("ContactEditScreen", "Requesting READ_CONTACTS permission...")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!checkPermission(Manifest.permission.WRITE_CONTACTS) && isPermissionNeverAskChecked(Manifest.permission.WRITE_CONTACTS)) {
                dismissScreen(null)
                return
            }
        }
        if (!checkPermission(Manifest.permission.READ_CONTACTS) && isPermissionNeverAskChecked(Manifest.permission.READ_CONTACTS)) {
            dismissScreen(null)
            return
        }
        // Reached only with both permissions held. The title, fields, photo, emails and phones are
        // filled while mUpdating keeps the text watcher silent.
        updateTitle()
        mPrefixName.setText(presenter.prefix)
        // A null or empty given name is shown as an empty field.
        mFirstName.setText(if (TextUtils.isEmpty(presenter.givenName)) "" else presenter.givenName)
        middleName.setText(presenter.middleName)
        mLastName.setText(presenter.familyName)
        mSuffixName.setText(presenter.suffix)
        mCompany.setText(presenter.company)
        // The extension row is hidden entirely when isExtensionVisible is false.
        presenceExtension.visibility = if (presenter.isExtensionVisible) View.VISIBLE else View.GONE
        presenceExtension.text = presenter.presenceExtension
        updatePhoto()
        updateEmails(presenter.emailAddresses)
        updatePhones()
        // Cleared only here, after every field has been written, so that later user edits reach
        // the presenter again.
        mUpdating = false
    }

    /**
     * An in-memory bitmap takes priority over the stored photo URI. If the contact is null, Glide
     * gets a null model and shows the fallback default avatar. Both branches crop the image to a
     * circle.
     */
    private fun updatePhoto() {
        val contact = presenter.getContactObj()
        if (contact?.bitmapPhoto != null) {
            glideSafe.load(contact.bitmapPhoto)
                .fallback(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .circleCrop()
                .into(contactPhoto)
        } else {
            glideSafe.load(contact?.photoUri)
                .fallback(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .circleCrop()
                .into(contactPhoto)
        }
    }

    private fun updateEmails(emailAddresses: List<ContactEmailAddressData>) {
        // Rows are rebuilt from scratch. The list's objects become the row tags that
        // flushEmailsFromViewsToObjects writes into.
        emailContainer.removeAllViews()
        for (contactEmailAddressData in emailAddresses) {
            addEmailAddressRow(contactEmailAddressData)
        }
    }

    /**
     * Text typed into this row stays in the view until flushEmailsFromViewsToObjects copies it
     * into the tagged object. The remove button drops the entry from both the presenter and the
     * container at once. The input is returned so the caller can focus it.
     */
    private fun addEmailAddressRow(emailAddress: ContactEmailAddressData): EditText {
        val layout = LayoutInflater.from(activity).inflate(R.layout.contact_email_edit_item, emailContainer, false)
        layout.tag = emailAddress
        layout.findViewById<View>(R.id.contact_email_edit_item_remove).onClick {
            presenter.remove(emailAddress)
            emailContainer.removeView(layout)
        }
        val emailInput = layout.findViewById<View>(R.id.contact_email_edit_item_email) as EditText
        emailInput.setText(emailAddress.email)
        emailContainer.addView(layout)
        return emailInput
    }

    /**
     * Copies each row's text, untrimmed, into the ContactEmailAddressData instance stored in that
     * row's tag. The cast assumes every child was built by addEmailAddressRow.
     */
    private fun flushEmailsFromViewsToObjects() {
        var i = 0
        val c = emailContainer.childCount - 1
        while (i <= c) {
            val layout = emailContainer.getChildAt(i)
            val emailInput = layout.findViewById<View>(R.id.contact_email_edit_item_email) as EditText
            (layout.tag as ContactEmailAddressData).email = emailInput.text.toString()
            i++
        }
    }

    private fun addEmailAddress() {
        // The presenter creates the new entry, a row is appended for it, and the keyboard opens on
        // that row.
        showKeyboard(addEmailAddressRow(presenter.addEmailAddress()))
    }

    private fun updatePhones() {
        // Every row is removed, including any still fading out, and the rows are rebuilt without
        // animation in presenter order, so that row i shows phone i.
        mPhoneNumberContainer.removeAllViews()
        for (i in 0 until presenter.phoneNumbersCount) {
            Log.d("ContactEditScreen", "phone: type: " + presenter.getPhoneType(i) + " number: " + presenter.getPhoneNumber(i))
            addViewHolderAtPosition(presenter.getPhone(i), false)
        }
    }

    private fun dismissScreen(savedAs: Bundle?) {
        // The keyboard is hidden at once. Focus is cleared and navigation runs 500 ms later.
        // Inside a dialog, the holder dialog is closed and the flow goes to the parent with
        // savedAs. Otherwise a null savedAs goes to the contact root screen and a Bundle goes up
        // with it.
        hideKeyboard()
        post({
            mLayout.clearFocus()
            if (isInsideDialog) {
                dismissScreenHolderDialog()
                coordinator.flow(savedAs).goTo(parent)
            } else {
                if (savedAs == null) {
                    coordinator.flow().goTo(EMainScreenList.CONTACT_ROOT_SCREEN)
                } else {
                    coordinator.flow(savedAs).goUp()
                }
            }
        }, 500)
    }

    override fun explanationDialogCancelled(requestCode: Int) {
        // Cancelling the explanation for a contacts permission (128 or 129) closes the screen.
        // Other request codes, such as the camera's 211, only get the base handling.
        super.explanationDialogCancelled(requestCode)
        if (requestCode == 128 || requestCode == 129) {
            Log.d("ContactEditScreen", "Permission [code = $requestCode] not granted - dismiss screen!")
            dismissScreen(null)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // With no contacts permissions on API 26 or above, the first pass requests WRITE (128). A
        // grant re-runs updateScreenData, which then requests READ (129), and a second grant lets
        // the fields be filled. A denial at either step dismisses the screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            128, 129 -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateScreenData()
            } else if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.d("ContactEditScreen", "Permission [code = $requestCode] not granted - dismiss screen!")
                dismissScreen(null)
            } else if (requestCode == 128 && PermissionHandler.checkPermissionForGroup(activity, Manifest.permission.WRITE_CONTACTS)) {
                updateScreenData()
            } else if (requestCode == 129 && PermissionHandler.checkPermissionForGroup(activity, Manifest.permission.READ_CONTACTS)) {
                updateScreenData()
            }
            // The camera starts only when exactly one result came back granted. Any other outcome
            // leaves the screen as it is.
            211 -> if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.inDebug("ContactEditScreen", "GET_CONTACT_PHOTO_CAMERA permission granted")
                startCameraActivity()
            }
        }
    }

    /************************************** View state save/restore */
    override fun onResume() {
        super.onResume()
        //Restore cursor position
        mPrefixName.requestFocus()
        for ((key, value1) in presenter.mapOfUIState) {
            if (key == PREFIX_NAME_STATE) {
                mPrefixName.requestFocus()
                // The cursor is restored only into a non-empty field whose length is at least the
                // saved position. For example, a saved position of 4 is applied to a field of
                // length 6 but skipped for a field of length 3.
                if (mPrefixName.length() > 0 && mPrefixName.length() >= value1 as Int) mPrefixName.setSelection(value1 as Int)
            } else if (key == FIRST_NAME_STATE) {
                mFirstName.requestFocus()
                if (mFirstName.length() > 0 && mFirstName.length() >= value1 as Int) mFirstName.setSelection(value1 as Int)
            } else if (key == MIDDLE_NAME_STATE) {
                middleName.requestFocus()
                if (middleName.length() > 0 && middleName.length() >= value1 as Int) middleName.setSelection(value1 as Int)
            } else if (key == LAST_NAME_STATE) {
                mLastName.requestFocus()
                if (mLastName.length() > 0 && mLastName.length() >= value1 as Int) mLastName.setSelection(value1 as Int)
            } else if (key == SUFFIX_NAME_STATE) {
                mSuffixName.requestFocus()
                if (mSuffixName.length() > 0 && mSuffixName.length() >= value1 as Int) mSuffixName.setSelection(value1 as Int)
            } else if (key == COMPANY_STATE) {
                mCompany.requestFocus()
                if (mCompany.length() > 0 && mCompany.length() >= value1 as Int) mCompany.setSelection(value1 as Int)
            } else if (key == PHONE_HOLDER_BUNDLE_KEY) {
                val bundleValue = value1 as Bundle
                // Looks for the row whose index equals the stored index and restores that number
                // field's focus and cursor.
                for (i in 0 until presenter.phoneNumbersCount) {
                    if (i == bundleValue.get(PHONE_HOLDER_LIST_INDEX) as Int) {
                        val numberEdit = getNumberEdit(getSinglePhoneNumberViewGroup(i))
                        numberEdit?.requestFocus()
                        val selectionIndex = bundleValue.getInt(PHONE_HOLDER_SELECTION_INDEX)
                        if (numberEdit != null && numberEdit.length() > 0 && numberEdit.length() >= selectionIndex) numberEdit.setSelection(selectionIndex)
                    }
                }
            }
        }
    }

    override fun onPause(finishing: Boolean) {
        super.onPause(finishing)
        // The map is cleared and refilled with at most one name field entry. Fields are checked in
        // the order prefix, first, middle, last, suffix, company, and the first focused one is
        // recorded and ends the method. In that case the email flush and the email and phone
        // entries below are skipped.
        presenter.mapOfUIState.clear()
        if (mPrefixName.hasFocus()) {
            presenter.mapOfUIState[PREFIX_NAME_STATE] = mPrefixName.selectionEnd
            return
        }
        if (mFirstName.hasFocus()) {
            presenter.mapOfUIState[FIRST_NAME_STATE] = mFirstName.selectionEnd
            return
        }
        if (middleName.hasFocus()) {
            presenter.mapOfUIState[MIDDLE_NAME_STATE] = middleName.selectionEnd
            return
        }
        if (mLastName.hasFocus()) {
            presenter.mapOfUIState[LAST_NAME_STATE] = mLastName.selectionEnd
            return
        }
        if (mSuffixName.hasFocus()) {
            presenter.mapOfUIState[SUFFIX_NAME_STATE] = mSuffixName.selectionEnd
            return
        }
        if (mCompany.hasFocus()) {
            presenter.mapOfUIState[COMPANY_STATE] = mCompany.selectionEnd
            return
        }

        // Reached only when no name field has focus. Email text is copied into its objects, and
        // then the focused email row and the focused phone row, if any, are each stored as an
        // index plus cursor Bundle.
        flushEmailsFromViewsToObjects()
        run {
            var i = 0
            val c = emailContainer.childCount - 1
            while (i <= c) {
                val layout = emailContainer.getChildAt(i)
                val emailInput = layout.findViewById<View>(R.id.contact_email_edit_item_email) as EditText
                if (emailInput.hasFocus()) { //Check if any of the fields has focus
                    val bundle = Bundle()
                    bundle.putInt(EMAIL_HOLDER_LIST_INDEX, i)
                    bundle.putInt(EMAIL_HOLDER_SELECTION_INDEX, emailInput.selectionEnd)
                    presenter.mapOfUIState[EMAIL_HOLDER_BUNDLE_KEY] = bundle
                    break
                }
                i++
            }
        }
        for (i in 0 until presenter.phoneNumbersCount) {
            val numberEdit = getNumberEdit(getSinglePhoneNumberViewGroup(i))
            if (numberEdit != null && numberEdit.hasFocus()) {
                val bundle = Bundle()
                bundle.putInt(PHONE_HOLDER_LIST_INDEX, i)
                bundle.putInt(PHONE_HOLDER_SELECTION_INDEX, numberEdit.selectionEnd)
                presenter.mapOfUIState[PHONE_HOLDER_BUNDLE_KEY] = bundle
                break
            }
        }
    }

    /************************************** Other */
    private fun save() {
        // Emails are flushed first because their text lives only in the views until then. Passing
        // false lets the presenter raise the buddy-exists dialog, whose OK retries the save with
        // true.
        flushEmailsFromViewsToObjects()
        presenter.handleSaveContact(false)
    }

    /**
     * The crop is fixed at a 1:1 aspect ratio and writes to the presenter's cropped-image URI. The
     * result returns through onActivityResult under UCrop.REQUEST_CROP.
     */
    private fun startCropActivity(activity: Activity, uriOfImageToCrop: Uri) {
        val uCrop = UCrop.of(uriOfImageToCrop, presenter.uriForCroppedImage)
        uCrop.withAspectRatio(1f, 1f)
        uCrop.start(activity, UCrop.REQUEST_CROP)
    }

    /**
     * The three request codes form a chain: a gallery pick (210) or a camera shot (211) leads to a
     * crop, and the crop's output goes to presenter.handleCropResult. Any result other than
     * RESULT_OK ends the chain silently.
     */
    override fun onActivityResult(callerActivity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(callerActivity, requestCode, resultCode, data)
        Log.d("ContactEditScreen", "respondToIntent, requestCode=$requestCode resultCode=$resultCode")
        when (requestCode) {
            // gallery pick
            210 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data?.data
                    if (uri != null) startCropActivity(activity, uri)
                    else CrashInDebug.with("ContactEditScreen", "URI is empty.")
                }
            }
            // camera photo
            211 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to the EXTRA_OUTPUT URI set in startCameraActivity, so
                    // that same URI is cropped.
                    startCropActivity(activity, presenter.uriForCameraActivity)
                }
            }
            UCrop.REQUEST_CROP -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The crop's output URI is read from the returned intent.
                    val resultUri = UCrop.getOutput(data!!)
                    presenter.handleCropResult(resultUri)
                }
            }
        }
    }

    /**
     * The dialog ids only need to differ from each other within showDialog and createDialog on
     * this screen. The _STATE and HOLDER keys are keys into presenter.mapOfUIState.
     */
    companion object {
        const val KEY_CONTACT_ID = "CONTACT_ID"
        private const val DISCARD_CHANGES_DIALOG = 2
        private const val CUSTOM_PHONE_TYPE_DIALOG = 5
        private const val OVERRIDE_BUDDY_DIALOG = 6
        private const val KEY_INDEX = "KEY_INDEX"
        /**
         * Compared against each row's tag in phoneRows to leave out rows that are fading out.
         */
        private const val REMOVED_ROW_TAG = "REMOVED_ROW"
        const val FRIEND_KEY = "FRIEND_KEY"
        private const val PREFIX_NAME_STATE = "PREFIX_NAME_STATE"
        private const val FIRST_NAME_STATE = "FIRST_NAME_STATE"
        private const val MIDDLE_NAME_STATE = "MIDDLE_NAME_STATE"
        private const val LAST_NAME_STATE = "LAST_NAME_STATE"
        private const val SUFFIX_NAME_STATE = "SUFFIX_NAME_STATE"
        private const val COMPANY_STATE = "COMPANY_STATE"
        private const val EMAIL_HOLDER_SELECTION_INDEX = "EMAIL_HOLDER_SELECTION_INDEX"
        private const val EMAIL_HOLDER_LIST_INDEX = "EMAIL_HOLDER_LIST_INDEX"
        private const val EMAIL_HOLDER_BUNDLE_KEY = "EMAIL_HOLDER_BUNDLE_KEY"
        private const val PHONE_HOLDER_SELECTION_INDEX = "PHONE_HOLDER_SELECTION_INDEX"
        private const val PHONE_HOLDER_LIST_INDEX = "PHONE_HOLDER_LIST_INDEX"
        private const val PHONE_HOLDER_BUNDLE_KEY = "PHONE_HOLDER_BUNDLE_KEY"

        /**
         * Maps each phone type menu item id to its type. showPhoneTypes uses containsKey to ignore
         * unknown ids and looks up only the entries other than custom and SMS.
         */
        private val mEPhoneTypesHashMap: HashMap<Int, EPhoneTypes> = HashMap<Int, EPhoneTypes>().apply {
            put(R.id.phone_type_softphone, EPhoneTypes.SOFTPHONE)
            put(R.id.phone_type_sms, EPhoneTypes.SMS)
            put(R.id.phone_type_home, EPhoneTypes.HOME)
            put(R.id.phone_type_work, EPhoneTypes.WORK)
            put(R.id.phone_type_mobile, EPhoneTypes.MOBILE)
            put(R.id.phone_type_fax_home, EPhoneTypes.FAX_HOME)
            put(R.id.phone_type_fax_work, EPhoneTypes.FAX_WORK)
            put(R.id.phone_type_pager, EPhoneTypes.PAGER)
            put(R.id.phone_type_main, EPhoneTypes.MAIN)
            put(R.id.phone_type_other, EPhoneTypes.OTHER)
            put(R.id.phone_type_custom, EPhoneTypes.CUSTOM)
        }
    }
}
