/*
 * Wraps an accounts SDK and a conference API in RxJava chains that set up a fresh SDK account for
 * each conference request. Every request starts from myConferenceIds, which creates an account,
 * updates its settings, enables it and waits for a registered state. It then lists that account's
 * conferences and yields the first matching account and conference id pair. Results travel inside
 * EventHolder so that disconnectAndCarry can tear the account down and still emit the value.
 * connectedAccounts is shared by the setup chain, disconnectAccount and disconnectAll, so it is a
 * synchronized set.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.account.EAccountState
import com.lanvino.common.controller.collaboration.rx.api.CollabAccountsSdkApi
import com.lanvino.common.controller.collaboration.rx.api.ConferenceEntityManager
import com.lanvino.common.controller.collaboration.rx.api.ISipVccsConferenceApi
import com.lanvino.common.controller.collaboration.rx.api.ReactiveCollabApi
import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfig
import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabAccountException
import com.lanvino.common.rx.SchedulerProvider
import com.lanvino.common.util.Log
import com.rendator.sdk.pb.VccsConference
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.functions.Predicate
import java.util.Collections
import java.util.concurrent.TimeUnit

class ReactiveCollabApiImpl(
    private val accountsApi: CollabAccountsSdkApi,
    private val conferenceApi: ISipVccsConferenceApi,
    private val entityManager: ConferenceEntityManager,
    internal val schedulers: SchedulerProvider
) : ReactiveCollabApi {

    /**
     * Holds SDK account ids between creation and a confirmed UNREGISTERED event. It is written
     * from computation-scheduler chains and read by disconnectAll on the caller's thread, hence
     * the synchronized wrapper.
     */
    private val connectedAccounts =
        Collections.synchronizedSet(mutableSetOf<Int>())

    /**
     * Each read of this getter builds a new chain, and nothing happens until subscription. Each
     * subscription then runs the whole account setup again.
     */
    override val inviteUrl: Single<ConferenceInvite>
        get() = myConferenceIds
            .flatMap { conferenceApi.getConferenceInvite(it.first, it.second) }
            .observeOn(schedulers.computation())
            .map(ReactiveCollabApiImplConferenceInviteMapper)
            .compose(disconnectAndCarry())
            .doOnDispose(ReactiveCollabApiImplInviteUrlDisposeHandler)
            .doOnError {
                Log.e(TAG, "getInviteUrl doOnError", it)
                // On an account error, the account named by the exception is torn down in a
                // separate subscription. Its empty handlers drop any teardown failure, and the
                // original error still reaches the subscriber.
                if (it is CollabAccountException) {
                    Log.e(TAG, "getInviteUrl doOnError disconnectAccount(it.accountId)")
                    disconnectAccount(it.accountId).subscribe({ }, { })
                }
            }

    override val conferenceConfig: Single<ConferenceConfig>
        get() = myConferenceIds
            .flatMap { conferenceApi.getConferenceConfig(it.first, it.second) }
            .observeOn(schedulers.computation())
            .map(ReactiveCollabApiImplConferenceConfigMapper)
            .compose(disconnectAndCarry())

    /**
     * No disconnectAndCarry here, so this chain itself does not disable or delete the account it
     * enabled.
     */
    override fun getConferenceConfigWithEnabledAcc(): Single<ConferenceConfig> {
        return myConferenceIds
            .flatMap { conferenceApi.getConferenceConfig(it.first, it.second) }
            .observeOn(schedulers.computation())
            .map(ReactiveCollabApiImplPlainConferenceConfigMapper)
    }

    override fun setConferenceConfig(config: ConferenceConfig): Completable {
        return myConferenceIds
            .flatMap {
                // The holder keeps both ids and the original config. This lets the transformer,
                // which turns EventHolder<T> into T, tear down that account and then emit the
                // config.
                val (field, fields) = config.convertToRequest()
                val holder = EventHolder(it.first, it.second, config)
                conferenceApi.setConferenceConfig(holder.accountId, holder.conferenceId, field, fields)
                        .toSingleDefault(holder)
            }
            .compose(disconnectAndCarry())
            .doOnError {
                Log.e(TAG, "setConferenceConfig doOnError", it)
                if (it is CollabAccountException) {
                    disconnectAccount(it.accountId).subscribe({ }, { })
                }
            }
            .ignoreElement()
    }

    override fun disconnectAll() {
        // The set's own lock is held only while copying it, so the disconnect chains can still
        // log and remove entries while the teardown blocks.
        val accounts = synchronized(connectedAccounts) { connectedAccounts.toList() }
        // Accounts are torn down one at a time, each waiting at most DEATH_TIMEOUT seconds. For
        // example, three stuck accounts block this call for up to about 6 seconds. Timeouts and
        // failures are swallowed per account.
        accounts.mapNotNull {
            try {
                Log.d(TAG, "disconnectAll()")
                disconnectAccount(it).ignoreElement().blockingGet(DEATH_TIMEOUT, TimeUnit.SECONDS)
            } catch (e: Throwable) { }
        }
        // Also forgets ids whose teardown failed or timed out, so a later call will not retry
        // them.
        connectedAccounts.clear()
    }

    private fun <T> disconnectAndCarry(): SingleTransformer<EventHolder<T>, T> {
        return ReactiveCollabApiImplDisconnectAndCarryTransformer(this)
    }

    /**
     * If no conference survives the filter, the Maybe is empty and toSingle fails with
     * NoSuchElementException. The final observeOn(io) puts the callers' conferenceApi calls on the
     * io scheduler.
     */
    private val myConferenceIds: Single<Pair<Int, Int>>
        get() = getConnectedAccountId(errorOnFlakyNetwork = true)
                .observeOn(schedulers.io())
                .flatMap { conferenceApi.getConferenceList(it) }
                .observeOn(schedulers.computation())
                .map(findMyConferences)
                .filter(ReactiveCollabApiImplNonEmptyConferenceListFilter)
                .map(ReactiveCollabApiImplFirstConferenceIdMapper)
                .toSingle()
                .observeOn(schedulers.io())

    private fun getConnectedAccountId(errorOnFlakyNetwork: Boolean): Single<Int> {
        return Single.fromCallable { entityManager.createCollabAccount(null) }
                .subscribeOn(schedulers.computation())
                .map {
                    val newAccId = accountsApi.createAccount()
                    Log.d(TAG, "Vccs account created with id: $newAccId")

                    if (newAccId == -2147483647) {
                        // When the account is not created, -2147483647 is returned
                        throw IllegalStateException("Collab account not created")
                    } else {
                        it.id = newAccId
                    }

                    // The id is recorded before updateAccount runs, so an account whose settings
                    // update fails is still in the set for disconnectAll.
                    connectedAccounts.add(newAccId)
                    Log.d(TAG, "Vccs account list id: ${connectedAccounts.toString()}")

                    it
                }
                .map {
                    if (!accountsApi.updateAccount(it.id, it.getSdkSettings())) {
                        throw IllegalStateException("Collab account settings not updated")
                    }

                    Log.d(TAG, "Vccs account updated with id: ${it.id}")
                    it
                }
                .observeOn(schedulers.io())
                .flatMapObservable { accountsApi.enableAccount(it.id) }
                .observeOn(schedulers.computation())
                .distinctUntilChanged(ReactiveCollabApiImplIsSameAccountState)
                .filter(ReactiveCollabApiImplRegisteredAccountFilter(errorOnFlakyNetwork))
                .map(ReactiveCollabApiImplAccountHandleMapper)
                .firstElement()
                .toSingle()
    }

    private fun disconnectAccount(id: Int): Single<Any> {
        return disconnectAccount(id, Any())
    }

    /**
     * The carry value is returned once the account is confirmed unregistered and deleted, letting
     * a result pass through teardown.
     */
    internal fun <T> disconnectAccount(id: Int, carry: T): Single<T> {
        return accountsApi.disableAccount(id)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.io())
                .filter(Predicate {
                    Log.d(TAG, "disconnectAccount Vccs account " + id + " new state: "
                            + it.newState + " old state: " + it.oldState + " reason: " + it.reason)
                    EAccountState.UNREGISTERED.stateId == it.newState
                })
                .observeOn(schedulers.computation())
                .map { evdata ->
                    val id = evdata.vccsAccountHandle
                    Log.d(TAG, "disconnectAccount Vccs account: $id")
                    Log.d(TAG, "disconnectAccount with active acc connectedAccounts: ${connectedAccounts.toString()}")
                    connectedAccounts.remove(id)
                    Log.d(TAG, "disconnectAccount connectedAccounts: ${connectedAccounts.toString()}")

                    id
                }
                .map {
                    Log.d(TAG, "disconnectAccount Account delete id: $id")
                    // A failed delete fails the returned Single, even though the id has already
                    // left connectedAccounts.
                    if (!accountsApi.deleteAccount(it)) {
                        Log.d(TAG, "disconnectAccount Account not deleted")
                        throw IllegalStateException("Account not deleted")
                    }

                    Log.d(TAG, "disconnectAccount Account deleted")
                    carry
                }
                .firstElement()
                .toSingle()
    }

    data class ConferenceInvite(val url: String, val textInvite: String)

    private companion object {
        private const val TAG = "ReactiveCollabApiImpl"
        /**
         * The per-account wait, in seconds, used by disconnectAll.
         */
        private const val DEATH_TIMEOUT = 2L
        private const val CONFERENCE_TIMEOUT = 8L
    }

    /**
     * Applied in myConferenceIds before the non-empty filter and the first-id mapping.
     */
    private val findMyConferences:
            (EventHolder<List<VccsConference.ConferenceDetails>>) -> EventHolder<List<VccsConference.ConferenceDetails>> =
        ReactiveCollabApiImplConferencesWithIdMapper
}
