/*
 * Builds the dialer's keypad, number field and bottom row in code during onCreate, then sets the
 * presenter's mode from the screen descriptor and wires its streams to the views. Typed text takes
 * two paths. A TextWatcher handles debug codes and timed dial plans, which may schedule an
 * automatic dial. A debounced stream started in onStart drives the T9 filter, whose results come
 * back as a DATA_LOADED event. The typed number outlives restarts through the presenter's
 * savedTypedNumber, set in onStop, and through the state bundle, and restoreNumber reads both
 * back. Streams opened in onStart go into mStartStopDisposables, while the can-dial subscription
 * lives from onCreate until onDestroy.
 */
package com.lanvino.voip.ui.main.dialer

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.accounts.helpers.ProvisioningDialPlan
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.javashims.JavaConsumer
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.ui.util.PasteAndClearActionModeCallback
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.t9.T9ListItem
import com.lanvino.voip.R
import com.lanvino.voip.databinding.DialerScreenBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.settings.accountselect.AccountSelectScreen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The dialer: a number field with a keypad, the call button (the floating action button), the
 * T9 matches of the typed digits among the contacts, and a toolbar with the primary account's
 * name, status and icons. Shown by the main activity as DIALER, and by the call activity over a
 * call as ADD_CALL, TRANSFER_CALL (the number is called or the active call transferred to it)
 * or DIALER_DTMF (each key is also sent as a tone to the call).
 *
 * The keypad is built here: each key is a view tagged with its key code, and its clicks come to
 * [onClick], where subclasses may intercept them. The voicemail key (first key of the bottom row)
 * follows the presenter's voicemail status: voicemail, grab call or the quick start menu.
 */
open class DialerScreen<P : DialerPresenter> : AbstractScreen<P, DialerScreenBinding>() {

    /**
     * Assigned only in buildKeypad, which onCreate calls before anything reads these three views;
     * touching one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var phoneNumber: EditText
    private lateinit var voiceMailKey: TextView
    private lateinit var deleteKey: ImageView
    /**
     * Assigned in initializeRecycler and read by updateRecyclerState, so a subclass that overrides
     * initializeRecycler must still assign it.
     */
    private lateinit var t9Adapter: T9ContactAdapter
    /**
     * Kept apart from mStartStopDisposables: it is subscribed in onCreate and disposed in
     * onDestroy, so the call button keeps its enabled state across stop and start.
     */
    private var canDialDisposable: Disposable? = null

    /** Dials the typed number once a provisioning dial plan with a timer matched it and no key followed. */
    private val autoDial = Runnable { dial() }

    /**
     * Read from BriaGraph on each access rather than cached in a field.
     */
    private val branding: Branding get() = BriaGraph.branding

    private val mPhoneNumberTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Runs for every edit, including the setText calls made by setNumber, restoreNumber and
        // the delete key's long press.
        override fun afterTextChanged(s: Editable?) {
            // A null Editable counts as an empty number, which hides the delete key.
            val text = s?.toString() ?: ""
            deleteKey.visibility = if (text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            // Any edit cancels a pending auto dial; if the new text still matches a timed plan, a
            // fresh delay starts below, so each key restarts the wait.
            removeCallbacks(autoDial)
            // Debug codes typed in the dialer are consumed by DevUtils and never dialed.
            @Suppress("UNCHECKED_CAST")
            val goToScreen = DialerScreenJavaConsumerAdapter(
                DialerScreenGoToScreenHandler(coordinator.flow()) as (Any?) -> Any
            ) as JavaConsumer<IScreenEnum>
            // The '#' test comes first, so DevUtils only sees text ending in '#'. Clearing the
            // field afterwards re-enters this watcher with empty text, which hides the delete key
            // and never schedules a dial.
            if (text.endsWith("#") && DevUtils.react(text, activity, goToScreen)) {
                if (DevUtils.lastMessage.isNotEmpty()) toastLong(DevUtils.lastMessage)
                phoneNumber.setText("")
                return
            }
            if (applyProvisioningDialPlan(text)) {
                // Example: text matching a timed plan posts autoDial for 3000 ms; another key at
                // 2000 ms cancels it, and the check runs again on the longer number.
                post(autoDial, AUTO_DIAL_DELAY_MS)
            }
        }
    }

    /**
     * Names DialerPresenter for every P, so a subclass with its own presenter type overrides this.
     */
    override fun getPresenterClass(): Class<out P> {
        @Suppress("UNCHECKED_CAST")
        return DialerPresenter::class.java as Class<out P>
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): DialerScreenBinding = DialerScreenBinding.inflate(inflater)

    override fun getTitle(): String = ""

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Must run first, because the lines below read phoneNumber, which only buildKeypad
        // assigns.
        buildKeypad(binding.dialerGridPanel.root as ViewGroup)

        // Any other descriptor, such as the main activity's DIALER, leaves the presenter's mode
        // unchanged.
        when (descriptor) {
            ECallScreenList.TRANSFER_CALL -> presenter.setTransfer()
            ECallScreenList.ADD_CALL -> presenter.setDial()
            ECallScreenList.DIALER_DTMF -> presenter.isDtmfMode = true
        }

        // With the soft keyboard suppressed, the built keypad is the only way to type into the
        // field.
        if (presenter.disableNativeKeyboardOnDialpad()) {
            phoneNumber.showSoftInputOnFocus = false
        }
        // Exactly one of the two is installed: a long-click listener when the edit menu is
        // disabled, otherwise the paste-and-clear action mode callback.
        if (presenter.disableEditMenuOnDialpad()) {
            phoneNumber.setOnLongClickListener(DialerScreenConsumingLongClickListener)
        } else {
            phoneNumber.customSelectionActionModeCallback = PasteAndClearActionModeCallback(phoneNumber)
        }
        phoneNumber.isCursorVisible = !presenter.hideInitialCursorOnDialpad()
        phoneNumber.addTextChangedListener(mPhoneNumberTextWatcher)

        binding.dialerFab.setOnClickListener { dial() }
        // Returning false when no dial-out account can be chosen leaves the long press unconsumed;
        // a chosen account comes back through onNewMessageObject.
        binding.dialerFab.setOnLongClickListener {
            if (presenter.canChooseDialOutAccount()) {
                // Passes true and the typed number, while the toolbar icon below passes false and
                // an empty number.
                showScreenForResult(EMainScreenList.ACCOUNT_SELECT, 8, presenter.getAccountSelectData(true, typedNumber))
                true
            } else false
        }
        binding.dialerActionBar.dialerAccountIconContainer.onClick {
            showScreenForResult(EMainScreenList.ACCOUNT_SELECT, 8, presenter.getAccountSelectData(false, ""))
        }
        binding.dialerActionBar.dialerOverflow.onClick { showScreenForResult(EMainScreenList.QUICK_START, 8, null) }

        // In DTMF mode the call button stays enabled whatever canDial says; observeOn moves the
        // view update to the main thread.
        canDialDisposable = presenter.getCanDial()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ canDial -> binding.dialerFab.isEnabled = canDial || presenter.isDtmfMode }, DialerScreenCanDialErrorHandler)

        // The image loads only when the feature flag is on and the URL is non-empty; the safe call
        // skips layouts without the background view.
        if (presenter.isFeatureSuggestionBgReplace && presenter.suggestionBgUrl.isNotEmpty()) {
            binding.dialerSuggestionBackground?.let { getGlideSafe().load(presenter.suggestionBgUrl).into(it) }
        }

        initializeRecycler()
        // restoreNumber runs again in onStart and onNewConfig; a number equal to the one already
        // typed is not set again.
        restoreNumber(bundle)
    }

    /**
     * The T9 list of contacts matching the typed digits; picking one puts its number in the field.
     */
    protected open fun initializeRecycler() {
        // Picking a match goes through setNumber, so both the watcher and the debounced T9 stream
        // see the new number.
        t9Adapter = T9ContactAdapter(branding) { item: T9ListItem -> setNumber(item.number.toString()) }
        t9Adapter.setViewHolderBackgroundColor(presenter.backgroundColor)
        binding.dialerScreenRecyclerLayout.dialerScreenRecycler.layoutManager = LinearLayoutManager(activity)
        binding.dialerScreenRecyclerLayout.dialerScreenRecycler.adapter = t9Adapter

        val permissionLayout = binding.dialerScreenRecyclerLayout.dialerScreenRequestPermissionLayout
        permissionLayout.missingPermissionErrorStateTextView.setText(R.string.tContactsListPermissionRequestExplanation)
        // The outcome comes back in onRequestPermissionsResult, which runs the T9 filter again.
        permissionLayout.missingPermissionErrorStateRequestButton.onClick {
            requestPermission(Manifest.permission.READ_CONTACTS, REQUEST_CONTACTS_PERMISSION, getString(R.string.tContactsListPermissionRequestExplanation))
        }
        // With an empty field, this hides the list, the permission prompt and the no-results text.
        updateRecyclerState()
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)
        // onStop mirrors this order: it first saves the typed number, then unsubscribes.
        presenter.subscribe(this)
        restoreNumber(bundle)
        updateVoiceMailKey()

        // doOnNext sits before observeOn, so the logging runs on the upstream thread. Every
        // onStart stream shares DialerScreenOnStartErrorHandler, and an error ends only the stream
        // it came from.
        mStartStopDisposables.add(presenter.primaryAccountName
            .doOnNext(DialerScreenAccountNameLogger)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ name -> binding.dialerActionBar.dialerAccountName.text = name }, DialerScreenOnStartErrorHandler))
        mStartStopDisposables.add(presenter.accountStatus
            .doOnNext(DialerScreenAccountStatusLogger)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status -> binding.dialerActionBar.dialerAccountStatus.text = status }, DialerScreenOnStartErrorHandler))
        mStartStopDisposables.add(presenter.accountStatusIcon
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ icon -> setIcon(binding.dialerActionBar.dialerAccountMainIcon, icon) }, DialerScreenOnStartErrorHandler))
        mStartStopDisposables.add(presenter.accountIconVisible
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ visible -> binding.dialerActionBar.dialerAccountIconContainer.setVisible(visible == true) }, DialerScreenOnStartErrorHandler))
        mStartStopDisposables.add(presenter.accountSyncStatusIconResId
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ icon -> setIcon(binding.dialerActionBar.dialerAccountSyncIcon, icon) }, DialerScreenOnStartErrorHandler))
        mStartStopDisposables.add(presenter.accountPushStatus
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ icon -> setIcon(binding.dialerActionBar.dialerAccountGcmIcon, icon) }, DialerScreenOnStartErrorHandler))
        // Example: keys 1, 2 and 3 pressed less than 300 ms apart give one filterT9("123"), 300 ms
        // after the 3. debounce emits on the computation scheduler, hence the observeOn before
        // views are touched.
        mStartStopDisposables.add(RxTextView.afterTextChangeEvents(phoneNumber)
            .map(DialerScreenPhoneNumberTextMapper)
            .debounce(T9_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ text -> filterT9(text.trim()) }, DialerScreenOnStartErrorHandler))

        // The balance is shown only outside a dialog; an error hides it, and each balance received
        // is both displayed and stored through the module.
        if (!isInsideDialog) {
            BriaGraph.accountBalanceModule.let { module ->
                mStartStopDisposables.add(module.getAccountBalanceFlowable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { binding.dialerActionBar.dialerAccountBalance.visibility = View.GONE },
                        onComplete = DialerScreenAccountBalanceCompleteLogger,
                        onNext = { balance ->
                            binding.dialerActionBar.dialerAccountBalance.visibility = View.VISIBLE
                            binding.dialerActionBar.dialerAccountBalance.text = module.getFormattedPoints(balance.amount, balance.currency)
                            module.storeAccountPoints(balance.accountId, balance.amount, balance.currency)
                        }))
            }
        }
    }

    override fun onStop(finishing: Boolean) {
        // Saved before unsubscribing so restoreNumber's last fallback finds it on the next start;
        // cancelling autoDial keeps a pending dial from firing while the screen is stopped.
        presenter.savedTypedNumber = typedNumber
        removeCallbacks(autoDial)
        presenter.unsubscribe(this)
        super.onStop(finishing)
    }

    override fun onDestroy(finishing: Boolean) {
        // Only the can-dial subscription is disposed here; the onStart streams sit in
        // mStartStopDisposables.
        dispose(canDialDisposable)
        // Leaving the call activity's dialer ends the transfer mode it set.
        if (descriptor === ECallScreenList.TRANSFER_CALL) presenter.setDial()
        super.onDestroy(finishing)
    }

    override fun onSaveState(stateBundle: Bundle) {
        // Read back by restoreNumber when no KEY_DIAL_NUMBER is present.
        stateBundle.putString(KEY_SAVED_TYPED_NUMBER, typedNumber)
        super.onSaveState(stateBundle)
    }

    override fun onNewConfig(config: Bundle?) {
        super.onNewConfig(config)
        // A configuration bundle carrying KEY_DIAL_NUMBER puts that number in the field, and
        // restoreNumber then removes the key.
        restoreNumber(config)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // Every branch defers its view work through post.
        when (event.type) {
            DialerPresenter.Events.ACCOUNT_CHANGES -> post { updateVoiceMailKey() }
            // Data that is not a String clears the field.
            DialerPresenter.Events.REFRESH_NUMBER_TO_DIAL -> post { setNumber(event.data as? String ?: "") }
            DialerPresenter.Events.SHOW_MESSAGE -> post { toastLong(event.data.toString()) }
            // After a dial from the call activity, the screen goes back; the main dialer only
            // clears the number.
            DialerPresenter.Events.DIAL_FINISHED -> post {
                setNumber("")
                if (descriptor is ECallScreenList) coordinator.flow().goBack()
            }
            DialerPresenter.Events.DATA_LOADED -> post { updateRecyclerState() }
        }
    }

    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        // An account selection result finishes the choice begun by a long press on the call button
        // or by the toolbar icon; unknown messages go to the base class.
        if (message is AccountSelectScreen.Result) {
            presenter.finishAccountSelection(message.account)
        } else if (message is QuickStartScreen.Result) {
            // A successful quick start result is ignored; a failure passes its title and message
            // to createDialog through a two-entry bundle.
            if (!message.ok) {
                showDialog(DIALOG_QUICK_START_ERROR, Bundle(2).apply {
                    putString(KEY_ERROR_TITLE, message.errorTitle)
                    putString(KEY_ERROR_MESSAGE, message.errorMessage)
                })
            }
        } else {
            super.onNewMessageObject(message, sender)
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        if (which == DIALOG_QUICK_START_ERROR) {
            // A null bundle gives a dialog with no title and no message.
            return AlertDialog.Builder(activity)
                .setTitle(data?.getString(KEY_ERROR_TITLE))
                .setMessage(data?.getString(KEY_ERROR_MESSAGE))
                .setPositiveButton(R.string.tOk) { dialog, _ -> dialog.dismiss() }
                .create()
        }
        return super.createDialog(which, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CONTACTS_PERMISSION) {
            // Runs whether or not permission was granted; filterT9 checks it again and falls back
            // to updateRecyclerState.
            filterT9(typedNumber)
        }
    }

    /**
     * Keypad keys carry their key code as tag; the key is played, sent as a tone in DTMF mode,
     * and typed into the number field at the cursor.
     */
    override fun onClick(v: View) {
        // Views without an Int tag go to the base class.
        val keyCode = v.tag as? Int
        if (keyCode == null) {
            super.onClick(v)
            return
        }
        presenter.playPressedButtonSound(keyCode)
        // Delete is never sent as a tone, but like every key it is still played and dispatched
        // below.
        if (presenter.isDtmfMode && keyCode != KeyEvent.KEYCODE_DEL) {
            presenter.sendDtmf(keyCode)
        }
        // The key event types the digit at the cursor, or for delete removes the character before
        // it, and so triggers the text watcher.
        phoneNumber.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        // The toolbar texts use colors contrasted against the nav bar color that fills the toolbar
        // background.
        branding.colorBackgroundSolid(binding.dialerActionBar.root, ESetting.ColorNavBar)
        branding.colorTextContrasted(binding.dialerActionBar.dialerAccountName, ESetting.ColorNavBar)
        branding.colorTextContrasted(binding.dialerActionBar.dialerAccountStatus, ESetting.ColorNavBar)
        branding.colorTextContrasted(binding.dialerActionBar.dialerAccountBalance, ESetting.ColorNavBar)
        branding.colorBackgroundSolid(phoneNumber, ESetting.ColorPhoneNumberBackground)
        branding.colorText(phoneNumber, ESetting.ColorPhoneNumberText)
        branding.colorBackgroundSolid(binding.dialerGridPanel.root, ESetting.ColorPhoneBackground)
        branding.colorFloatingActionButton(binding.dialerFab, ESetting.ColorPhoneCall)
    }

    override fun shouldStayUnderKeyboard(): Boolean = true

    /**
     * Read from the field on every access, so it always reflects the current text.
     */
    private val typedNumber: String get() = phoneNumber.text.toString()

    private fun dial() {
        // Cancels a pending autoDial first, so tapping the call button during the delay dials
        // once, not twice.
        removeCallbacks(autoDial)
        presenter.dial(typedNumber)
    }

    private fun setNumber(number: String) {
        phoneNumber.setText(number)
        // Moving the cursor to the end makes later key events append to the new number.
        phoneNumber.setSelection(phoneNumber.text.length)
    }

    private fun restoreNumber(bundle: Bundle?) {
        // Priority: a passed KEY_DIAL_NUMBER, then the saved state, then the presenter's saved
        // number, the last only while the field is empty. Example: onStart with a null bundle, an
        // empty field and savedTypedNumber "555" sets "555"; with "12" already typed, nothing
        // changes.
        val number = bundle?.getString(KEY_DIAL_NUMBER)
            ?: bundle?.getString(KEY_SAVED_TYPED_NUMBER)
            ?: presenter.savedTypedNumber.takeIf { typedNumber.isEmpty() }
        // Removed so that a later call with the same bundle does not set the passed number again.
        bundle?.remove(KEY_DIAL_NUMBER)
        if (!number.isNullOrEmpty() && number != typedNumber) setNumber(number)
    }

    private fun filterT9(text: String) {
        // Without the contacts permission no filtering runs, and updateRecyclerState shows the
        // permission prompt if something is typed.
        if (PermissionHandler.checkPermission(activity, Manifest.permission.READ_CONTACTS)) {
            presenter.filterT9(text)
        } else {
            updateRecyclerState()
        }
    }

    private fun updateRecyclerState() {
        val layout = binding.dialerScreenRecyclerLayout
        val permitted = PermissionHandler.checkPermission(activity, Manifest.permission.READ_CONTACTS)
        val typed = typedNumber.isNotBlank()
        // Three states. Nothing typed hides everything. Typed without permission shows only the
        // prompt. Typed with permission shows the list, plus the no-results text when the
        // presenter has no quick search data.
        t9Adapter.setData(if (typed && permitted) presenter.t9Data else emptyList())
        layout.dialerScreenRequestPermissionLayout.root.setVisible(typed && !permitted)
        layout.dialerScreenRecycler.setVisible(typed && permitted)
        layout.dialerScreenNoResults.setVisible(typed && permitted && !presenter.isQuickSearchDataPresent())
    }

    private fun setIcon(view: ImageView, icon: Int?) {
        // Null, or 0, which is never a valid resource id, clears and hides the icon so it takes no
        // space.
        if (icon == null || icon == 0) {
            view.setImageDrawable(null)
            view.visibility = View.GONE
        } else {
            view.setImageResource(icon)
            view.visibility = View.VISIBLE
        }
    }

    /**
     * True when a provisioning dial plan of an enabled SIP account matches the number with its
     * timer on: the number is then dialed unless another key follows within the delay.
     */
    private fun applyProvisioningDialPlan(number: String): Boolean {
        // Empty text and every call activity descriptor (add call, transfer, DTMF) never auto
        // dial.
        if (number.isEmpty() || descriptor is ECallScreenList) return false
        // any stops at the first account whose plan matches the number with its timer on; a match
        // without the timer does not count.
        return BriaGraph.accounts.getAccounts(DialerScreenDialPlanSipAccountFilter).any { account ->
            val applied = ProvisioningDialPlan(account.getStr(EAccountSetting.ProvisioningDialPlan)).apply(number)
            applied.hasValue && applied.value.useTimer
        }
    }

    /** The voicemail key's action and label follow the presenter's voicemail status. */
    private fun updateVoiceMailKey() {
        val status = presenter.getVMStatus()
        // INVISIBLE rather than GONE keeps the key's cell, so the bottom row's layout does not
        // shift.
        voiceMailKey.visibility = if (status == DialerPresenter.EVMStatus.Hidden || presenter.isDtmfMode) View.INVISIBLE else View.VISIBLE
        binding.dialerActionBar.dialerOverflow.setVisible(status == DialerPresenter.EVMStatus.QuickStartMenu)
        voiceMailKey.text = when (status) {
            DialerPresenter.EVMStatus.GrabCall -> getString(R.string.tCallGrabberItem)
            DialerPresenter.EVMStatus.QuickStartMenu -> getString(R.string.tQuickStartMenu)
            else -> getString(R.string.tVoiceMail)
        }
        // The click re-reads the status, so it acts on the current status even if that changed
        // after the label was set.
        voiceMailKey.setOnClickListener {
            when (presenter.getVMStatus()) {
                DialerPresenter.EVMStatus.VoiceMail -> presenter.processVoiceMail()
                DialerPresenter.EVMStatus.GrabCall -> presenter.grabCall()
                DialerPresenter.EVMStatus.QuickStartMenu -> showScreenForResult(EMainScreenList.QUICK_START, 8, null)
                DialerPresenter.EVMStatus.Hidden -> Unit
            }
        }
    }

    /**
     * The number field over a 4 x 3 keypad and a bottom row with the voicemail key and the
     * delete key (a long press clears the field). A long press on 0 types '+', on 1 calls the
     * voicemail when the setting asks for it.
     */
    private fun buildKeypad(panel: ViewGroup) {
        val context = activity
        // 56 density-independent pixels converted to pixels; at density 2.0 that is 112 px, the
        // minimum key height.
        val keyHeight = (56 * context.resources.displayMetrics.density).toInt()
        phoneNumber = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_PHONE
            gravity = Gravity.CENTER
            textSize = 28f
            isSingleLine = true
        }
        panel.addView(phoneNumber, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Each KEYS row becomes a horizontal row of three keys, each with width 0 and weight 1, so
        // they share the width equally.
        for (row in KEYS) {
            val rowLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            for ((label, keyCode) in row) {
                val key = TextView(context).apply {
                    text = label
                    tag = keyCode
                    gravity = Gravity.CENTER
                    textSize = 26f
                    minHeight = keyHeight
                    // Every key's click goes to onClick, which reads the key code back from the
                    // tag.
                    setOnClickListener(this@DialerScreen)
                }
                when (keyCode) {
                    // coerceAtLeast(0) turns a selectionStart of -1 into 0; returning true
                    // consumes the long press, so no 0 is typed as well.
                    KeyEvent.KEYCODE_0 -> key.setOnLongClickListener { phoneNumber.text.insert(phoneNumber.selectionStart.coerceAtLeast(0), "+"); true }
                    KeyEvent.KEYCODE_1 -> key.setOnLongClickListener {
                        // When the setting is off, returning false lets the press end as a normal
                        // click that types 1.
                        if (presenter.longPressOneForVoicemail()) { presenter.callVoiceMail(); true } else false
                    }
                }
                branding.rippleOnTouchBounded(key, ESetting.ColorSelection)
                rowLayout.addView(key, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            panel.addView(rowLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // The voicemail key, an empty spacer and the delete key each take a third of the width,
        // lining up with the three columns above.
        val bottomRow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        voiceMailKey = TextView(context).apply { gravity = Gravity.CENTER; minHeight = keyHeight }
        deleteKey = ImageView(context).apply {
            setImageResource(R.drawable.ic_delete)
            // The tag makes onClick treat the delete key as a keypad key.
            tag = KeyEvent.KEYCODE_DEL
            contentDescription = getString(R.string.tDelete)
            setOnClickListener(this@DialerScreen)
            // The long press clears the field, and the watcher then hides this key again.
            setOnLongClickListener { phoneNumber.setText(""); true }
            // Starts invisible and is shown by the watcher once the field holds text.
            visibility = View.INVISIBLE
        }
        bottomRow.addView(voiceMailKey, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bottomRow.addView(View(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bottomRow.addView(deleteKey, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        panel.addView(bottomRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    companion object {
        /**
         * Key for a number handed in through the bundle; restoreNumber uses it once and then
         * removes it.
         */
        private const val KEY_DIAL_NUMBER = "KEY_DIAL_NUMBER"
        private const val KEY_SAVED_TYPED_NUMBER = "SAVED_TYPED_NUMBER"
        private const val KEY_ERROR_TITLE = "KEY_ERROR_TITLE"
        private const val KEY_ERROR_MESSAGE = "KEY_ERROR_MESSAGE"
        /**
         * Dialog id passed to showDialog and matched in createDialog.
         */
        private const val DIALOG_QUICK_START_ERROR = 0xD0_00_05
        /**
         * Request code matched in onRequestPermissionsResult.
         */
        private const val REQUEST_CONTACTS_PERMISSION = 131
        /**
         * Delay in milliseconds between a timed dial plan match and the automatic dial.
         */
        private const val AUTO_DIAL_DELAY_MS = 3000
        /**
         * Quiet period in milliseconds that the T9 stream waits after the last edit.
         */
        private const val T9_DEBOUNCE_MS = 300L

        /**
         * Pairs of label and key code; buildKeypad makes one row per inner list.
         */
        private val KEYS = listOf(
            listOf("1" to KeyEvent.KEYCODE_1, "2" to KeyEvent.KEYCODE_2, "3" to KeyEvent.KEYCODE_3),
            listOf("4" to KeyEvent.KEYCODE_4, "5" to KeyEvent.KEYCODE_5, "6" to KeyEvent.KEYCODE_6),
            listOf("7" to KeyEvent.KEYCODE_7, "8" to KeyEvent.KEYCODE_8, "9" to KeyEvent.KEYCODE_9),
            listOf("*" to KeyEvent.KEYCODE_STAR, "0" to KeyEvent.KEYCODE_0, "#" to KeyEvent.KEYCODE_POUND)
        )
    }
}
