/*
 * Turns account registration callbacks into RxJava streams. One IAccountsStateObserver, attached
 * at construction, receives whole-account state changes and per-channel changes. It forwards each
 * one to a serialized PublishSubject for its kind: account, SIP, XMPP or XMPP proxy. It then pings
 * a BehaviorProcessor with GenericSignal, so callers who only need to know that something changed
 * can listen in one place. Per-account tracking filters the shared account stream by identifier
 * and starts it with the account's current state.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp.EXmppRegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy.EXmppProxyRegistrationState
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.Log
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

private const val TAG = "AccountRegistrationStateTracker"

class AccountRegistrationStateTracker(private val accounts: IAccounts) {

    data class AccountState(val account: Account, val state: ERegistrationState)

    data class SipChannelAccountState(val account: Account, val state: ESipRegistrationState)

    data class XmppChannelAccountState(val account: Account, val state: EXmppRegistrationState)

    data class XmppProxyChannelAccountState(val account: Account, val state: EXmppProxyRegistrationState)

    /**
     * BehaviorProcessor keeps the last signal, so a late subscriber gets one GenericSignal at once
     * if any change has already happened. toSerialized lets callbacks on different threads call
     * onNext without overlapping.
     */
    private val anyChangeProcessor = BehaviorProcessor.create<GenericSignal>().toSerialized()

    private val stateObserver = object : IAccountsStateObserver {
        /**
         * The typed event is emitted before the generic signal, so a listener woken by
         * anyChangeProcessor runs after the typed subject has emitted.
         */
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            accountStateSubject.onNext(AccountState(account, state))
            anyChangeProcessor.onNext(GenericSignal)
        }

        /**
         * Routes by channel kind and casts the state to that channel's enum, so a state of another
         * enum type for the channel throws ClassCastException. A channel matching none of the
         * three still fires the generic signal.
         */
        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
            if (channel.channel == ERegistrationChannel.Sip) {
                sipSubject.onNext(SipChannelAccountState(account, state as ESipRegistrationState))
            }
            if (channel.channel == ERegistrationChannel.Xmpp) {
                xmppSubject.onNext(XmppChannelAccountState(account, state as EXmppRegistrationState))
            }
            if (channel.channel == ERegistrationChannel.XmppProxy) {
                xmppProxySubject.onNext(XmppProxyChannelAccountState(account, state as EXmppProxyRegistrationState))
            }
            anyChangeProcessor.onNext(GenericSignal)
        }
    }

    init {
        accounts.attachStateObserver(stateObserver)
    }

    private val accountStateSubject = PublishSubject.create<AccountState>().toSerialized()

    private val sipSubject = PublishSubject.create<SipChannelAccountState>().toSerialized()

    private val xmppSubject = PublishSubject.create<XmppChannelAccountState>().toSerialized()

    private val xmppProxySubject = PublishSubject.create<XmppProxyChannelAccountState>().toSerialized()

    val accountStateObservable: Observable<AccountState>
        get() = accountStateSubject

    /**
     * account.state is read when this method is called, not at subscription. If the account is in
     * state A at the call and moves to B before anyone subscribes, the subscriber still sees A
     * first and then only later events.
     */
    fun trackAccountState(account: Account): Flowable<ERegistrationState> {
        // LATEST keeps only the newest pending item when the subscriber lags, so intermediate
        // states can be skipped.
        return accountStateObservable.toFlowable(BackpressureStrategy.LATEST)
                .filter { it.account.identifier == account.identifier }
                .map { it.state }
                .startWith(account.state)
                .doOnNext { Log.d(TAG, "$it") }
    }

    /**
     * Resolves the identifier once. An unknown identifier is reported through Log.fail and yields
     * a stream that emits Unregistered and completes, instead of one that waits for the account to
     * appear.
     */
    fun trackAccountState(accountIdentifier: String): Flowable<ERegistrationState> {
        val account = accounts.getAccount(accountIdentifier)
        if (account == null) {
            Log.fail(TAG, "No account for $accountIdentifier")
            return Flowable.just(ERegistrationState.Unregistered)
        }
        return trackAccountState(account)
    }

    val sipChannelObservable: Observable<SipChannelAccountState>
        get() = sipSubject

    val xmppChannelObservable: Observable<XmppChannelAccountState>
        get() = xmppSubject

    val xmppProxyChannelObservable: Observable<XmppProxyChannelAccountState>
        get() = xmppProxySubject

    /**
     * Returns the processor itself, so holders can also call onNext on it.
     */
    val anyChangeFlowable: FlowableProcessor<GenericSignal>
        get() = anyChangeProcessor
}
