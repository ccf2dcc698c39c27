/*
 * Bridges SDK account callbacks into one Rx emitter: state changes go to onNext, and SDK errors go
 * through the owner's impl.onErrorSafe. When owner.accountId is null, every event and error is
 * passed on; otherwise only those whose vccsAccountHandle matches it. Handled callbacks return 0,
 * or the result of onErrorSafe.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabAccountException
import com.lanvino.common.controller.collaboration.rx.impl.CollabAccountsSdkApiImpl.Companion.CHANGE_EVENT_MISSING
import com.lanvino.common.controller.collaboration.rx.impl.CollabAccountsSdkApiImpl.Companion.ERROR_EVENT_MISSING
import com.rendator.sdk.SipVccsAccountApi
import com.rendator.sdk.handler.SipVccsAccountHandler
import com.rendator.sdk.pb.VccsAccount
import com.rendator.sdk.pb.VccsAccount.VccsAccountStateChangedEvent
import io.reactivex.ObservableEmitter

internal class AccountStateListener(
        private val owner: ReactiveSubscribe,
        private val emitter: ObservableEmitter<VccsAccountStateChangedEvent>)
    : SipVccsAccountHandler {

    override fun onAccountStateChanged(origin: SipVccsAccountApi, event: VccsAccountStateChangedEvent?): Int {
        return when {
            // Checked first so nothing reaches a disposed subscriber, and the SDK gets -2147483647
            // back.
            emitter.isDisposed -> -2147483647
            event == null -> owner.impl.onErrorSafe(emitter, CollabAccountException(-2147483647, CHANGE_EVENT_MISSING))
            owner.accountId == null -> emitter.onNext(event).let { 0 }
            // State changes for another account are skipped but still answered with 0, whereas
            // errors for another account at the matching check in onError return -2147483647.
            event.vccsAccountHandle != owner.accountId -> 0
            else -> emitter.onNext(event).let { 0 }
        }
    }

    override fun onError(origin: SipVccsAccountApi, error: VccsAccount.onErrorEvent?): Int {
        return when {
            emitter.isDisposed -> -2147483647
            error == null -> owner.impl.onErrorSafe(emitter, CollabAccountException(-2147483647, ERROR_EVENT_MISSING))
            // With no account id bound, errors from any account end the stream, keyed by the
            // handle the error carries.
            owner.accountId == null -> owner.impl.onErrorSafe(emitter, CollabAccountException(error.vccsAccountHandle, error.errorText))
            owner.accountId != error.vccsAccountHandle -> -2147483647
            else -> owner.impl.onErrorSafe(emitter, CollabAccountException(error.vccsAccountHandle, error.errorText))
        }
    }
}
