/*
 * Turns account changes into a stream of full snapshots. The account-list observer and the
 * registration state and channel observers all push the same GenericSignal into one processor. The
 * flowable debounces those signals and maps each one to a fresh Data holding the current account
 * list and primary account. Observers are attached in init, so signals start when the object is
 * built.
 */
package com.lanvino.common.util

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.rx.GenericSignal
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/***
 * Provides {@link Flowable} that re-emits all accounts state when any of them changes
 */
class AccountsFlowable(
    private val accounts: IAccounts
) {
    /**
     * createDefault gives each new subscriber one signal at once, so it receives a snapshot after
     * the debounce delay without waiting for a change. toSerialized lets onNext be called from
     * several threads.
     */
    private val processor: FlowableProcessor<GenericSignal> = BehaviorProcessor.createDefault(GenericSignal).toSerialized()

    private val accountsChangeObserver = object : IAccountsChangeObserver {
        override fun onAccountsChanged(changes: AccountsChangeInfo) {
            processor.onNext(GenericSignal)
        }
    }

    private val accountStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            processor.onNext(GenericSignal)
        }

        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
            processor.onNext(GenericSignal)
        }
    }

    init {
        accounts.attachChangeObserver(accountsChangeObserver)
        accounts.attachStateObserver(accountStateObserver)
    }

    val flowable: Flowable<Data>
        get() {
            // Each read of flowable builds a new chain. A burst of signals within 20 ms collapses
            // into one snapshot: three signals 5 ms apart yield a single Data 20 ms after the
            // last. The map reads the accounts on the computation scheduler when it emits, and
            // onBackpressureLatest keeps only the newest snapshot for a slow consumer.
            return processor
                    .debounce(20, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .map {
                        Data(accounts.getAccounts(), accounts.primaryAccount)
                    }
                    .onBackpressureLatest()
        }

    class Data(val accounts: List<Account>, val primaryAccount: Account?)

}
