/*
 * Drives registration of one XMPP account that lives behind a cloud proxy phone from
 * CloudServicesManager, as a state machine over EXmppProxyRegistrationState. registerAction checks
 * the IM presence setting and the network, then waits for the cloud connector. From there each
 * step sends one request and waits in a matching state for the answer: account states go to
 * ensureAccount, roster states to ensureRoster, vCard states to ensureVCard, and account states
 * again to registerCloudAccountIfNeeded, after which account status events settle the final state.
 * SDK and cloud callbacks only hand StateChange actions to mRegistrationThread, which
 * stateChangeAction dispatches, and each handler acts only in the state its step expects.
 * mSdkAccount, xmppAccountSdkObjects and the saved XmppPushAccountHandle are shared across the
 * steps, and every state change runs through setChannelState.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.cloudconnector.CloudServicesManager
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
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.sdkwrapper.decodeXmppAccountStatus
import com.lanvino.common.util.BrandedStrings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.dumpToString
import com.lanvino.common.xmpp.XmppAccountSdkObjects
import com.lanvino.common.xmpp.XmppRosterEventAggregator
import com.lanvino.common.xmpp.XmppVCardEventAggregator
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppAccountJsonApiProxy
import com.rendator.sdk.XmppApiRoster
import com.rendator.sdk.XmppApiVCard
import com.rendator.sdk.XmppRosterJsonProxy
import com.rendator.sdk.XmppVCardJsonProxy
import com.rendator.sdk.android.SipPhoneAndroid
import com.rendator.sdk.handler.XmppAccountHandler
import com.rendator.sdk.handler.XmppAccountJsonApiHandler
import com.rendator.sdk.handler.XmppRosterJsonHandler
import com.rendator.sdk.handler.XmppVCardJsonHandler
import com.rendator.sdk.pb.Xmpp
import com.rendator.sdk.pb.Xmpproster
import com.rendator.sdk.pb.Xmppvcard
import java.util.EnumSet

/**
 * XMPP channel uses SDK XmppAccount object.
 * Optionally for access to XMPP specific functionality obtains XmppRoster/XmppVCard managers via SDK XmppApi* accessors.
 *
 * Contains all data required to register, unregister, keep track of the state and provide functionality of the
 * XMPP account.
 */
class XmppProxyRegistrationChannelImpl: AbstractRegistrationChannel {

	companion object {
		private const val TAG = "XmppProxyRegistrationChannelImpl"

		/**
		 * Written into EAccountSetting.XmppPushAccountHandle by deleteAction. Unless a cloud state
		 * reports that same value, the next ensureAccount then finds no matching cloud account and
		 * creates a new one.
		 */
		const val NON_EXISTENT_ACCOUNT_HANDLE = -1

		/**
		 * One set shared by every instance and returned as is by getGlobalSettings. ImPresence is
		 * read by registerAction, which refuses to register while it is false.
		 */
		val globalSettingsSet: Set<ESetting> = EnumSet.of(
				ESetting.ImPresence,

				ESetting.FeaturePush, ESetting.GcmRegistrationId,
				ESetting.AuthenticationServerBaseUrl,
				ESetting.OrchestrationServerBaseUrl, ESetting.Region,
				ESetting.AuthServerPublicKey)
	}

	/**
	 * Read for ImPresence and Allow3gCall, and passed to the account data's isMobileDataAllowed
	 * and to ChannelUtils when cloud account settings are built.
	 */
	private val mSettings: ISettingsReader<ESetting>
	/**
	 * Its active network type gates registerAction and picks the Wi-Fi flag handed to
	 * ChannelUtils.mapXmppAccountSettings.
	 */
	private val mNetworkStateReceiver: NetworkStateReceiver
	/**
	 * Supplies cloudXmppPhone, on which every cloud request is made, and calls
	 * cloudServicesObserver on connect or failure. The phone is dereferenced with !!, so requests
	 * assume the cloud is connected.
	 */
	private val cloudServicesManager: CloudServicesManager
	/**
	 * Only used for the message shown when the active network is mobile and mobile data is not
	 * allowed.
	 */
	private val brandedStrings: BrandedStrings
	/**
	 * Both aggregators are passed to each XmppAccountSdkObjects this channel builds, in the
	 * constructor and in createAction.
	 */
	private val xmppRosterEventAggregator: XmppRosterEventAggregator
	private val xmppVCardEventAggregator: XmppVCardEventAggregator

	/**
	 * Null until ensureAccount creates or re-creates the proxy account, and set back to null only
	 * by deleteAction. ensureRoster, ensureVCard and the later steps dereference it with !!, so
	 * they rely on ensureAccount having run first in the same pass.
	 */
	private var mSdkAccount: XmppAccount? = null
	/**
	 * Holds the account, roster and vCard objects exposed through getData. It is replaced in
	 * createAction, invalidated by invalidateSdkObjectsIfNeeded, and destroyed by deleteAction and
	 * destroyAction.
	 */
	private var xmppAccountSdkObjects: XmppAccountSdkObjects

	constructor(context: Context,
				sipPhoneAndroid: SipPhoneAndroid,
				accountData: AccountData,
				observer: IRegistrationChannelObserver,
				id: String,
				mSettings: ISettingsReader<ESetting>,
				mNetworkStateReceiver: NetworkStateReceiver,
				cloudServicesManager: CloudServicesManager,
				brandedStrings: BrandedStrings,
				xmppRosterEventAggregator: XmppRosterEventAggregator,
				xmppVCardEventAggregator: XmppVCardEventAggregator) : super(context, sipPhoneAndroid, accountData, observer, id) {
		this.mSettings = mSettings
		this.mNetworkStateReceiver = mNetworkStateReceiver
		this.cloudServicesManager = cloudServicesManager
		this.brandedStrings = brandedStrings

		this.xmppRosterEventAggregator = xmppRosterEventAggregator
		this.xmppVCardEventAggregator = xmppVCardEventAggregator

		// createAction replaces this with an instance built from the account identifier.
		xmppAccountSdkObjects = XmppAccountSdkObjects("", xmppRosterEventAggregator,
			xmppVCardEventAggregator)

		// Assigns the inherited state directly rather than through setChannelState, so
		// invalidateSdkObjectsIfNeeded does not run for the initial state.
		mState = EXmppProxyRegistrationState.Unregistered
	}

	/**
	 * Casting to a non-null type means a null from the reference throws instead of yielding null.
	 */
	private fun getAccountData(): AccountData = mAccountDataRef.get() as AccountData

	private val context: Context
		get() = mContextRef.get() as Context

	override fun getChannel(): ERegistrationChannel {
		return ERegistrationChannel.XmppProxy
	}

	/**
	 * Adds this channel's SDK objects to the base map. SdkAccount is null until ensureAccount has
	 * run.
	 */
	override fun getData(): Map<ERegistrationChannelData, Any?> {
		val data = super.getData()
		data[ERegistrationChannelData.SdkAccount] = mSdkAccount
		data[ERegistrationChannelData.XmppSdkObjects] = xmppAccountSdkObjects
		return data
	}

	/**
	 * A new set is built on each call. These are the per-account values this channel declares it
	 * uses.
	 */
	override fun getAccountSettings(): Set<EAccountSetting> {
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

	override fun getGlobalSettings(): Set<ESetting> {
		return globalSettingsSet
	}

	override fun createAction(action: RegistrationAction) {
		val data = getAccountData()
		// Logs the handle saved by an earlier run, which ensureAccount later matches against the
		// cloud's account states.
		AccountsLog.d(TAG, "Saved handle = "+data.getInt(EAccountSetting.XmppPushAccountHandle))
		// Rebuilt with the account identifier. The instance it replaces is not destroyed here.
		xmppAccountSdkObjects = XmppAccountSdkObjects(data.identifier, xmppRosterEventAggregator,
			xmppVCardEventAggregator)
		// Unregistered also makes setChannelState invalidate the fresh SDK objects.
		setChannelState(EXmppProxyRegistrationState.Unregistered, action.requestContext)
	}

	override fun deleteAction(action: RegistrationAction) {
		// The stored handle is reset first, so a later registration cannot re-attach to this cloud
		// account.
		getAccountData().set(EAccountSetting.XmppPushAccountHandle, NON_EXISTENT_ACCOUNT_HANDLE)

		// Setting Unregistered invalidates the SDK objects before the next line destroys them.
		setChannelState(EXmppProxyRegistrationState.Unregistered, action.requestContext)

		xmppAccountSdkObjects.destroy()

		if (mSdkAccount != null) {
			// The handler is removed before destroy, so no further status changes from this
			// account are queued as StateChange actions.
			mSdkAccount!!.removeHandler(xmppAccountHandler)
			mSdkAccount!!.destroy()
			XmppAccount.removeAccount(mSdkAccount)
			mSdkAccount = null
		}

	}

	override fun registerAction(action: RegistrationAction) {
		AccountsLog.d(TAG, "Registering "+getAccountData().identifier)

		// With IM presence turned off, the channel goes straight to Unregistered with an error and
		// never contacts the cloud.
		if (!mSettings.getBool(ESetting.ImPresence)) {
			setChannelState(EXmppProxyRegistrationState.Unregistered, channelError(context.getString(R.string.tIMDisabled)), action.requestContext)
			return
		}

		val networkType = mNetworkStateReceiver.activeNetworkEvent.networkType
		// Mobile data counts as allowed only when both the global Allow3gCall setting and the
		// account's own check allow it.
		val mobileDataAllowed = (mSettings.getBool(ESetting.Allow3gCall)
				&& getAccountData().isMobileDataAllowed(mSettings))
		AccountsLog.d(TAG, "Current Network Type: " + networkType + ", "
				+ "Mobile Data Usage: " + mobileDataAllowed)

		// No network fails at once. Mobile fails only when mobile data is not allowed; any other
		// type, such as Wi-Fi, passes to the cloud step. Example: MOBILE with Allow3gCall false
		// ends in RegistrationFailedCloudConnectionError with the branded cell-data message.
		if (networkType == NetworkStateReceiver.ENetworkType.NONE) {
			setChannelState(
					EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError,
					channelError(context.getString(R.string.tThereIsNoDataChannel)),
					action.requestContext)
			return

		} else if (networkType == NetworkStateReceiver.ENetworkType.MOBILE) {
			if (!mobileDataAllowed) {
				setChannelState(
						EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError,
						channelError(context.getString(brandedStrings.cellDataConnectionIsNotEnabled)),
						action.requestContext)
				return
			}
		}

		// The state must be set before the observer is attached, because handleCloudConnected only
		// starts the account step while the state is still RegisteringWaitingOnCloudConnector.
		setChannelState(EXmppProxyRegistrationState.RegisteringWaitingOnCloudConnector, action.requestContext)

		// When the cloud is not yet connected, the next step starts from onConnected through a
		// queued CloudConnected action.
		cloudServicesManager.attachWeakObserverAndConnect(cloudServicesObserver)

		// fast-track if we're already connected
		if (!cloudServicesManager.isConnected) return

		// On the fast path the state moves on to RegisteringWaitingOnCloudAccountExistence, so a
		// CloudConnected action arriving later fails the state check in handleCloudConnected and
		// does not repeat the request.
		cloudAvailableRequestAccountInfos(action.requestContext)
	}

	/**
	 * Starts the first cloud step. The answer arrives through xmppAccountJsonApiHandler as a
	 * CloudAccountState action, which handleCloudAccountState sends to ensureAccount because of
	 * the state set here.
	 */
	private fun cloudAvailableRequestAccountInfos(requestContext: RegistrationRequestContext) {
		AccountsLog.d(TAG, "Cloud is available. Account: "+getAccountData().identifier)
		setChannelState(EXmppProxyRegistrationState.RegisteringWaitingOnCloudAccountExistence, requestContext)
		// The request covers every account on the cloud phone; the reply is filtered by the saved
		// handle in ensureAccount.
		XmppAccountJsonApiProxy.requestStateAllAccounts(cloudServicesManager.cloudXmppPhone!!.handle())
	}

	private fun ensureAccount(data: Xmpp.XmppAccountJsonApiEvents.XmppAccountStateEvent, requestContext: RegistrationRequestContext) {
		// The saved handle picks this channel's entry out of all cloud accounts. Example: with
		// saved handle 7 and cloud accounts 3 and 7, entry 7 is re-attached. With a saved handle
		// of -1, usually nothing matches and a new account is created.
		val storedSdkAccount = data.xmppAccountStateList.firstOrNull { s -> s.account == getAccountData().getInt(EAccountSetting.XmppPushAccountHandle) }
		if (storedSdkAccount == null) {
			AccountsLog.d(TAG, "no account in the cloud, we must create it. Account: ${getAccountData().identifier}")

			// The Wi-Fi flag is true only when the active network type is WIFI at the moment of
			// creation.
			val settings = ChannelUtils.mapXmppAccountSettings(getAccountData(), mSettings, mNetworkStateReceiver.activeNetworkEvent.networkType == NetworkStateReceiver.ENetworkType.WIFI)
			// Creating the account on the cloud phone returns a local proxy object, which is then
			// shared with the SDK objects holder.
			mSdkAccount = XmppAccountJsonApiProxy.create(cloudServicesManager.cloudXmppPhone, settings) as XmppAccount?
			xmppAccountSdkObjects.setXmppAccount(mSdkAccount!!)

			// The new handle is saved at once, so a later pass finds this cloud account instead of
			// creating another.
			getAccountData().set(EAccountSetting.XmppPushAccountHandle, mSdkAccount!!.handle().get())
			// The handler turns account status changes into AccountStatus actions that
			// handleAccountStatus consumes.
			mSdkAccount!!.addHandler(xmppAccountHandler)

			// The restriction is set whenever mobile data is not allowed, mirroring the check in
			// registerAction.
			val networkRestrict = !(mSettings.getBool(ESetting.Allow3gCall) && getAccountData().isMobileDataAllowed(mSettings))
			mSdkAccount!!.setNetworkRestriction(2, networkRestrict)
			// The restriction and settings are applied before enable, so the account starts with
			// them.
			mSdkAccount!!.ApplySettings()
			mSdkAccount!!.enable()
		} else {
			// The cloud account already exists. A local proxy is rebuilt from the cloud's own
			// settings and handle only when none is held, so repeated passes reuse the existing
			// object and its handler.
			if (mSdkAccount == null) {
				AccountsLog.d(TAG, "Account exists in the cloud matching the saved handle. Re-creating local instance. Account: ${getAccountData().identifier}")
				// This path does not call enable; registerCloudAccountIfNeeded decides whether
				// enabling is needed once the roster and vCard steps are done.
				mSdkAccount = XmppAccountJsonApiProxy.create(cloudServicesManager.cloudXmppPhone, storedSdkAccount.accountSettings, storedSdkAccount.account) as XmppAccount?
				mSdkAccount!!.addHandler(xmppAccountHandler)
				xmppAccountSdkObjects.setXmppAccount(mSdkAccount!!)
			} else {
				AccountsLog.d(TAG, "Account exists in the cloud. Local instance exists. Account: ${getAccountData().identifier}")
			}
		}
		// Both branches move on to the roster step. Its reply reaches ensureRoster only while this
		// state holds.
		setChannelState(EXmppProxyRegistrationState.RegisteringWaitingOnCloudRosterExistence, requestContext)
		XmppRosterJsonProxy.requestAllRosterState(cloudServicesManager.cloudXmppPhone!!.handle())
	}

	private fun ensureRoster(eventData: Xmpproster.XmppRosterJsonEvents.XmppRosterStateEvent, requestContext: RegistrationRequestContext) {

		// The roster is matched by the handle of the account that ensureAccount just set up, not
		// by the saved setting.
		val storedSdkRoster = eventData.xmppRosterStates.firstOrNull { s -> s.xmppAccountHandle == mSdkAccount!!.handle().get() }
		if (storedSdkRoster == null) {
			AccountsLog.d(TAG, "Roster does not exist in the cloud. Account: ${getAccountData().identifier}")

			// create local roster instance
			val rosterApi = XmppApiRoster.get(mSdkAccount)
			// When the roster API is not available for the account, no roster is set and the flow
			// still moves on to the vCard step.
			if (rosterApi != null) {
				val roster = rosterApi.createRoster()
				xmppAccountSdkObjects.setXmppRoster(roster)
			}
		} else {
			// An existing local roster is kept as is, and only the cloud's items are passed on.
			if (xmppAccountSdkObjects.xmppRoster == null) {
				AccountsLog.d(TAG, "Roster exists in the cloud, but locally it is not present. Account: ${getAccountData().identifier}")

				// get existing local instance
				val rosterApi = XmppApiRoster.get(mSdkAccount)
				if (rosterApi != null) {
					val roster = rosterApi.getRoster(storedSdkRoster.xmppRosterHandle)
					xmppAccountSdkObjects.setXmppRoster(roster)
				}
			} else {
				AccountsLog.d(TAG, "Roster exists in the cloud, and is locally present. Account: ${getAccountData().identifier}")
			}

			// The cloud's roster items reach the SDK objects only when the cloud already had a
			// roster; a newly created roster gets none here.
			xmppAccountSdkObjects.onRosterStateFromProxyChannel(storedSdkRoster.rosterItems)
		}

		// Both branches continue to the vCard step, whose reply reaches ensureVCard only in this
		// state.
		setChannelState(EXmppProxyRegistrationState.RegisteringWaitingOnCloudVCardExistence, requestContext)
		XmppVCardJsonProxy.requestAllVCardState(cloudServicesManager.cloudXmppPhone!!.handle())
	}

	private fun ensureVCard(eventData: Xmppvcard.XmppVCardJsonEvents.XmppVCardStateEvent, requestContext: RegistrationRequestContext) {

		// Matched by the current account's handle, the same way as the roster.
		val storedSdkVCard = eventData.xmppVCardStateInfos.firstOrNull { s -> s.xmppAccountHandle == mSdkAccount!!.handle().get() }
		if (storedSdkVCard == null) {
			AccountsLog.d(TAG, "VCard does not exist in the cloud. Account: ${getAccountData().identifier}")

			// create local VCard instance
			val vCardApi = XmppApiVCard.get(mSdkAccount)
			// As with the roster, a missing vCard API leaves the vCard unset and registration
			// still continues.
			if (vCardApi != null) {
				val vCard = vCardApi.newVCard()
				xmppAccountSdkObjects.setXmppVCard(vCard)
			}
		} else if (xmppAccountSdkObjects.xmppVCard == null) {
			AccountsLog.d(TAG, "VCard exists in the cloud, but locally it is not present. Account: ${getAccountData().identifier}")

			// get existing local instance
			val vCardApi = XmppApiVCard.get(mSdkAccount)
			if (vCardApi != null) {
				val vCard = vCardApi.getVCard(storedSdkVCard.xmppVCardHandle)
				xmppAccountSdkObjects.setXmppVCard(vCard)
			}
		} else {
			AccountsLog.d(TAG, "VCard exists in the cloud, and is locally present. Account: ${getAccountData().identifier}")
		}

		// The second account-state request goes through the same handler as the first; this new
		// state makes handleCloudAccountState route it to registerCloudAccountIfNeeded instead of
		// ensureAccount.
		setChannelState(EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountState, requestContext)
		XmppAccountJsonApiProxy.requestStateAllAccounts(cloudServicesManager.cloudXmppPhone!!.handle())
	}

	private fun registerCloudAccountIfNeeded(data: Xmpp.XmppAccountJsonApiEvents.XmppAccountStateEvent, requestContext: RegistrationRequestContext) {
		// Looked up again by the saved handle, because this reply can report a status newer than
		// the one ensureAccount saw.
		val storedSdkAccount = data.xmppAccountStateList.firstOrNull { s -> s.account == getAccountData().getInt(EAccountSetting.XmppPushAccountHandle) }
		// A missing entry or a missing local account ends the pass as a registration failure,
		// which also invalidates the SDK objects.
		if (storedSdkAccount == null) {
			CrashInDebug.with(TAG, "State not found for "+getAccountData().identifier)

			setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed, requestContext)
			return
		}

		if (mSdkAccount == null) {
			CrashInDebug.with(TAG, "SDK account not created for "+getAccountData().identifier)

			setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed, requestContext)
			return
		}

		// Example: status 1 registers at once. Status 4 or 5 maps to null and waits. Status 2, 3
		// or an unknown value enables the account and waits for the status event.
		val nextState = mapSdkStateToTerminalChannelState(storedSdkAccount.accountStatus)

		if (nextState == null) {
			AccountsLog.d(TAG, "Cloud account is transitioning: "+decodeXmppAccountStatus(storedSdkAccount.accountStatus)+
					" Account: "+getAccountData().identifier)

			// Waits for an AccountStatus action; handleAccountStatus settles the state when a
			// terminal status arrives.
			setChannelState(EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountRegisteredStatus, requestContext)

		} else if (nextState === EXmppProxyRegistrationState.Registered) {
			AccountsLog.d(TAG, "Cloud account is registered. Account: "+getAccountData().identifier)

			setChannelState(EXmppProxyRegistrationState.Registered, requestContext)

		} else {
			AccountsLog.d(TAG, "Cloud account status: "+decodeXmppAccountStatus(storedSdkAccount.accountStatus)+
					" Account: "+getAccountData().identifier+". Try to register.")

			// The state is set before enable, so a status event caused by enable is handled by the
			// waiting branch of handleAccountStatus.
			setChannelState(EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountRegisteredStatus, requestContext)
			mSdkAccount!!.enable()
		}
	}

	/**
	 * The same event type answers two different requests, so the current state decides which step
	 * handles it. In every other state the event is only logged and dropped.
	 */
	private fun handleCloudAccountState(data: Xmpp.XmppAccountJsonApiEvents.XmppAccountStateEvent, requestContext: RegistrationRequestContext) {
		AccountsLog.d(TAG, "Incoming cloud account state. Channel state: "+getTypedState())

		when(getTypedState()) {
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudAccountExistence -> {
				ensureAccount(data, requestContext)
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountState -> {
				registerCloudAccountIfNeeded(data, requestContext)
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudConnector -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}

			EXmppProxyRegistrationState.RegisteringWaitingOnCloudRosterExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudVCardExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountRegisteredStatus -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.Registered -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.UnregisteringWaitingForAccountStatus -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.Unregistered -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
		}
	}

	override fun unregisterAction(action: RegistrationAction) {
		// The cloud account is disabled only when the account is disabled locally and an SDK object exists;
		// otherwise the local state is simply cleaned up
		if (getAccountData().getBool(EAccountSetting.Enabled)) {
			// The account is still enabled, so the cloud account keeps running and only the
			// channel state and the cloud observer are cleared here.
			setChannelState(EXmppProxyRegistrationState.Unregistered, action.requestContext)
			cloudServicesManager.detachWeakObserver(cloudServicesObserver)
		} else {
			if (mSdkAccount != null) {
				// This wait ends in handleAccountStatus when a terminal status arrives, or in
				// stateChangeTimeout. Both detach the cloud observer.
				setChannelState(EXmppProxyRegistrationState.UnregisteringWaitingForAccountStatus, action.requestContext)
				mSdkAccount!!.disable()
			} else {
				// Without a local account there is nothing to disable, so the channel finishes at
				// once.
				setChannelState(EXmppProxyRegistrationState.Unregistered, action.requestContext)
				cloudServicesManager.detachWeakObserver(cloudServicesObserver)
			}
		}
	}

	override fun destroyAction(action: RegistrationAction) {
		// The SDK objects are destroyed before the base class runs its own teardown. mSdkAccount
		// is left as it is.
		xmppAccountSdkObjects.destroy()
		super.destroyAction(action)
	}

	/**
	 * Sealed, so the when in stateChangeAction covers every kind. Each kind carries the request
	 * context of the callback that created it.
	 */
	private sealed class StateChange
	(requestContext: RegistrationRequestContext) : RegistrationAction(ERegistrationAction.StateChange, requestContext) {
		class CloudConnected(requestContext: RegistrationRequestContext) : StateChange(requestContext)

		class CloudConnectionFailure(requestContext: RegistrationRequestContext) : StateChange(requestContext)

		// Carries the answer to requestStateAllAccounts, used by both account-state steps.
		class CloudAccountState(val eventData: Xmpp.XmppAccountJsonApiEvents.XmppAccountStateEvent, requestContext: RegistrationRequestContext) : StateChange(requestContext)
		// Carries a status change of the local account, consumed by handleAccountStatus.
		class AccountStatus(val eventData: Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent, requestContext: RegistrationRequestContext) : StateChange(requestContext)

		class XmppRosterStateEvent(val eventData: Xmpproster.XmppRosterJsonEvents.XmppRosterStateEvent, requestContext: RegistrationRequestContext) : StateChange(requestContext)
		class XmppVCardStateEvent(val eventData: Xmppvcard.XmppVCardJsonEvents.XmppVCardStateEvent, requestContext: RegistrationRequestContext) : StateChange(requestContext)
	}

	override fun stateChangeAction(action: RegistrationAction) {
		// The cast assumes every action reaching this method is a StateChange from this class; any
		// other type throws.
		when(val change = action as StateChange) {
			is StateChange.CloudConnected -> handleCloudConnected(change.requestContext)
			is StateChange.CloudConnectionFailure -> handleCloudConnectionFailure(change.requestContext)

			is StateChange.CloudAccountState -> handleCloudAccountState(change.eventData, change.requestContext)
			is StateChange.AccountStatus -> handleAccountStatus(change.eventData, change.requestContext)

			is StateChange.XmppRosterStateEvent -> handleXmppRosterStateEvent(change.eventData, change.requestContext)
			is StateChange.XmppVCardStateEvent -> handleXmppVCardStateEvent(change.eventData, change.requestContext)
		}
	}

	private fun handleCloudConnected(requestContext: RegistrationRequestContext) {
		// The two checks are separate. After the first one, the state has moved on to
		// RegisteringWaitingOnCloudAccountExistence, so the second one cannot also fire in the
		// same call.
		if (getTypedState() === EXmppProxyRegistrationState.RegisteringWaitingOnCloudConnector) {
			cloudAvailableRequestAccountInfos(requestContext)
		}
		// A connection that comes back after a cloud failure restarts registration from the
		// beginning through the base class register().
		if (getTypedState() === EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError) {
			register()
		}
	}

	/**
	 * Only the roster step acts. A roster reply arriving in any other state, such as a duplicate
	 * one after the vCard step has started, is logged and dropped.
	 */
	private fun handleXmppRosterStateEvent(eventData: Xmpproster.XmppRosterJsonEvents.XmppRosterStateEvent, requestContext: RegistrationRequestContext) {
		when(getTypedState()) {
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudRosterExistence -> {
				ensureRoster(eventData, requestContext)
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudConnector -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudAccountExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudVCardExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountState -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountRegisteredStatus -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.Registered -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.UnregisteringWaitingForAccountStatus -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.Unregistered -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
		}
	}

	/**
	 * Only the vCard step acts; late or duplicate vCard replies are logged and dropped.
	 */
	private fun handleXmppVCardStateEvent(eventData: Xmppvcard.XmppVCardJsonEvents.XmppVCardStateEvent, requestContext: RegistrationRequestContext) {
		when(getTypedState()) {
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudVCardExistence -> {
				ensureVCard(eventData, requestContext)
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudConnector -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudAccountExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudRosterExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountState -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountRegisteredStatus -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.Registered -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.UnregisteringWaitingForAccountStatus -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.Unregistered -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
		}
	}

	/**
	 * Status changes matter only while waiting for a registration or unregistration result, or
	 * once a terminal state has been reached. In the other states they are logged and ignored.
	 */
	private fun handleAccountStatus(msg: Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent, requestContext: RegistrationRequestContext) {
		AccountsLog.d(TAG, "${getTypedState()}, ${decodeXmppAccountStatus(msg.accountStatus)}, ${getAccountData().identifier}, ${msg.dumpToString()}")

		when(getTypedState()) {
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudConnector -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudAccountExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudRosterExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudVCardExistence -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountState -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountRegisteredStatus -> {
				// A non-terminal status (4 or 5) returns at once and leaves the state unchanged
				// until another status or the timeout arrives.
				val nextState = mapSdkStateToTerminalChannelState(msg.accountStatus)
						?: return  // let timeout kick in

				var error : IRegistrationChannelError? = null
				// The error is attached only when XmppCommon yields a non-empty description for
				// the SDK's error code; otherwise the new state carries no error.
				val errorMessage = XmppCommon.getXmppErrorDescription(context, msg.errorStatusCode)
				if (!errorMessage.isNullOrEmpty()) {
					error = RegistrationChannelError(ERegistrationChannel.XmppProxy, msg.errorStatusCode, errorMessage)
				}

				// Example: status 2 with a described error code moves to
				// RegistrationFailedCloudAccountRegistrationFailed, with a
				// RegistrationChannelError that carries the SDK's code.
				setChannelState(nextState, error, requestContext)
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed -> {
				// After a failure, a later terminal status still updates the state. Example:
				// status 1 moves the channel to Registered without a new registration pass.
				val nextState = mapSdkStateToTerminalChannelState(msg.accountStatus)
						?: return

				setChannelState(nextState, requestContext)
			}
			EXmppProxyRegistrationState.Registered -> {
				// While registered, status changes keep being followed. Example: status 2 moves to
				// the failure state, which invalidates the SDK objects.
				val nextState = mapSdkStateToTerminalChannelState(msg.accountStatus)
						?: return

				setChannelState(nextState, requestContext)
			}
			EXmppProxyRegistrationState.UnregisteringWaitingForAccountStatus -> {
				val nextState = mapSdkStateToTerminalChannelState(msg.accountStatus)
						?: return  // let timeout kick in

				// The observer is detached only after a terminal status arrives; a non-terminal
				// one keeps the observer attached while waiting.
				setChannelState(nextState, requestContext)
				cloudServicesManager.detachWeakObserver(cloudServicesObserver)
			}
			EXmppProxyRegistrationState.Unregistered -> {
				AccountsLog.w(TAG, "Unexpected channel state: "+getTypedState())
			}
		}
	}

	/**
	 * Attached to mSdkAccount in ensureAccount and removed in deleteAction. Status changes are
	 * queued for the registration thread, while errors and licensing errors are only logged and
	 * never change the state.
	 */
	private val xmppAccountHandler = object : XmppAccountHandler.XmppAccountHandlerAdapter() {
		override fun onAccountStatusChangedEvent(xmppAccount: XmppAccount, msg: Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent) {
			AccountsLog.d(TAG, "onAccountStatusChangedEvent - ${msg.accountStatus} $msg ${msg.errorStatusCode} handle = ${xmppAccount.handle()}")
			mRegistrationThread.put(StateChange.AccountStatus(msg, RegistrationRequestContext(RegistrationRequestContext.Origin("SDKCallback"))))
		}

		override fun onError(account: XmppAccount, msg: Xmpp.XmppAccountEvents.XmppErrorEvent) {
			AccountsLog.e(TAG, "onError, " + msg.dumpToString())
		}

		override fun onLicensingError(account: XmppAccount, msg: Xmpp.XmppAccountEvents.XmppLicensingErrorEvent) {
			AccountsLog.e(TAG, "onLicensingError, " + msg.dumpToString())
		}
	}

	/**
	 * Registered on the cloud phone in onConnected. Every account state event is queued whatever
	 * its connectionHandle, and handleCloudAccountState filters it by the channel state.
	 */
	private val xmppAccountJsonApiHandler = object : XmppAccountJsonApiHandler() {
		override fun onAccountStateEvent(connectionHandle: Int, msg: Xmpp.XmppAccountJsonApiEvents.XmppAccountStateEvent) {
			AccountsLog.d(TAG, "onAccountStateEvent connectionHandle: $connectionHandle, stateEvent: ${msg.dumpToString()}")
			mRegistrationThread.put(StateChange.CloudAccountState(msg, RegistrationRequestContext(RegistrationRequestContext.Origin("SDKCallback"))))
		}
	}

	/**
	 * Registered on the cloud phone in onConnected. Only roster state events take part in
	 * registration; item events are ignored.
	 */
	private val xmppRosterJsonHandler = object : XmppRosterJsonHandler() {
		override fun onRosterItems(msg: Xmpproster.XmppRosterJsonEvents.XmppRosterItemsEvent) {
			// ignored
		}

		override fun onRosterState(msg: Xmpproster.XmppRosterJsonEvents.XmppRosterStateEvent) {
			AccountsLog.d(TAG, msg.dumpToString())
			mRegistrationThread.put(StateChange.XmppRosterStateEvent(msg, RegistrationRequestContext(RegistrationRequestContext.Origin("SDKCallback"))))
		}
	}

	/**
	 * Registered on the cloud phone in onConnected. vCard state events are queued for ensureVCard.
	 */
	private val xmppVCardJsonHandler = object : XmppVCardJsonHandler() {
		override fun onVCardState(msg: Xmppvcard.XmppVCardJsonEvents.XmppVCardStateEvent) {
			AccountsLog.d(TAG, msg.dumpToString())
			mRegistrationThread.put(StateChange.XmppVCardStateEvent(msg, RegistrationRequestContext(RegistrationRequestContext.Origin("SDKCallback"))))
		}
	}

	/**
	 * Each waiting state on a cloud reply fails as a cloud connection error with a message. A
	 * missing registration status fails registration without a message, and a missing
	 * unregistration status finishes unregistering anyway. States that are not waiting ignore the
	 * timeout.
	 */
	override fun stateChangeTimeout() {
		when(getTypedState()) {
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudConnector -> {
				setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError, channelError(context.getString(R.string.tXmppPushCloudFailure)), RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout")))
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudAccountExistence -> {
				setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError, channelError(context.getString(R.string.tXmppPushCloudFailure)), RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout")))
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudRosterExistence -> {
				setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError, channelError(context.getString(R.string.tXmppPushCloudFailure)), RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout")))
			}
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudVCardExistence -> {
				setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError, channelError(context.getString(R.string.tXmppPushCloudFailure)), RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout")))
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountState -> {
				setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError, channelError(context.getString(R.string.tXmppPushCloudFailure)), RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout")))
			}
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountRegisteredStatus -> {
				AccountsLog.e(TAG, "SDK account status failed to arrive.")
				setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed, RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout")))
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError -> {}
			EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed -> {}
			EXmppProxyRegistrationState.Registered -> {}
			// Ends the same way as a terminal status would in handleAccountStatus, including
			// detaching the observer.
			EXmppProxyRegistrationState.UnregisteringWaitingForAccountStatus -> {
				AccountsLog.e(TAG, "SDK account state failed to arrive.")
				setChannelState(EXmppProxyRegistrationState.Unregistered, RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout")))
				cloudServicesManager.detachWeakObserver(cloudServicesObserver)
			}
			EXmppProxyRegistrationState.Unregistered -> {}
		}
	}

	/**
	 * Attached in registerAction and detached when unregistering ends. Its callbacks only queue
	 * actions, and handleCloudConnected and handleCloudConnectionFailure react to them.
	 */
	private val cloudServicesObserver: CloudServicesManager.ICloudServicesObserver = object : CloudServicesManager.ICloudServicesObserver {
		override fun onConnected() {
			AccountsLog.d(TAG, "onConnected")

			// register the JSON handlers on the cloud phone only once
			if (XmppAccount.getXmppAccountJsonApiHandlers(cloudServicesManager.cloudXmppPhone!!)?.contains(xmppAccountJsonApiHandler) != true) {
				XmppAccount.addXmppAccountJsonApiHandler(cloudServicesManager.cloudXmppPhone!!, xmppAccountJsonApiHandler)
			}
			if (!XmppApiRoster.getJsonHandlers(cloudServicesManager.cloudXmppPhone!!).contains(xmppRosterJsonHandler)) {
				XmppApiRoster.addHandler(cloudServicesManager.cloudXmppPhone!!, xmppRosterJsonHandler)
			}
			if (!XmppApiVCard.getJsonHandlers(cloudServicesManager.cloudXmppPhone!!).contains(xmppVCardJsonHandler)) {
				XmppApiVCard.addJsonHandler(cloudServicesManager.cloudXmppPhone!!, xmppVCardJsonHandler)
			}

			// Queued after the handlers are added, so replies to requests made from
			// handleCloudConnected have a handler to reach.
			mRegistrationThread.put(StateChange.CloudConnected(RegistrationRequestContext(RegistrationRequestContext.Origin("CloudServicesCallback"))))
		}

		override fun onConnectionFailure() {
			AccountsLog.d(TAG, "onConnectionFailure")
			mRegistrationThread.put(StateChange.CloudConnectionFailure(RegistrationRequestContext(RegistrationRequestContext.Origin("CloudServicesCallback"))))
		}
		
		override fun endpointIdArrived() {}
	}

	private fun handleCloudConnectionFailure(requestContext: RegistrationRequestContext) {
		// Applies in any state, including Registered, and therefore also invalidates the SDK
		// objects.
		setChannelState(EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError, channelError(context.getString(R.string.tXmppPushCloudFailure)), requestContext)
	}

	private fun channelError(error: String): RegistrationChannelError {
		// Used for locally detected failures. handleAccountStatus builds its errors from the SDK's
		// own code instead.
		return RegistrationChannelError(channel, 1, error)
	}

	/**
	 * The cast holds because this class sets its state only in the constructor and through
	 * setChannelState, both with EXmppProxyRegistrationState values.
	 */
	private fun getTypedState(): EXmppProxyRegistrationState = state as EXmppProxyRegistrationState

	/**
	 * return null for non-terminal states
	 */
	private fun mapSdkStateToTerminalChannelState(sdkState: Int): EXmppProxyRegistrationState? {
		// Status 1, 2 and 3 are terminal; 4 and 5 give null so callers keep waiting. Any other
		// value goes through CrashInDebug and is treated as a registration failure, so callers
		// never wait on an unknown value.
		return when (sdkState) {
			1 -> EXmppProxyRegistrationState.Registered
			2 -> EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed
			3 -> EXmppProxyRegistrationState.Unregistered
			4, 5 -> null
			else -> {
				CrashInDebug.with(TAG, "Unknown status: $sdkState")
				EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed
			}
		}
	}

	private fun setChannelState(state: EXmppProxyRegistrationState, requestContext: RegistrationRequestContext) {
		// Every state change in this class goes through these two overloads, so the SDK objects
		// always track the state.
		setChannelState(state, null, requestContext)
	}

	private fun setChannelState(state: EXmppProxyRegistrationState, error: IRegistrationChannelError?, requestContext: RegistrationRequestContext) {
		setState(state, error, requestContext)
		// The invalidation runs after setState, as invalidateSdkObjectsIfNeeded requires.
		invalidateSdkObjectsIfNeeded(state)
	}

	/**
	 * Assumes state has already been set
	 */
	private fun invalidateSdkObjectsIfNeeded(state: EXmppProxyRegistrationState) {
		// Registering steps and Registered keep the SDK objects. Failure states and both
		// unregister states invalidate them without destroying them; destroying is left to
		// deleteAction and destroyAction.
		when (state) {
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudConnector,
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudAccountExistence,
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudRosterExistence,
			EXmppProxyRegistrationState.RegisteringWaitingOnCloudVCardExistence,
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountState,
			EXmppProxyRegistrationState.RegisteringWaitingForCloudAccountRegisteredStatus,
			EXmppProxyRegistrationState.Registered -> {
				// Keep sdk objects
			}
			EXmppProxyRegistrationState.RegistrationFailedCloudConnectionError,
			EXmppProxyRegistrationState.RegistrationFailedCloudAccountRegistrationFailed,
			EXmppProxyRegistrationState.UnregisteringWaitingForAccountStatus,
			EXmppProxyRegistrationState.Unregistered -> {
				xmppAccountSdkObjects.invalidate()
			}
		}
	}
}
