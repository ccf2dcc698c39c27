/*
 * Tracks the remote sync state of each added account by subscribing to that account's state
 * stream. It stores the latest value per account and re-emits every value on one shared merged
 * stream. remove sets None and disposes the subscription. anyConnectionFailing checks registered
 * XMPP accounts with sync enabled against the stored states.
 */
package com.lanvino.common.controller.im.remotestorage.xmppsync

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class XmppSyncUiHelper {
    private val TAG: String = "XmppSyncUiHelperImpl"

    /**
     * Keyed by Account, so lookups depend on its equals and hashCode. Entries here are overwritten
     * but never removed.
     */
    private val accountStates = HashMap<Account, ERemoteSyncState>()
    private val accountDisp = HashMap<Account, Disposable>()

    private val stateSub = PublishSubject.create<ERemoteSyncState>()
    /**
     * Serialized so values coming from several account streams on different threads are emitted
     * one at a time. hide stops callers from pushing values into the subject.
     */
    private val mergedState: Observable<ERemoteSyncState> = stateSub.toSerialized().hide()
    fun getMergedState(): Observable<ERemoteSyncState> = mergedState

    fun add(account: Account, state: Observable<ERemoteSyncState>) {
        accountStates[account] = ERemoteSyncState.Disconnected
        accountDisp[account] = state.subscribe({
            accountStates[account] = it
            stateSub.onNext(it)
        }, {
            Log.d(TAG, "Error occurred on state stream for acc: ${account.identifier}")
        })
    }

    fun remove(account: Account) {
        accountStates[account] = ERemoteSyncState.None
        accountDisp[account]?.dispose()
    }

    fun getState(account: Account): ERemoteSyncState {
        if (!account.getBool(EAccountSetting.RemoteSyncEnabled)) {
            CrashInDebug.with(TAG, "Sync is not enabled for this account")
        }

        return if (account.state == ERegistrationState.Unregistered) {
            ERemoteSyncState.None
        } else {
            // An account that was never added reads as Failed. An unregistered account reads as
            // None before this map is consulted.
            accountStates[account] ?: ERemoteSyncState.Failed
        }
    }

    fun anyConnectionFailing(accounts: IAccounts) : Boolean {
        val xmppAccounts = accounts.getAccounts(IAccountsFilter {
            it.type == EAccountType.Xmpp && it.state == ERegistrationState.Registered && it.getBool(EAccountSetting.RemoteSyncEnabled)
        })
        return if (!xmppAccounts.isEmpty()) {
            xmppAccounts.any { getState(it) == ERemoteSyncState.Failed }
        } else {
            false
        }
    }
}
