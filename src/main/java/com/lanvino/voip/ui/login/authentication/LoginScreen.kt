/*
 * Drives the login form: it fills the fields, spinners and links from LoginScreenPresenter
 * settings, sends user input and gestures to the presenter, and turns presenter events (errors,
 * progress, biometric results, toasts) back into view changes. onCreate fills the views through
 * updateViews before it attaches the username and password watchers, so prefilled text does not
 * notify the presenter. onStart subscribes to the presenter and to two Rx streams (button text and
 * the "different account" link visibility), and onStop unsubscribes. When text masking is on, the
 * real credentials live in mUsername/mPassword, kept current by the Observer callback from
 * EditTextMasker, and login reads those instead of the fields. Field contents, error text,
 * remember-me and eye states go through the state bundle under the companion keys.
 */
package com.lanvino.voip.ui.login.authentication

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.TextView.OnEditorActionListener

import androidx.appcompat.app.AlertDialog

import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.provisioning.core.ProvisioningError
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.branding.ProfileInfo
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.customelements.internal.SpinnerUtils
import com.lanvino.common.mdm.EditTextMasker
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.util.PasteAndClearActionModeCallback
import com.lanvino.common.uiframework.activities.Orion
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.LoginScreenBinding
import com.lanvino.voip.ui.login.authentication.LoginScreenPresenter.LoginScreenEvents.*
import com.lanvino.voip.ui.login.misc.ELoginScreenList
import com.lanvino.voip.ui.login.multiprofile.ProfileListScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.misc.EPhoneActivityList

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Observable
import java.util.Observer
import java.util.concurrent.TimeUnit

/**
 * As a View.OnTouchListener, onTouch cancels the pending long-press timer on ACTION_UP. As an
 * Observer, it receives unmasked text from EditTextMasker through update.
 */
class LoginScreen : AbstractScreen<LoginScreenPresenter, LoginScreenBinding>(), View.OnTouchListener,
    Observer {
    /**
     * Unmasked username used by login while masking is active. It stays null until
     * initiateTextMasking or update assigns it.
     */
    private var mUsername: String? = null
    /**
     * Unmasked password used by login while masking is active. It is filled the same way as
     * mUsername.
     */
    private var mPassword: String? = null
    /**
     * Becomes true once TWEAK1_CLICK_SEQUENCE is completed and is passed as the last argument of
     * presenter.login. onStart resets it to false.
     */
    private var mTweak1Active: Boolean = false
    /**
     * Counts how many consecutive actions have matched TWEAK1_CLICK_SEQUENCE so far. It is reset
     * to 0 by a mismatch, by onStart and by login.
     */
    private var mTweak1ClickCounter: Int = 0
    /**
     * Counts how many consecutive actions have matched TWEAK2_CLICK_SEQUENCE so far. It is reset
     * under the same conditions as mTweak1ClickCounter.
     */
    private var mTweak2ClickCounter: Int = 0
    /**
     * Holds the pending timer started by a long click on the login button. onPause disposes it,
     * and so does ACTION_UP in onTouch.
     */
    private var delayedLongClickDisposable: Disposable? = null

    private val mTrackUsernameChangesForBiometric: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // This fires for every edit, including setText calls made after onCreate has attached
            // the watcher, such as the one in handleProfileSelection.
            presenter.usernameWasUpdated()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before the listeners below are attached, so that prefilled remembered
        // credentials do not trigger the presenter's update callbacks.
        updateViews()

        binding.run {
            loginContent.run {
                loginScreenLogo.run {
                    onClick { logoClicked() }
                    // The logo long click is an input only to the tweak sequences; it has no other
                    // action.
                    onLongClick { processTweakAction(TweakAction.LOGO_LONG_CLICK) }
                }
                loginScreenBuildVersion.run {
                    onClick {
                        processTweakAction(TweakAction.VERSION_SHORT_CLICK)
                    }
                    onLongClick {
                        processTweakAction(TweakAction.VERSION_LONG_CLICK)
                    }
                }
                loginScreenLogin.run {
                    onClick { loginButtonClicked() }
                    onLongClick { loginButtonLongClicked() }
                }
                loginScreenSkip.onClick { skipLogin() }
                loginScreenUsername.addTextChangedListener(mTrackUsernameChangesForBiometric)
                loginScreenPassword.run {
                    // One callback instance serves both the selection and the insertion action
                    // modes of the password field.
                    val pasteAndClearActionModeCallback =
                        PasteAndClearActionModeCallback(loginScreenPassword)
                    setCustomSelectionActionModeCallback(pasteAndClearActionModeCallback)
                    setCustomInsertionActionModeCallback(pasteAndClearActionModeCallback)
                    addTextChangedListener(mTrackPasswordChangesForBiometric)
                    // Only IME_ACTION_SEND starts a login. Returning false for any other action
                    // leaves the keyboard's default handling in place.
                    setOnEditorActionListener(OnEditorActionListener { textView, i, keyEvent ->
                        when (i) {
                            EditorInfo.IME_ACTION_SEND -> {
                                // A null override makes login take the password from the field, or
                                // from mPassword while masking is active.
                                login(null)
                                true
                            }
                            else -> false
                        }
                    })
                }
                loginScreenPasswordEye.onClick { passwordEyeClicked() }
                // A tap only tells the presenter that the setting changed; the checkbox state
                // itself is read later by login.
                loginScreenRememberLoginCheck.setOnClickListener {
                    presenter.rememberLoginWasUpdated()
                }
                loginScreenLoginWithDifferentAccount.onClick {
                    // The profile list opens as a dialog for result, and its choice comes back
                    // through onNewMessageObject.
                    showScreenForResult(
                        ELoginScreenList.PROFILE_LIST_SCREEN
                    )
                }
                loginScreenCreateAccount.onClick {
                    // The presenter supplies each help link URL, and openLink hands it to any app
                    // that can view it.
                    openLink(presenter.getAccountRegistrationUrl())
                }
                loginScreenForgotUsername.onClick {
                    openLink(presenter.getForgottenUsernameUrl())
                }
                loginScreenForgotPass.onClick {
                    openLink(presenter.getForgottenPasswordUrl())
                }
                loginScreenWhispeakEnrollButton.onClick { enrollInWhispeak() }
                loginScreenWhispeakAuthButton.onClick { presenter.whispeakPerformAuthentication() }
            }
        }
    }

    /**
     * A message from PROFILE_LIST_SCREEN must be a ProfileListScreen.Result, otherwise the cast
     * throws. Messages from every other sender go to the base class.
     */
    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        when (sender) {
            ELoginScreenList.PROFILE_LIST_SCREEN -> {
                val result = message as ProfileListScreen.Result
                handleProfileSelection(result.profileInfo)

            }
            else -> super.onNewMessageObject(message, sender)
        }

    }

    /**
     * Only the profile list gets a custom dialog: style 4, with the caller's bundle passed on. All
     * other screens use the base class dialog.
     */
    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        return when (whichScreen) {
            ELoginScreenList.PROFILE_LIST_SCREEN -> ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(4)
                .bundle(data)
                .build()
            else -> super.createDialogForResult(whichScreen, data)
        }
    }

    private fun handleProfileSelection(profileInfo: ProfileInfo) {

        val url = profileInfo.serverUrl
        // The URL is set before the spinner lookup below, which reads getActiveServerUrl.
        presenter.setServerUrl(url)

        if (presenter.showProvisioningServersSelection()) {
            binding.loginContent.loginScreenServerSpinner.setSelection(presenter.getSelectedProvisioningServerPosition(presenter.getActiveServerUrl()))

        }

        // setText here fires mTrackUsernameChangesForBiometric, which was attached in onCreate.
        binding.loginContent.loginScreenUsername.setText(profileInfo.username)
        binding.loginContent.loginScreenRememberLoginCheck.isActive = profileInfo.keepPassword


        // The stored password is filled in only when the biometric dialog cannot be shown. On the
        // biometric path, BIOMETRIC_AUTHENTICATION_SUCCESS supplies presenter.getPassword()
        // instead.
        if (!presenter.canShowBiometricAuthenticationDialog()) {
            binding.loginContent.loginScreenPassword.setText(profileInfo.password)
        }
    }

    // region LIFECYCLE
    override fun onStart(savedInstanceState: Bundle?) {
        // Each start resets the tweak counters and turns tweak1 off, so a gesture sequence only
        // counts within one start/stop cycle.
        super.onStart(savedInstanceState)
        presenter.subscribe(this)
        mTweak1ClickCounter = 0
        mTweak2ClickCounter = 0
        mTweak1Active = false
        binding.loginContent.run {
            loginScreenBuildVersion.setVisibility(View.VISIBLE)
        }
        // loadState decides between showing the progress layout and showing the form, and may
        // offer the biometric dialog.
        loadState()
        val loginWithDifferentAccountVisibilityDisposable =
            presenter.loginWithDifferentAccountVisibility
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Int> {
                    // The stream emits View visibility constants, which are passed straight to
                    // setVisibility on the main thread.
                    binding.loginContent.loginScreenLoginWithDifferentAccount.setVisibility(
                        it
                    )
                }, { it.printStackTrace() })
        // The subscription is collected in mStartStopDisposables with the other start-time
        // subscriptions.
        mStartStopDisposables.add(loginWithDifferentAccountVisibilityDisposable)

        val loginButtonStateDisposable = presenter.loginButtonState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Any state other than Normal gives the button the biometric label.
                    if (it == LoginScreenPresenter.LoginButtonState.Normal) {
                        binding.loginContent.loginScreenLogin.text = getString(R.string.tLogin)
                    } else {
                        binding.loginContent.loginScreenLogin.text =
                            getString(R.string.tLoginUseBiometricAuthentication)
                    }
                }, { it.printStackTrace() }
            )
        mStartStopDisposables.add(loginButtonStateDisposable)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)

        // This local binding shadows the screen's binding, so every view below is looked up in
        // loginContent.
        val binding = binding.loginContent

        branding.run {
            colorLogo(binding.loginScreenLogo, ESetting.ColorAboutText)
            colorProgressBar(binding.loginScreenProgressBar, ESetting.ColorBrandTint)
            colorText(binding.loginScreenProgressText, ESetting.ColorAboutText)
            colorText(binding.loginScreenBuildVersion, ESetting.ColorAboutText)
            rippleOnTouchBounded(binding.loginScreenBuildVersion, ESetting.ColorSelection)
            colorText(binding.loginScreenRememberLoginLabel, ESetting.ColorAboutText)
            colorLoginButton(binding.loginScreenSkip, ESetting.ColorAboutText)
            colorLoginButton(binding.loginScreenLogin, ESetting.ColorBrandTint)
            colorText(binding.loginScreenLoginWithDifferentAccount, ESetting.ColorAboutText)
            rippleOnTouchBounded(
                binding.loginScreenLoginWithDifferentAccount,
                ESetting.ColorSelection
            )
            colorText(binding.loginScreenCreateAccount, ESetting.ColorAboutText)
            rippleOnTouchBounded(binding.loginScreenCreateAccount, ESetting.ColorSelection)
            colorText(binding.loginScreenForgotUsername, ESetting.ColorAboutText)
            rippleOnTouchBounded(binding.loginScreenForgotUsername, ESetting.ColorSelection)
            colorText(binding.loginScreenForgotPass, ESetting.ColorAboutText)
            rippleOnTouchBounded(binding.loginScreenForgotPass, ESetting.ColorSelection)
            colorLoginButton(binding.loginScreenWhispeakEnrollButton, ESetting.ColorBrandTint)
            colorLoginButton(binding.loginScreenWhispeakAuthButton, ESetting.ColorBrandTint)
        }
    }

    override fun onRestoreState(stateBundle: Bundle) {
        super.onRestoreState(stateBundle)
        // A missing key yields null for the parcelables, false for the booleans and GONE for the
        // error visibility, so a bundle without error keys leaves the error hidden.
        val serverUrlState = stateBundle.getParcelable<Parcelable?>(SERVER_URL_UI_KEY)
        val usernameState = stateBundle.getParcelable<Parcelable?>(USERNAME_UI_KEY)
        val passwordState = stateBundle.getParcelable<Parcelable?>(PASSWORD_UI_KEY)
        val isRememberMeChecked = stateBundle.getBoolean(REMEMBER_ME_UI_KEY, false)
        val isShownPassword = stateBundle.getBoolean(SHOW_PASSWORD_UI_KEY, false)
        val errorVisibility = stateBundle.getInt(ERROR_MESSAGE_VISIBILITY_UI_KEY, View.GONE)
        binding.loginContent.run {
            loginScreenUrl.onRestoreInstanceState(serverUrlState)
            loginScreenUsername.onRestoreInstanceState(usernameState)
            loginScreenPassword.onRestoreInstanceState(passwordState)
            loginScreenRememberLoginCheck.isActive = isRememberMeChecked
            loginScreenPasswordEye.isActive = isShownPassword

            // The error text is restored only when onSaveState recorded the error as VISIBLE.
            if (View.VISIBLE == errorVisibility) {
                loginScreenError.setVisibility(View.VISIBLE)
                loginScreenError.setText(stateBundle.getString(ERROR_MESSAGE_CONTENT_UI_KEY))
            }
        }
        // This runs after the eye state is restored, so the password input type matches the
        // restored eye.
        updatePasswordVisibility()
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        binding.loginContent.run {
            stateBundle.putParcelable(SERVER_URL_UI_KEY, loginScreenUrl.onSaveInstanceState())
            stateBundle.putParcelable(USERNAME_UI_KEY, loginScreenUsername.onSaveInstanceState())
            stateBundle.putParcelable(PASSWORD_UI_KEY, loginScreenPassword.onSaveInstanceState())
            stateBundle.putBoolean(REMEMBER_ME_UI_KEY, loginScreenRememberLoginCheck.isActive)
            stateBundle.putBoolean(SHOW_PASSWORD_UI_KEY, loginScreenPasswordEye.isActive)
            // The error keys are written only while the error is visible. When they are absent,
            // onRestoreState reads GONE.
            if (View.VISIBLE == loginScreenError.getVisibility()) {
                stateBundle.putInt(ERROR_MESSAGE_VISIBILITY_UI_KEY, View.VISIBLE)
                stateBundle.putString(ERROR_MESSAGE_CONTENT_UI_KEY, loginScreenError.getText().toString())
            }
        }
    }

    override fun onPause(isTemporary: Boolean) {
        super.onPause(isTemporary)
        // Cancels a pending long-press timer so the send-log dialog cannot open after the screen
        // is paused.
        dispose(delayedLongClickDisposable)
    }

    override fun onStop(isTemporary: Boolean) {
        super.onStop(isTemporary)
        // Pairs with presenter.subscribe in onStart.
        presenter.unsubscribe(this)
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog {
        return when (which) {
            // Hosts the SEND_LOG screen in a ScreenHolderDialog with style 0.
            DIALOG_SEND_LOG -> ScreenHolderDialog
                .builder(activity)
                .screen(EMainScreenList.SEND_LOG)
                .style(0)
                .build()
            DIALOG_CONFIRM_LOGIN -> AlertDialog.Builder(activity)
                .setCancelable(true)
                .setPositiveButton(
                    R.string.tLogin
                ) { dialog, which -> // Yes button clicked
                    presenter.dropCalls()
                    login(null)
                }
                .setNegativeButton(R.string.tCancel, { dialog, _ -> dialog.dismiss() })
                .setMessage(R.string.tLoginWarningMessage)
                .setTitle(R.string.tWarning)
                .create()
            else -> super.createDialog(which, data)
        }
    }
    // endregion

    // region MVP

    override fun getPresenterClass(): Class<out LoginScreenPresenter> {
        return LoginScreenPresenter::class.java
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // The event type must be a LoginScreenEvents value, otherwise the cast throws. Types that
        // are not listed fall through to the empty else branch.
        when (event.type as LoginScreenPresenter.LoginScreenEvents) {
            ERROR_NO_USERNAME -> binding.loginContent.run {
                loginScreenError.setText(getString(R.string.tPleaseEnterYourName))
                loginScreenError.setVisibility(View.VISIBLE)
            }
            ERROR_NO_PASSWORD -> binding.loginContent.run {
                loginScreenError.setText(getString(R.string.tPleaseEnterYourPass))
                loginScreenError.setVisibility(View.VISIBLE)
            }
            ERROR_INCORRECT_USERNAME_OR_PASSWORD -> binding.loginContent.run {
                loginScreenError.setText(getString(R.string.tIncorrectUserOrPass))
                loginScreenError.setVisibility(View.VISIBLE)
            }
            ERROR_NO_URL -> binding.loginContent.run {
                loginScreenError.setText(R.string.tProvisioningUrlEmptyError)
                loginScreenError.setVisibility(View.VISIBLE)
            }
            LOGIN_IN_PROGRESS -> displayProgress()
            LOGIN_ON_CALL_WARNING -> presentOnCallWarning()
            ERROR_PROVISIONING_FAILED -> {
                // The event data must be a ProvisioningError. Among these events, only this branch
                // leaves the progress layout by calling dismissProgress.
                val provisioningError = event.data as ProvisioningError
                binding.loginContent.run {
                    loginScreenError.setText(provisioningError.message)
                    loginScreenError.setVisibility(View.VISIBLE)
                }
                dismissProgress()
                // A message equal to the exact string "Suspended" also shows a long toast.
                if ("Suspended" == provisioningError.message) {
                    toastLong(getString(R.string.tSuspendedProvisioningError))
                }
            }
            ERROR_NO_INTERNET_CONNECTION -> binding.loginContent.run {
                loginScreenError.setText(getString(R.string.tNoInternetConnection))
                loginScreenError.setVisibility(View.VISIBLE)
            }
            SETUP_SCREEN_VISIBILITY_AFTER_LOGIN_POSSIBLE -> {
                binding.loginContent.loginScreenError.setVisibility(View.GONE)
                hideKeyboard()
            }
            BIOMETRIC_AUTHENTICATION_SUCCESS -> {
                // The stored password is passed as an override, so login ignores the field and the
                // masked copy.
                login(presenter.getPassword())
                BIAnalytics.get()
                    .reportTouchIdLogin(true)
            }
            BIOMETRIC_AUTHENTICATION_FAIL -> {
                binding.loginContent.loginScreenPassword.requestFocus()
                BIAnalytics.get()
                    .reportTouchIdLogin(false)
            }
            // Concatenating with "" turns any data into text; a null data shows the word "null".
            SHOW_TOAST -> toastLong("" + event.data)
            else -> {}
        }
    }

    /**
     * There are two URL modes: a single editable field, or a spinner of provisioning URLs. In
     * spinner mode the username row is anchored below the spinner container. Each
     * getVisibility(...)!! throws if the presenter returns null for that key.
     */
    private fun updateViews() {
        binding.loginContent.run {
            loginScreenBuildVersion.setText(presenter.getVersionName())
            if (!presenter.multiUrlProvisioningSetup()) {
                loginScreenUrl.setText(presenter.getActiveServerUrl())
                // The field shows the active server URL, and its visibility comes from the
                // "ProvServerUrl" key.
                EGuiVisibility.assignVisibility(loginScreenUrl, presenter.getVisibility("ProvServerUrl")!!)
                loginScreenSpinnerContainer.setVisibility(View.GONE)
            } else {
                loginScreenUrl.setVisibility(View.GONE)
                SpinnerUtils.populateSpinner(
                    loginScreenUrlSpinner,
                    ESetting.ColorWhite,
                    ESetting.ColorAboutText,
                    *presenter.getAvailableProvisioningUrls()
                )
                // Picking an item passes its position to presenter.selectProvisioningUrl.
                SpinnerUtils.setSpinnerListener(
                    loginScreenUrlSpinner, object : SpinnerUtils.OnItemSelectedAdapter() {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View,
                            position: Int,
                            id: Long
                        ) {
                            presenter.selectProvisioningUrl(position)
                        }
                    })
                loginScreenSpinnerContainer.setVisibility(View.VISIBLE)
                loginScreenUrlSpinner.setVisibility(View.VISIBLE)
                (loginScreenUsername.getLayoutParams() as RelativeLayout.LayoutParams).addRule(
                    RelativeLayout.BELOW,
                    R.id.login_screen_spinner_container
                )
            }

            // The URL watcher is attached only when ClientConfig reports the field as Enabled.
            // Otherwise it is removed, so the field's edits never reach presenter.setServerUrl.
            if (ClientConfig.get().getGuiVisibility(EGuiElement.ProvServerUrl) == EGuiVisibility.Enabled) {
                loginScreenUrl.addTextChangedListener(mUrlFieldTextWatcher)
            } else {
                loginScreenUrl.removeTextChangedListener(mUrlFieldTextWatcher)
            }
            EGuiVisibility.assignVisibility(
                loginScreenRememberLoginCheck,
                presenter.getVisibility("ProvRememberMe")!!)
            EGuiVisibility.assignVisibility(
                loginScreenRememberLoginLabel,
                presenter.getVisibility("ProvRememberMe")!!)
            // Only Hidden changes the eye, and it becomes INVISIBLE, which keeps its layout space.
            // Other values leave it as laid out.
            if (presenter.getVisibility("ProvPasswordEye") === EGuiVisibility.Hidden) {
                loginScreenPasswordEye.setVisibility(View.INVISIBLE)
            }
            loginScreenRememberLoginCheck.isActive = presenter.getRememberLogin()
            // Remembered credentials prefill the form, but the password is skipped when the
            // biometric dialog can be shown.
            if (presenter.getRememberLogin()) {
                loginScreenUsername.setText(presenter.getUserName())
                if (!presenter.canShowBiometricAuthenticationDialog()) {
                    loginScreenPassword.setText(presenter.getPassword())
                }
            }
            // Masking starts after the prefill, so initiateTextMasking captures the prefilled text
            // as the unmasked values.
            if (presenter.isTextBeingMasked()) {
                initiateTextMasking()
            }

            if (presenter.showProvisioningServersSelection()) {
                loginScreenServerSpinnerContainer.setVisibility(View.VISIBLE)
                loginScreenServerSpinner.setVisibility(View.VISIBLE)

                // The spinner is filled from presenter.getAvailableProvisioningServers(), which
                // must not return null because of the !!.
                SpinnerUtils.populateSpinner(loginScreenServerSpinner, ESetting.ColorWhite, ESetting.ColorAboutText, R.layout.login_spinner_item, R.layout.login_spinner_item_dropdown, *presenter.getAvailableProvisioningServers()!!)

                SpinnerUtils.setSpinnerListener(loginScreenServerSpinner, object : SpinnerUtils.OnItemSelectedAdapter(){
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
                        val selectedUrl = presenter.getSelectedProvisioningServerUrl(position)
                        // A selection is applied only when its URL is non-empty and a network URL
                        // (http or https per URLUtil.isNetworkUrl). Anything else is ignored.
                        if (!TextUtils.isEmpty(selectedUrl) && URLUtil.isNetworkUrl(selectedUrl)) {
                            presenter.setServerUrl(presenter.getSelectedProvisioningServerUrl(position))
                            loginScreenUrl.setSelection(loginScreenUrl.getText().length)
                        }
                    }
                })

                // Preselects the entry that matches the active server URL.
                loginScreenServerSpinner.setSelection(presenter.getSelectedProvisioningServerPosition(presenter.getActiveServerUrl()))
            } else {
                loginScreenServerSpinnerContainer.setVisibility(View.GONE)
                loginScreenServerSpinner.setVisibility(View.GONE)
            }

            EGuiVisibility.assignVisibility(loginScreenSkip, presenter.getVisibility("ProvSkipButton")!!);
            EGuiVisibility.assignVisibility(loginScreenCreateAccount, presenter.getVisibility("ProvRegisterAcct")!!);
            EGuiVisibility.assignVisibility(loginScreenForgotUsername, presenter.getVisibility("ForgotUsername")!!);
            EGuiVisibility.assignVisibility(loginScreenForgotPass, presenter.getVisibility("ForgotPassword")!!);
            // The underline flag is OR-ed in, so the link's other paint flags are kept.
            loginScreenCreateAccount.setPaintFlags(loginScreenCreateAccount.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            loginScreenForgotUsername.setPaintFlags(loginScreenForgotUsername.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            loginScreenForgotPass.setPaintFlags(loginScreenForgotPass.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)

            // Applies the eye state to the password field now that masking may have started.
            updatePasswordVisibility()

            // The enroll/auth button container is shown only when the presenter's feature flag is
            // on.
            loginScreenWhispeakContainer.setVisibility(if (presenter.isFeatureWhispeak) View.VISIBLE else View.GONE)
        }
    }

    private fun initiateTextMasking() {
        // Trims both ends of the username, where any char with code <= ' ' counts as space. The
        // first branch advances leadStartIndex past leading spaces, then the loop walks
        // trailingEndIndex back. Example: "  ab " gives lead 2 and trailing 3, so the result is
        // "ab". An empty or all-space text gives "". It runs only while mUsername is empty, so a
        // value already set by update is kept.
        if (TextUtils.isEmpty(mUsername)) {
            val usernameText: CharSequence = binding.loginContent.loginScreenUsername.text.toString()
            var leadStartIndex = 0
            var trailingEndIndex = usernameText.length - 1
            var leadStarted = false
            while (leadStartIndex <= trailingEndIndex) {
                val charAtLeadStart = usernameText[if (leadStarted) trailingEndIndex else leadStartIndex]
                val isLeadSpace = charAtLeadStart.code <= ' '.code
                if (!leadStarted) {
                    if (!isLeadSpace) {
                        leadStarted = true
                    } else {
                        leadStartIndex++
                    }
                } else if (isLeadSpace) {
                    trailingEndIndex--
                } else {
                    break
                }
            }
            mUsername = usernameText.subSequence(leadStartIndex, trailingEndIndex + 1).toString()
        }
        if (TextUtils.isEmpty(mPassword)) {
            // Unlike the username, the password is taken without trimming.
            mPassword = binding.loginContent.loginScreenPassword.text.toString()
        }

        // The tags route each masker's updates to the matching field in update.
        EditTextMasker(USERNAME_OBSERVABLE_TAG, binding.loginContent.loginScreenUsername).attachObserver(this);
        EditTextMasker(PASSWORD_OBSERVABLE_TAG, binding.loginContent.loginScreenPassword).attachObserver(this);
    }

    private fun updatePasswordVisibility() {
        binding.loginContent.run {
            // While masking is active the input type is left unchanged, and only the typeface is
            // synced.
            if (!presenter.isTextBeingMasked()) {
                if (loginScreenPasswordEye.isActive) {
                    loginScreenPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    loginScreenPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                }
            }
            // Setting a password input type can switch the field to a monospace typeface. Copying
            // the username's typeface keeps both fields alike.
            val typeface = loginScreenUsername.typeface
            if (typeface != null) {
                loginScreenPassword.typeface = typeface
            }
        }
    }

    private fun displayProgress() {
        binding.loginContent.run {
            // The form and the progress layout are swapped as a pair; dismissProgress reverses the
            // swap.
            loginScreenLoginLayout.setVisibility(View.GONE)
            loginScreenProgressLayout.setVisibility(View.VISIBLE)
        }
    }

    private fun dismissProgress() {
        binding.loginContent.run {
            loginScreenLoginLayout.setVisibility(View.VISIBLE)
            loginScreenProgressLayout.setVisibility(View.GONE)
        }
    }

    private fun presentOnCallWarning() {
        showDialog(DIALOG_CONFIRM_LOGIN)
    }

    private fun loadState() {
        // While a login is running, the screen restarts in the progress layout.
        if (presenter.isLoggingIn()) {
            displayProgress()
        } else {
            dismissProgress()
            // blockingFirst reads the stream's first item synchronously on the calling thread. The
            // biometric dialog is offered only when that state is Normal.
            if (presenter.loginButtonState.blockingFirst() == LoginScreenPresenter.LoginButtonState.Normal) {
                presenter.showBiometricAuthenticationDialogIfNeeded(activity)
            }
        }
    }

    private fun openLink(link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        debug("Handling web link: $link")
        // Uri.parse accepts any string, so an invalid link only fails at startActivity.
        intent.data = Uri.parse(link)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "error: $e, Nothing can handle $intent")
        }
    }

    private fun login(passwordOverride: String?) {
        // Any login attempt resets both tweak sequences in progress.
        mTweak1ClickCounter = 0
        mTweak2ClickCounter = 0

        var pass = passwordOverride
        // A null or empty override falls back to the masked copy while masking, otherwise to the
        // field text.
        if (TextUtils.isEmpty(pass)) {
            pass = if (presenter.isTextBeingMasked()) {
                mPassword
            } else {
                binding.loginContent.loginScreenPassword.text.toString()
            }
        }

        Log.i(TAG, "url=" + presenter.getActiveServerUrl())

        // While masking, mUsername and pass must be non-null or the !! throws. The remember-me
        // state and mTweak1Active are passed along.
        presenter.login(
            presenter.getActiveServerUrl(),
            if (presenter.isTextBeingMasked()) mUsername!! else binding.loginContent.loginScreenUsername.getText().toString(),
            pass!!,
            binding.loginContent.loginScreenRememberLoginCheck.isActive, mTweak1Active
        )
    }

    private fun processTweakAction(action: TweakAction) {
        // The DisableTweaks setting turns off all gesture handling.
        if (Settings.get(activity).getBool(ESetting.DisableTweaks)) {
            return
        }

        // The two sequences advance independently on the same action, and a mismatch resets a
        // counter to 0, not to 1. Example: VERSION_SHORT_CLICK three times advances tweak1 to 3
        // and resets tweak2. Then VERSION_LONG_CLICK resets tweak1 to 0 and moves tweak2 to 1.
        // Once a counter reaches its sequence size, this block is skipped until onStart or login
        // resets the counter.
        if (mTweak1ClickCounter < TWEAK1_CLICK_SEQUENCE.size) {
            if (TWEAK1_CLICK_SEQUENCE[mTweak1ClickCounter] === action) {
                mTweak1ClickCounter++
                if (mTweak1ClickCounter == TWEAK1_CLICK_SEQUENCE.size) { // enable tweak1
                    mTweak1Active = true
                    toastShort("Use CCSDev server for login: ON")
                }
            } else {
                mTweak1ClickCounter = 0
            }
        }
        if (mTweak2ClickCounter < TWEAK2_CLICK_SEQUENCE.size) {
            if (TWEAK2_CLICK_SEQUENCE[mTweak2ClickCounter] === action) {
                mTweak2ClickCounter++
                if (mTweak2ClickCounter == TWEAK2_CLICK_SEQUENCE.size) { // enable tweak2
                    // ClientConfig's force-ignore-SSL flag is set on and nothing here turns it off
                    // again.
                    ClientConfig.get().setForceIgnoreSsl(true)
                    toastShort("Ignore SSL certificate validation: ON")
                }
            } else {
                mTweak2ClickCounter = 0
            }
        }
    }

    // endregion

    // region Listeners
    private fun loginButtonClicked() {
        // In the Normal state the button logs in directly. In any other state it opens the
        // biometric dialog instead.
        if (presenter.loginButtonState.blockingFirst() == LoginScreenPresenter.LoginButtonState.Normal) {
            login(null)
        } else {
            presenter.showBiometricAuthenticationDialogIfNeeded(activity)
        }
    }

    private fun passwordEyeClicked() {
        updatePasswordVisibility()
        // Moves the cursor to the end of the password after its input type may have changed.
        binding.loginContent.loginScreenPassword.setSelection(binding.loginContent.loginScreenPassword.length())
    }

    private fun skipLogin() {
        presenter.setLoginSkipped()
        // The skip is recorded with the presenter before the main activity is shown.
        Orion.get().showActivity(activity, EPhoneActivityList.MAIN)
    }

    private fun logoClicked() {
        // The logo is disabled for 1000 ms (re-enabled by the post below) so repeated taps cannot
        // navigate to the about screen twice.
        binding.loginContent.loginScreenLogo.isEnabled = false //disabled for 1sec
        val data = Bundle().apply { putBoolean("hideToolbar", true) }
        coordinator.flow(data).goTo(ELoginScreenList.LOGIN_ABOUT_SCREEN)
        post(Runnable { binding.loginContent.loginScreenLogo.isEnabled = true }, 1000)
        // A short click on the logo is not part of either sequence, so it resets any tweak counter
        // that is in progress.
        processTweakAction(TweakAction.LOGO_SHORT_CLICK)
    }

    private fun enrollInWhispeak() {
        // Missing storage permission triggers a request with code 1 instead of enrolling.
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, getString(R.string.tPermissionExternalStorageWhispeak))
        } else {
            presenter.whispeakCreateEnrollment()
        }
    }

    private fun loginButtonLongClicked() {
        // A long click arms a 5-second timer, and the send-log dialog opens on the main thread
        // when it fires. Releasing the touch (onTouch ACTION_UP) or pausing the screen cancels it
        // first.
        delayedLongClickDisposable = Completable.timer(LOGIN_BUTTON_ACTION_LONG_PRESS_PERIOD, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d(TAG, "onTouch(): Long press gesture detected. Sending log.")
                    // When the presenter reports that a log cannot be sent, a failure toast is
                    // shown and the dialog still opens.
                    if (!presenter.canSendLog()) {
                        toastShort(R.string.msgSendingLogFailure)
                    }
                    showDialog(DIALOG_SEND_LOG)
                }, { it.printStackTrace() })
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when(event.action){
            MotionEvent.ACTION_UP ->{
                // Releasing the touch before the timer fires cancels the send-log action.
                if(delayedLongClickDisposable!=null && !delayedLongClickDisposable!!.isDisposed) dispose(delayedLongClickDisposable)
            }
        }
        // Returning false lets the touch continue to normal click handling.
        return false
    }

    private val mUrlFieldTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Every edit pushes the field's full text to the presenter as the server URL.
            presenter.setServerUrl(s.toString())
        }
    }

    private val mTrackPasswordChangesForBiometric = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // This fires for every password edit made after onCreate attached the watcher,
            // including programmatic setText calls.
            presenter.passwordWasUpdated()
        }
    }

    override fun update(observable: Observable, data: Any) {
        // Only masker updates are handled. The tag picks the target field, and data must be a
        // String.
        if (observable is EditTextMasker.MaskerObservable) {
            if (USERNAME_OBSERVABLE_TAG == observable.tag) {
                mUsername = data as String
            } else if (PASSWORD_OBSERVABLE_TAG == observable.tag) {
                mPassword = data as String
            }
        }
    }
    // endregion

    override fun getTitle(): String? = ""

    private enum class TweakAction {
        /**
         * These are the gestures recognised by processTweakAction.
         */
        VERSION_SHORT_CLICK, VERSION_LONG_CLICK, LOGO_SHORT_CLICK, LOGO_LONG_CLICK
    }

    companion object {
        private const val TAG = "LoginScreen"

        private const val USERNAME_OBSERVABLE_TAG = "username"
        private const val PASSWORD_OBSERVABLE_TAG = "password"
        /**
         * DIALOG_CONFIRM_LOGIN takes the next consecutive id after this one.
         */
        private const val DIALOG_SEND_LOG = 13631489
        private const val DIALOG_CONFIRM_LOGIN = DIALOG_SEND_LOG + 1

        private const val SERVER_URL_UI_KEY = "server_url"
        /**
         * This shares its string with USERNAME_OBSERVABLE_TAG, but the two are used in separate
         * places: the state bundle and the masker tags.
         */
        private const val USERNAME_UI_KEY = "username"
        private const val PASSWORD_UI_KEY = "pass"
        private const val ERROR_MESSAGE_VISIBILITY_UI_KEY = "error_message_visibility"
        private const val ERROR_MESSAGE_CONTENT_UI_KEY = "error_message_content"
        private const val REMEMBER_ME_UI_KEY = "rememberMe"
        private const val SHOW_PASSWORD_UI_KEY = "showPassword"

        /**
         * The value is read in TimeUnit.SECONDS by loginButtonLongClicked.
         */
        private const val LOGIN_BUTTON_ACTION_LONG_PRESS_PERIOD = 5L //second

        /**
         * Tweak1 needs three version short clicks followed by three logo long clicks.
         */
        private val TWEAK1_CLICK_SEQUENCE = arrayOf(
            TweakAction.VERSION_SHORT_CLICK,
            TweakAction.VERSION_SHORT_CLICK,
            TweakAction.VERSION_SHORT_CLICK,
            TweakAction.LOGO_LONG_CLICK,
            TweakAction.LOGO_LONG_CLICK,
            TweakAction.LOGO_LONG_CLICK
        )

        /**
         * Tweak2 needs three version long clicks in a row.
         */
        private val TWEAK2_CLICK_SEQUENCE = arrayOf(
            TweakAction.VERSION_LONG_CLICK,
            TweakAction.VERSION_LONG_CLICK,
            TweakAction.VERSION_LONG_CLICK
        )
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): LoginScreenBinding {
        // The base screen calls this to build the view binding behind binding.
        return LoginScreenBinding.inflate(inflater)
    }

}
