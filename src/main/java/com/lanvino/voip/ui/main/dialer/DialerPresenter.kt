/*
 * Presenter for the dialer screen that turns typed input into a plain call, an added call or a
 * transfer, and falls back to redial on empty input. It also handles voicemail, DTMF key tones,
 * dial-out account selection, T9 quick search, and Rx flowables for toolbar status and icons.
 * Every collaborator is fetched from BriaGraph through a getter on each access, so none of them is
 * cached here. Results reach the view only through firePresenterEvent with an Events value.
 * dial(number) may swap the number and account through a dial plan before dial(number, account)
 * routes the call. getAccountSelectData stores a pending dial that finishAccountSelection later
 * consumes.
 */
package com.lanvino.voip.ui.main.dialer

import android.content.ContentResolver
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.KeyEvent
import com.lanvino.common.androidcontacts.AndroidContactsRepository
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.helpers.ProvisioningDialPlan
import com.lanvino.common.controller.calllog.remote.CallLogRemoteStorage
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.rx.Optional
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.AccountsFlowable
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.BriaError
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.common.util.Validator
import com.lanvino.common.util.phone.PhoneNumberUtils
import com.lanvino.common.util.t9.T9ListItem
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartDataProvider
import com.lanvino.voip.ui.main.settings.accountselect.AccountSelectScreen
import com.lanvino.voip.ui.main.shared.getAccountStatusTextForToolbar
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.reflect.KFunction

open class DialerPresenter(): AbstractPresenter() {

    var isDtmfMode: Boolean = false

    var savedTypedNumber: String = ""

    /**
     * The graph's settings object is cast to an ESetting reader each time it is read; the other
     * getters below likewise resolve their object anew on every access.
     */
    private val settings: ISettingsReader<ESetting>
        get() = BriaGraph.settings as ISettingsReader<ESetting>
    private val accounts: IAccounts
        get() = BriaGraph.accounts
    private val networkStateReceiver: NetworkStateReceiver
        get() = BriaGraph.networkStateReceiver
    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController
    private val phoneCtrl: PhoneController
        get() = BriaGraph.phoneCtrl
    private val audioManager: AudioManager?
        get() = BriaGraph.systemServices.audioManager
    private val contactsDB: ContactsDB
        get() = BriaGraph.contactsDB
    private val callLogRemoteStorage: CallLogRemoteStorage
        get() = BriaGraph.remoteCallLogStorage
    private val contentResolver: ContentResolver
        get() = BriaGraph.contentResolver
    private val branding: Branding
        get() = BriaGraph.branding
    private val androidContactsRepository: AndroidContactsRepository
        get() = BriaGraph.androidContactsRepository
    private val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies
    private val sipBuddies: SipBuddies
        get() = BriaGraph.sipBuddies
    /**
     * A new lookup object is built on every read; callers cast it to (Int) -> String before
     * passing it on.
     */
    private val stringProvider: KFunction<String>
        get() = DialerPresenterStringLookup(BriaGraph)
    private val accountsFlowable: AccountsFlowable
        get() = BriaGraph.accountsFlowable

    /**
     * REFRESH_NUMBER_TO_DIAL carries the text for the number field, where an empty string clears
     * it. SHOW_MESSAGE carries message text. DIAL_FINISHED and DATA_LOADED carry no payload, and
     * ACCOUNT_CHANGES comes from the account observers.
     */
    enum class Events: IPresenterEventTypeEnum {
        ACCOUNT_CHANGES,
        REFRESH_NUMBER_TO_DIAL,
        SHOW_MESSAGE,
        DIAL_FINISHED,
        DATA_LOADED
    }

    /**
     * Chooses what the voicemail key slot of the keypad shows; getVMStatus decides between these
     * values.
     */
    enum class EVMStatus {Hidden, VoiceMail, GrabCall, QuickStartMenu}

    /**
     * Read through Settings.get(context) rather than the settings getter, so it needs the
     * presenter's context to be available.
     */
    val accountBalanceTimeInterval: Int
        get() = Settings.get(context).getInt(ESetting.AccountBalanceTimeInterval)

    val primaryAccount: Account?
        get() = accounts.getPrimaryAccount()

    val primaryAccountName: Flowable<String>
        get() = accountsFlowable.flowable
                .map(DialerPresenterPrimaryAccountNameMapper)

    /**
     * combineLatest emits nothing until both the accounts flowable and the network flowable have
     * emitted once, then emits on each change of either; onBackpressureLatest keeps only the
     * newest pair for a slow subscriber.
     */
    val accountStatus: Flowable<String>
        get() = accountsFlowable.flowable
                .let {
                    Flowables.combineLatest(
                            it, networkStateReceiver.getNetworkEventFlowable()
                    )
                }
                .onBackpressureLatest()
                .map { (accountsData, event) ->
                    getAccountStatusTextForToolbar(
                            stringProvider as (Int) -> String, settings, event.networkType, accountsData
                    )
                }

    /**
     * The icon mapping runs on the computation scheduler, so subscribers receive values off the
     * main thread unless they switch back.
     */
    val accountStatusIcon: Flowable<Int?>
        get() = accountsFlowable.flowable
                .observeOn(Schedulers.computation())
                .onBackpressureLatest()
                .map(DialerPresenterAccountStatusIconMapper)

    val isTransfer: Boolean get() = phoneCtrl.isAboutToTransfer()

    /**
     * Only channel state changes raise ACCOUNT_CHANGES; plain registration state changes are
     * ignored here.
     */
    private val mAccountStateObserver = object: IAccountsStateObserver {

        override fun onStateChanged(account: Account, state: ERegistrationState) {
            // no-op
        }

        override fun onChannelStateChanged(account: Account,
                                           channel: AbstractRegistrationManager.RegistrationChannelId,
                                           state: IRegistrationChannelState) {
            firePresenterEvent(Events.ACCOUNT_CHANGES)
        }
    }

    private val mAccountsChangeObserver = object: IAccountsChangeObserver {

        override fun onAccountsChanged(info: AccountsChangeInfo) {
            firePresenterEvent(Events.ACCOUNT_CHANGES)
        }
    }

    /**
     * The checks run in priority order. The hide setting wins, and GrabCall needs both of its
     * settings on. When collaboration is available, the result is QuickStartMenu whatever the item
     * count. Otherwise QuickStartMenu needs more than one quick start item; for example, one item
     * gives VoiceMail. A fresh QuickStartDataProvider is built on each call.
     */
    open fun getVMStatus(): EVMStatus {
        if (settings.getBool(ESetting.FeatureHideVoiceMailButton)) {
            return EVMStatus.Hidden
        } else if (settings.getBool(ESetting.GrabCallShowOnDialpad)
                && settings.getBool(ESetting.GrabCallEnabled)) {
            return EVMStatus.GrabCall
        } else if (collaborationController.isCollabAvailable) {
            return when {
                QuickStartDataProvider(this::getString, networkStateReceiver, collaborationController, settings, accounts, phoneCtrl).getItems().size > 1 -> EVMStatus.QuickStartMenu
                else -> EVMStatus.QuickStartMenu
            }
        } else {
            return when {
                QuickStartDataProvider(this::getString, networkStateReceiver, collaborationController, settings, accounts, phoneCtrl).getItems().size > 1 -> EVMStatus.QuickStartMenu
                else -> EVMStatus.VoiceMail
            }
        }
    }

    /**
     * The colour string is decoded again on every read.
     */
    val backgroundColor: Int
        get() = Coloring.decodeColor(settings.getStr(ESetting.ColorPhoneNumberBackground))

    /**
     * True when there are results or nothing has been typed. For example, filter "12" with no
     * matches gives false, while an empty filter gives true even with no data.
     */
    fun isQuickSearchDataPresent(): Boolean {
        return t9Data.isNotEmpty() || t9Filter.isEmpty()
    }

    /**
     * Observers are attached only while the view is subscribed, so ACCOUNT_CHANGES is not fired to
     * an unsubscribed view; onUnsubscribe detaches them in reverse order.
     */
    override fun onSubscribe() {
        super.onSubscribe()

        accounts.attachChangeObserver(mAccountsChangeObserver)
        accounts.attachStateObserver(mAccountStateObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()

        accounts.detachStateObserver(mAccountStateObserver)
        accounts.detachChangeObserver(mAccountsChangeObserver)
    }

    /**
     * Sets the controller flag that isTransfer reads, so the next dial(number, account) goes to
     * processTransfer.
     */
    fun setTransfer() {
        phoneCtrl.setAboutToTransfer(true)
    }

    fun getCanDial(): Flowable<Boolean> {
        return accountsFlowable.flowable
                .map(DialerPresenterCanDialMapper)
    }

    fun setDial() {
        phoneCtrl.setAboutToTransfer(false)
    }

    /**
     * Holds the pair (dial with the selected account?, number) from getAccountSelectData until
     * finishAccountSelection consumes and clears it.
     */
    private var mPendingDial: Pair<Boolean, String>? = null

    /**
     * With dialWithSelected, the screen is filtered to active SIP accounts and has no preselection
     * (ACCOUNT_ID -1). Otherwise it is filtered to enabled SIP accounts with the primary
     * preselected, or -1 when there is none. Building the bundle also records the pending dial as
     * a side effect.
     */
    fun getAccountSelectData(dialWithSelected: Boolean, numberToDial: String): Bundle {
        val account: Account? = if (dialWithSelected) { null } else {
            accounts.getPrimaryAccount() ?: null
        }

        return Bundle(2).also {
            it.putSerializable("ACCOUNT_FILTER", if (dialWithSelected)
                AccountSelectScreen.FilterType.FILTER_SIP_ACTIVE
            else
                AccountSelectScreen.FilterType.FILTER_SIP_ENABLED)

            it.putInt("ACCOUNT_ID", account?.id ?: -1)

            it.putBoolean("SHOW_BADGE_INFO", true)
            mPendingDial = Pair<Boolean, String>(dialWithSelected, numberToDial)
        }
    }

    /**
     * A pending dial with first true places the call on the chosen account; with first false the
     * chosen account only becomes primary. With nothing pending, only the clearing step runs.
     */
    fun finishAccountSelection(selectedAccount: Account) {
        mPendingDial?.let {
            if (it.first) { dial(it.second, selectedAccount) }
            else { accounts.setPrimaryAccount(selectedAccount) }
        }

        mPendingDial = null
    }

    /**
     * Requires at least two active SIP accounts and an Accounts GUI element that is not hidden.
     */
    fun canChooseDialOutAccount(): Boolean {
        val element = EGuiElement.Accounts

        return (accounts.getAccounts(AccountsFilter.ACTIVE_SIP).size > 1
                && ClientConfig.get().getGuiVisibility(element) != EGuiVisibility.Hidden)
    }

    fun disableNativeKeyboardOnDialpad(): Boolean = settings.getBool(ESetting.DisableNativeKeyboardOnDialpad)

    fun disableEditMenuOnDialpad(): Boolean = settings.getBool(ESetting.DisableEditMenuOnDialpad)

    fun hideInitialCursorOnDialpad(): Boolean = settings.getBool(ESetting.HideInitialCursorOnDialpad)

    /**
     * When no account's dial plan matches, the original number is dialed with the primary account,
     * which may be null.
     */
    open fun dial(numberToDial: String) {
        var primaryAccount: Account? = accounts.getPrimaryAccount()
        var numberToDial = numberToDial

        // the first enabled SIP account whose provisioning dial plan matches transforms the number and is used for the call
        val sipAccounts: List<Account> = accounts.getAccounts(DialerPresenterDialPlanSipAccountFilter)
        for (sipAccount in sipAccounts) {
            val originalDialPlan: String = sipAccount.getStr(EAccountSetting.ProvisioningDialPlan)
            val dialPlan: ProvisioningDialPlan = ProvisioningDialPlan(originalDialPlan)
            // An empty Optional means this account's plan does not match the number, so the loop
            // moves on to the next account.
            val dialed: Optional<ProvisioningDialPlan.AppliedPlan> = dialPlan.apply(numberToDial)
            if (dialed.hasValue) {
                Log.d("DialerPresenter", "dialPlan: number before transformation: " + numberToDial)
                numberToDial = dialed.value.number
                val number: String = dialed.value.number
                Log.d("DialerPresenter", "dialPlan: number to dial: " + number + " with sip acc " + sipAccount.getIdentifier())
                primaryAccount = sipAccount
                break
            }
        }
        dial(numberToDial, primaryAccount)
    }

    /**
     * A pending transfer takes priority over everything, then any existing call makes this an
     * added call. The transfer flag is cleared only when processTransfer reports success, so after
     * a failed transfer the next dial is still treated as a transfer.
     */
    fun dial(numberToDial: String, account: Account?) {
        if (isTransfer) {
            if (processTransfer(numberToDial, account)) {
                phoneCtrl.setAboutToTransfer(false)
            }
        } else if (phoneCtrl.getCallCount() > 0) {
            processAddCall(numberToDial, account)
        } else {
            processDial(numberToDial, account, false)
        }
    }

    open val lastCalled: String
        get() = phoneCtrl.getLastCalled()

    /**
     * The keycode is mapped to the keypad string resource, and its text is what gets sent. An
     * unknown keycode throws in debug mode; otherwise it is logged and nothing is sent.
     */
    fun sendDtmf(keycode: Int) {
        val resId: Int  = when (keycode) {
            KeyEvent.KEYCODE_0 -> R.string.tKeypad0
            KeyEvent.KEYCODE_1 -> R.string.tKeypad1
            KeyEvent.KEYCODE_2 -> R.string.tKeypad2
            KeyEvent.KEYCODE_3 -> R.string.tKeypad3
            KeyEvent.KEYCODE_4 -> R.string.tKeypad4
            KeyEvent.KEYCODE_5 -> R.string.tKeypad5
            KeyEvent.KEYCODE_6 -> R.string.tKeypad6
            KeyEvent.KEYCODE_7 -> R.string.tKeypad7
            KeyEvent.KEYCODE_8 -> R.string.tKeypad8
            KeyEvent.KEYCODE_9 -> R.string.tKeypad9
            KeyEvent.KEYCODE_STAR -> R.string.tKeypadAstx
            KeyEvent.KEYCODE_POUND -> R.string.tKeypadHash
            else -> {
                val config: ClientConfig = ClientConfig.get()
                if (config.isDebugMode) {
                    throw IllegalArgumentException("Unknown DTMF keycode: $keycode")
                } else {
                    Log.e("DialerPresenter", "sendDtmf: Wrong keycode $keycode")
                    return
                }
            }
        }
        phoneCtrl.callsApi.sendDtmf(getString(resId))
    }
    /**
     * Empty input does not place a call: redial only loads the last number into the field. The
     * number is normalized with the StripDash setting before validation.
     */
    private fun processDial(numberToDial: String, account: Account?, isPrefixCall: Boolean) {
        if (TextUtils.isEmpty(numberToDial)) {
            redial()
            return
        }
        val dialNumber: String =  PhoneNumberUtils.getCompletelyGoodPhoneNumber(numberToDial, settings.getBool(ESetting.StripDash))

        // Indexing [0] is safe because empty input returned above. Raw input starting with '@' is
        // rejected even when the normalized number would validate.
        if ((numberToDial[0] != '@' && (Validator.isValidUserName(dialNumber) || Validator.isValidPhoneNumber(dialNumber)))) {
            // The number field is cleared before the call is attempted, so it stays empty even if
            // the call fails.
            firePresenterEvent(Events.REFRESH_NUMBER_TO_DIAL, "")

            val isCalled: Boolean =  if (isPrefixCall) {
                phoneCtrl.prefixCall(dialNumber, account, null)
            } else {
                phoneCtrl.call(dialNumber, account, "", CallData.ECallType.Generic)
            }

            if (!isCalled) {
                fireToUnknowError()
            }
            if (isCalled) {
                firePresenterEvent(Events.DIAL_FINISHED)
            }
        } else {
            firePresenterEvent(Events.SHOW_MESSAGE, AndroidUtils.getHtml(getString(R.string.tDialNumberIncorrect1)).toString())
        }
    }
    /**
     * Shows the controller's last error description when there is one, otherwise the generic
     * unknown-error text.
     */
    protected open fun fireToUnknowError() {
        val briaError: BriaError? = phoneCtrl.getLastError()
        var errorMsg: String?
        if (briaError != null) errorMsg = briaError.description
        else errorMsg = getString(R.string.tUnknownError)

        firePresenterEvent(Events.SHOW_MESSAGE, errorMsg)
    }

    /**
     * Follows the same steps as processDial, but has no '@' check, uses the call overload without
     * a call type, and shows the add-call error text on failure.
     */
    private fun processAddCall(numberToDial: String, account: Account?) {
        if (TextUtils.isEmpty(numberToDial)) {
            redial()
            return
        }
        val dialNumber: String =  PhoneNumberUtils.getCompletelyGoodPhoneNumber(numberToDial, settings.getBool(ESetting.StripDash))

        if (!Validator.isValidUserName(dialNumber) && !Validator.isValidPhoneNumber(dialNumber)) {
            firePresenterEvent(Events.SHOW_MESSAGE, AndroidUtils.getHtml(getString(R.string.tDialNumberIncorrect1)).toString())
        } else {
            firePresenterEvent(Events.REFRESH_NUMBER_TO_DIAL, "")

            val isCalled: Boolean =  phoneCtrl.call(dialNumber, account, "")

            if (!isCalled) {
                firePresenterEvent(Events.SHOW_MESSAGE, getString(R.string.msgAddCallErrorBasic))
            }

            if (isCalled) firePresenterEvent(Events.DIAL_FINISHED)
        }
    }

    /**
     * Returns true only when a transfer was issued. Without an active call it returns false with
     * no message. An empty number with at most one call shows the transfer error, while an empty
     * number with more calls goes on to normalization and validation.
     */
    private fun processTransfer(numberToDial: String, account: Account?): Boolean {
        val activeCall: CallData? = phoneCtrl.getActiveCall()
        if (activeCall != null) {
            if (phoneCtrl.getCallCount() <= 1 && TextUtils.isEmpty(numberToDial)) {
                firePresenterEvent(Events.SHOW_MESSAGE, getString(R.string.msgTransferError))
            } else {
                val dialNumber: String =  PhoneNumberUtils.getCompletelyGoodPhoneNumber(numberToDial, settings.getBool(ESetting.StripDash))

                if (!Validator.isValidUserName(dialNumber) && !Validator.isValidPhoneNumber(dialNumber)) {
                    firePresenterEvent(Events.SHOW_MESSAGE, AndroidUtils.getHtml(getString(R.string.tDialNumberIncorrect1)).toString())
                } else {
                    // Even a valid target is refused when the active call reports that transfer is
                    // not possible.
                    if (activeCall.isTransferPossible) {
                        firePresenterEvent(Events.REFRESH_NUMBER_TO_DIAL, "")

                        phoneCtrl.transfer(activeCall.callId ,dialNumber, account)
                        firePresenterEvent(Events.SHOW_MESSAGE, (getString(R.string.tPhoneTabTransferringTo)
                                + " "
                                + dialNumber))
                        firePresenterEvent(Events.DIAL_FINISHED)
                        return true
                    } else {
                        firePresenterEvent(Events.SHOW_MESSAGE, getString(R.string.tPhoneTabTransferNotPossible))
                    }
                }
            }
        }
        return false
    }

    protected fun redial() {
        var lastCallUri: String =  lastCalled

        if (lastCallUri.isNotEmpty()) {
            if (lastCallUri.startsWith("sip:")) {
                lastCallUri = lastCallUri.substring("sip:".length)
            }
            val index: Int =  lastCallUri.indexOf(";")
            // A ';' at position 0 is left in place because only an index above zero cuts.
            if (index > 0) {
                lastCallUri = lastCallUri.substring(0, index)
            }
            // strip domain
            if (!settings.getBool(ESetting.ShowUriDomain)) {
                if (lastCallUri.indexOf('@') != -1) {
                    val account: Account? =  accounts.getPrimaryAccount()

                    if (account != null) {
                        val accDomain: String =  account.getStr(EAccountSetting.Domain)
                        val lastCalledParts: List<String> =
                                lastCallUri.split("@".toRegex()).dropLastWhile {
                                    it.isEmpty()
                                }
                        // Input such as "alice@" splits to one part after dropping trailing
                        // empties, so the account domain is assumed and the user part is kept.
                        val calledDomain: String =  if (lastCalledParts.size > 1) {
                            lastCalledParts[1]
                        } else {
                            accDomain
                        }

                        if (calledDomain == accDomain) {
                            lastCallUri = lastCalledParts[0]
                        } else if (calledDomain.contains(":")) {
                            // this is a case of accDomain == aaa.bbb.com and calledDomain = aaa.bbb.com:port
                            val ccalledParts: List<String> =
                                    calledDomain.split(":".toRegex()).dropLastWhile {
                                        it.isEmpty()
                                    }
                            if (ccalledParts.isNotEmpty() && ccalledParts[0] == accDomain) {
                                lastCallUri = lastCalledParts[0]
                            }
                        }
                    }
                }
            }
            // The number is saved in the controller and shown in the field; no call is placed.
            phoneCtrl.setSavedDialerNumber(lastCallUri)
            firePresenterEvent(Events.REFRESH_NUMBER_TO_DIAL, lastCallUri)
        }
    }

    /**
     * A missing primary account gives an empty voicemail number, which shows the not-present
     * message. With the one-click setting the call is placed at once; otherwise the number is only
     * put into the field.
     */
    fun processVoiceMail() {
        val account: Account? = accounts.getPrimaryAccount()

        val voiceMailNumber: String = if(account != null) { account.getStr(EAccountSetting.VMNumber) } else ""

        if (!TextUtils.isEmpty(voiceMailNumber)) {
            if (settings.getBool(ESetting.FeatureOneClickVMKeypadButton)) {
                callVoiceMail()
            } else {
                firePresenterEvent(Events.REFRESH_NUMBER_TO_DIAL, voiceMailNumber)
            }
        } else {
            val msg: String = getString(R.string.msgVMNumberNotPresent)
            firePresenterEvent(Events.SHOW_MESSAGE, msg)
        }
    }

    /**
     * Keys outside 0-9, * and # reach playDTMF as code 24.
     */
    fun playPressedButtonSound(keyCode: Int) = playDTMF(getDtmfCode(keyCode))

    /**
     * Gets the code to send/play based on keycode from pressed key
     * @param eventKeycode
     * @return (0-11) => '0'-'9', '*', '#'
     * or 24, if keyCode is not recognized
     */
    private fun getDtmfCode(eventKeycode: Int): Int {
        return when (eventKeycode) {
            KeyEvent.KEYCODE_0 -> 0
            KeyEvent.KEYCODE_1 -> 1
            KeyEvent.KEYCODE_2 -> 2
            KeyEvent.KEYCODE_3 -> 3
            KeyEvent.KEYCODE_4 -> 4
            KeyEvent.KEYCODE_5 -> 5
            KeyEvent.KEYCODE_6 -> 6
            KeyEvent.KEYCODE_7 -> 7
            KeyEvent.KEYCODE_8 -> 8
            KeyEvent.KEYCODE_9 -> 9
            KeyEvent.KEYCODE_STAR -> 10
            KeyEvent.KEYCODE_POUND -> 11
            else -> 24
        }
    }

    /**
     * Does nothing without a primary account. DIAL_FINISHED fires after the controller call with
     * no check on its outcome.
     */
    fun callVoiceMail() {
        accounts.getPrimaryAccount().let {
            if (it != null) {
                phoneCtrl.callVoiceMail(it)
                firePresenterEvent(Events.DIAL_FINISHED)
            }
        }
    }

    /**
     * The primary account is passed even when it is null.
     */
    fun grabCall() {
        val account: Account? =  accounts.getPrimaryAccount()
        phoneCtrl.pushToVoIP(account)
    }

    fun longPressOneForVoicemail(): Boolean = settings.getBool(ESetting.LongPressOneForVoicemail)

    /**
     * The tone plays only when an AudioManager exists, keypad tones are enabled and the ringer
     * mode is normal, so silent and vibrate modes suppress it.
     */
    private fun playDTMF(tone: Int) {
        audioManager?.let {
            if (settings.getBool(ESetting.PlayKeypadTone)
                    && it.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) phoneCtrl.playDtmf(tone)
        }
    }

    // ---------------------------------------------
    // Quick Search methods

    val isFeatureSuggestionBgReplace: Boolean
        get() = settings.getBool(ESetting.FeatureSuggestionBgImgReplace)

    val suggestionBgUrl: String
        get() = settings.getStr(ESetting.ContactsSuggestionBgImageUrl)

    /**
     * Built lazily on first use, which happens inside the filterT9 worker, so its construction
     * normally runs off the calling thread.
     */
    private val t9DataProvider: T9DataProvider by lazy {
        T9DataProvider(context, stringProvider as (Int) -> String, contentResolver, branding,
                androidContactsRepository, contactsDB, xmppBuddies, sipBuddies)
    }
    /**
     * Holds the most recently requested filter text; it is written and compared under the
     * presenter's lock together with t9Data.
     */
    @Volatile
    private var t9Filter: String = ""

    @Volatile
    var t9Data: List<T9ListItem> = emptyList()

    fun filterT9(text: String) {
        synchronized(this) { t9Filter = text }

        // The filter runs off the calling thread; t9Data is replaced whole and DATA_LOADED fires
        // from the worker, so listeners must not assume the main thread. Results for a text that
        // is no longer the current filter are dropped.
        ThreadExecutors.scheduleWork {
            // Filtering runs outside the lock, so a slow query does not block new filterT9 calls.
            val result = t9DataProvider.filter(text)
            // The compare and the write share one lock so a newer filter cannot slip in between.
            // For example, typing "1" then "12" quickly drops a late result for "1".
            val isCurrent = synchronized(this@DialerPresenter) {
                if (text == t9Filter) { t9Data = result; true } else false
            }
            if (isCurrent) firePresenterEvent(Events.DATA_LOADED)
        }
    }

    // ---------------------------------------------
    // Account Icon Methods

    val accountIconVisible: Flowable<Boolean?>
        get() = accountsFlowable.flowable
                .observeOn(Schedulers.computation())
                .debounce(50, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map(DialerPresenterAccountIconVisibilityMapper)

    /**
     * startWith(None) lets combineLatest emit before the sync storage reports a state. 0 means no
     * icon. Connected gives the registered icon, and any other state, None included, gives the
     * not-registered one.
     */
    val accountSyncStatusIconResId: Flowable<Int?>
        get() = callLogRemoteStorage.state
                .toFlowable(BackpressureStrategy.LATEST)
                .startWith(ERemoteSyncState.None)
                .let { Flowables.combineLatest(it, accountsFlowable.flowable) }
                .debounce(50, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map { (state, accountsData) ->
                    if (accountsData.primaryAccount != null
                            && settings.getBool(ESetting.FeatureRemoteSync)
                            && settings.getBool(ESetting.UseCallHistoryStrettoSync)) {
                        if (state == ERemoteSyncState.Connected) {
                            R.drawable.im_sync_status_registred
                        } else {
                            R.drawable.im_sync_status_notregistred
                        }
                    } else {
                        0
                    }
                }

    /**
     * Gives 0 without a primary account. For an enabled account using push notifications, a failed
     * push registration gives the error icon and any other state the registered icon. Otherwise
     * the disabled push icon is shown.
     */
    val accountPushStatus: Flowable<Int?>
        get() = accountsFlowable.flowable
                .map {
                    var accountPushStatusIcon: Int = 0
                    val primaryAccount: Account? = it.primaryAccount
                    if (primaryAccount != null) {
                        val pushState = DialerPresenterPushRegistrationStateMapper.invoke(primaryAccount)
                        val pushServerUrl: String? = settings.getStr(ESetting.PushServerUrl)

                        if (pushServerUrl != null && pushServerUrl.isEmpty()) {
                            // an unset push server url does not change the status icon
                        }
                        accountPushStatusIcon = if (primaryAccount.isEnabled
                                && primaryAccount.getBool(EAccountSetting.UsePushNotifications)) {
                            if (pushState === ERegistrationState.RegistrationFailed) {
                                R.drawable.account_status_error_push
                            } else {
                                R.drawable.account_status_registred_push
                            }
                        } else {
                            R.drawable.account_status_disabled_push
                        }
                    }
                    accountPushStatusIcon
                }

}
