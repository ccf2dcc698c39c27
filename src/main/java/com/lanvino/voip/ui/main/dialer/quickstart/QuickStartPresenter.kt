/*
 * Drives the dialer's quick-start menu: it builds a QuickStartDataProvider from controllers in
 * BriaGraph, refreshes it when a view subscribes, and runs the item the user picks. Calls,
 * voicemail, call pull, call grabber, meet-me and star codes go through PhoneController, and
 * conference actions go through CollaborationController. Results reach the view only as presenter
 * events, mostly EXECUTION_FINISHED carrying a QuickStartScreen.Result. The number for prefix call
 * and callback must be set through setPhoneNumber before those items run. The two invite-URL
 * actions share the loading flag and one disposable, so only one invite request is in flight at a
 * time.
 */
package com.lanvino.voip.ui.main.dialer.quickstart

import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.CustomQuickStartMenuItem
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.common.util.Validator
import com.lanvino.common.util.genband.ssd.GenbandCallMode
import com.lanvino.common.util.phone.PhoneNumberUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartDataProvider.EQuickStartItem
import io.reactivex.disposables.Disposable

class QuickStartPresenter : AbstractPresenter() {

    /**
     * Payloads by event: SHOW_INFO carries a message string, EXECUTION_FINISHED a
     * QuickStartScreen.Result, CALENDAR_INFO_READY the VCCS URL and COPY_VCCS_URL_READY the
     * collaboration URL; the others carry nothing.
     */
    enum class Events : IPresenterEventTypeEnum {
        ITEM_LIST_CHANGED,
        SHOW_INFO,
        EXECUTION_FINISHED,
        CALENDAR_INFO_READY,
        COPY_VCCS_URL_READY,
        SHOW_MAX_CALLS_REACHED_DIALOG,
        DISMISS_ACTIONS_DIALOG
    }

    /**
     * These getters read BriaGraph on every call rather than caching the controllers.
     */
    private fun getSettings(): ISettingsReader<ESetting> = BriaGraph.settings
    private fun getAccounts(): IAccounts = BriaGraph.accounts
    private fun getNetworkStateReceiver(): NetworkStateReceiver = BriaGraph.networkStateReceiver
    private fun getCollaborationController(): CollaborationController = BriaGraph.collaborationController
    private fun getPhoneCtrl(): PhoneController = BriaGraph.phoneCtrl

    /**
     * Built during construction, so BriaGraph must already be populated when the presenter is
     * created.
     */
    private val quickStartDataProvider = QuickStartDataProvider(
        ::getString,
        getNetworkStateReceiver(),
        getCollaborationController(),
        getSettings(),
        getAccounts(),
        getPhoneCtrl()
    )

    /**
     * True from subscription to the invite URL until it succeeds or fails; both execute*Conference
     * methods return early while it is set.
     */
    var loading: Boolean = false
    /**
     * Holds the current invite-URL subscription so it can be disposed before a new one replaces
     * it.
     */
    private var mInviteDisposable: Disposable? = null

    /**
     * Stays null until setPhoneNumber is called; read by processDial and callBack.
     */
    private var mPhoneNumber: String? = null

    override fun onSubscribe() {
        super.onSubscribe()

        // Gives the view an ITEM_LIST_CHANGED event as soon as it subscribes.
        refreshItemList()
    }

    fun getItems(): List<QuickStartDataProvider.Item> = quickStartDataProvider.getItems()

    fun setPhoneNumber(phoneNumber: String) {
        this.mPhoneNumber = phoneNumber
    }

    private fun refreshItemList() {
        // Refresh runs before the event so listeners that call getItems see the new list.
        quickStartDataProvider.refresh()
        firePresenterEvent(Events.ITEM_LIST_CHANGED)
    }

    /**
     * Returns false with no event when the cleaned number is neither a valid user name nor a valid
     * phone number. Otherwise it returns the prefixCall result: a failure shows the controller's
     * last error, or a generic text, and a success under the Genband feature shows a wait message
     * in SSD or C2DIAL mode.
     */
    private fun processDial(): Boolean {
        val strippingDash =
            getSettings().getBool(ESetting.StripDash)
        val dialed = PhoneNumberUtils.getCompletelyGoodPhoneNumber(
            mPhoneNumber, strippingDash
        )

        if (!Validator.isValidUserName(dialed) && !Validator.isValidPhoneNumber(dialed)) {
            return false
        }

        val result = getPhoneCtrl().prefixCall(dialed, null, null)

        if (!result) {
            val error = getPhoneCtrl().lastError
            val message = error?.description ?: getString(R.string.tUnknownError)
            firePresenterEvent(Events.SHOW_INFO, message)
        } else if (getSettings().getBool(ESetting.FeatureGenband)) {
            val code = getPhoneCtrl().getGenbandSpecificCallCode()
            when (code) {
                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_SSD,
                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_C2DIAL -> {
                    firePresenterEvent(
                        Events.SHOW_INFO,
                        getString(R.string.tCallInProgressWait)
                    )
                }
                else -> {}
            }
        }

        return result
    }

    /**
     * The return value does not depend on the callBack outcome.
     */
    fun callBack(): Boolean {
        getPhoneCtrl().callBack(mPhoneNumber)
        return true
    }
    fun prefixCall(): Boolean {
        return processDial()
    }

    /**
     * An error is reported only when the call fails and the controller has a last error; a failure
     * with no last error still yields a success result. The error title is the application name.
     */
    fun executeCustomQuickStartItem(item: CustomQuickStartMenuItem) {
        var errorMessage: String? = null
        val preferred = getAccounts().getPrimaryAccount()
        // Without a primary account nothing is dialed and no error is reported
        val success = preferred == null || getPhoneCtrl().call(item.code, preferred, item.displayText)
        if (!success && getPhoneCtrl().lastError != null) {
            errorMessage = getPhoneCtrl().lastError?.description
        }

        if (errorMessage != null) {
            Log.e(TAG, "Quick Start failed for item $item")
            val errorTitle: String = Utils.Build.getApplicationName(context)
            val result = QuickStartScreen.Result(false, errorTitle, errorMessage)
            firePresenterEvent(Events.EXECUTION_FINISHED, result)
        } else {
            val result = QuickStartScreen.Result(true, "", "")
            firePresenterEvent(Events.EXECUTION_FINISHED, result)
        }
    }

    fun executeQuickStartItem(item: QuickStartDataProvider.EQuickStartItem) {
        // Only a failed prefixCall returns here, logging the item and firing no EXECUTION_FINISHED
        // event; callBack's true result never triggers this branch.
        if (item == QuickStartDataProvider.EQuickStartItem.CallBack && !callBack()
            || item == QuickStartDataProvider.EQuickStartItem.PrefixCall && !prefixCall()
        ) {
            Log.e(TAG, "QuickStartItem $item not handled")
            return
        }
        var errorMessage: String? = null
        var errorTitle: String = getString(R.string.tErrorTitle)
        val primaryAcc = getAccounts().getPrimaryAccount()
        var enabled = false
        var meetMeEnabled = false

        // The Genband flags stay false unless a primary account exists and is Registered.
        if (primaryAcc != null && primaryAcc.getState() == ERegistrationState.Registered) {
            enabled =
                primaryAcc.getBool(EAccountSetting.GenbandAccEnableCallGrabber)
            meetMeEnabled =
                primaryAcc.getBool(EAccountSetting.GenbandAccEnableMeetMeConference)
        }

        val outgoingCallAvailable: Boolean = getPhoneCtrl().isVoIPOutgoingCallAvailable()

        when (item) {
            EQuickStartItem.VoiceMail -> {
                // callVoiceMail returns an error message or null; with no primary account the call
                // is skipped and errorMessage stays null.
                if (primaryAcc != null) errorMessage = getPhoneCtrl().callVoiceMail(primaryAcc)
            }
            EQuickStartItem.PullCall -> {
                // A missing primary account counts as a failed pull and gets its own title instead
                // of the generic error title.
                val res = primaryAcc != null && getPhoneCtrl().pullCall(primaryAcc)
                if (!res) {
                    errorMessage = getString(R.string.tPullCallFailed)
                    errorTitle = getString(R.string.tPullCall)
                }
            }
            EQuickStartItem.CallGrabber -> {
                if (enabled) {
                    errorMessage = getPhoneCtrl().callGrabber(primaryAcc, outgoingCallAvailable)
                }
            }
            // The outcome of pushToVoIP isn't examined, so this branch always ends in a success
            // result.
            EQuickStartItem.PushToVoip -> getPhoneCtrl().pushToVoIP(primaryAcc)
            EQuickStartItem.MeetMe -> {
                if (meetMeEnabled) {
                    errorMessage = getPhoneCtrl().meetMeConference(primaryAcc)
                }
            }
            // Already handled by the check at the top of the method and reported here as success.
            EQuickStartItem.CallBack, EQuickStartItem.PrefixCall -> {}
            else -> {
                val msg = "Unknown QuickStart item: $item"
                // Debug builds throw; release builds log a warning and still fire a success
                // result.
                if (ClientConfig.get().isDebugMode) {
                    throw RuntimeException(msg)
                }
                Log.w(TAG, msg)
            }
        }
        // Any non-null message, from whichever branch, turns the result into a failure with the
        // chosen title.
        if (errorMessage != null) {
            Log.e(TAG, "Quick Start failed for item $item")
            val result = QuickStartScreen.Result(false, errorTitle, errorMessage)
            firePresenterEvent(Events.EXECUTION_FINISHED, result)
        } else {
            val result = QuickStartScreen.Result(true, "", "")
            firePresenterEvent(Events.EXECUTION_FINISHED, result)
        }
    }

    fun executeStartCollabConference() {
        getCollaborationController().tryToJoinCollabConference(null)
    }

    /**
     * Disposes any earlier invite subscription and uses the second component of the emitted pair,
     * the VCCS URL. Errors clear loading and are passed to CrashInDebug.
     */
    fun executeScheduleCollabConference() {
        if (loading) return
        mInviteDisposable?.dispose()
        mInviteDisposable = getCollaborationController().rx()
            .inviteUrl
            .doOnSubscribe {
                loading = true
            }
            .subscribe({ (_, vccsUrl) ->
                firePresenterEvent(Events.CALENDAR_INFO_READY, vccsUrl)
                loading = false
            }, {
                loading = false
                CrashInDebug.with(TAG, "ScheduleCollabConference: ", it)
            })
    }

    /**
     * Same flow as scheduling, but it takes the first component of the pair and only logs errors.
     */
    fun executeCopyConferenceLinkToClipboard() {
        if (loading) return

        mInviteDisposable?.dispose()
        mInviteDisposable = getCollaborationController().rx()
            .inviteUrl
            .doOnSubscribe {
                loading = true
            }
            .subscribe({ (collabUrl, _) ->
                loading = false
                firePresenterEvent(Events.COPY_VCCS_URL_READY, collabUrl)
            }, {
                loading = false
                Log.e(TAG, "CopyConferenceLinkToClipboard: ", it);
            })
    }

    fun hasConference(): Boolean = getCollaborationController().hasConferenceCall()

    fun startCollabAsHost() {
        getCollaborationController().startCollaboration(null)
    }

    /**
     * For DTMF the digits go to the active call, and with no active call nothing happens and the
     * dialog stays open. Otherwise a new call is placed only below MaxCallsAllowed: with a limit
     * of 2 and 2 calls already up, the max-calls dialog is shown, and with 1 call the number is
     * dialed with no account and an empty display name.
     */
    fun callStarCode(number: String, isDtmf: Boolean) {
        if (isDtmf) {
            getPhoneCtrl().getActiveCall()?.also {
                getPhoneCtrl().sendDtmf(it.callId, number);

                firePresenterEvent(Events.DISMISS_ACTIONS_DIALOG)
            }
        } else {
            val callCount = getPhoneCtrl().getCallCount()
            val maxCallsAllowed = getSettings().getInt(ESetting.MaxCallsAllowed)

            if (callCount >= maxCallsAllowed) {
                firePresenterEvent(Events.SHOW_MAX_CALLS_REACHED_DIALOG)
            } else {
                getPhoneCtrl().call(number, null, "")

                firePresenterEvent(Events.DISMISS_ACTIONS_DIALOG)
            }
        }
    }

    companion object {
        /**
         * Tag for every log line this presenter writes.
         */
        private const val TAG = "QuickStartPresenter"
    }

}
