/*
 * Keeps a remote sync module alive only while the sync settings are complete and at least one SIP
 * account exists, and sends call log changes either to that module or to a local sync table. The
 * settings observer, the accounts observer and onSipPhoneReady all call invalidate, which decides
 * whether to create or dispose the module. The module's state stream is relayed through stateSub
 * and cached in currentState. onSipPhoneReady must run before a module can be created, because
 * creation needs api. Without a module, each add, markAsSeen and delete call stores one SyncEntity
 * per id with the matching Action.
 */
package com.lanvino.common.controller.calllog.remote

import android.content.Context

import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogBaseDao
import com.lanvino.common.controller.calllog.db.calllogtable.HardDelete
import com.lanvino.common.controller.calllog.db.synctable.Action
import com.lanvino.common.controller.calllog.db.synctable.SyncDao
import com.lanvino.common.controller.calllog.db.synctable.SyncEntity
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.android.BackgroundOrForegroundObservable
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.SipRemoteSyncApi
import com.rendator.sdk.android.SipPhoneAndroid

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class CallLogRemoteStorage (private val settings: Settings,
                            private val accounts: IAccounts,
                            private val baseDao: CallLogBaseDao,
                            private val hardDelete: HardDelete,
                            private val syncDao: SyncDao,
                            private val context: Context,
                            private val bacForObs: BackgroundOrForegroundObservable

) : ISettingsObserver, IAccountsChangeObserver {

    private val TAG = "CallLogRemoteStorage"

    /**
     * Non-null only between a createModule call that had an api and the next disposeModule; while
     * it is null, writes go to syncDao instead.
     */
    private var module: Module? = null
    private var api: SipRemoteSyncApi? = null
    private var stateDisposable: Disposable? = null
    /**
     * The subject outlives every module, so subscribers to state keep receiving states when the
     * module is disposed and created again.
     */
    private val stateSub = PublishSubject.create<ERemoteSyncState>()

    init {
        // Only changes to these four settings reach onSettingsChanged.
        settings.attachWeakObserver(this,
                mutableSetOf(
                        ESetting.FeatureRemoteSync,
                        ESetting.UseCallHistoryStrettoSync,
                        ESetting.CallHistoryStrettoSyncUrl,
                        ESetting.CallHistoryStrettoSyncPassword
                ))

        accounts.attachChangeObserver(this)
    }

    fun onSipPhoneReady(phone: SipPhoneAndroid) {
        // Until this runs, api is null and createModule leaves module null, so earlier invalidate
        // calls create nothing.
        api = SipRemoteSyncApi.get(phone)
        invalidate()
    }

    override fun onSettingsChanged(changedSettings: MutableSet<ESetting>) {
        invalidate()
    }

    override fun onAccountsChanged(changes: AccountsChangeInfo) {
        // Only added or removed accounts can change whether any SIP account exists, so other
        // account changes are ignored.
        if (changes.hasAddedAccounts() || changes.hasRemovedAccounts()) {
            invalidate()
        }
    }

    private fun invalidate() {
        // Creation is checked first, and the destroy check runs only when creation does not apply.
        // Example: module null, all four settings usable and one SIP account, so the module is
        // created.
        when {
            shouldCreateModule() -> createModule()
            shouldDestroyModule() -> disposeModule()
        }
    }

    private fun shouldCreateModule(): Boolean {
        val moduleCanBeCreated = module == null && canUseSync()
        return moduleCanBeCreated && accounts.getAccounts { it.type == EAccountType.Sip }.isNotEmpty()
    }

    private fun shouldDestroyModule(): Boolean {
        val moduleCanBeDestroyed = module != null && !canUseSync()
        // The account test is joined with OR, so having no SIP accounts picks destroy even when
        // sync is usable or module is already null; in that last case disposeModule only logs and
        // clears fields.
        return moduleCanBeDestroyed || accounts.getAccounts { it.type == EAccountType.Sip }.isEmpty()
    }

    private fun canUseSync(): Boolean {
        // All four must hold, so an empty URL or password turns sync off even when both flags are
        // on.
        return settings.getBool(ESetting.FeatureRemoteSync)
                && settings.getBool(ESetting.UseCallHistoryStrettoSync)
                && settings.getStr(ESetting.CallHistoryStrettoSyncUrl).isNotEmpty()
                && settings.getStr(ESetting.CallHistoryStrettoSyncPassword).isNotEmpty()
    }

    private fun createModule() {
        Log.d(TAG, "Creating module")
        module = api?.let {Module(it, bacForObs, accounts, settings, baseDao, hardDelete, syncDao, context)}
        if (module == null) {
            Log.d(TAG, "Filed! SipRemoteSyncApi is null")
        } else {
            Log.d(TAG, "Module created successfully")
            // Each emitted state is cached in currentState before it is forwarded to stateSub
            // subscribers.
            stateDisposable = module?.state?.subscribe(
                    {
                        currentState = it
                        stateSub.onNext(it)
                    },
                    {
                        CrashInDebug.with(TAG, "Module state stream", it)
                    }
            )
        }
    }

    private fun disposeModule() {
        Log.d(TAG, "Destroying module")
        module?.dispose()
        module = null
        // Disposing the subscription stops the relay, while currentState keeps the last state
        // received.
        stateDisposable?.dispose()
    }

    fun destroy() {
        Log.d(TAG, "Destroy called")
        disposeModule()
        settings.detachObserver(this)
        accounts.detachChangeObserver(this)
    }

    /**
     * hide exposes only an Observable, so callers cannot push states into the subject.
     */
    val state : Observable<ERemoteSyncState> = stateSub.toSerialized().hide()
    var currentState = ERemoteSyncState.Disconnected
        private set

    // Without a module the action is stored in the sync table instead
    fun add(id: Long) {
        // module is read once into a local, so the null check and the call use the same instance.
        val m = module
        if (m == null) {
            syncDao.put(SyncEntity(item_id = id, action = Action.SYNC_ITEM))
        } else {
            m.add(id)
        }
    }

    fun add(id: List<Long>) {
        val m = module
        if (m == null) {
            id.forEach {syncDao.put(SyncEntity(item_id = it, action = Action.SYNC_ITEM))}
        } else {
            m.add(id)
        }
    }
    fun markAsSeen(id: Long) {
        val m = module
        if (m == null) {
            syncDao.put(SyncEntity(item_id = id, action = Action.MARK_AS_SEEN))
        } else {
            m.markAsSeen(id)
        }
    }

    fun markAsSeen(ids: List<Long>) {
        val m = module
        if (m == null) {
            ids.forEach {syncDao.put(SyncEntity(item_id = it, action = Action.MARK_AS_SEEN))}
        } else {
            m.markAsSeen(ids)
        }
    }

    fun deleteEntity(id: Long) {
        val m = module
        if (m == null) {
            syncDao.put(SyncEntity(item_id = id, action = Action.DELETE_ITEM))
        } else {
            m.remove(id)
        }
    }

    /**
     * Works like deleteEntity, applied to each id in the list.
     */
    fun deleteEtities(ids: List<Long>) {
        val m = module
        if (m == null) {
            ids.forEach { syncDao.put(SyncEntity(item_id = it, action = Action.DELETE_ITEM)) }
        } else {
            m.remove(ids)
        }
    }

}
