package com.lanvino.common.controller.collaboration.rx.rxlisteners

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceException
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.handler.SipVccsConferenceHandler
import io.reactivex.MaybeEmitter

/**
 * @param E event entity
 */
open class ConferenceListenerMaybe<E> constructor(
        val accountId: Int,
        val conferenceId: Int
) : SipVccsConferenceHandler.SipVccsConferenceAdapter() {

    /**
     * Accessors share the instance lock with the react methods, so emitter changes and emissions
     * are serialized.
     */
    @Volatile @get:Synchronized @set:Synchronized var emitter: MaybeEmitter<E>? = null

    /**
     * Returns 0 when a success or error was delivered, and -Int.MAX_VALUE when there is no
     * emitter, it is disposed, or the error was not delivered.
     */
    @Synchronized
    fun <T> reactToMaybeSuccess(event: T?, missingMessage: String,
                                eventConverter: (T) -> E?): Int {
        emitter?.let {
            if (it.isDisposed) return -Int.MAX_VALUE

            if (event != null) {
                val convertedEvent = eventConverter.invoke(event)
                // A converter returning null is reported as a conversion failure, not as an empty
                // Maybe.
                if (convertedEvent != null) {
                    it.onSuccess(convertedEvent)
                    return 0
                } else {
                    return onErrorSafe(it, CollabConferenceException(accountId, conferenceId,
                            ERROR_EVENT_CONVERSION_FAILED))
                }
            } else {
                return onErrorSafe(it, CollabConferenceException(accountId, conferenceId, missingMessage))
            }
        }
        return -Int.MAX_VALUE
    }

    /**
     * Emits an error regarding given object (expected to be an Event object, SDK error object or similar).
     *
     * @param T type of input object, typically something derived from error message from the listener callback
     * @param error Data object to extract error info from
     * @param lazyMessage How to extract error message from input data object
     */
    @Synchronized
    fun <T> reactToMaybeError(error: T?, lazyMessage: (T) -> String): Int {
        emitter?.let {
            if (it.isDisposed) return -Int.MAX_VALUE

            if (error != null) {
                return onErrorSafe(it, CollabConferenceException(accountId, conferenceId, lazyMessage(error)))
            } else {
                return onErrorSafe(it, CollabConferenceException(accountId, conferenceId, ERROR_EVENT_MISSING))
            }
        }
        return -Int.MAX_VALUE
    }

    /**
     * Returns 0 only if tryOnError accepted the error; a rejected or throwing delivery gives
     * -Int.MAX_VALUE.
     */
    @Synchronized
    private fun onErrorSafe(emitter: MaybeEmitter<E>, exception: Exception): Int {
        try {
            val success = emitter.tryOnError(exception)
            if (!success) {
                Log.d(TAG, "Failed to deliver: $exception")
            } else return 0
        } catch (e: Throwable) {
            CrashInDebug.with(TAG, e)
        }

        return -Int.MAX_VALUE
    }

    private companion object {
        @Deprecated("")
        private const val TAG = "ConferenceListenerMaybe"

        @Deprecated("")
        const val ERROR_EVENT_MISSING = "Missing event: Error"

        @Deprecated("")
        const val ERROR_EVENT_CONVERSION_FAILED = "Event conversion failed"
    }
}
