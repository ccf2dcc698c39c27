/*
 * Runs the send-log flow as a small state machine (Confirmation, Description, Progress, then
 * Success, Error or Canceled) and keeps the message texts the view shows, firing REFRESH after
 * most changes. sendLog writes diagnostic info to the log and builds a SendLog object from account
 * and settings values. It can also store customer log-server parameters, then closes the log files
 * and starts the upload. The SendLog observer moves the state from that object's callbacks. When
 * provisioning is enabled, a provisioning observer attached in onCreate and detached in onDestroy
 * decides whether the presenter may be destroyed.
 */
package com.lanvino.voip.ui.main.settings.sendlog

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.provisioning.core.ProvisioningError
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.ISendLogObserver
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.common.util.LogUtils
import com.lanvino.common.util.ScreenRecorder
import com.lanvino.common.util.SendLog
import com.lanvino.voip.R

class SendLogPresenter : AbstractPresenter() {
    /**
     * Null until onCreate sets Confirmation; read by the view through getState.
     */
    private var state: ESendLogState? = null
    private var message: String? = null
    private var progressMessage: String? = null
    /**
     * Set only on success and not cleared by finish, so it keeps the last reference code.
     */
    private var refId: String? = null
    private var mCanDestroyPresenter = false

    private var mSendLog: SendLog? = null
    private var mFeatureSimplifiedLog = false
    private var mSendSimplified = false
    private var mFeatureSendToCustomerServer = false

    enum class ESendLogState {
        Confirmation,
        Description,
        Progress,
        Canceled,
        Error,
        Success
    }

    enum class Events : IPresenterEventTypeEnum {
        REFRESH
    }

    /**
     * Each callback sets message and/or state and fires REFRESH, so the view re-reads the getters.
     */
    private val mSendLogObserver: ISendLogObserver = object : ISendLogObserver {
        override fun onSendLogSuccess(refCode: String) {
            message = getString(R.string.msgSendingLogSuccessNew)
            // Example: simplified log feature on, verbose logging off, customer server off gives
            // mSendSimplified false, so the no-simplified success text is used.
            if (mFeatureSimplifiedLog && !mSendSimplified && !mFeatureSendToCustomerServer) message =
                getString(R.string.msgSendingLogSuccessNoSimplifiedNew)
            refId = refCode
            state = ESendLogState.Success
            firePresenterEvent(Events.REFRESH)
            Log.deleteFatalMessage(getContext())
        }

        override fun onSendLogFailed() {
            // Delegates with null, which selects the default failure text.
            onSendLogFailed(null)
        }

        override fun onSendLogFailed(errorMessage: String?) {
            // A null or empty error message falls back to the generic failure string.
            if (errorMessage != null && errorMessage.isNotEmpty()) {
                message = errorMessage
            } else {
                message = getString(R.string.msgSendingLogFailure)
            }
            state = ESendLogState.Error
            firePresenterEvent(Events.REFRESH)
        }

        override fun onSendLogCanceled() {
            message = getString(R.string.msgSendingLogCancelled)
            state = ESendLogState.Canceled
            firePresenterEvent(Events.REFRESH)
        }

        override fun onSendLogArchiveCreated() {
            // Switches the progress text from the preparing message to the sending message once
            // the archive exists.
            progressMessage = getString(R.string.msgSendingLogProgressNew)
            state = ESendLogState.Progress
            firePresenterEvent(Events.REFRESH)
        }

        override fun onSendLogArchiveCreationFailed() {
            message = getString(R.string.msgPreparingLogFailed)
            state = ESendLogState.Error
            firePresenterEvent(Events.REFRESH)
        }
    }

    private val mProvisioningCtrlObserver: IProvisioningObserver = object : IProvisioningObserver {
        override fun onProvisioningStateChanged() {
            // While the flow sits in Confirmation, provisioning changes are ignored and
            // mCanDestroyPresenter keeps its previous value.
            if (state == ESendLogState.Confirmation) return
            // True only for LoggedIn or LoggedOut; any other login state sets it back to false.
            mCanDestroyPresenter = provisioning.loginState == EProvisioningState.LoggedIn
                    || provisioning.loginState == EProvisioningState.LoggedOut
        }

        override fun onProvisioningError(error: ProvisioningError) {}
    }

    /**
     * These getters read BriaGraph on every access rather than caching a reference.
     */
    private val settings: ISettings<ESetting>
        get() = BriaGraph.settings

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    private val provisioning: Provisioning
        get() = BriaGraph.provisioning

    private val contactsApi: ContactsApi
        get() = BriaGraph.contactsApi

    private val permissionChecker: PermissionChecker
        get() = BriaGraph.permissionChecker

    override fun onCreate() {
        Log.d(TAG, "onCreate")
        super.onCreate()
        state = ESendLogState.Confirmation
        message = getString(R.string.msgSendingLogNew)
        progressMessage = getString(R.string.msgPreparingLogProgressNew)

        // onDestroy checks the same setting before detaching.
        if (settings.getBool(ESetting.FeatureProvisioning)) provisioning.attachObserver(
            mProvisioningCtrlObserver
        )
    }

    override fun onDestroy() {
        if (settings.getBool(ESetting.FeatureProvisioning)) provisioning.detachObserver(
            mProvisioningCtrlObserver
        )
        super.onDestroy()
    }

    fun enterDescription() {
        message = getString(R.string.msgSendingLogEnterDescription)
        state = ESendLogState.Description
        firePresenterEvent(Events.REFRESH)
    }

    fun sendLog(withScreenRecording: Boolean, description: String?) {
        // These diagnostics are written before the log files are closed further down, so they land
        // in the logs being sent.
        LogUtils.logGeneralInfo(getContext())
        LogUtils.logNetworkInfo(getContext())
        LogUtils.logCamera2Info(getContext())
        LogUtils.logPermissionsInfo(getContext(), permissionChecker)
        LogUtils.logAndroidConfiguration(getContext())

        val settingsController: ISettings<ESetting> = settings
        val accounts: List<Account> = this.accounts.getAccounts()
        LogUtils.logSettingsToLog(settingsController, accounts)
        LogUtils.logSettingsToBriaLog(getContext(), settingsController, accounts)
        LogUtils.logSdkCodecsInfo()
        LogUtils.logNotificationChannelSettings(getContext())
        LogUtils.logContactInfo(contactsApi)

        if (settingsController.getBool(ESetting.FeatureProvisioning)) LogUtils.logProvisioningInfo(
            settingsController
        )

        val curAccount = this.accounts.getPrimaryAccount()
        // Without a primary account, fixed strings are used for user name and domain.
        val userName = if (curAccount == null) "default" else curAccount.getStr(EAccountSetting.UserName)
        val domain = if (curAccount == null) "domain" else curAccount.getStr(EAccountSetting.Domain)
        val userAgent = LocalString.getBrandedString(
            getContext(), settingsController.getStr(ESetting.HttpUserAgent)
        )
        val verboseLog = settingsController.getBool(ESetting.VerboseLogging)
        mFeatureSimplifiedLog = settingsController.getBool(ESetting.FeatureSimplifiedClientLog)
        mFeatureSendToCustomerServer =
            settingsController.getBool(ESetting.FeatureSendLogToCustomerLogServer)
        // Example: simplified feature on, verbose off, customer server on gives true; with the
        // simplified feature off it is false whatever the other two flags are.
        mSendSimplified = mFeatureSimplifiedLog && (verboseLog || mFeatureSendToCustomerServer)
        mSendLog = SendLog(
            getContext().getApplicationContext(),
            userName,
            domain,
            userAgent,
            mSendSimplified,
            mFeatureSendToCustomerServer,
            withScreenRecording
        )
        // The observer is attached before sendLog() so no callback is missed.
        mSendLog!!.setObserver(mSendLogObserver)
        if (mSendSimplified) {
            val u = settingsController.getStr(ESetting.ProvisioningUsername)
            if (!u.isEmpty()) {
                // the part after '@' is used as the customer domain
                val parts = u.split("@")
                // Example: "user@host" stores user "user@host" and domain "host"; "a@b@c" gives
                // domain "b"; a name without '@' gives an empty domain.
                val d = if (parts.size > 1) parts[1] else ""
                settingsController.set(ESetting.LogCustomerUser, u)
                settingsController.set(ESetting.LogCustomerDomain, d)
            }
            // Read back from settings, so when the provisioning user name is empty these are
            // whatever values were stored earlier.
            val url = settingsController.getStr(ESetting.LogCustomerPostUrl)
            val domain = settingsController.getStr(ESetting.LogCustomerDomain)
            val user = settingsController.getStr(ESetting.LogCustomerUser)
            val postUser = settingsController.getStr(ESetting.LogCustomerPostUsername)
            val postPwd = settingsController.getStr(ESetting.LogCustomerPostPassword)
            mSendLog!!.setParams4SimplifiedLog(url, domain, user, postUser, postPwd)
        }

        // The description is saved and both log files are closed before the upload is started.
        Log.saveDescription(getContext(), description)
        Log.closeFile()
        Log.closeSimplifiedFile()
        mSendLog!!.sendLog()
        progressMessage = getString(R.string.msgPreparingLogProgressNew)
        // Shows the preparing text until onSendLogArchiveCreated switches it to the sending text.
        state = ESendLogState.Progress
        firePresenterEvent(Events.REFRESH)
    }

    fun cancelSendLog() {
        // Does nothing if sendLog has never been called.
        mSendLog?.cancel()
    }

    /**
     * Resets to the initial texts without firing REFRESH; refId and mSendLog are left as they are.
     */
    fun finish() {
        state = ESendLogState.Confirmation
        message = getString(R.string.msgSendingLogNew)
        progressMessage = getString(R.string.msgPreparingLogProgressNew)
    }

    fun getState(): ESendLogState? {
        return this.state
    }

    fun getMessage(): String? {
        return this.message
    }

    fun getProgressMessage(): String? {
        return this.progressMessage
    }

    fun getRefId(): String? {
        return this.refId
    }

    fun canPreviewScreenRecording(): Boolean {
        // ScreenRecorder is initialized only when both the feature and the user setting are on;
        // otherwise it returns false without touching the recorder.
        if (settings.getBool(ESetting.FeatureScreenRecording) && settings.getBool(ESetting.ScreenRecordingEnabled)) {
            ScreenRecorder.initialize(getContext())
            return ScreenRecorder.canPreviewRecording()
        }
        return false
    }

    fun canDestroyPresenter(): Boolean {
        // Stays false until a provisioning state change arrives outside Confirmation.
        return mCanDestroyPresenter
    }

    companion object {
        private const val TAG = "SendLogPresenter"
    }
}
