/*
 * Runs one cloud connector session: a connector handle is created at construction, credentials
 * come from settings or from an add-user request, and both the XMPP agent and push notification
 * services are requested and connected. Status events drive the state. A Connected event fetches a
 * phone per listed service, registers a push device once and stores the auth token. Observers are
 * held weakly in an active and a passive list; both get callbacks, but only active ones trigger
 * connecting (on attach and when the network returns), and an empty active list disconnects.
 * destroy() undoes the setup from init.
 */
package com.lanvino.common.controller.accounts.core.cloudconnector

import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.dumpToString
import com.rendator.sdk.CpCloudConnectorApi
import com.rendator.sdk.CpXmppAgentApi
import com.rendator.sdk.SipPhone
import com.rendator.sdk.XmppPushNotificationApi
import com.rendator.sdk.android.SipPhoneAndroid
import com.rendator.sdk.handler.CloudConnectorHandler
import com.rendator.sdk.handler.PushNotificationHandler
import com.rendator.sdk.pb.CloudConnector
import com.rendator.sdk.pb.PushNotification
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * mSettings supplies region, server base URLs, saved credentials and the push token;
 * mSipPhoneAndroid is the phone the lazy API getters below bind to.
 */
class CloudServicesManager(
        internal val mSettings: ISettings<ESetting>,
        private val mSipPhoneAndroid: SipPhoneAndroid,
        networkStateReceiver: NetworkStateReceiver) {
    /**
     * Set from the connector on the first Connected event that lists the push service;
     * pushNotificationEndpointManager is derived from it, and destroy() ends it.
     */
    var cloudPushPhone: SipPhone? = null
        private set
    /**
     * Fetched only while null, so it is obtained at most once per manager unless destroy() clears
     * it; destroy() drops it without ending it.
     */
    var cloudXmppPhone: SipPhone? = null
        private set
    /**
     * Holds the pending add-user subscription so that a new connect attempt disposes the previous
     * one before starting.
     */
    private var mAddUserDisposable: Disposable? = null
    /**
     * Overwritten on every Connected event with the token carried in that event.
     */
    var pushNotificationAuthToken: PushNotification.AuthToken? = null
        private set
    /**
     * Starts as Disconnected so the first connectToServices call passes its status gate;
     * afterwards it is set locally to Connecting and otherwise follows every status event.
     */
    private var cloudServiceStatus = CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Disconnected
    /**
     * Copy-on-write lists let notifyObservers and detachWeakObserver iterate over a snapshot while
     * entries are added or removed.
     */
    private val activeObservers = CopyOnWriteArrayList<WeakReference<ICloudServicesObserver>>()
    private val passiveObservers = CopyOnWriteArrayList<WeakReference<ICloudServicesObserver>>()

    // -1 while no push device has been created
    private var mEndpointHandle: Long = -1
    /**
     * Stays empty until a push registration succeeds.
     */
    var endpointId: String = ""
        private set
    /**
     * Resolved from the SDK on first access; these ids name the services in RequestService calls
     * and are matched against service names in status events.
     */
    private val xmppAgentServiceId: String by lazy { CpXmppAgentApi.get(mSipPhoneAndroid).GetServiceId() }
    private val pushNotificationServiceId: String by lazy { XmppPushNotificationApi.get(mSipPhoneAndroid).GetServiceId() }

    internal val cloudConnectorApi: CpCloudConnectorApi by lazy { CpCloudConnectorApi.get(mSipPhoneAndroid) }

    /**
     * Serialized so that onNext calls arriving from SDK callbacks are delivered one at a time to
     * subscribers.
     */
    internal val cloudConnectorOnAddUserResponseSubject: Subject<CloudConnector.OnAddUserResponse> = PublishSubject.create<CloudConnector.OnAddUserResponse>().toSerialized()

    /**
     * Forwards add-user responses to the subject; status changes are ignored here and handled by
     * cloudConnectorHandler instead.
     */
    private val cloudConnectorSubjectsHandler: CloudConnectorHandler = object : CloudConnectorHandler() {
        override fun onAddUserResponse(client: CpCloudConnectorApi,
                                       evt: CloudConnector.OnAddUserResponse) {
            cloudConnectorOnAddUserResponseSubject.onNext(evt)
        }

        override fun onServiceConnectionStatusChanged(
                client: CpCloudConnectorApi,
                evt: CloudConnector.OnServiceConnectionStatusChanged) { }

    }

    /**
     * Read from settings on every access, so a changed region applies to the next connect or
     * disconnect call.
     */
    private val regionCode: String
        get() = mSettings.getStr(ESetting.Region)
    /**
     * Null until cloudPushPhone exists; otherwise the API is looked up for that phone on each
     * access.
     */
    val pushNotificationEndpointManager: XmppPushNotificationApi?
        get() {
            val cloudPushPhone = this.cloudPushPhone
            return if (cloudPushPhone != null) XmppPushNotificationApi.get(cloudPushPhone) else null
        }
    val xmppAgentManager: CpXmppAgentApi?
        get() {
            val cloudXmppPhone = this.cloudXmppPhone
            return if (cloudXmppPhone != null) CpXmppAgentApi.get(cloudXmppPhone) else null
        }

    /**
     * Deferred so the add-user work runs anew for each subscription, meaning each connect attempt
     * without saved credentials issues a fresh request.
     */
    private fun addUser(): Single<AddUserResult> {
        return Single.defer(AddUserCallable(this))
    }

    /**
     * Returns null when the username is null or empty; a missing password becomes empty, e.g.
     * username "a" with no password yields Credentials("a", "").
     */
    private fun getSavedCredentials(): Credentials? {
        val username = mSettings.getStr(ESetting.CloudUserName)

        if (username.isNullOrEmpty()) {
            AccountsLog.d(TAG, "No saved credentials.")
            return null
        }

        AccountsLog.d(TAG, "Found saved credentials.")

        var password = mSettings.getStr(ESetting.CloudPassword)

        if (password.isNullOrEmpty()) {
            password = ""
        }

        return Credentials(username, password)
    }

    /**
     * Cancels any add-user request in flight, then connects right away with saved credentials or
     * first asks for new ones.
     */
    private fun obtainCredentialsAndConnectToCloudServices() {
        AccountsLog.d(TAG, "connectToCloudServices")

        with(mAddUserDisposable) {
            if (this != null) {
                dispose()
            }
        }

        val savedCredentials = getSavedCredentials()

        if (savedCredentials != null) {
            connectToServices(savedCredentials)
        } else {
            mAddUserDisposable = addUser()
                    .subscribe(
                            { result ->
                                mAddUserDisposable?.dispose()

                                // Success connects; SetupError and RemoteError only notify
                                // failure, while Timeout also rebuilds the connector in
                                // addUserTimedOut.
                                when (result) {
                                    is AddUserResult.Success -> {
                                        AccountsLog.d(TAG, "Credentials created, connecting to the cloud.")
                                        connectToServices(result.credentials)
                                    }
                                    is AddUserResult.Fail.SetupError -> {
                                        AccountsLog.e(TAG, "AddUser error - configuration error.")
                                        notifyObservers { it.onConnectionFailure() }
                                    }
                                    is AddUserResult.Fail.Timeout -> addUserTimedOut()
                                    is AddUserResult.Fail.RemoteError -> {
                                        AccountsLog.e(TAG, "AddUser error - ${result.errorDetails}")
                                        notifyObservers { it.onConnectionFailure() }
                                    }
                                }
                            },
                            { })
        }
    }

    /**
     * Requires cloudConnectorHandle to be set, which init guarantees; steps stop network
     * reconnects first so no connect starts during teardown.
     */
    fun destroy() {
        AccountsLog.d(TAG, "destroy")

        networkDisposable?.dispose()

        // Must run before cloudPushPhone is cleared, because pushNotificationEndpointManager
        // returns null without that phone and the handler would stay registered.
        pushNotificationEndpointManager?.removeHandler(pushNotificationEndpointHandler)
        cloudXmppPhone = null
        cloudPushPhone?.end()
        cloudPushPhone = null
        AccountsLog.d(TAG, "cloudDisconnect - Disconnect services")
        disconnectServices()
        cloudConnectorApi.removeHandler(cloudConnectorHandler)
        cloudConnectorApi.removeHandler(cloudConnectorSubjectsHandler)
        cloudConnectorApi.DestroyCloudConnector(cloudConnectorHandle!!)

        AccountsLog.d(TAG, "destroy done...")
    }

    /**
     * Replaces the connector handle and re-adds both handlers in the same order as init, subjects
     * handler first; cloudServiceStatus is left unchanged.
     */
    private fun addUserTimedOut() {
        AccountsLog.e(TAG, "Timed out trying to addUser")
        cloudConnectorApi.removeHandler(cloudConnectorHandler)
        cloudConnectorApi.removeHandler(cloudConnectorSubjectsHandler)
        cloudConnectorApi.DestroyCloudConnector(cloudConnectorHandle!!)
        cloudConnectorHandle = cloudConnectorApi.CreateCloudConnector()
        cloudConnectorApi.addHandler(cloudConnectorSubjectsHandler)
        cloudConnectorApi.addHandler(cloudConnectorHandler)
        notifyObservers { it.onConnectionFailure() }
    }

    /**
     * Acts only from ConnFailure, AuthFailure, Disconnected or Disconnecting; Connecting,
     * Authenticating and Connected are ignored. Setting Connecting before any SDK event means a
     * second call, e.g. from a network event right after an attach, returns early.
     */
    private fun connectToServices(credentials: Credentials) {
        when (cloudServiceStatus) {
            CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_ConnFailure, CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_AuthFailure, CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Disconnected, CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Disconnecting -> {
                cloudServiceStatus = CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Connecting

                // Each URL is the base from settings plus a path built with File.separatorChar,
                // e.g. a base ending in "host" becomes "host/login_v1" where the separator is '/'.
                val authServiceUrl = mSettings.getStr(ESetting.AuthenticationServerBaseUrl) + PUSH_SERVICES_AUTH_SRV_PATH
                val orchServiceUrl = mSettings.getStr(ESetting.OrchestrationServerBaseUrl) + PUSH_SERVICES_ORCH_SRV_PATH

                AccountsLog.d(TAG, "SetConnectionSettings: regionCode " + regionCode + ", auth "
                        + authServiceUrl + ", orch " + orchServiceUrl)

                // Settings are applied and both services requested before ConnectToServices, so
                // the connect covers both services.
                cloudConnectorApi.SetConnectionSettings(
                        cloudConnectorHandle!!, credentials.username, credentials.password,
                        regionCode, authServiceUrl, orchServiceUrl)
                cloudConnectorApi.RequestService(cloudConnectorHandle!!, regionCode, xmppAgentServiceId)
                cloudConnectorApi.RequestService(
                        cloudConnectorHandle!!, regionCode, pushNotificationServiceId)
                cloudConnectorApi.ConnectToServices(cloudConnectorHandle!!)
            }
            else -> {
            }
        }
    }

    /**
     * Leaves cloudServiceStatus untouched; it changes only when the connector reports a new
     * status.
     */
    private fun disconnectServices() {
        cloudConnectorApi.DisconnectService(cloudConnectorHandle!!, regionCode, xmppAgentServiceId)
        cloudConnectorApi.DisconnectService(cloudConnectorHandle!!, regionCode, pushNotificationServiceId)
    }

    /**
     * Duplicates are detected by identity; the connect attempt runs on every call, even for an
     * observer already attached.
     */
    fun attachWeakObserverAndConnect(observer: ICloudServicesObserver) {
        if (activeObservers.none { it.get() === observer }) {
            activeObservers.add(WeakReference(observer))
        }
        obtainCredentialsAndConnectToCloudServices()
    }

    fun attachWeakObserverButDoNotConnect(observer: ICloudServicesObserver) {
        if (passiveObservers.none { it.get() === observer }) {
            passiveObservers.add(WeakReference(observer))
        }
    }

    /**
     * Removes entries equal to the observer or already cleared from both lists; if no active
     * observer remains the services are disconnected, even when the detached observer was only
     * passive.
     */
    fun detachWeakObserver(observer: ICloudServicesObserver) {
        for (obs in activeObservers) {
            if (obs.get() == null || obs.get() === observer) {
                activeObservers.remove(obs)
            }
        }
        for (obs in passiveObservers) {
            if (obs.get() == null || obs.get() === observer) {
                passiveObservers.remove(obs)
            }
        }

        if (activeObservers.isEmpty()) {
            disconnectServices()
        }
    }

    /**
     * Active observers are called before passive ones; cleared references are skipped, and an
     * observer in both lists is called twice.
     */
    private fun notifyObservers(action: (ICloudServicesObserver) -> Unit) {
        (activeObservers + passiveObservers)
                .mapNotNull { it.get() }
                .forEach(action)
    }

    /**
     * Reflects the most recent status event or the local Connecting mark, not a live query.
     */
    val isConnected: Boolean
        get() = cloudServiceStatus == CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Connected

    interface ICloudServicesObserver {
        fun onConnected()
        fun onConnectionFailure()
        fun endpointIdArrived()
    }

    internal sealed class AddUserResult {
        internal data class Success(val credentials: Credentials) : AddUserResult()
        sealed class Fail : AddUserResult() {
            object SetupError : Fail()
            object Timeout : Fail()
            data class RemoteError(val errorDetails: String) : Fail()
        }
    }

    /**
     * Built from settings in getSavedCredentials or carried by AddUserResult.Success.
     */
    internal data class Credentials(val username: String, var password: String)

    /**
     * Records each reported status, sets up phones and the push device on Connected, then notifies
     * observers by status.
     */
    private val cloudConnectorHandler: CloudConnectorHandler = object : CloudConnectorHandler.CloudConnectorHandlerAdapter() {
        override fun onServiceConnectionStatusChanged(
                cpCloudConnectorApi: CpCloudConnectorApi,
                evt: CloudConnector.OnServiceConnectionStatusChanged) {
            Log.d(TAG, "onServiceConnectionStatusChanged: ${evt.dumpToString()}")

            val connectionStatus = evt.serviceConnectionStatusEvent.connectionStatus
            cloudServiceStatus = connectionStatus
            AccountsLog.d(TAG, "evt Status = $connectionStatus")

            if (connectionStatus == CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Connected) {
                pushNotificationAuthToken = evt.serviceConnectionStatusEvent.authToken
                val services = evt.serviceConnectionStatusEvent.serviceDescriptions.map { it.service }

                // The phone is fetched only when the event lists the XMPP service and none is held
                // yet; a null result is reported through CrashInDebug and retried on the next
                // Connected event.
                if (services.contains(xmppAgentServiceId) && cloudXmppPhone == null) {
                    cloudXmppPhone = cloudConnectorApi.GetPhoneForService(
                            cloudConnectorHandle!!,
                            regionCode,
                            xmppAgentServiceId)

                    if (cloudXmppPhone == null) {
                        CrashInDebug.with(TAG, "Unable to retrieve phone for service - $xmppAgentServiceId")
                    }
                }

                // Inside this branch the push phone is fetched if missing, then the device is set
                // up only if no endpoint handle exists yet.
                if (evt.serviceConnectionStatusEvent.serviceDescriptions.map { it.service }.
                                contains(pushNotificationServiceId)) {
                    if (cloudPushPhone == null) {
                        cloudPushPhone = cloudConnectorApi.GetPhoneForService(
                                cloudConnectorHandle!!,
                                regionCode,
                                pushNotificationServiceId)

                        if (cloudPushPhone == null) {
                            CrashInDebug.with(TAG, "Unable to retrieve phone for service - $pushNotificationServiceId")
                        }
                    }

                    // The -1 sentinel makes device creation and registration happen once; a
                    // registration failure resets it so the next Connected event tries again.
                    if (mEndpointHandle == -1L) {
                        val pushMgr = pushNotificationEndpointManager

                        if (pushMgr != null) {
                            mEndpointHandle = pushMgr.CreateDevice()
                            AccountsLog.d(TAG, "Endpoint handle = $mEndpointHandle")

                            // The push token is read from settings at registration time; the
                            // handler is added before RegisterDevice so the result event is not
                            // missed.
                            var token = mSettings.getStr(ESetting.GcmRegistrationId)
                            AccountsLog.d(TAG, "Registering with push token = $token")
                            pushMgr.addHandler(pushNotificationEndpointHandler)
                            pushMgr.RegisterDevice(mEndpointHandle, 20, token, "")
                        } else {
                            CrashInDebug.with(TAG, "No pushNotificationEndpointManager.")
                        }
                    }
                }
            }

            // Exhaustive over the statuses; intermediate states notify no one.
            return when (connectionStatus) {
                CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Connected -> notifyObservers { it.onConnected() }
                CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_AuthFailure,
                CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_ConnFailure ->
                    notifyObservers { it.onConnectionFailure() }
                CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Disconnecting,
                CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Disconnected,
                CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Connecting,
                CloudConnector.ServiceConnectionStatus.ServiceConnectionStatus_Authenticating -> Unit
            }
        }
    }

    /**
     * Both callbacks remove this handler, so one registration result is handled per RegisterDevice
     * call.
     */
    private val pushNotificationEndpointHandler: PushNotificationHandler = object : PushNotificationHandler() {
        override fun onPushRegistrationSuccess(api: XmppPushNotificationApi,
                                               evt: PushNotification.PushNotificationEvents.PushRegistrationSuccessEvent) {
            pushNotificationEndpointManager?.removeHandler(this)
            AccountsLog.d(TAG, "onPushRegistrationSuccess handle = " + evt.endpointHandle.toString() + " Id = " + evt.endpointId)
            endpointId = evt.endpointId
            notifyObservers { it.endpointIdArrived() }
        }

        override fun onPushRegistrationFailure(api: XmppPushNotificationApi,
                                               evt: PushNotification.PushNotificationEvents.PushRegistrationFailureEvent) {
            pushNotificationEndpointManager?.removeHandler(this)
            AccountsLog.d(TAG, "onPushRegistrationFailure handle = " + evt.endpointHandle.toString())
            // Allows a new device to be created and registered on the next Connected event.
            mEndpointHandle = -1
        }
    }

    private var networkDisposable: Disposable? = null

    internal var cloudConnectorHandle: Int? = null

    /**
     * networkDisposable and cloudConnectorHandle are declared above this block, so their null
     * initializers run first and do not overwrite the assignments here; the handlers above are
     * also already built when added.
     */
    init {
        networkDisposable = networkStateReceiver.networkEventFlowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { event -> if (event.hasNetwork && activeObservers.any()) {
                            obtainCredentialsAndConnectToCloudServices()
                        } },
                        onError = { },
                        onComplete = { })

        // Every call that passes cloudConnectorHandle with !! depends on this assignment. After an
        // addUser timeout or error the connector is created again and the handle replaced. Once the
        // connector is destroyed in destroy(), the handle is not cleared, so later calls still
        // pass the old value.
        cloudConnectorHandle = cloudConnectorApi.CreateCloudConnector()

        // The subjects handler is registered before the status handler, matching the order used in
        // addUserTimedOut.
        cloudConnectorApi.addHandler(cloudConnectorSubjectsHandler)
        cloudConnectorApi.addHandler(cloudConnectorHandler)
    }

    companion object {
        /**
         * These paths are prefixed with File.separatorChar and appended to base URLs from
         * settings.
         */
        private const val TAG = "CloudServicesManager"
        /**
         * The url postfix for add user web service
         */
        internal val PUSH_SERVICES_ADD_USER_PATH = File.separatorChar.toString() + "addUser"
        private val PUSH_SERVICES_ORCH_SRV_PATH = File.separatorChar.toString() + "jsonApi"
        private val PUSH_SERVICES_AUTH_SRV_PATH = File.separatorChar.toString() + "login_v1"
    }
}
