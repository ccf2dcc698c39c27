/*
 * Coordinates the login screens by turning login state, provisioning errors, collaboration
 * callbacks and coordinated events into LoginCoordinatorEvents that the view acts on. The
 * provisioning observer lives from onCreate to onDestroy, while the collaboration observer and
 * coordinated-event listener are attached in onSubscribe and removed in onUnsubscribe.
 * determineFlow picks the first screen from the login state and feature settings, and
 * onProvisioningStateChanged picks the next one each time the state changes. Conference links go
 * through tryToJoinConference, which either asks for a display name first or schedules the join on
 * a main-looper handler.
 */
package com.lanvino.voip.ui.login.coordinator

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.lanvino.common.BriaApplication
import com.lanvino.common.authentication.ThirdPartyLauncherSupport
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventListener
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType
import com.lanvino.common.controller.onboarding.OnboardingModule
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.provisioning.core.ProvisioningError
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.branding.ProvisioningRequestInfo
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.BriaError
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.CallActivity

class LoginCoordinatorPresenter() : AbstractPresenter(), IProvisioningObserver {
    companion object {
        private val TAG = "LoginCoordinatorPresenter"
    }

    /**
     * Events handed to the view through firePresenterEvent. SHOW_TOAST carries a message string.
     * REQUEST_VCCS_PROMPT and DISPLAY_NAME_DIALOG carry a Bundle holding the conference Uri.
     * TRIGGER_ONBOARDING carries a Bundle only when fired from onProvisioningStateChanged.
     */
    enum class LoginCoordinatorEvents : IPresenterEventTypeEnum {
        TRANSITION_TO_NEXT_SCREEN,
        PROMPT_FOR_CREDENTIALS,
        PROMPT_FOR_USAGE_MODE,
        TRIGGER_ONBOARDING,
        DISPLAY_PROGRESS,
        SHOW_TOAST,
        REQUEST_VCCS_PROMPT,
        PIN_REQUIRED_DIALOG,
        DISPLAY_NAME_DIALOG
    }

    /**
     * These getters read BriaGraph on each access instead of caching, so the presenter uses
     * whatever instance the graph holds at that moment.
     */
    private val settings: ISettings<ESetting>
        get() = BriaGraph.settings
    private val provisioning: Provisioning
        get() = BriaGraph.provisioning
    /**
     * Bound to the main looper, so the delayed conference join in tryToJoinConference runs on the
     * UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    private val thirdPartyLauncherSupport: ThirdPartyLauncherSupport
        get() = BriaGraph.thirdPartyLauncherSupport

    fun isOnboardingFeature(): Boolean {
        return settings.getBool(ESetting.FeatureOnboarding)
    }

    internal fun isLoggedOut(): Boolean {
        val loginState = provisioning.loginState
        return loginState === EProvisioningState.LoggedOut
    }

    internal fun isLoggedIn(): Boolean {
        val loginState = provisioning.loginState
        return loginState === EProvisioningState.LoggedIn
    }

    override fun onCreate() {
        super.onCreate()

        // Provisioning is detached in onDestroy, but the collab observer is attached in
        // onSubscribe and detached in onUnsubscribe.
        provisioning.attachObserver(this)
    }

    override fun onDestroy() {
        provisioning.detachObserver(this)
        super.onDestroy()
    }

    override fun onSubscribe() {
        super.onSubscribe()
        BriaGraph.collaborationController.observable.attachWeakObserver(mCollabObserver)
        BriaGraph.coordinatedEventAggregatorListenerSide
            .setCoordinatedEventListener(mCoordinatedEventListener)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        BriaGraph.collaborationController.observable.detachObserver(mCollabObserver)
        BriaGraph.coordinatedEventAggregatorListenerSide
            .removeCoordinatedEventListener(mCoordinatedEventListener)
    }

    /**
     * Order matters here. A logged-in user skips login entirely. Otherwise the
     * provisioning-options prompt wins over onboarding, and credentials are the fallback. For
     * example, with FeatureOnboarding on and both provisioning-option flags true, a logged-out
     * user gets PROMPT_FOR_USAGE_MODE. Once handleProvisioningOptionsResponse has cleared the
     * dialog flag, that same user gets TRIGGER_ONBOARDING.
     */
    internal fun determineFlow() {
        if (isLoggedIn()) {
            firePresenterEvent(LoginCoordinatorEvents.TRANSITION_TO_NEXT_SCREEN)
        } else if (promptForProvisioningOptions()) {
            firePresenterEvent(LoginCoordinatorEvents.PROMPT_FOR_USAGE_MODE)
        } else if (isOnboardingFeature()) {
            firePresenterEvent(LoginCoordinatorEvents.TRIGGER_ONBOARDING)
        } else {
            firePresenterEvent(LoginCoordinatorEvents.PROMPT_FOR_CREDENTIALS)
        }

    }

    /**
     * Both flags must be true. Clearing ShowProvisioningLoginOptionsDialog alone is enough to stop
     * the prompt.
     */
    private fun promptForProvisioningOptions(): Boolean {
        return (settings.getBool(ESetting.FeatureProvisioningLoginOptions)
                && settings.getBool(ESetting.ShowProvisioningLoginOptionsDialog))
    }

    /**
     * Moves on to the next screen without changing any provisioning setting.
     */
    internal fun skipProvisioning() {
        firePresenterEvent(LoginCoordinatorEvents.TRANSITION_TO_NEXT_SCREEN)
    }


    /**
     * Stores the choice and clears the dialog flag, so promptForProvisioningOptions returns false
     * from then on. It fires no event itself, so continuing the flow is left to the caller.
     */
    internal fun handleProvisioningOptionsResponse(provision: Boolean) {
        settings.set(ESetting.FeatureProvisioning, provision)
        settings.set(ESetting.ShowProvisioningLoginOptionsDialog, false)
    }

    /**
     * Mirrors determineFlow for live changes. LoggedIn advances, InProgress shows progress, and
     * LoggedOut leads to onboarding or credentials. Any other state fires nothing.
     */
    override fun onProvisioningStateChanged() {

        val loginState = provisioning.loginState
        var requestInfo = Settings.get(context).getObject(
            ESetting.ProvisioningLastSuccessRequest, ProvisioningRequestInfo::class.java
        )

        Log.i(TAG, "onProvisioningLoginStateChanged() called with: loginState = [$loginState]")

        if (loginState === EProvisioningState.LoggedIn)
            firePresenterEvent(LoginCoordinatorEvents.TRANSITION_TO_NEXT_SCREEN)
        else if (loginState === EProvisioningState.InProgress)
            firePresenterEvent(LoginCoordinatorEvents.DISPLAY_PROGRESS)
        else if (loginState === EProvisioningState.LoggedOut) {
            if (isOnboardingFeature()) {
                val bundle = Bundle();
                // When the last recorded request finished successfully but the state is now
                // LoggedOut, DEVICE_ACTIVATION_LIMIT is put as true. Otherwise onboarding receives
                // an empty Bundle.
                if (requestInfo.state === ProvisioningRequest.ERequestState.FinishedSuccess) bundle.putBoolean(
                    OnboardingModule.DEVICE_ACTIVATION_LIMIT, true
                );
                firePresenterEvent(LoginCoordinatorEvents.TRIGGER_ONBOARDING, bundle)
            } else
                firePresenterEvent(LoginCoordinatorEvents.PROMPT_FOR_CREDENTIALS)
        }
    }

    /**
     * Does nothing unless ShowProvisErrorMessageOnOnboarding is set. The three known error kinds
     * are mapped to localized strings, and every other kind, including a null one, gets an empty
     * message. The message is written back into the error object itself before the toast event
     * fires with it.
     */
    override fun onProvisioningError(error: ProvisioningError) {

        if (settings.getBool(ESetting.ShowProvisErrorMessageOnOnboarding)) {
            if (error.error != null) {
                when (error.error) {
                    ProvisioningError.EError.ErrorContactingServer -> error.message = getString(R.string.tErrorContactingProvServer)

                    ProvisioningError.EError.ErrorProcessingResponse -> error.message = getString(R.string.tUnableToRetreiveData)

                    ProvisioningError.EError.ErrorFromServer -> error.message = getString(R.string.tProvVerifyUserOrPassword)
                    else -> error.message = ""

                }

            } else
                error.message = ""
            firePresenterEvent(LoginCoordinatorEvents.SHOW_TOAST, error.message);
        }
    }


    internal fun shutDown() {

        // Wrapped in a Runnable and handed to post rather than called inline, so die() runs only
        // when post executes it.
        post(object : Runnable {
            override fun run() {
                (context.getApplicationContext() as BriaApplication).die()
            }
        })
    }


    fun hasActiveCall(): Boolean {
        return BriaGraph.phoneCtrl.hasActiveCall()
    }

    /**
     * Returns true once the link is taken in hand, meaning either the name dialog is requested or
     * the join is scheduled. It returns false for a null Uri, a non-matching scheme, or a
     * logged-out user without FeatureCollabGuestAccess; the last case also shows a toast. For
     * example, forced = true with displayNameConfirmed = true leaves the current conference, then
     * joins after 500 ms.
     */
    fun tryToJoinConference(
        uri: Uri?,
        displayNameConfirmed: Boolean = false,
        forced: Boolean = false
    ): Boolean {
        if (uri == null) return false
        val collaborationScheme = getString(R.string.collaboration_scheme)
        // An empty scheme resource disables collaboration links, since no Uri can then match.
        if (collaborationScheme.isEmpty()) return false
        if (uri.getScheme() != collaborationScheme) return false
        if (provisioning.loginState == EProvisioningState.LoggedOut && !settings.getBool(
                ESetting.FeatureCollabGuestAccess
            )
        ) {
            Log.e(TAG, "collab guest access not available");
            firePresenterEvent(LoginCoordinatorEvents.SHOW_TOAST,getString(R.string.tCollab_CannotParseLink))
            return false;
        }

        Log.d(
            TAG,
            "join url: " + uri.toString() + " displayNameConfirmed: " + displayNameConfirmed + " forced: " + forced
        );

        // A forced join leaves the current conference and waits 500 ms before joining. An unforced
        // join is still posted, with 0 ms, so it also runs later on the main looper.
        var delay = 0L
        if (forced) {
            delay = 500L
            collaborationController.leaveConference()
        }

        // Without a confirmed name, the call only opens the name dialog with the Uri. A second
        // call with displayNameConfirmed = true is what actually schedules the join.
        if (!displayNameConfirmed) {
            val bundle = Bundle(2)
            bundle.putParcelable("KEY_VCCS_INTENT_URI", uri)

            firePresenterEvent(
                LoginCoordinatorEvents.DISPLAY_NAME_DIALOG,
                bundle
            )
        } else {
            // Registers the listener before joining, so a COLLAB_PIN_REQUIRED raised during the
            // join reaches this presenter. onUnsubscribe removes it again.
            BriaGraph.coordinatedEventAggregatorListenerSide
                .setCoordinatedEventListener(mCoordinatedEventListener)
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    collaborationController.tryToJoinCollabConference(uri)
                }
            }, delay)
        }
        return true
    }

    /**
     * Only the custom LOGIN action is consumed and passed to thirdPartyLauncherSupport. Any other
     * action, including a null one, returns false.
     */
    fun handleIntent(intent: Intent): Boolean {
        when (intent.action) {
            "custom.intent.action.LOGIN" -> {
                thirdPartyLauncherSupport.handleIntent(intent)
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Held in a field so the same instance is passed both to set and to remove. Only
     * COLLAB_PIN_REQUIRED triggers an event; other or null types are logged and dropped.
     */
    private val mCoordinatedEventListener: CoordinatedEventListener =
        object : CoordinatedEventListener {

            override fun onCoordinatedEvent(
                type: CoordinatedEventType?,
                args: Bundle?
            ) {
                Log.d(TAG, "Received event " + type + ". Data: " + args)
                when (type) {
                    CoordinatedEventType.COLLAB_PIN_REQUIRED -> {
                        firePresenterEvent(LoginCoordinatorEvents.PIN_REQUIRED_DIALOG)
                    }

                    else -> {}

                }

            }

        }

    /**
     * Held in a field so onUnsubscribe detaches the same object that onSubscribe attached. The
     * three error callbacks each become a SHOW_TOAST event, after resolving the message from a
     * resource id, a BriaError description or a raw string.
     */
    private val mCollabObserver = object : CollabObserverAdapter() {

        override fun onCollabError(errCodeResId: Int) {
            firePresenterEvent(LoginCoordinatorEvents.SHOW_TOAST, getString(errCodeResId));
        }

        override fun onCollabCallError(error: BriaError) {
            firePresenterEvent(LoginCoordinatorEvents.SHOW_TOAST, error.getDescription());
        }

        override fun OnCollabSubscribeFail(errString: String) {
            firePresenterEvent(LoginCoordinatorEvents.SHOW_TOAST, errString);
        }

        // Uses the same KEY_VCCS_INTENT_URI key as the display-name dialog, so both screens read
        // the Uri the same way.
        override fun onRequestVccsPrompt(confUri: Uri) {
            val bundle = Bundle(2)
            bundle.putParcelable("KEY_VCCS_INTENT_URI", confUri)
            firePresenterEvent(LoginCoordinatorEvents.REQUEST_VCCS_PROMPT, bundle)
        }

        // Opens CallActivity in a new task with CLEAR_TOP, flagged AVOID_WIZARD and tagged with
        // the collaboration call origin. It starts the activity from the presenter's context,
        // which is why NEW_TASK is set.
        override fun onSameVccsJoinRequested() {
            val newIntent = Intent(context, CallActivity::class.java)
            newIntent.setAction(Intent.ACTION_VIEW)
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            newIntent.putExtra(
                "AVOID_WIZARD",
                true
            )
            newIntent.putExtra(
                "CALL_ACTIVITY_ORIGIN",
                "COLLABORATION_CALL_ORIGIN"
            )
            context.startActivity(newIntent)
        }


    }
}
