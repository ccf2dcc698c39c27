/*
 * Turns conference callbacks into the outcome of an RxJava Single. Callers first set emitter, then
 * call reactToSingleSuccess or reactToSingleError to end it. On success the event goes through the
 * given converter and is emitted. A null event or a null conversion result becomes an error
 * instead. All members are synchronized on the listener, so reading the emitter and sending the
 * final signal cannot interleave across threads.
 */
package com.lanvino.common.controller.collaboration.rx.rxlisteners

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceException
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceFailure
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.handler.SipVccsConferenceHandler
import io.reactivex.SingleEmitter

/**
 * @param E event entity
 */
open class ConferenceListenerSingle<E> constructor(
        val accountId: Int,
        val conferenceId: Int
) : SipVccsConferenceHandler.SipVccsConferenceAdapter() {

    /**
     * While this is null, both react methods return without emitting anything.
     */
    @Volatile @get:Synchronized @set:Synchronized var emitter: SingleEmitter<E>? = null

    @Synchronized
    fun <T> reactToSingleSuccess(event: T?, missingMessage: String,
                                 eventConverter: (T) -> E?) {
        emitter?.let {
            // A disposed emitter means the subscriber is gone, so the input is dropped.
            if (it.isDisposed) return

            if (event != null) {
                val convertedEvent = eventConverter.invoke(event)
                if (convertedEvent != null) {
                    it.onSuccess(convertedEvent)
                } else {
                    onErrorSafe(it, CollabConferenceException(accountId, conferenceId,
                            ERROR_EVENT_CONVERSION_FAILED))
                }
            } else {
                onErrorSafe(it, CollabConferenceException(accountId, conferenceId, missingMessage))
            }
        }
    }

    /**
     * Emits an error with reason acquired by given function from data object
     *
     * @param T Data object
     * @param error
     * @param getReason How to extract error reason String from data object
     */
    @Synchronized
    fun <T> reactToSingleError(error: T?, getReason: (T) -> String) {
        emitter?.let {
            if (it.isDisposed) return

            if (error != null) {
                // Non-null error data yields CollabConferenceFailure, while a null error yields
                // CollabConferenceException, so subscribers can tell them apart by type.
                onErrorSafe(it, CollabConferenceFailure(accountId, conferenceId, getReason.invoke(error)))
            } else {
                onErrorSafe(it, CollabConferenceException(accountId, conferenceId, ERROR_EVENT_MISSING))
            }
        }
    }

    @Synchronized
    private fun onErrorSafe(emitter: SingleEmitter<E>, exception: Exception) {
        try {
            // tryOnError returns false when the error was not delivered; that case is only logged.
            val ok = emitter.tryOnError(exception)
            if (!ok) Log.d(TAG, "Failed to deliver: $exception")
        } catch (e: Throwable) {
            // A throw from the emitter is passed to CrashInDebug instead of propagating to the
            // caller.
            CrashInDebug.with(TAG, e)
        }
    }

    private companion object {
        @Deprecated("")
        private const val TAG = "ConfListenerSingle"

        @Deprecated("")
        const val ERROR_EVENT_MISSING = "Missing event: Error"

        @Deprecated("")
        const val ERROR_EVENT_CONVERSION_FAILED = "Event conversion failed"
    }
}
