/*
 * Builds and carries out the list of actions offered for one contact phone number.
 * setConfiguration stores the number, display name and account, then rebuilds the list.
 * refreshPhoneActionList rewrites the number through the provisioning dial plans of the enabled
 * SIP accounts. It then adds one Item for each action whose gate passes and fires REFRESH_SCREEN.
 * onActionSelected sends a chosen Item to the call, transfer, SMS or callback handler, which
 * report back through presenter events; mActionSuccess links a successful call to the next
 * onSubscribe, which dismisses the dialog instead of rebuilding.
 */
package com.lanvino.voip.ui.main.contacts

import android.os.Bundle
import android.text.TextUtils
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.helpers.DialPlanHelper
import com.lanvino.common.controller.accounts.helpers.ProvisioningDialPlan
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.phone.IPhoneCtrlEvents
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.AccountsFlowable
import com.lanvino.common.util.Log
import com.lanvino.common.util.Validator
import com.lanvino.voip.R
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PhoneNumberActionsPresenter() : AbstractPresenter() {

    /**
     * Selects the handler in onActionSelected; TYPE_CALL, TYPE_PREFIX and TYPE_VIDEO all go
     * through call, which branches on the type again.
     */
    enum class CallType {
        TYPE_CALL,
        TYPE_PREFIX,
        TYPE_VIDEO,
        TYPE_TRANSFER,
        TYPE_SEND_SMS,
        TYPE_CALLBACK
    }

    /**
     * SHOW_INFO is fired with an error description, a string resource id or plain text;
     * SHOW_DIALER and GO_TO_CHAT carry a Bundle.
     */
    enum class Events : IPresenterEventTypeEnum {
        REFRESH_SCREEN,
        SHOW_INFO,
        SHOW_DIALER,
        DISMISS_DIALOG,
        GO_TO_CHAT
    }

    /**
     * number is what the handler receives, while text is the label, which may show a different
     * form of the number (see refreshPhoneActionList).
     */
    data class Item(val callType: CallType,
                    val icon: Int,
                    val text: String,
                    val number: String)

    private var mPhoneNumber: PhoneNumber? = null
    private var mContactDisplayName: String? = null
    private var mSelectedAccount: Account? = null
    /**
     * Replaced as a whole list on each refresh, never edited in place; the view reads it after
     * REFRESH_SCREEN.
     */
    var items = listOf<Item>()

    /**
     * Set by call; while true, onSubscribe dismisses the dialog instead of rebuilding it.
     * onUnsubscribe resets it.
     */
    private var mActionSuccess: Boolean = false

    /**
     * These getters read BriaGraph on every access, so the presenter caches no instance itself.
     */
    private val settings: ISettingsReader<ESetting>
        get() = BriaGraph.settings

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    /**
     * Each access builds a new checker object bound to BriaGraph.
     */
    private val canUseVideoWithAccountCheck: Function1<Account, Boolean>
        get() = PhoneNumberActionsPresenterCanUseVideoWithAccount(BriaGraph)

    private val licenseController: LicenseController
        get() = BriaGraph.licenseController

    private val phoneCtrl: PhoneController
        get() = BriaGraph.phoneCtrl

    private val networkStateReceiver: NetworkStateReceiver
        get() = BriaGraph.networkStateReceiver

    private val accountsFlowable: AccountsFlowable
        get() = BriaGraph.accountsFlowable

    /**
     * Coming back after a successful call closes the dialog rather than showing stale actions.
     */
    override fun onSubscribe() {
        super.onSubscribe()

        if(mActionSuccess)
            firePresenterEvent(Events.DISMISS_DIALOG)
        else
            refreshPhoneActionList()
    }

    /**
     * An id that matches no account falls back to the primary account; the list is rebuilt right
     * away, so the number must be set here first.
     */
    fun setConfiguration(selectedAccountId: Int, contactPhoneNumber: PhoneNumber?, contactDisplayName: String?){
        mPhoneNumber = contactPhoneNumber
        mContactDisplayName = contactDisplayName

        mSelectedAccount = accounts.getAccount(selectedAccountId)
        if (mSelectedAccount == null)
            mSelectedAccount = accounts.getPrimaryAccount()

        refreshPhoneActionList()
    }

    /**
     * Returns an empty string when no account is selected.
     */
    fun getActiveAccountName(): String{
        if (mSelectedAccount != null)
            return getString(R.string.tActiveAccount, mSelectedAccount?.getStr(EAccountSetting.AccountName))
        return ""
    }

    /**
     * Debounce keeps only the last account emission of a 200 ms burst, so the mapper runs once per
     * burst, on the computation scheduler.
     */
    fun isAccountPickerVisible(): Flowable<Boolean>{
        return accountsFlowable.flowable
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map(PhoneNumberActionsPresenterIsAccountPickerVisibleMapper)
    }

    fun onActionSelected(item: Item) {
        val number = item.number

        when (item.callType) {
            CallType.TYPE_CALL, CallType.TYPE_PREFIX, CallType.TYPE_VIDEO -> call(item.callType, number)

            CallType.TYPE_TRANSFER -> transferCall(number)

            CallType.TYPE_SEND_SMS -> sendSMS()

            CallType.TYPE_CALLBACK -> callBack(number)
        }
    }

    private fun refreshPhoneActionList() {
        // Without a number nothing is built, and items keep their previous value.
        val contactPhoneNumber = mPhoneNumber ?: return

        var contactsPhoneNumber = contactPhoneNumber.number
        // Numbers whose subType is -999 skip sanitizing entirely and are used as stored.
        if (contactPhoneNumber.subType != -999) {

            if (contactPhoneNumber.mainType != PhoneNumber.MainType.SIP_ADDRESS) {
                // SIP addresses are kept as entered, other numbers are sanitized
                contactsPhoneNumber = Validator.getSanitizedPhoneNumber(contactsPhoneNumber)
            }
        }

        Log.d("PhoneNumberActionsPresenter", "refreshPhoneActionList: number = " + contactPhoneNumber.number)

        var numberTransform = getNumberTransformByProvisioningDialPlan(contactsPhoneNumber)

        // Label form of the number: with ShowUriDomain off, everything from the first '@' is
        // dropped. For example "100@host;user=phone" shows as "100".
        val numberUiAccount = if (settings.getBool(ESetting.ShowUriDomain))
            numberTransform
        else
            numberTransform.substringBefore('@')

        // Only the dialed form loses the ';' suffix, so "100@host;user=phone" dials "100@host",
        // while the label keeps the suffix when the domain is shown. Index 0 is not cut, because
        // of the > 0 test.
        val suffixIndex = numberTransform.indexOf(";")
        if(suffixIndex > 0)
            numberTransform = numberTransform.substring(0, suffixIndex)

        Log.d("PhoneNumberActionsPresenter", "refreshPhoneActionList: display number  = $numberTransform")

        val phoneActionsList = ArrayList<Item>()
        // A custom phone number whose label matches the tSMS string, ignoring case, gets only the
        // send SMS action; the early return skips every other gate.
        if (contactPhoneNumber.mainType == PhoneNumber.MainType.PHONE_NUMBER && contactPhoneNumber.isCustom
                && !TextUtils.isEmpty(contactPhoneNumber.subtypeLabel)
                && contactPhoneNumber.subtypeLabel.equals(getString(R.string.tSMS), true)) {
            phoneActionsList.add(Item(CallType.TYPE_SEND_SMS, R.drawable.ic_dialog_sms, getString(R.string.tSendSms), numberTransform))

            items = phoneActionsList
            firePresenterEvent(Events.REFRESH_SCREEN)
            return
        } else {
            // The order of these checks is the order of the actions on screen.
            if (isAudioCallAvailable()) {
                phoneActionsList.add(Item(CallType.TYPE_CALL, R.drawable.ic_dialog_calls, getString(R.string.tCallNumber) + " " + numberUiAccount, numberTransform))
            }

            if (isPrefixCallEnabled()) {
                phoneActionsList.add(Item(CallType.TYPE_PREFIX, R.drawable.ic_dialog_calls, getString(R.string.tPrefixCall) + " " + numberUiAccount, numberTransform))
            }

            if (isVideoCallEnabled()) {
                phoneActionsList.add(Item(CallType.TYPE_VIDEO, R.drawable.ic_dialog_video, getString(R.string.tVideoNumber) + " " + numberUiAccount, numberTransform))
            }

            if (isSendSMSEnabled() || isSmsApiAccountPresent()) {
                // Unlike the call items, this one carries the label form of the number; sendSMS
                // ignores it and reads mPhoneNumber instead.
                phoneActionsList.add(Item(CallType.TYPE_SEND_SMS, R.drawable.ic_dialog_sms, getString(R.string.tSendSms), numberUiAccount))
            }

            if (isTransferCallEnabled()) {
                phoneActionsList.add(Item(CallType.TYPE_TRANSFER, R.drawable.btn_transfer__comm_log_details, getString(R.string.callTransferLog) + " " + numberUiAccount, numberTransform))
            }

            if (isCallBackEnabled()) {
                phoneActionsList.add(Item(CallType.TYPE_CALLBACK, R.drawable.ic_dialog_calls, getString(R.string.tCallBack) + " " + numberUiAccount, numberTransform))
            }

            items = phoneActionsList
            firePresenterEvent(Events.REFRESH_SCREEN)
        }
    }

    /**
     * Dial plans chain: each enabled SIP account with a non-empty plan is applied to the result of
     * the one before it, in the order getAccounts returns them. A plan that yields no value leaves
     * the number unchanged, and with no plans the input comes back as it was.
     */
    private fun getNumberTransformByProvisioningDialPlan(numberToTransform: String): String {
        var numberTransformed = numberToTransform
        Log.d("PhoneNumberActionsPresenter", "Number before prov dial plan transform : $numberTransformed")

        // every enabled SIP account with a provisioning dial plan may rewrite the number
        val enabledSipAccounts = accounts.getAccounts(AccountsFilter.ENABLED_SIP)
        for (sipAcc in enabledSipAccounts) {
            val selectedAccountDialPlan: String = sipAcc.getStr(EAccountSetting.ProvisioningDialPlan)
            if (selectedAccountDialPlan.isNotEmpty()) {

                val appliedDialPlan = ProvisioningDialPlan(sipAcc.getStr(EAccountSetting.ProvisioningDialPlan))
                    .apply(numberTransformed)

                if (appliedDialPlan.hasValue) {
                    numberTransformed = appliedDialPlan.value.number
                    val number = appliedDialPlan.value.number

                    Log.d("PhoneNumberActionsPresenter", "dialPlan: number to dial: $number with dial pattern from sip acc ${sipAcc.identifier}")
                }
            }
        }
        Log.d("PhoneNumberActionsPresenter", "Number after prov dial plan transform : $numberTransformed")

        return numberTransformed
    }

    /**
     * True when the video license is missing or video is off globally. Otherwise it is true only
     * if the selected SIP account has video off or does not always offer video. For example,
     * license on, global video on, and the account with VideoEnabled and AlwaysOfferVideo both on
     * gives false, so only the video item is offered.
     */
    private fun isAudioCallAvailable(): Boolean {
        val isVideoFeatureAvailable = licenseController.checkFeature(EFeature.Video)
        val isVideoEnabled = settings.getBool(ESetting.VideoEnabled)

        val correctSelectedAccount = mSelectedAccount
        return !isVideoFeatureAvailable || !isVideoEnabled
                || correctSelectedAccount != null && correctSelectedAccount.type == EAccountType.Sip && (!correctSelectedAccount.getBool(EAccountSetting.VideoEnabled) || !correctSelectedAccount.getBool(EAccountSetting.AlwaysOfferVideo))
    }

    /**
     * Needs a SIP account plus both the prefix feature setting and the prefix enabled setting.
     */
    private fun isPrefixCallEnabled(): Boolean {
        var isPrefixCallEnabled = false
        if (mSelectedAccount != null)
                if (mSelectedAccount?.type == EAccountType.Sip
                        && settings.getBool(ESetting.FeatureCustomPrefixCalling)
                        && settings.getBool(ESetting.CustomPrefixCallingEnabled))
                    isPrefixCallEnabled = true

        return isPrefixCallEnabled
    }

    private fun isVideoCallEnabled(): Boolean {
        return mSelectedAccount != null && canUseVideoWithAccountCheck.invoke(mSelectedAccount!!)
    }

    /**
     * Needs both the account's IsSMS flag and the global Sms setting.
     */
    private fun isSendSMSEnabled(): Boolean {
        val isSMS = (mSelectedAccount != null
                && mSelectedAccount?.getBool(EAccountSetting.IsSMS) == true
                && settings.getBool(ESetting.Sms))

        return isSMS
    }

    private fun isSmsApiAccountPresent(): Boolean {
        // Only the first account the filter returns is checked for IsSMS.
        val listOfSmsApiAccounts = accounts.getAccounts(PhoneNumberActionsPresenterEnabledSmsApiAccountFilter)

        return listOfSmsApiAccounts.isNotEmpty()
                && listOfSmsApiAccounts[0].getBool(EAccountSetting.IsSMS)
                && settings.getBool(ESetting.Sms)
    }

    /**
     * Offered only when the transfer control is not Hidden, transfer is not disabled, there is
     * exactly one call, the phone is in a call, and that call belongs to the selected account.
     */
    private fun isTransferCallEnabled(): Boolean {
        var isTransferCallEnabled = false
        val phoneCallFeatureEnabled = ClientConfig.get().getGuiVisibility(EGuiElement.CallControlTransfer) != EGuiVisibility.Hidden
        if (phoneCallFeatureEnabled && !settings.getBool(ESetting.DisableCallTransfer)) {
            val callCount = phoneCtrl.callCount

            if (callCount == 1 && phoneCtrl.phoneState == IPhoneCtrlEvents.EPhoneState.eInCall) {
                val callData: CallData = phoneCtrl.callListCopy[0]
                if (mSelectedAccount != null && callData.account == mSelectedAccount)
                    isTransferCallEnabled = true
            }
        }

        return isTransferCallEnabled
    }

    private fun isCallBackEnabled(): Boolean{
        return phoneCtrl.isCallbackEnabled
    }

    /**
     * Does nothing, and leaves mActionSuccess unchanged, unless both a number and an account are
     * set.
     */
    private fun call(callType: CallType, number: String) {
        val phoneNumber = mPhoneNumber

        if (phoneNumber != null && mSelectedAccount != null) {

            when (callType) {
                CallType.TYPE_CALL -> {
                    // With confirm dialing on, the number goes to the dialer through SHOW_DIALER
                    // and counts as success even though no call has been placed yet.
                    if (settings.getBool(ESetting.FeatureConfirmDialing)) {
                        val data = Bundle(1)
                        data.putString("KEY_DIAL_NUMBER", number)

                        firePresenterEvent(Events.SHOW_DIALER, data)

                        mActionSuccess = true
                    } else {
                        mActionSuccess = phoneCtrl.call(number, mSelectedAccount, mContactDisplayName)
                    }
                }

                CallType.TYPE_VIDEO -> mActionSuccess = phoneCtrl.callVideo(number, mSelectedAccount, mContactDisplayName)

                CallType.TYPE_PREFIX -> mActionSuccess = phoneCtrl.prefixCall(number, mSelectedAccount, mContactDisplayName)

                else -> {}
            }

            // On failure, lastError is shown only if the controller has one; otherwise the dialog
            // stays open with no message.
            if (!mActionSuccess)
            {
                val error = phoneCtrl.lastError
                if (error != null)
                    firePresenterEvent(Events.SHOW_INFO, error.description)
            }
            else
                firePresenterEvent(Events.DISMISS_DIALOG)
        }
    }

    /**
     * The result of callBack is not checked and no event is fired, so the dialog stays open.
     */
    protected fun callBack(number: String)
    {
        if (mPhoneNumber != null)
        {
            phoneCtrl.callBack(number)
        }
    }

    /**
     * The dialog is dismissed before transfer is checked, so a failed transfer is reported after
     * it has closed. Nothing happens unless exactly one call exists.
     */
    protected fun transferCall(number: String) {
        if (mPhoneNumber == null)
            return

        firePresenterEvent(Events.DISMISS_DIALOG)

        var callData: CallData? = null
        if (phoneCtrl.callCount == 1)
            callData = phoneCtrl.callListCopy[0]

        if (callData != null) {
            if (callData.isTransferPossible)
                phoneCtrl.transfer(callData.callId, number, mSelectedAccount)
            else
                firePresenterEvent(Events.SHOW_INFO, R.string.tPhoneTabTransferNotPossible)
        }
    }

    protected fun sendSMS() {
        // Replaces the account chosen in setConfiguration with the first registered SIP or SmsApi
        // account that has IsSMS, or null if none. The new value then also drives
        // getActiveAccountName and later actions.
        mSelectedAccount = accounts.getAccounts()
                .filter { it.type in setOf(EAccountType.Sip, EAccountType.SmsApi) }
                .filter { it.getBool(EAccountSetting.IsSMS) }
                .filter { it.state == ERegistrationState.Registered }
                .firstOrNull()

        val correctSelectedAccount = mSelectedAccount
        val correctPhoneNumber = mPhoneNumber

        if(correctSelectedAccount != null
                && correctPhoneNumber != null
                && correctSelectedAccount.state == ERegistrationState.Registered) {
            val data = Bundle()
            with(data) {
                putString("KEY_CHAT_ACCOUNT_IDENTIFIER", correctSelectedAccount.identifier)

                val number = correctPhoneNumber.number

                val smsAccounts = ArrayList<String>()
                if(correctSelectedAccount.type == EAccountType.SmsApi) {
                    // Writes the dial-planned number back into the stored PhoneNumber, so later
                    // refreshes and actions start from the rewritten number.
                    correctPhoneNumber.number = DialPlanHelper.applyDialPlan(number, correctSelectedAccount)

                    // Both branches put one sanitized number in the list and differ only in the
                    // conversation type.
                    smsAccounts.add(ImpsUtils.getSanitizedSMSNumber(correctPhoneNumber, correctSelectedAccount))
                    putInt("CONVERSATION_TYPE", ChatType.SMS_API.typeId)
                }
                else {
                    smsAccounts.add(ImpsUtils.getSanitizedSMSNumber(correctPhoneNumber, correctSelectedAccount))
                    putInt("CONVERSATION_TYPE", ChatType.SMS.typeId)
                }
                putStringArrayList("SMS_NUMBERS", smsAccounts)
            }
            firePresenterEvent(Events.GO_TO_CHAT, data)
        }
        else {
            // With no usable SMS account, the message blames Wi-Fi only when Wi-Fi-only
            // registration is on and the active network is not Wi-Fi.
            val snackBarText =
                    if (settings.getBool(ESetting.FeatureWifiOnlyRegistration)
                            && networkStateReceiver.getActiveNetworkEvent().networkType != NetworkStateReceiver.ENetworkType.WIFI)
                        context.getString(R.string.tNotConnectedToWiFi)
                    else
                        context.getString(R.string.tNoBuddiesToastAccountsSMS)

            firePresenterEvent(Events.SHOW_INFO, snackBarText)
        }
    }

    override fun onUnsubscribe() {
        // Cleared before leaving, so a later subscription rebuilds the list instead of dismissing
        // again.
        mActionSuccess = false

        super.onUnsubscribe()
    }
}
