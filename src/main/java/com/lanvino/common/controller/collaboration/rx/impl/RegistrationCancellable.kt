package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.handler.HandlerRegistration
import io.reactivex.functions.Cancellable

/**
 * Wraps VCCS handlers' registrations to satisfy ObservableOnSubscribe's Cancellable contract.
 */
internal class RegistrationCancellable(private val registration: HandlerRegistration) : Cancellable {

    /**
     * Called by RxJava on dispose or termination, so the SDK stops calling a finished listener.
     */
    override fun cancel() {
        registration.removeHandler()
    }
}
