/*
 * Drives one XMPP account's sign-in through the SDK and turns the SDK's numeric account status
 * events into the channel's EXmppRegistrationState. createAction builds the SDK account and its
 * roster and vCard objects. registerAction and unregisterAction enable or disable that account and
 * set a provisional state. The SDK then reports status changes through xmppAccountHandler, which
 * wraps each one as a StateChange action for stateChangeAction. How a status is read depends on
 * mInternalState, which records the last request (register, unregister or delete), so the same
 * status code can lead to different channel states.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.xmpp

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext
import com.lanvino.common.controller.accounts.core.registration.actions.ERegistrationAction
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationAction
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.ChannelUtils
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelObserver
import com.lanvino.common.controller.accounts.core.registration.channels.RegistrationChannelError
import com.lanvino.common.controller.accounts.core.registration.channels.XmppCommon
import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.sdkwrapper.decodeXmppAccountError
import com.lanvino.common.sdkwrapper.decodeXmppAccountStatus
import com.lanvino.common.util.BrandedStrings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.xmpp.XmppAccountSdkObjects
import com.lanvino.common.xmpp.XmppRosterEventAggregator
import com.lanvino.common.xmpp.XmppVCardEventAggregator
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppApiRoster
import com.rendator.sdk.XmppApiVCard
import com.rendator.sdk.android.SipPhoneAndroid
import com.rendator.sdk.handler.XmppAccountHandler
import com.rendator.sdk.pb.Xmpp
import java.util.EnumSet

class XmppRegistrationChannelImpl(
    context: Context,
    sipPhoneAndroid: SipPhoneAndroid,
    accountData: AccountData,
    observer: IRegistrationChannelObserver,
    id: String,
    private val mSettings: ISettingsReader<ESetting>,
    private val mNetworkStateReceiver: NetworkStateReceiver,
    private val mBrandedStrings: BrandedStrings,
    private val sdkAccountHasBeenCreated: (String, XmppAccount) -> Unit,
    private val xmppRosterEventAggregator: XmppRosterEventAggregator,
    private val xmppVCardEventAggregator: XmppVCardEventAggregator
) : AbstractRegistrationChannel(
    context,
    sipPhoneAndroid,
    accountData,
    observer,
    id
) {

    /**
     * Set only by createAction and cleared by deleteAction; while it is null, register and
     * unregister cannot reach the SDK.
     */
    private var mSdkAccount: XmppAccount? = null
    /**
     * createAction replaces this holder with one keyed by the account identifier, and deleteAction
     * destroys whichever holder is current, so a delete before any create destroys this initial
     * one.
     */
    private var mXmppAccountSdkObjects: XmppAccountSdkObjects = XmppAccountSdkObjects("", xmppRosterEventAggregator, xmppVCardEventAggregator)

    /**
     * Records which request the channel last made, so stateChangeAction can interpret SDK statuses
     * that arrive later.
     */
    private enum class InternalState {
        None,
        RegistrationRequested,
        UnregistrationRequested,
        Deleting
    }

    /**
     * Sets the initial state so that typedState's cast to EXmppRegistrationState holds from
     * construction on.
     */
    init {
        mState = EXmppRegistrationState.Unregistered
    }

    override fun getChannel(): ERegistrationChannel {
        return ERegistrationChannel.Xmpp
    }

    /**
     * Adds the SDK account and the holder to the base map; the account entry is null before
     * createAction and after deleteAction.
     */
    override fun getData(): Map<ERegistrationChannelData, Any?> {
        val map = super.getData()
        map[ERegistrationChannelData.SdkAccount] = mSdkAccount
        map[ERegistrationChannelData.XmppSdkObjects] = mXmppAccountSdkObjects
        return map
    }

    /**
     * The !! throws NullPointerException if mAccountDataRef.get() returns null, so every action
     * that reads this assumes the account data is still held.
     */
    private val accountData: AccountData
        get() = mAccountDataRef.get()!!

    private val context: Context
        get() = mContextRef.get()!!

    /**
     * Starts as None; only registerAction, unregisterAction and deleteAction change it, and
     * createAction leaves it as it was.
     */
    private var mInternalState: InternalState = InternalState.None

    /**
     * Throws ClassCastException if the base state is ever set to something other than an
     * EXmppRegistrationState.
     */
    private val typedState: EXmppRegistrationState
        get() = (super.state as EXmppRegistrationState)

    /**
     * createAction adds this same instance and deleteAction removes it, so the handler must stay a
     * single field instead of a new object per call.
     */
    private val xmppAccountHandler = object : XmppAccountHandler.XmppAccountHandlerAdapter() {
        override fun onAccountStatusChangedEvent(
            xmppAccount: XmppAccount,
            msg: Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent
        ) {
            AccountsLog.d(
                TAG, "onAccountStatusChangedEvent status:" + decodeXmppAccountStatus(msg.accountStatus) + " error:"
                        + decodeXmppAccountError(msg.errorStatusCode) + " " + msg.errorText
                        + " handle: " + xmppAccount.handle().get()
            )
            // The event is not applied here; it is wrapped as StateChange.AccountStatus, the only
            // action type stateChangeAction accepts, with an "SDKCallback" origin.
            putOnThread(
                StateChange.AccountStatus(
                    msg,
                    RegistrationRequestContext(RegistrationRequestContext.Origin("SDKCallback"))
                )
            )
        }

        // SDK error events are only logged and never change the channel state.
        override fun onError(account: XmppAccount, msg: Xmpp.XmppAccountEvents.XmppErrorEvent) {
            AccountsLog.d(TAG, "onError ${msg.errorText}")
        }

        override fun onLicensingError(
            account: XmppAccount?,
            msg: Xmpp.XmppAccountEvents.XmppLicensingErrorEvent?
        ) {
            AccountsLog.d(TAG, "onLicensingError")
        }

    }

    /**
     * Builds a new EnumSet on each call, so callers may change the returned set without touching
     * later results.
     */
    public override fun getAccountSettings(): Set<EAccountSetting> {
        return EnumSet.of(
            EAccountSetting.UserName,
            EAccountSetting.Domain,
            EAccountSetting.Password,
            EAccountSetting.VerifyTlsCert,
            EAccountSetting.OutProxy,
            EAccountSetting.XmppResource,
            EAccountSetting.XmppKeepalive,
            EAccountSetting.XmppKeepAliveUsePing,
            EAccountSetting.XmppPriority,
            EAccountSetting.IpVersionTypeWifi,
            EAccountSetting.IpVersionTypeMobile,
            EAccountSetting.Disable3gCallAcc,
            EAccountSetting.CertPublicKeysRequired,
            EAccountSetting.CertPublicKeysAccepted,
            EAccountSetting.UsePushNotifications
        )
    }

    public override fun getGlobalSettings(): Set<ESetting> {
        return GlobalSettings
    }

    /**
     * The order matters: the account is created, gets its handler, and its settings are applied
     * before the channel reports Unregistered and the holder and callback receive the account.
     */
    override fun createAction(action: RegistrationAction) {
        // Replaces the holder before anything else, so it carries this account's identifier when
        // the SDK objects are stored in it.
        mXmppAccountSdkObjects = XmppAccountSdkObjects(accountData.identifier, xmppRosterEventAggregator, xmppVCardEventAggregator)
        val accountData = accountData
        val requestContext = action.requestContext
        AccountsLog.d(TAG, "Creating XMPP account " + accountData.getStr(EAccountSetting.AccountName))
        // The third argument is true only when the active network is WIFI, so the mapped settings
        // depend on the network at creation time.
        val settings = ChannelUtils.mapXmppAccountSettings(
            accountData,
            mSettings,
            mNetworkStateReceiver.activeNetworkEvent.networkType == NetworkStateReceiver.ENetworkType.WIFI
        )
        mSdkAccount = XmppAccount.create(mSipPhoneAndroidRef.get(), settings)
        mSdkAccount!!.addHandler(xmppAccountHandler)
        // 2: mobile data network
        mSdkAccount!!.setNetworkRestriction(2, false)
        mSdkAccount!!.ApplySettings()
        setChannelState(EXmppRegistrationState.Unregistered, null, requestContext)

        // Stash reference on holder
        mXmppAccountSdkObjects.setXmppAccount(mSdkAccount!!)
        // Roster and vCard are optional: if the SDK returns no API object for this account, the
        // holder simply keeps no roster or vCard.
        val roster = XmppApiRoster.get(mSdkAccount)
        if (null != roster) {
            mXmppAccountSdkObjects.setXmppRoster(roster.createRoster())
        }

        val card = XmppApiVCard.get(mSdkAccount)
        if (null != card) {
            mXmppAccountSdkObjects.setXmppVCard(card.newVCard())
        }

        // Called last, after the holder is fully filled, with the identifier and the non-null SDK
        // account.
        sdkAccountHasBeenCreated(this.accountData.identifier, mSdkAccount!!)
    }

    /**
     * Sets Deleting first, so any status event that arrives during teardown goes to the
     * unregistration branch of stateChangeAction. mSdkAccount is cleared before the null check, so
     * a repeated delete returns early. No channel state is set here.
     */
    override fun deleteAction(action: RegistrationAction) {
        mInternalState = InternalState.Deleting
        mXmppAccountSdkObjects.destroy()
        val xmppAccount = mSdkAccount
        mSdkAccount = null
        if (null == xmppAccount) {
            return
        }
        xmppAccount.removeHandler(xmppAccountHandler)
        XmppAccount.removeAccount(xmppAccount)
    }

    /**
     * Sets a provisional state right away; the final Registered or RegistrationFailed normally
     * comes from a later SDK status in stateChangeAction.
     */
    override fun registerAction(action: RegistrationAction) {
        val requestContext = action.requestContext
        val accountData = accountData
        AccountsLog.d(
            TAG, "Logging in XMPP account " + accountData
                .getStr(EAccountSetting.AccountName)
        )
        // With IM presence turned off, the account is reported Unregistered with error code -1,
        // and the SDK account is neither touched nor enabled.
        if (!mSettings.getBool(ESetting.ImPresence)) {
            setChannelState(
                EXmppRegistrationState.Unregistered,
                RegistrationChannelError(
                    ERegistrationChannel.Xmpp,
                    -1,
                    context.getString(R.string.tIMDisabled)
                ),
                requestContext
            )
            return
        }
        val xmppAccount = mSdkAccount
        if (null == xmppAccount) {
            // Returns without any setChannelState call, so the channel keeps its current state.
            AccountsLog.e(TAG, "SDK account missing.")
            return
        }
        val currentNetworkType = mNetworkStateReceiver.activeNetworkEvent.networkType
        val is3gAllowed = mSettings.getBool(ESetting.Allow3gCall)
        val is3gAllowedForThisAccount = accountData.isMobileDataAllowed(mSettings)

        // Mobile data counts as disabled unless both the global Allow3gCall and the account's own
        // permission are true. For example, global true and account false gives 1, so restriction
        // 2 is set to true.
        val is3gDisabledForThisAccount = if (is3gAllowed && is3gAllowedForThisAccount) 0 else 1
        AccountsLog.d(
            TAG,
            "Current Network Type: $currentNetworkType, Mobile Data Usage: $is3gAllowed, Mobile Data Usage For Xmpp Account: $is3gAllowedForThisAccount"
        )
        // The restriction is decided on every registration attempt, so a later registration
        // lifts it once mobile data is allowed again.
        if (is3gDisabledForThisAccount == 1) {
            xmppAccount.setNetworkRestriction(2, true)
        } else {
            xmppAccount.setNetworkRestriction(2, false)
        }
        // Set before enable(), so status events raised by enabling are read as replies to this
        // registration request.
        mInternalState = InternalState.RegistrationRequested
        xmppAccount.enable()

        // Without a usable data network the registration fails right away.
        val state: EXmppRegistrationState
        var error: IRegistrationChannelError? = null
        // enable() has already been called even on this path. Examples: NONE gives
        // RegistrationFailed with the no-data message; MOBILE with the value 1 gives the branded
        // cellular message; WIFI, or MOBILE with 0, gives Registering.
        if (currentNetworkType == NetworkStateReceiver.ENetworkType.MOBILE
            && is3gDisabledForThisAccount != 0
            || currentNetworkType == NetworkStateReceiver.ENetworkType.NONE
        ) {
            state = EXmppRegistrationState.RegistrationFailed
            error = if (currentNetworkType == NetworkStateReceiver.ENetworkType.NONE)
                RegistrationChannelError(
                    ERegistrationChannel.Xmpp,
                    -1,
                    context.getString(R.string.tNoDataNetworkAvailable)
                )
            else {
                val xmppNetworkNotAvailableString =
                    context.getString(mBrandedStrings.cellDataConnectionIsNotEnabled)
                RegistrationChannelError(ERegistrationChannel.Xmpp, -1, xmppNetworkNotAvailableString)
            }
        } else state = EXmppRegistrationState.Registering
        setChannelState(state, error, requestContext)
    }

    /**
     * Sets UnregistrationRequested before anything else, so a later status 3 from the SDK maps to
     * Unregistered.
     */
    override fun unregisterAction(action: RegistrationAction) {
        mInternalState = InternalState.UnregistrationRequested
        val xmppAccount = mSdkAccount
        if (null == xmppAccount) {
            AccountsLog.w(TAG, "SDK account missing.")
            // With no SDK account there is nothing to disable, so the channel goes straight to
            // Unregistered and no SDK event will follow.
            setChannelState(EXmppRegistrationState.Unregistered, null, action.requestContext)
            return
        }
        // Unregistering is reported before disable(), so any status the SDK raises in response
        // finds the channel already in Unregistering.
        setChannelState(EXmppRegistrationState.Unregistering, null, action.requestContext)
        xmppAccount.disable()
    }

    override fun destroyAction(action: RegistrationAction) {
        super.destroyAction(action)
    }

    override fun stateChangeAction(action: RegistrationAction) {
        // The cast throws ClassCastException for any action that is not StateChange.AccountStatus.
        val statusAction = action as StateChange.AccountStatus
        val msg = statusAction.msg
        var error: IRegistrationChannelError? = null
        // A null or empty description leaves error null, so the state is set with no error
        // attached.
        val statusMsg = XmppCommon.getXmppErrorDescription(context, msg.errorStatusCode)
        if (!statusMsg.isNullOrEmpty()) {
            error = RegistrationChannelError(
                ERegistrationChannel.Xmpp,
                msg.errorStatusCode,
                statusMsg!!
            )
        }

        // The ensure call makes this when exhaustive over InternalState, so a new enum value must
        // get a branch here.
        ensure at when (mInternalState) {
            InternalState.None -> {
                // No request is pending, so the status is only logged and the channel state stays
                // as it is.
                AccountsLog.e(
                    TAG, "Got stateChangeAction while in internal state None. State: "
                            + typedState +
                            ". Status: " + msg.accountStatus
                )
            }

            InternalState.RegistrationRequested -> {
                when (msg.accountStatus) {
                    1 -> setChannelState(
                        EXmppRegistrationState.Registered,
                        error,
                        statusAction.requestContext
                    )
                    // Status 2 keeps the SDK-derived error. For statuses 3 and 5 on an enabled
                    // account, that error is replaced by a network-specific one (code 1) when
                    // there is no network, or when the network is MOBILE and mobile data is
                    // disabled by the same rule registerAction uses.
                    2, 3, 5 -> {
                        if (listOf(5, 3).contains(
                                msg.accountStatus
                            ) && accountData.getBool(EAccountSetting.Enabled)
                        ) {
                            val currentNetworkType = mNetworkStateReceiver.activeNetworkEvent.networkType
                            if (currentNetworkType == NetworkStateReceiver.ENetworkType.NONE) {
                                error = RegistrationChannelError(
                                    ERegistrationChannel.Xmpp,
                                    1,
                                    context.getString(R.string.tNoDataNetworkAvailable)
                                )
                            } else if (currentNetworkType == NetworkStateReceiver.ENetworkType.MOBILE) {
                                val is3gAllowed = mSettings.getBool(ESetting.Allow3gCall)
                                val is3gAllowedForThisAccount = accountData.isMobileDataAllowed(mSettings)
                                val is3gDisabledForThisAccount = if (is3gAllowed && is3gAllowedForThisAccount) 0 else 1
                                if (is3gDisabledForThisAccount != 0) {
                                    error = RegistrationChannelError(
                                        ERegistrationChannel.Xmpp,
                                        1,
                                        context.getString(mBrandedStrings.cellDataConnectionIsNotEnabled)
                                    )
                                }
                            }
                        }
                        setChannelState(
                            EXmppRegistrationState.RegistrationFailed,
                            error,
                            statusAction.requestContext
                        )
                    }
                    // Status 4 keeps the channel in Registering, so stateChangeTimeout can still
                    // end the attempt.
                    4 ->                         // Stay in registering.
                        setChannelState(
                            EXmppRegistrationState.Registering,
                            error,
                            statusAction.requestContext
                        )
                    else -> {
                        // Any other status code ends the attempt as RegistrationFailed, after
                        // CrashInDebug reports the unknown code.
                        CrashInDebug.with(TAG, "Unknown status: " + msg.accountStatus)
                        setChannelState(
                            EXmppRegistrationState.RegistrationFailed,
                            error,
                            statusAction.requestContext
                        )
                    }
                }
            }
            // Unregistering and deleting share one mapping. Only 2, 3 and unknown codes end in
            // Unregistered, so a failed unregistration is still reported as Unregistered; 1, 4 and
            // 5 keep the channel in Unregistering.
            InternalState.UnregistrationRequested, InternalState.Deleting -> when (msg.accountStatus) {
                3 -> setChannelState(
                    EXmppRegistrationState.Unregistered,
                    error,
                    statusAction.requestContext
                )
                1, 4 -> {
                    AccountsLog.w(TAG, "Got status: " + msg.accountStatus + ", while unregistering.")
                    setChannelState(
                        EXmppRegistrationState.Unregistering,
                        error,
                        statusAction.requestContext
                    )
                }
                2 -> {
                    AccountsLog.w(TAG, "Failed to unregister.")
                    setChannelState(
                        EXmppRegistrationState.Unregistered,
                        error,
                        statusAction.requestContext
                    )
                }
                5 -> setChannelState(
                    EXmppRegistrationState.Unregistering,
                    error,
                    statusAction.requestContext
                )
                else -> {
                    CrashInDebug.with(TAG, "Unknown status: " + msg.accountStatus)
                    setChannelState(
                        EXmppRegistrationState.Unregistered,
                        error,
                        statusAction.requestContext
                    )
                }
            }
        }
    }

    /**
     * Every state change in this class goes through here, so each transition is logged with both
     * the old and the new state before the base class stores it.
     */
    private fun setChannelState(
        state: EXmppRegistrationState,
        error: IRegistrationChannelError?,
        requestContext: RegistrationRequestContext
    ) {
        AccountsLog.d(TAG, "New state: $state, current state: ${getState()}")
        super.setState(state, error, requestContext)
    }

    /**
     * Only the two in-progress states are resolved on timeout: Registering fails and Unregistering
     * becomes Unregistered, each with error code 1 and a "StateChangeTimeout" origin. Any settled
     * state reaching here is reported through CrashInDebug.
     */
    override fun stateChangeTimeout() {
        ensure at when (typedState) {
            EXmppRegistrationState.Registering -> setChannelState(
                EXmppRegistrationState.RegistrationFailed,
                RegistrationChannelError(
                    channel,
                    1,
                    "Internal timeout, register is taking too long"
                ),
                RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout"))
            )
            EXmppRegistrationState.Unregistering -> setChannelState(
                EXmppRegistrationState.Unregistered,
                RegistrationChannelError(
                    channel,
                    1,
                    "Internal timeout, un-register is taking too long"
                ),
                RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout"))
            )
            EXmppRegistrationState.Unregistered, EXmppRegistrationState.RegistrationFailed, EXmppRegistrationState.Registered -> CrashInDebug.with(
                TAG,
                "Unexpected call. State: $typedState"
            )
        }
    }

    // Request classes
    private sealed class StateChange(requestContext: RegistrationRequestContext) :
        RegistrationAction(ERegistrationAction.StateChange, requestContext) {
        class AccountStatus(
            val msg: Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent,
            requestContext: RegistrationRequestContext
        ) : StateChange(requestContext)
    }

    companion object {

        private const val TAG = "XmppRegistrationChannelImpl"

        /**
         * These are the two global settings this channel reads, Allow3gCall and ImPresence, and
         * getGlobalSettings returns this same shared set.
         */
        val GlobalSettings: Set<ESetting> = EnumSet.of(
            ESetting.Allow3gCall,
            ESetting.ImPresence
        )
    }


}
