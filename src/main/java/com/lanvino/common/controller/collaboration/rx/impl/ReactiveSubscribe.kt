/*
 * Performs the per-subscriber setup for the account Observables. It creates an
 * AccountStateListener bound to the emitter, registers it with the SDK, and ties disposal to
 * removing that registration. Only then does the optional action run; a -2147483647 result ends
 * the stream with ERROR_ACTION_FAILED.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabAccountException
import com.lanvino.common.controller.collaboration.rx.impl.CollabAccountsSdkApiImpl.Companion.ERROR_ACTION_FAILED
import com.rendator.sdk.SipVccsAccountApi
import com.rendator.sdk.handler.SipVccsAccountHandler
import com.rendator.sdk.pb.VccsAccount.VccsAccountStateChangedEvent
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Converts VCCS account SDK callbacks into RxJava `Observable` emissions.
 */
internal class ReactiveSubscribe(
        internal val impl: CollabAccountsSdkApiImpl,
        internal val accountId: Int?,
        private val callbacks: SipVccsAccountApi,
        private val action: ((SipVccsAccountApi) -> Int)?)
    : ObservableOnSubscribe<VccsAccountStateChangedEvent> {

    override fun subscribe(emitter: ObservableEmitter<VccsAccountStateChangedEvent>) {
        with(AccountStateListener(this, emitter)) {
            val reg = callbacks.addHandler(this as SipVccsAccountHandler)
            // Set before the action runs, so the handler is also removed when the action fails and
            // onErrorSafe terminates the stream.
            emitter.setCancellable(RegistrationCancellable(reg))

            action?.let { oper ->
                if (-2147483647 == oper(callbacks)) {
                    // The exception carries -2147483647 as its id here, not accountId.
                    impl.onErrorSafe(emitter, CollabAccountException(-2147483647, ERROR_ACTION_FAILED))
                    return
                }
            }
        }
    }

}
