/*
 * Runs the login flow as a coordinator screen that keeps its own back stack of login screens and
 * holds an intent that arrived during login, so it can be started once login is done. onCreate
 * restores that pending intent and the back stack stored in BriaGraph.uiStorage under BACKSTACK,
 * subscribes to the presenter, then either lets the presenter determine the flow or reshows the
 * last screen. Presenter events drive navigation, dialogs and the final handoff to another
 * activity. The inner Navigation class implements INavigationFlow, and flow(), flow2(), back
 * handling and getVisibleScreens all reach it through mNavigation, which onCreate must have set.
 * onSaveState writes both pieces of state back.
 */
package com.lanvino.voip.ui.login.coordinator

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ActivityLoginPBinding
import com.lanvino.voip.ui.login.coordinator.LoginCoordinatorPresenter.LoginCoordinatorEvents
import com.lanvino.voip.ui.login.misc.ELoginScreenList
import com.lanvino.voip.ui.main.im.chatroom.add.afterChange
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.misc.EPhoneActivityList
import com.google.android.material.textfield.TextInputLayout

import java.util.ArrayDeque
import java.util.Deque
import java.util.HashSet

class LoginCoordinatorScreen : AbstractScreen<LoginCoordinatorPresenter, ActivityLoginPBinding>(), ICoordinator {

    companion object {
        /**
         * Ids passed to showDialog and dispatched on in createDialog.
         */
        private const val PROVISIONING_OPTIONS_DIALOG_ID = 0
        private const val VCCS_CONFIRM_JOIN_DIALOG_ID = 1
        private const val VCCS_DISPLAY_NAME_DIALOG_ID = 2
        private const val TAG = "LoginCoordinatorScreen"
        /**
         * Key for the back stack in BriaGraph.uiStorage; it is cleared on
         * TRANSITION_TO_NEXT_SCREEN, so the next onCreate finds an empty stack and starts over
         * through determineFlow.
         */
        val BACKSTACK = "login_backstack"
    }

    private var mNavigation: Navigation? = null

    /**
     * Intent carried as ORIGINAL_INTENT that login got in the way of; it is launched after login
     * if isLaunchableIntent accepts it, and dropped by a true PIN_ENTRY_RESULT or by cancelling
     * the display-name dialog.
     */
    private var mPendingIntent: Intent? = null

    override fun getPresenterClass(): Class<out LoginCoordinatorPresenter> = LoginCoordinatorPresenter::class.java
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = ActivityLoginPBinding.inflate(inflater)
    override fun getTitle(): String = ""

    override fun getIntentHandler(): AbstractIntentHandler {
        return object : AbstractIntentHandler(activity, screenManager, this) {
            override fun handle(intent: Intent): Boolean {
                // Only intents wrapping an ORIGINAL_INTENT are handled, and all others return
                // false; the wrapped intent is kept as pending only when tryToJoinConference
                // returns false for its data URI.
                if (intent.getParcelableExtra<Parcelable>("ORIGINAL_INTENT") != null) {
                    val originalIntent = intent.getParcelableExtra<Parcelable>("ORIGINAL_INTENT") as Intent
                    Log.d(TAG, "Original intent: $originalIntent")
                    if (!presenter.tryToJoinConference(originalIntent.data)) {
                        mPendingIntent = originalIntent
                    }
                    return presenter.handleIntent(originalIntent)
                }
                return false
            }
        }
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // The pending intent is restored first, so it is in place before the presenter is
        // subscribed and the flow is determined.
        restoreOriginalIntent(savedState)
        presenter.subscribe(this)

        val navigation = Navigation()
        mNavigation = navigation
        navigation.apply {
            // A missing stored entry leaves the fresh empty stack in place.
            restoreState(BriaGraph.uiStorage.restore(BACKSTACK) as Deque<IScreenEnum?>?)

            // An empty stack means a fresh start, so the presenter picks the first screen;
            // otherwise the top screen is reshown with the saved bundle.
            if (isEmpty()) {
                presenter.determineFlow()
            } else {
                flow(savedState).goTo(getLastScreen()!!)
            }
        }
    }

    override fun flow(): INavigationFlow.NavigationProxy {
        return INavigationFlow.NavigationProxy(mNavigation!!)
    }

    override fun flow(bundle: Bundle?): INavigationFlow.NavigationProxy {
        return flow().withBundle(bundle)
    }

    override fun flow2(): INavigationFlow = mNavigation!!

    override fun onStart(savedState: Bundle?) {
        super.onStart(savedState)
        // Reruns the flow whenever the screen starts while already logged in.
        if (presenter.isLoggedIn()) {
            presenter.determineFlow()
        }
    }

    override fun onSaveState(outState: Bundle) {
        // A null pending intent is stored as null, and restoreOriginalIntent then falls back to
        // the activity's own extra.
        outState.putParcelable("ORIGINAL_INTENT", mPendingIntent)
        // saveState hands over the live deque that Navigation keeps using.
        BriaGraph.uiStorage.save(BACKSTACK, mNavigation!!.saveState())
        super.onSaveState(outState)
    }

    override fun onDestroy(isFinishing: Boolean) {
        presenter.unsubscribe(this)
        super.onDestroy(isFinishing)
    }

    override fun onBackPressed(allScreensShouldFinish: Boolean): Boolean {
        // Back first pops a login screen; when only one was left, goBack returns false and exit()
        // decides, with the base class as the last resort.
        return flow().goBack() || exit() || super.onBackPressed(allScreensShouldFinish)
    }

    override fun onNewMessage(extra: Bundle, sender: IScreenEnum) {
        super.onNewMessage(extra, sender)

        when {
            // Only PIN_ENTRY messages matter here; a true PIN_ENTRY_RESULT drops the pending
            // intent, so the main activity is opened instead of it.
            sender != EMainScreenList.PIN_ENTRY -> {}
            extra.containsKey("PIN_ENTRY_RESULT") -> {
                if (extra.getBoolean("PIN_ENTRY_RESULT")) {
                    mPendingIntent = null
                }
            }
        }

    }

    override fun onPresenterEvent(event: PresenterEvent) {
        when (event.type as LoginCoordinatorEvents) {
            LoginCoordinatorEvents.DISPLAY_PROGRESS,
            LoginCoordinatorEvents.PROMPT_FOR_CREDENTIALS -> {
                // With the onboarding feature on, these two events do not navigate at all.
                if (presenter.isOnboardingFeature()) {
                    return
                }
                flow().goTo(ELoginScreenList.LOGIN_SCREEN)
            }
            LoginCoordinatorEvents.PROMPT_FOR_USAGE_MODE -> showDialog(PROVISIONING_OPTIONS_DIALOG_ID)
            LoginCoordinatorEvents.REQUEST_VCCS_PROMPT -> showDialog(VCCS_CONFIRM_JOIN_DIALOG_ID, event.data as Bundle?)
            LoginCoordinatorEvents.DISPLAY_NAME_DIALOG -> showDialog(VCCS_DISPLAY_NAME_DIALOG_ID, event.data as Bundle?)
            LoginCoordinatorEvents.TRANSITION_TO_NEXT_SCREEN -> {
                BriaGraph.uiStorage.clear(BACKSTACK)
                // The pending intent is used only when it resolves to an exported activity of this
                // package; otherwise the main activity is started with AVOID_WIZARD set.
                val pendingIntent = mPendingIntent?.takeIf { isLaunchableIntent(it) }
                if (pendingIntent == null) {
                    val intent = Intent(activity, EPhoneActivityList.MAIN.activityClass).apply {
                        putExtras(Bundle().apply {
                            putBoolean("AVOID_WIZARD", true)
                        })
                    }

                    Log.d(TAG, "Show main activity.")
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    Log.d(TAG, "Start pending intent: $mPendingIntent")
                    // URI grant flags are stripped so the forwarded intent passes on no URI
                    // permissions.
                    pendingIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                    activity.startActivity(pendingIntent)
                    activity.finish()
                }
            }
            LoginCoordinatorEvents.SHOW_TOAST -> toastShort(event.data as String)
            LoginCoordinatorEvents.TRIGGER_ONBOARDING -> flow(event.data as Bundle?).goTo(ELoginScreenList.ONBOARDING_SCREEN)
            LoginCoordinatorEvents.PIN_REQUIRED_DIALOG -> {
                // The PIN screen opens as a dialog through createDialogForResult, and its result
                // comes back through onNewMessage.
                val extra = Bundle().apply {
                    putInt("pin_entry_mode", 2)
                }
                showScreenForResult(EMainScreenList.PIN_ENTRY, extra)
            }
            else -> {}
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return when (which) {
            PROVISIONING_OPTIONS_DIALOG_ID -> {
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.app_name))
                    .setMessage(LocalString.getBrandedString(activity, getString(R.string.tPhytterLoginOptionsMsg)))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.tYes)) { _, _ ->
                        presenter.handleProvisioningOptionsResponse(true)
                        // Yes records the choice and reruns the flow; No records it and skips
                        // provisioning.
                        presenter.determineFlow()
                    }
                    .setNegativeButton(activity.getString(R.string.tNo)) { _, _ ->
                        presenter.handleProvisioningOptionsResponse(false)
                        presenter.skipProvisioning()
                    }
                    .setIcon(R.drawable.icon).create()
            }
            VCCS_CONFIRM_JOIN_DIALOG_ID -> {
                // Both VCCS dialogs need a bundle holding KEY_VCCS_INTENT_URI; without it no
                // dialog is created. The negative button only dismisses.
                if (data == null) return null
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.tCollab_AnotherConferenceTitle))
                    .setMessage(LocalString.getBrandedString(activity, getString(R.string.tCollab_AnotherConferenceText)))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.tCollab_AnotherConferencePositive)) { _, _ ->
                        presenter.tryToJoinConference(data.getParcelable<Uri>("KEY_VCCS_INTENT_URI"), true, true)
                    }
                    .setNegativeButton(activity.getString(R.string.tCollab_AnotherConferenceNegative), null)
                    .setIcon(R.drawable.icon).create()
            }
            VCCS_DISPLAY_NAME_DIALOG_ID -> {
                if (data == null) return null
                // The editor is prefilled with the URI's displayname parameter.
                val uri = data.getParcelable<Uri>("KEY_VCCS_INTENT_URI") ?: return null
                val editText = EditText(activity).apply {
                    inputType = InputType.TYPE_CLASS_TEXT
                    setText(uri.getQueryParameter("displayname"))
                    setHint(R.string.tCollab_DisplayNameConfirmationHint)
                }

                val container = TextInputLayout(activity).apply {
                    setPadding(resources.getDimensionPixelOffset(R.dimen.margin), 0, resources.getDimensionPixelOffset(R.dimen.margin), 0)
                    addView(editText)
                }
                // Continue rebuilds the URI with the typed name through addUriParameter and tries
                // to join again.
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.tCollab_DisplayNameConfirmationTitle))
                    .setView(container)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.tContinueButton)) { _, _ -> presenter.tryToJoinConference(addUriParameter(uri, "displayname", editText.text.toString()), true) }
                    .setNegativeButton(activity.getString(R.string.tCancel)) { _, _ -> mPendingIntent = null }
                    .setIcon(R.drawable.icon).create()
                    .apply {
                        // continue only while a display name is entered
                        editText.afterChange { text ->
                            getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !text.isNullOrEmpty()
                        }
                    }
            }
            else -> super.createDialog(which, data)
        }
    }

    /**
     * Dialog for screen displayed with [showScreenForResult()].
     *
     * @param whichScreen to display.
     * @param extra with input for screen.
     *
     * @return dialog
     */
    override fun createDialogForResult(whichScreen: IScreenEnum, extra: Bundle): ScreenHolderDialog? {
        // Only PIN_ENTRY gets a custom holder dialog; all other screens go to the base class.
        return if (whichScreen === EMainScreenList.PIN_ENTRY) {
            ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(-1)
                .bundle(extra)
                .build()
        } else {
            super.createDialogForResult(whichScreen, extra)
        }
    }

    private fun isLaunchableIntent(intent: Intent): Boolean {
        // An intent that resolves to no activity is rejected; otherwise the target must be
        // exported and belong to this app's package.
        val info = intent.resolveActivityInfo(activity.packageManager, 0) ?: return false
        return info.packageName == activity.packageName && info.exported
    }

    private fun restoreOriginalIntent(savedState: Bundle?) {
        // Saved instance state wins over the launching intent's ORIGINAL_INTENT extra.
        if (savedState != null && hasSavedState()) {
            mPendingIntent = savedState.getParcelable("ORIGINAL_INTENT")
        }
        if (mPendingIntent == null) {
            mPendingIntent = activity.intent.getParcelableExtra<Parcelable>("ORIGINAL_INTENT") as Intent?
        }
    }

    /**
     * Reports this coordinator's descriptor plus the login screen currently shown, if any.
     */
    override fun getVisibleScreens(): Set<IScreenEnum> = HashSet<IScreenEnum>().apply {
        add(mDescriptor)
        mNavigation!!.currentlyShownScreen?.let { add(it) }
    }

    private fun exit(): Boolean {
        when {
            // Exit happens only with no active call and a logged-out state: the presenter shuts
            // down and the activity finishes. Otherwise false is returned so the base class
            // handles back.
            presenter.hasActiveCall() -> return false
            presenter.isLoggedOut() -> {
                presenter.shutDown()
                activity.finish()
                return true
            }
            else -> return false
        }
    }

    /**
     * Adds provided query parameter to [Uri] or edit value of existing parameter.
     *
     * @param uri to update
     * @param key of parameter to set
     * @param newValue of parameter to set
     *
     * @return uri with new query parameter
     */
    fun addUriParameter(uri: Uri, key: String, newValue: String): Uri {
        // Parameters keep their order and the key's value is replaced in place. For example,
        // ?a=1&displayname=x with key displayname and value Bob gives ?a=1&displayname=Bob, and
        // ?a=1 gives ?a=1&displayname=Bob. queryParameterNames lists distinct names and
        // getQueryParameter returns the first value, so ?a=1&a=2 becomes ?a=1.
        val params = uri.queryParameterNames
        val newUri = uri.buildUpon().clearQuery()
        var isFound = false;

        params.forEach { param ->
            newUri.appendQueryParameter(param, if (param == key) newValue else uri.getQueryParameter(param))
            if (param == key) isFound = true
        }

        if (!isFound) newUri.appendQueryParameter(key, newValue)

        return newUri.build()
    }

    private inner class Navigation : INavigationFlow {
        /**
         * Holds each screen at most once, because goTo checks contains; the last element is the
         * screen on top.
         */
        private var mBackStack: Deque<IScreenEnum?> = ArrayDeque()
        var currentlyShownScreen: IScreenEnum? = null

        override fun goBack(bundle: Bundle?): Boolean {
            debug("goBack() called with: $mBackStack")
            // Drops the current screen, then shows the new top; goTo does not add it again because
            // it is already present.
            mBackStack.pollLast()
            if (!mBackStack.isEmpty()) {
                val top = mBackStack.peekLast()
                goTo(top!!, bundle)
                return true
            }
            return false
        }

        /**
         * Up navigation is not supported, so it always reports false.
         */
        override fun goUp(bundle: Bundle?): Boolean {
            return false
        }

        override fun goTo(screen: IScreenEnum, bundle: Bundle?) {
            // The about screen opens as a bottom sheet and never enters the back stack or changes
            // currentlyShownScreen.
            if (screen === ELoginScreenList.LOGIN_ABOUT_SCREEN) {
                ScreenHolderDialog.builder(activity).screen(screen).bottomSheet().build().show()
                return
            }

            // A screen already in the stack keeps its old position. For example, with [A, B],
            // goTo(A) shows A but leaves [A, B], so back pops B and shows A again.
            if (!mBackStack.contains(screen)) {
                mBackStack.add(screen)
            }

            // The shown screen always gets a non-null bundle, empty when none is given.
            val newBundle = bundle ?: Bundle(1)

            // Records the branded variant of the screen, while synchronousShow is given the enum
            // as passed in.
            currentlyShownScreen = screenManager.screenBranding.brand(screen)
            screenManager.synchronousShow(screen, binding.root as ViewGroup, null, newBundle)
        }

        override fun goToReplaceTop(screen: IScreenEnum, bundle: Bundle?) {
            if (!mBackStack.isEmpty()) {
                // Replaces the top entry, so [A, B] followed by goToReplaceTop(C) gives [A, C].
                mBackStack.removeLast()
            }
            goTo(screen, bundle)
        }

        fun isEmpty() = mBackStack.isEmpty()
        fun getLastScreen() = mBackStack.peekLast()

        fun saveState(): Deque<IScreenEnum?> {
            return mBackStack
        }

        fun restoreState(savedStack: Deque<IScreenEnum?>?) {
            // Null keeps the current stack; otherwise the given deque object itself becomes the
            // back stack.
            savedStack?.let {
                mBackStack = it
            }
        }

    }
}
