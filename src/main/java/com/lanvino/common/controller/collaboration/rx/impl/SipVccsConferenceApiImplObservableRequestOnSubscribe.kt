/*
 * Bridges an SDK call whose results come back as callbacks into an RxJava Observable. On each
 * subscription the listener gets the emitter, is registered as a handler for the account, a cancel
 * action is set up, and only then is apiCall run; its results then flow from SDK callbacks through
 * the listener to the emitter.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceException
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerObservable
import com.rendator.sdk.SipVccsConferenceApi
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * A generic Observer-adapter for native API which
 * produces a stream of items.
 */
internal class SipVccsConferenceApiImplObservableRequestOnSubscribe<T>(
    private val api: SipVccsConferenceApi,
    private val listener: ConferenceListenerObservable<T>,
    private val accountId: Int,
    private val apiCall: (SipVccsConferenceApi) -> Int,
    private val conferenceId: Int
) : ObservableOnSubscribe<T> {
    /**
     * The emitter is set on the listener before the handler is registered and before the call is
     * made, so no callback can arrive while there is no emitter to push to.
     */
    override fun subscribe(e: ObservableEmitter<T>) {
        listener.emitter = e
        // The registration is kept so the cancel action removes exactly this handler. Because the
        // same listener instance gets a new emitter on every subscription, two subscriptions at
        // once share one listener and the later emitter replaces the earlier one.
        val handlerRegistration = api.addHandler(accountId, listener)
        // On dispose the handler is removed and the emitter cleared, so later native callbacks are
        // not delivered to a disposed stream.
        e.setCancellable {
            handlerRegistration.removeHandler()
            listener.emitter = null
        }
        // The native call signals failure with this result code
        if (apiCall(api) == -2147483647) {
            // tryOnError is used so that, if the stream was already disposed, the error is dropped
            // instead of going to the global error handler.
            e.tryOnError(CollabConferenceException(accountId, conferenceId,
                "Conference action failed"))
        }
    }
}
