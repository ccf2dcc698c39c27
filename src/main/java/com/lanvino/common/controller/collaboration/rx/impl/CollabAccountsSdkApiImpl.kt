/*
 * Wraps a nullable SipVccsAccountApi so callers get plain results for create, update, delete and
 * URL parsing, and Observables for enable, disable and watching state changes. When the SDK object
 * is null, calls return -2147483647, false, true, null or an error Observable. The Observables are
 * built from ReactiveSubscribe, which registers an AccountStateListener per subscriber and may run
 * the Enable or Disable action after registering. Both the listener and ReactiveSubscribe report
 * errors through onErrorSafe here.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.api.CollabAccountsSdkApi
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabAccountException
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsAccountApi
import com.rendator.sdk.SipVccsAccountApi.CrackVCCSURLResult
import com.rendator.sdk.pb.VccsAccount.VccsAccountSettings
import com.rendator.sdk.pb.VccsAccount.VccsAccountStateChangedEvent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CollabAccountsSdkApiImpl(private val accountManager: SipVccsAccountApi?) : CollabAccountsSdkApi {

    companion object {
        private const val TAG = "CollabAccountsSdkApiImpl"
        internal const val ERROR_API_MISSING = "SDK module not available"
        internal const val ERROR_ACTION_FAILED = "Account action failed"
        internal const val ERROR_EVENT_MISSING = "Missing event: Error"
        internal const val CHANGE_EVENT_MISSING = "Missing event: Status change"
    }

    /**
     * The Create result is returned unchanged, so -2147483647 from the SDK and a missing SDK
     * object look the same to callers.
     */
    override fun createAccount(): Int {
        accountManager?.let {
            return it.Create()
        }
        // -2147483647 is the SDK's error result
        return -2147483647
    }

    /**
     * With immediate true, Enable runs now and a -2147483647 result gives an error Observable at
     * once. Otherwise the action is handed to ReactiveSubscribe and runs on each subscription,
     * after the listener is registered.
     */
    override fun enableAccount(id: Int, immediate: Boolean): Observable<VccsAccountStateChangedEvent> {
        accountManager?.let {
            { m: SipVccsAccountApi -> m.Enable(id) }.also { action ->
                if (immediate && -2147483647 == action(it)) {
                    return Observable.error<VccsAccountStateChangedEvent>(CollabAccountException(id, ERROR_ACTION_FAILED))
                }
                // The listener already filters by accountId, so this filter repeats that check on
                // the emitted events.
                return Observable.create(it.makeCallbacksReactive(id, if (immediate) null else action))
                        .filter { evt -> evt.vccsAccountHandle == id }
            }
        } ?: run {
            return Observable.error(CollabAccountException(id, ERROR_API_MISSING))
        }
    }

    /**
     * Same flow as enableAccount but calling Disable, with debug logging of every event the filter
     * sees.
     */
    override fun disableAccount(id: Int, immediate: Boolean): Observable<VccsAccountStateChangedEvent> {

        accountManager?.let {
            Log.d(TAG, "disableAccount Vccs account: $id , immediate : $immediate");
            { m: SipVccsAccountApi -> m.Disable(id) }.also { action ->
                if (immediate && -2147483647 == action(it)) {
                    Log.d(TAG, "disableAccount Vccs account: $id error");
                    return Observable.error<VccsAccountStateChangedEvent>(CollabAccountException(id, ERROR_ACTION_FAILED))
                }

                return Observable.create(it.makeCallbacksReactive(id, if (immediate) null else action))
                        .filter { evt -> Log.d(TAG, "disableAccount id= $id ");
                            Log.d(TAG, "disableAccount state changed  ${evt.newState}"); evt.vccsAccountHandle == id }
            }
        } ?: run {
            return Observable.error(CollabAccountException(id, ERROR_API_MISSING))
        }
    }
    override fun observeAccounts() : Observable<VccsAccountStateChangedEvent> {
        accountManager?.let {
            // With neither account id nor action, the listener forwards every account's state
            // changes and ends the stream on any account's error.
            return Observable.create(it.makeCallbacksReactive(null, null))
        }
        return Observable.error(CollabAccountException(-2147483647, ERROR_API_MISSING))
    }

    override fun updateAccount(id: Int, settings: VccsAccountSettings): Boolean {
        accountManager?.let {
            Log.d(TAG, " Vccs account update id: $id");
            // Settings are applied only if configuring succeeded; either step returning
            // -2147483647 yields false.
            if (it.ConfigureDefaultAccountSettings(id, settings) != -2147483647) {
                return it.ApplySettings(id) != -2147483647
            }else{
                return false
            }
        }
        return false
    }

    override fun deleteAccount(id: Int): Boolean {
        accountManager?.let {    return it.Destroy(id) != -2147483647 }
        // Without an SDK object, deletion reports true, while updateAccount reports false.
        return true
    }

    override fun parseUrl(url: String): CrackVCCSURLResult? {
        accountManager?.let { return it.CrackVCCSURL(url, url.startsWith("https://") || url.startsWith("wss://") || url.startsWith("vccs://")) }
        return null
    }

    /**
     * Converts SDK callbacks into Observable
     */
    private fun SipVccsAccountApi.makeCallbacksReactive(accountId: Int?, action: ((SipVccsAccountApi) -> Int)?): ObservableOnSubscribe<VccsAccountStateChangedEvent> {
        return ReactiveSubscribe(this@CollabAccountsSdkApiImpl, accountId, this, action)
    }

    /**
     * Synchronized on this instance, so errors from all subscriptions are delivered one at a time.
     * Returns 0 when tryOnError delivered the error, and -2147483647 when the emitter was already
     * disposed or terminated, or when delivery threw (reported via CrashInDebug).
     */
    @Synchronized
    internal fun <E> onErrorSafe(emitter: ObservableEmitter<E>, exception: Exception): Int =
            try {
                when (emitter.tryOnError(exception)) {
                    true -> 0
                    false -> (-2147483647).also { Log.d("CollabAccountsSdkApiImpl","Failed to deliver: $exception") }
                }
            } catch (ex: Throwable) {
                (-2147483647).also { CrashInDebug.with(TAG, ex) }
            }
}
