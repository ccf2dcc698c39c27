/*
 * Adapts one SDK request to a Single. On subscription it wires the listener's emitter, registers
 * the listener as a handler for the account, installs cleanup, and then runs apiCall. The listener
 * later emits the value or the error from its callbacks, while an immediate failure code from
 * apiCall errors the Single directly. The listener must be registered before the call so that no
 * reply is missed.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceException
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * A generic Single-adapter for native API which
 * produces one value (or error).
 */
internal class SipVccsConferenceApiImplSingleRequestOnSubscribe<T>(
    private val api: SipVccsConferenceApi,
    private val listener: ConferenceListenerSingle<T>,
    private val accountId: Int,
    private val apiCall: (SipVccsConferenceApi) -> Int,
    private val conferenceId: Int
) : SingleOnSubscribe<T> {

    override fun subscribe(e: SingleEmitter<T>) {
        // The emitter is attached first, so a result delivered while the call is still running can
        // complete this Single.
        listener.emitter = e
        // The registration is kept so that cancellation removes exactly this handler.
        val handlerRegistration = api.addHandler(accountId, listener)
        // Cancellation unregisters the handler and detaches the emitter, so a late native callback
        // finds no emitter.
        e.setCancellable {
            handlerRegistration.removeHandler()
            listener.emitter = null
        }
        // The native call signals failure with this result code
        if (apiCall(api) == -2147483647) {
            // tryOnError drops the failure when the subscriber has already gone away, rather than
            // raising it globally.
            e.tryOnError(CollabConferenceException(accountId, conferenceId,
                "Conference action failed"))
        }
    }

}
