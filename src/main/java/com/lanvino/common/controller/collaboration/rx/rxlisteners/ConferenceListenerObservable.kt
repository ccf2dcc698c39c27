package com.lanvino.common.controller.collaboration.rx.rxlisteners

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceException
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.handler.SipVccsConferenceHandler
import io.reactivex.ObservableEmitter

/**
 * @param E event entity
 */
open class ConferenceListenerObservable<E> constructor(
        val accountId: Int,
        val conferenceId: Int
) : SipVccsConferenceHandler.SipVccsConferenceAdapter() {

    /**
     * Accessors share the instance lock with the react methods, so emitter changes and emissions
     * are serialized.
     */
    @Volatile @get:Synchronized @set:Synchronized var emitter: ObservableEmitter<E>? = null

    /**
     * Emits every converted item and then completes, so this ends the stream; an empty Iterable
     * completes with no items. Returns 0 on delivery, -Int.MAX_VALUE otherwise.
     */
    @Synchronized
    fun <T> reactToObservableSuccess(event: T?, missingMessage: String, eventConverter: (T) -> Iterable<E>?): Int {
        emitter?.let {
            if (it.isDisposed) return -Int.MAX_VALUE

            if (event != null) {
                val convertedEvents = eventConverter.invoke(event)
                // A null Iterable is a conversion failure and errors the stream, unlike an empty
                // one.
                if (convertedEvents != null) {
                    convertedEvents.forEach { e -> it.onNext(e!!) }
                    it.onComplete()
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
     * Emits event indicated by given object (expected to be an Event object).
     *
     * @param T type of input object, typically something derived from SDK event object on listener callback
     * @param event Data object to extract event info from
     * @param eventConverter How to create application event object from given input object.
     *      In case the "event" is a "trigger" with no extra info, this converter should ignore its params
     *      and create the event object.
     */
    @Synchronized
    fun <T> reactToObservableEvent(event: T?, missingMessage: String, eventConverter: (T) -> E?): Int {
        emitter?.let {
            if (it.isDisposed) return -Int.MAX_VALUE

            if (event != null) {
                val convertedEvent = eventConverter.invoke(event)
                if (convertedEvent != null) {
                    it.onNext(convertedEvent)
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
    fun <T> reactToObservableError(error: T?, lazyMessage: (T) -> String): Int {
        // Return codes match the other react methods: 0 when delivered, -Int.MAX_VALUE when no
        // emitter, disposed, or rejected.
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
     * A false result from tryOnError (stream already terminated) is logged; a throw is routed to
     * CrashInDebug instead of escaping the callback.
     */
    @Synchronized
    private fun onErrorSafe(emitter: ObservableEmitter<E>, exception: Exception): Int {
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
        private const val TAG = "ConferenceListenerObservable"

        @Deprecated("")
        const val ERROR_EVENT_MISSING = "Missing event: Error"

        @Deprecated("")
        const val ERROR_EVENT_CONVERSION_FAILED = "Event conversion failed"
    }
}
