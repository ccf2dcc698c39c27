/*
 * Keeps one account's server-side call-feature settings and a directory contact list, fetched
 * through BroadWorksConnectionManager on background threads. When the selected SIP account
 * registers and the feature gate passes, the account state observer stores the credentials on that
 * account and calls reloadAllBroadWorksData. That reload fetches the available-services list, then
 * the contact pages, then each supported service's settings. Getters return clone() of the cached
 * objects. Setters push to the server on a new thread and replace the cache only on success.
 * Results reach IBroadworksObserver listeners through the SyncObservableDelegate, and all shared
 * fields are plain fields written from worker threads, except mDirectoryContactsData, which is
 * @Volatile.
 */
package com.lanvino.common.controller.broadworks

import android.content.Context
import android.text.TextUtils
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.billing.IBillingCtrlActions
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.contacts.bw.BWContactDataObject
import com.lanvino.common.controller.license.EBaseLicenseType
import com.lanvino.common.controller.license.LicenseUtil
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.broadworks.BroadWorksConnectionManager
import com.lanvino.common.util.broadworks.BroadWorksObjectConversion
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhere
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhereLocation
import com.lanvino.common.util.broadworks.`object`.CallForwardingAlways
import com.lanvino.common.util.broadworks.`object`.CallForwardingBusy
import com.lanvino.common.util.broadworks.`object`.CallForwardingNoAnswer
import com.lanvino.common.util.broadworks.`object`.DoNotDisturb
import com.lanvino.common.util.broadworks.`object`.RemoteOffice
import com.lanvino.common.util.broadworks.`object`.Service
import com.lanvino.common.util.broadworks.`object`.SimultaneousRingPersonal
import java.util.ArrayList
import java.util.Collections

/**
 * Building an instance registers the account observer and, if the gate in isBroadworksFullEnabled
 * is already open, starts network loading at once.
 */
class BroadworksModule(

    private val settings: ISettings<ESetting>,
    private val context: Context,
    private val accounts: IAccounts,
    private val billingCtrl: IBillingCtrlActions,
    private val mNetworkStateReceiver: NetworkStateReceiver,
    private val mToaster: Toaster
) {
    /**
     * Services the server reports for the user; isServiceSupported matches names against it. It
     * starts empty, so every service check is false until the first successful load.
     */
    private var mAvailableServices: List<Service> = ArrayList()

    /**
     * Cached service settings; null means not loaded yet, not supported, failed to load, or
     * cleared by destroyData.
     */
    private var mCallForwardingAlways: CallForwardingAlways? = null
    private var mCallForwardingBusy: CallForwardingBusy? = null
    private var mCallForwardingNoAnswer: CallForwardingNoAnswer? = null
    private var mDoNotDisturb: DoNotDisturb? = null
    private var mRemoteOffice: RemoteOffice? = null
    private var mSimultaneousRingPersonal: SimultaneousRingPersonal? = null
    private var mBroadWorksAnywhere: BroadWorksAnywhere? = null

    /**
     * Non-null while a contact load thread runs; reloadContactData uses it to allow only one such
     * thread at a time.
     */
    private var mRunningReloadContactDataThread: Thread? = null

    private val mObservers = SyncObservableDelegate<IBroadworksObserver>()
    @Volatile
    private var mDirectoryContactsData = ArrayList<BWContactDataObject>()

    private val accountsStateObserver: IAccountsStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            // Acts only when a SIP account reaches Registered and the feature gate passes; every
            // other state change is ignored.
            if (account.type == EAccountType.Sip && state == ERegistrationState.Registered && isBroadworksFullEnabled) {
                try {
                    // Because the gate above needs FeatureBroadWorks, the getter either returns an
                    // account or throws; any exception in this block is only logged.
                    val bwAccount = broadWorksAccount!!
                    // Only the account selected for the feature gets credentials written and
                    // triggers a reload.
                    if (account.id == bwAccount.id) {
                        // XSI credentials win; each empty one falls back to its provisioning
                        // counterpart on its own. For example, an empty XSI password with a set
                        // XSI username gives the XSI username plus the provisioning password.
                        var username = settings.getStr(ESetting.BroadWorksXsiUsername)
                        var password = settings.getStr(ESetting.BroadWorksXsiPassword)
                        if (TextUtils.isEmpty(username)) {
                            username = settings.getStr(ESetting.ProvisioningUsername)
                        }
                        if (TextUtils.isEmpty(password)) {
                            password = settings.getStr(ESetting.ProvisioningPassword)
                        }
                        // If either value is still null, nothing is saved and no reload starts.
                        if (username == null || password == null) {
                            return
                        }
                        // The credentials are written to the account before the reload because
                        // getBWUserName and getBWPassword read them back from the account on the
                        // worker threads.
                        val data = bwAccount.data
                        val transaction = data.transaction
                        transaction.set(EAccountSetting.BwUserName, username)
                        transaction.set(EAccountSetting.BwPassword, password)
                        accounts.updateAccount(bwAccount, transaction)
                        reloadAllBroadWorksData()
                    }
                } catch (e: Exception) {
                    Log.i("BroadworksModule", e.message)
                }
            }
        }

        // Channel-level changes are not used here.
        override fun onChannelStateChanged(
            account: Account, channel: AbstractRegistrationManager.RegistrationChannelId,
            state: IRegistrationChannelState
        ) {
        }
    }

    /**
     * The observer is attached before the first reload, so a later registration can start loading
     * even when this first call does nothing because the gate is closed.
     */
    init {
        accounts.attachStateObserver(accountsStateObserver)
        reloadAllBroadWorksData()
    }

    /**
     * True only when both feature flags are on and one of these holds: a free or trial base
     * license, the auto-buy flag, or a purchased feature item. For example, both flags on with a
     * paid license, no auto-buy and no purchase gives false.
     */
    val isBroadworksFullEnabled: Boolean
        get() {
            val enabled = settings.getBool(ESetting.FeatureBroadWorks) && settings.getBool(ESetting.BroadWorksEnabled)

            return enabled && (LicenseUtil.getAppBaseLicenseType(context) == EBaseLicenseType.eFree ||
                    LicenseUtil.getAppBaseLicenseType(context) == EBaseLicenseType.eTrial ||
                    settings.getBool(ESetting.FeatureAutoBuyBW) ||
                    billingCtrl.isPurchased(EBillingItem.BroadWorksFeature))
        }

    /**
     * Linear, case-insensitive name match, so "do not disturb" matches a service named "Do Not
     * Disturb". It returns false while the list is empty.
     */
    fun isServiceSupported(serviceName: String): Boolean {
        for (s in mAvailableServices) {
            if (s.name.equals(serviceName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * One worker thread runs the steps in order: services list, contact reload (which starts its
     * own thread and runs alongside), optional call-log entry, then service settings. The services
     * list must come first because reloadBWServiceManagement decides what to load from it.
     */
    fun reloadAllBroadWorksData() {
        if (isBroadworksFullEnabled) {
            Thread(Runnable {
                try {
                    mAvailableServices = BroadWorksConnectionManager.loadAvailableServices(getBWUserName(), getBWPassword(), getBWServer())
                } catch (e: Exception) {
                    Log.w("BroadworksModule", e.message)
                    (mAvailableServices as ArrayList<Service>).clear()
                }
                reloadContactData()
                if (settings.getBool(ESetting.BroadWorksEnterpriseCallLog)) {
                    // When the enterprise call-log setting is on, a new default CallLogEntity is
                    // put into the call log repository.
                    BriaGraph.callLogRepo.put(CallLogEntity())
                }
                reloadBWServiceManagement()
            }, "reloadAllBroadWorksData").start()
        }
    }

    /**
     * Returns at once if a contact load thread is already running. Otherwise it starts one that
     * pages through the directory and publishes the sorted result.
     */
    fun reloadContactData() {
        if (mRunningReloadContactDataThread != null) {
            Log.i("BroadworksModule", "reloadContactData: in progress, return")
            return
        }

        try {
            val r = Runnable {

                val fullData = ArrayList<BWContactDataObject>()
                // Pages of 100 contacts are requested until the server's total is reached; the first failure stops loading
                var index = 1
                // The starting total of 10 only lets the loop begin; the first page replaces it
                // with the server's count. With 250 records, the loop requests pages at index 1,
                // 101 and 201, the last page returns 50, index becomes 251, and the loop stops.
                var total = 10

                while (index <= total) {
                    try {
                        Log.i("BroadworksModule", "reloadContactData: start load page i=" + index)
                        val enterprise = BroadWorksConnectionManager.loadEnterprise(getBWUserName(), getBWPassword(), getBWServer(), index, 100)
                        Log.i(
                            "BroadworksModule", "reloadContactData: page i=" + enterprise.startIndex + ", n=" + enterprise.numberOfRecords
                                    + " of " + enterprise.totalAvailableRecords + " records was successfully loaded"
                        )
                        // The next index comes from the server's reply, not from the requested
                        // page size.
                        index = enterprise.startIndex + enterprise.numberOfRecords
                        total = enterprise.totalAvailableRecords
                        fullData.addAll(BroadWorksObjectConversion.toDataObjects(enterprise))
                    } catch (e: Exception) {
                        Log.i("BroadworksModule", "fail connection to server=${getBWServer()}")
                        // A failed page ends loading, but the pages already fetched are still
                        // sorted and published.
                        break
                    }
                }
                // Sorting uses BWContactDataObject's natural ordering.
                Collections.sort(fullData)

                // The list is built locally and swapped in whole, so readers see either the old
                // list or the complete new one.
                mDirectoryContactsData = fullData

                Log.i("BroadworksModule", "reloadContactData: complete, size is=" + mDirectoryContactsData.size)


                fireOnBWContactListUpdated()
                // The guard is cleared only after observers are notified, so a reloadContactData
                // call made from inside onBWContactListUpdated still returns early.
                mRunningReloadContactDataThread = null
            }
            val thread = Thread(r, "ReloadContactDataThread")
            // The field is set before start(), so a call arriving while the thread is starting is
            // refused.
            mRunningReloadContactDataThread = thread
            thread?.start()

        } catch (e: Exception) {
            Log.i("BroadworksModule", e.message)
        }

    }

    /**
     * destroyData runs first on the calling thread, which empties the caches and the contact list
     * reference. A new thread then fetches each supported service in a fixed order.
     */
    private fun reloadBWServiceManagement() {
        destroyData()

        Thread(Runnable {
            try {
                // Each doLoad method catches its own exceptions, so one failing service shows its
                // own message while the rest still load.
                if (isServiceSupported("BroadWorks Anywhere") == true) {
                    doLoadBroadWorksAnywhere()
                }
                if (isServiceSupported("Call Forwarding Always") == true) {
                    doLoadCallForwardingAlways()
                }
                if (isServiceSupported("Call Forwarding Busy") == true) {
                    doLoadCallForwardingBusy()
                }
                if (isServiceSupported("Call Forwarding No Answer") == true) {
                    doLoadCallForwardingNoAnswer()
                }
                if (isServiceSupported("Do Not Disturb") == true) {
                    doLoadDoNotDisturb()
                }
                if (isServiceSupported("Remote Office") == true) {
                    doLoadRemoteOffice()
                }
                if (isServiceSupported("Simultaneous Ring Personal") == true) {
                    doLoadSimultaneousRingPersonal()
                }
            } catch (e: Exception) {
                var errorMsg = e.localizedMessage
                // When the active network type is NONE, the raw exception text is replaced with
                // the localized no-network message.
                if (NetworkStateReceiver.ENetworkType.NONE === mNetworkStateReceiver.activeNetworkEvent.networkType) {
                    errorMsg = context.getString(R.string.tNoDataNetworkAvailable)
                }
                showMessage(errorMsg)
            }
            // Observers get onDataChanged and then onReloadDataFinished after the attempts,
            // whether they succeeded or failed.
            fireOnDataChanged()
            fireOnReloadDataFinished()
        }, "reloadBWServiceManagement").start()
    }

    /**
     * Same pattern as the other doLoad methods: fetch and cache the result; on failure set the
     * cache to null and show the error text.
     */
    private fun doLoadBroadWorksAnywhere() {
        try {
            mBroadWorksAnywhere = BroadWorksConnectionManager.loadBroadWorksAnywhere(getBWUserName(), getBWPassword(), getBWServer())
        } catch (e: Exception) {
            mBroadWorksAnywhere = null
            val errorMsg = e.localizedMessage
            showMessage(errorMsg)
        }

    }

    private fun doLoadCallForwardingAlways() {
        try {
            mCallForwardingAlways = BroadWorksConnectionManager.loadCallForwardingAlways(getBWUserName(), getBWPassword(), getBWServer())
        } catch (e: Exception) {
            mCallForwardingAlways = null
            val errorMsg = e.localizedMessage
            showMessage(errorMsg)
        }

    }

    /**
     * Fetch-and-cache for call forwarding on busy, with the same failure handling.
     */
    private fun doLoadCallForwardingBusy() {
        try {
            val clone = BroadWorksConnectionManager.loadCallForwardingBusy(getBWUserName(), getBWPassword(), getBWServer())
            mCallForwardingBusy = clone
        } catch (e: Exception) {
            mCallForwardingBusy = null
            val errorMsg = e.localizedMessage
            showMessage(errorMsg)
        }

    }

    /**
     * Fetch-and-cache for call forwarding on no answer, with the same failure handling.
     */
    private fun doLoadCallForwardingNoAnswer() {
        try {
            val clone = BroadWorksConnectionManager.loadCallForwardingNoAnswer(getBWUserName(), getBWPassword(), getBWServer())
            mCallForwardingNoAnswer = clone
        } catch (e: Exception) {
            mCallForwardingNoAnswer = null
            val errorMsg = e.localizedMessage
            showMessage(errorMsg)
        }

    }

    private fun doLoadDoNotDisturb() {
        try {
            mDoNotDisturb = BroadWorksConnectionManager.loadDoNotDisturb(getBWUserName(), getBWPassword(), getBWServer())
        } catch (e: Exception) {
            mDoNotDisturb = null
            val errorMsg = e.localizedMessage
            showMessage(errorMsg)
        }

    }

    /**
     * Fetch-and-cache for remote office, with the same failure handling.
     */
    private fun doLoadRemoteOffice() {
        try {
            mRemoteOffice = BroadWorksConnectionManager.loadRemoteOffice(getBWUserName(), getBWPassword(), getBWServer())
        } catch (e: Exception) {
            mRemoteOffice = null
            val errorMsg = e.localizedMessage
            showMessage(errorMsg)
        }

    }

    private fun doLoadSimultaneousRingPersonal() {
        try {
            mSimultaneousRingPersonal = BroadWorksConnectionManager.loadSimultaneousRingPersonal(getBWUserName(), getBWPassword(), getBWServer())
        } catch (e: Exception) {
            mSimultaneousRingPersonal = null
            val errorMsg = e.localizedMessage
            showMessage(errorMsg)
        }

    }

    /**
     * Returns clone() of the cached object, or null when nothing is cached. Like the other
     * getters, it does not fetch from the server.
     */
    fun getBroadWorksAnywhere(): BroadWorksAnywhere? {
        var brodBroadWorksAnywhere: BroadWorksAnywhere? = null
        if (mBroadWorksAnywhere != null) {
            brodBroadWorksAnywhere = mBroadWorksAnywhere!!.clone()
        }
        return brodBroadWorksAnywhere
    }

    /**
     * Returns at once; the server call runs on a new thread. The cache takes the passed object
     * only after the server accepts it, and success notifies no observer. On failure the cache
     * keeps the old value, the error is shown, and onDataChanged lets listeners re-read it.
     */
    @Throws(Exception::class)
    fun setBroadWorksAnywhere(broadWorksAnywhere: BroadWorksAnywhere?) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.setBroadWorksAnywhere(broadWorksAnywhere, getBWUserName(), getBWPassword(), getBWServer())
                mBroadWorksAnywhere = broadWorksAnywhere
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "SetBroadWorksAnywhereThread").start()
    }

    /**
     * Refetches on a new thread and fires onDataChanged afterwards, whether the fetch succeeded or
     * failed.
     */
    @Throws(Exception::class)
    fun loadBroadWorksAnywhere() {
        Thread(Runnable {
            doLoadBroadWorksAnywhere()
            fireOnDataChanged()
        }, "LoadBroadWorksAnywhereThread").start()
    }

    /**
     * After a successful delete, the location list is refreshed through loadBroadWorksAnywhere,
     * which starts one more thread. A failed delete only shows the error and fires onDataChanged.
     */
    @Throws(Exception::class)
    fun deleteBWBroadWorksAnywhereLocation(number: String) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.deleteBroadWorksAnywhereLocation(getBWUserName(), getBWPassword(), getBWServer(), number)
                loadBroadWorksAnywhere()
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "DeleteBroadWorksAnywhereLocationThread").start()
    }

    /**
     * Same flow as the delete: create on the server, then refresh the cache, or on failure show
     * the error and notify.
     */
    @Throws(Exception::class)
    fun createBWBroadWorksAnywhereLocation(location: BroadWorksAnywhereLocation?) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.createBroadWorksAnywhereLocation(location, getBWUserName(), getBWPassword(), getBWServer())
                loadBroadWorksAnywhere()
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "CreateBroadWorksAnywhereLocationThread").start()
    }

    fun getCallForwardingAlways(): CallForwardingAlways? {
        var callForwardingAlways: CallForwardingAlways? = null
        if (mCallForwardingAlways != null) {
            callForwardingAlways = mCallForwardingAlways!!.clone()
        }
        return callForwardingAlways
    }

    /**
     * Same flow as setBroadWorksAnywhere: send on a worker thread and cache only on success.
     */
    @Throws(Exception::class)
    fun setCallForwardingAlways(callForwardingAlways: CallForwardingAlways?) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.setCallForwardingAlways(callForwardingAlways, getBWUserName(), getBWPassword(), getBWServer())
                mCallForwardingAlways = callForwardingAlways
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "SetCallForwardingAlwaysThread").start()
    }

    fun getCallForwardingBusy(): CallForwardingBusy? {
        var callForwardingBusy: CallForwardingBusy? = null
        if (mCallForwardingBusy != null) {
            callForwardingBusy = mCallForwardingBusy!!.clone()
        }
        return callForwardingBusy
    }

    @Throws(Exception::class)
    fun setCallForwardingBusy(callForwardingBusy: CallForwardingBusy?) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.setCallForwardingBusy(callForwardingBusy, getBWUserName(), getBWPassword(), getBWServer())
                mCallForwardingBusy = callForwardingBusy
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "SetCallForwardingBusyThread").start()
    }

    fun getCallForwardingNoAnswer(): CallForwardingNoAnswer? {
        var callForwardingNoAnswer: CallForwardingNoAnswer? = null
        if (mCallForwardingNoAnswer != null) {
            callForwardingNoAnswer = mCallForwardingNoAnswer!!.clone()
        }
        return callForwardingNoAnswer
    }

    @Throws(Exception::class)
    fun setCallForwardingNoAnswer(callForwardingNoAnswer: CallForwardingNoAnswer?) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.setCallForwardingNoAnswer(callForwardingNoAnswer, getBWUserName(), getBWPassword(), getBWServer())
                mCallForwardingNoAnswer = callForwardingNoAnswer
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "SetCallForwardingNoAnswerThread").start()
    }

    fun getDoNotDisturb(): DoNotDisturb? {
        var doNotDisturb: DoNotDisturb? = null
        if (mDoNotDisturb != null) {
            doNotDisturb = mDoNotDisturb!!.clone()
        }
        return doNotDisturb
    }

    /**
     * Same asynchronous send-then-cache flow for Do Not Disturb.
     */
    @Throws(Exception::class)
    fun setDoNotDisturb(doNotDisturb: DoNotDisturb?) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.setDoNotDisturb(doNotDisturb, getBWUserName(), getBWPassword(), getBWServer())
                mDoNotDisturb = doNotDisturb
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "SetDoNotDisturbThread").start()
    }

    fun getRemoteOffice(): RemoteOffice? {
        var remoteOffice: RemoteOffice? = null
        if (mRemoteOffice != null) {
            remoteOffice = mRemoteOffice!!.clone()
        }
        return remoteOffice
    }

    @Throws(Exception::class)
    fun setRemoteOffice(remoteOffice: RemoteOffice?) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.setRemoteOffice(remoteOffice, getBWUserName(), getBWPassword(), getBWServer())
                mRemoteOffice = remoteOffice
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "SetRemoteOfficeThread").start()
    }

    fun getSimultaneousRingPersonal(): SimultaneousRingPersonal? {
        var simultaneousRingPersonal: SimultaneousRingPersonal? = null
        if (mSimultaneousRingPersonal != null) {
            simultaneousRingPersonal = mSimultaneousRingPersonal!!.clone()
        }
        return simultaneousRingPersonal
    }

    @Throws(Exception::class)
    fun setSimultaneousRingPersonal(simultaneousRingPersonal: SimultaneousRingPersonal?) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.setSimultaneousRingPersonal(simultaneousRingPersonal, getBWUserName(), getBWPassword(), getBWServer())
                mSimultaneousRingPersonal = simultaneousRingPersonal
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
                fireOnDataChanged()
            }
        }, "SetSimultaneousRingPersonalThread").start()
    }

    /**
     * Sends the request on a new thread. A failure only shows the error text; no observer is
     * notified.
     */
    @Throws(Exception::class)
    fun callEnterpriseNumber(phoneNumber: String) {
        Thread(Runnable {
            try {
                BroadWorksConnectionManager.callEnterpriseNumber(phoneNumber, getBWUserName(), getBWPassword(), getBWServer())
            } catch (e: Exception) {
                val errorMsg = e.localizedMessage
                showMessage(errorMsg)
            }
        }, "CallEnterpriseNumberThread").start()
    }

    /**
     * Null when the feature flag is off. Otherwise it looks up the stored account id; if that
     * finds nothing, it falls back to the primary account and saves that account's identifier as
     * the new id. It throws when there is no primary account either.
     */
    val broadWorksAccount: Account?
        @Throws(Exception::class)
        get() {
            if (settings.getBool(ESetting.FeatureBroadWorks)) {
                var account = accounts.getAccount(settings.getStr(ESetting.BroadWorksAccountId))
                if (account == null) {
                    account = accounts.primaryAccount
                    if (account != null) {
                        settings.set(ESetting.BroadWorksAccountId, account.identifier)
                    } else {
                        throw Exception("No BroadWorks and no primary account defined.")
                    }
                }
                return account
            }
            return null
        }

    /**
     * This is the current internal list, not a copy. The reload thread replaces it with a new list.
     */
    val fullData: ArrayList<BWContactDataObject>
        get() = mDirectoryContactsData

    /**
     * Linear search of the current list for the first entry whose userID matches id, ignoring
     * case. Entries with a null userID are skipped, and a null id matches nothing.
     */
    fun getBWContactByID(id: String?): BWContactDataObject? {
        Log.i("BroadworksModule", "getBWContactByID $id")
        for (c in mDirectoryContactsData) {
            if (c.userID != null && c.userID!!.equals(id, ignoreCase = true)) {
                return c
            }
        }
        return null
    }

    /**
     * Reads the value stored on the account by the state observer. It throws when the account
     * lookup throws or when the feature flag is off.
     */
    @Throws(Exception::class)
    fun getBWUserName(): String {
        return broadWorksAccount!!.getStr(EAccountSetting.BwUserName)
    }

    @Throws(Exception::class)
    fun getBWPassword(): String {
        return broadWorksAccount!!.getStr(EAccountSetting.BwPassword)
    }

    /**
     * The server comes from a global setting, not from the account.
     */
    fun getBWServer(): String {
        return settings.getStr(ESetting.BroadWorksXsiServer)
    }

    private fun fireOnBWContactListUpdated() {
        notifyObserver(FireOnBWContactListUpdated())
    }

    private fun fireOnDataChanged() {
        notifyObserver(Companion.FireOnDataChanged())
    }

    private fun fireOnReloadDataFinished() {
        notifyObserver(FireOnReloadDataFinished())
    }

    /**
     * Every fire call in this class is made from one of the background threads it starts.
     */
    private fun notifyObserver(notification: INotificationAction<IBroadworksObserver>) {
        mObservers.notifyObservers(notification)
    }

    /**
     * Listeners register here for contact-list, data-changed and reload-finished events.
     */
    fun getObservable(): IObservable<IBroadworksObserver> {
        return mObservers
    }

    /**
     * Builds 100 entries whose twelve constructor values are all "test0" through "test99".
     */
    private val fakeList: ArrayList<BWContactDataObject>
        get() {
            val list = ArrayList<BWContactDataObject>()
            for (i in 0..99) {
                val s = "test$i"
                list.add(BWContactDataObject(s, s, s, s, s, s, s, s, s, s, s, s))
            }
            return list
        }

    /**
     * The contact list gets a new empty list rather than being cleared in place, so code holding
     * the old reference keeps its contents. The available-services list is left as it is.
     */
    fun destroyData() {
        mDirectoryContactsData = ArrayList()

        mCallForwardingAlways = null
        mCallForwardingBusy = null
        mCallForwardingNoAnswer = null
        mDoNotDisturb = null
        mRemoteOffice = null
        mSimultaneousRingPersonal = null
        mBroadWorksAnywhere = null
    }

    /**
     * Logs the message as a warning and passes it to the toaster's long-toast-in-foreground call.
     */
    private fun showMessage(message: String) {
        Log.w("BroadworksModule", message)
        mToaster.toastLongWhenInForeground(message)
    }

    /**
     * Each notification class calls one observer method; a new instance is created for every fire.
     */
    companion object {
        private class FireOnBWContactListUpdated : INotificationAction<IBroadworksObserver> {
            override fun execute(target: IBroadworksObserver) =
                target.onBWContactListUpdated()
        }

        private class FireOnDataChanged : INotificationAction<IBroadworksObserver> {
            override fun execute(target: IBroadworksObserver) =
                target.onDataChanged()
        }

        private class FireOnReloadDataFinished : INotificationAction<IBroadworksObserver> {
            override fun execute(target: IBroadworksObserver) =
                target.onReloadDataFinished()
        }
    }
}
