/*
 * Splits each account change into typed streams: added, removed, per-setting updates,
 * primary-account changes, the full list and a bare signal. One change observer, attached in init,
 * fans each AccountsChangeInfo out to these subjects. The subjects are serialized, so the observer
 * may call from any thread. Publish subjects replay nothing, so subscribers see only later
 * changes.
 */
package com.lanvino.common.util

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.rx.Optional
import io.reactivex.Observable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/***
 * Provides {@link Observable} for each account change
 */

class AccountsRx(
    accounts: IAccounts
) {
    /**
     * It has no default value, so a subscriber gets the last signal only once a change has
     * happened.
     */
    private val anyChangeProcessor: FlowableProcessor<GenericSignal> = BehaviorProcessor.create<GenericSignal>().toSerialized()
    private val addedAccountsSubject: Subject<Account> = PublishSubject.create<Account>().toSerialized()
    private val removedAccountsSubject: Subject<Account> = PublishSubject.create<Account>().toSerialized()
    private val updatedAccountsSubject: Subject<UpdateInfo> = PublishSubject.create<UpdateInfo>().toSerialized()
    private val primaryAccountChangeSubject: Subject<Optional<Account>> = PublishSubject.create<Optional<Account>>().toSerialized()
    /**
     * Seeded with the accounts at construction, so the first subscriber gets the current list
     * before any change.
     */
    private val accountsChangedSubject: Subject<List<Account>> = BehaviorSubject.createDefault(accounts.getAccounts()).toSerialized()

    private val accountsChangeObserver: IAccountsChangeObserver = object : IAccountsChangeObserver {
        // The emission order is fixed: added, removed, updates, primary, full list, then the
        // any-change signal. Subscribers to that signal see every other stream already updated.
        override fun onAccountsChanged(changes: AccountsChangeInfo) {

            changes.addedAccounts.forEach { addedAccountsSubject.onNext(it) }
            changes.removedAccounts.forEach { removedAccountsSubject.onNext(it) }
            changes.updatedAccounts.forEach { account ->
                val changedSettings = changes.getChangedSettings(account)
                // Emits one UpdateInfo per changed setting: an account with three changed settings
                // emits three.
                changedSettings.forEach { changedSetting -> updatedAccountsSubject.onNext(UpdateInfo(account, changedSetting)) }
            }

            if (changes.isPrimaryAccountChanged) {
                // No primary account becomes an empty Optional.
                primaryAccountChangeSubject.onNext(Optional.fromNullable(accounts.primaryAccount))
            }
            
            accountsChangedSubject.onNext(accounts.accounts)

            anyChangeProcessor.onNext(GenericSignal)
        }
    }

    val addedAccountsObservable: Observable<Account>
        get() = addedAccountsSubject

    val removedAccountsObservable: Observable<Account>
        get() = removedAccountsSubject

    val updatedAccountsObservable: Observable<UpdateInfo>
        get() = updatedAccountsSubject

    val primaryAccountObservable: Observable<Optional<Account>>
        get() = primaryAccountChangeSubject

    val accountsObservable: Observable<List<Account>>
        get() = accountsChangedSubject

    /**
     * This exposes the processor itself, not an Observable view, so holders can also push signals
     * into it.
     */
    val anyChangeFlowable: FlowableProcessor<GenericSignal> get() = anyChangeProcessor

    data class UpdateInfo(val account: Account, val accountSetting: EAccountSetting)

    /**
     * The init sits after all property initializers, so every subject exists before the observer
     * can fire.
     */
    init {
        accounts.attachChangeObserver(accountsChangeObserver)
    }
}
