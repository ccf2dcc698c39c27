package com.lanvino.common.controller.collaboration.rx.rxlisteners

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceException
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.handler.SipVccsConferenceHandler
import io.reactivex.CompletableEmitter

/**
 * Bridges SDK unsubscribe-style callbacks to a Completable; nothing is emitted until emitter is
 * set.
 */
open class ConferenceListenerCompletable constructor(
        val accountId: Int,
        val conferenceId: Int
) : SipVccsConferenceHandler.SipVccsConferenceAdapter() {

    /**
     * Accessors share the instance lock with the react methods, so a swap of emitter never
     * interleaves with an emission.
     */
    @Volatile @get:Synchronized @set:Synchronized var emitter: CompletableEmitter? = null

    @Synchronized
    fun <T> reactToCompletableSuccess(event: T?,
                                      missingMessage: String,
                                      eventConsumer: ((T) -> Unit)? = null) {
        // With no emitter attached the callback is dropped silently.
        emitter?.let {
            if (it.isDisposed) return

            // A consumer that throws turns into an error instead of completion, so onComplete runs
            // only after the consumer succeeds.
            if (event != null) {
                try {
                    eventConsumer?.invoke(event)
                } catch (e: Exception) {
                    onErrorSafe(it, CollabConferenceException(accountId, conferenceId, e))
                    return
                }
                it.onComplete()
            } else {
                onErrorSafe(it, CollabConferenceException(accountId, conferenceId, missingMessage))
            }
        }
    }

    /**
     * Emits an error regarding given object (expected to be an Event object, SDK error object or similar).
     *
     * @param T type of input object, typically something derived from error message from the listener callback
     * @param error Data object to extract error info from
     * @param lazyMessage How to extract error message from input data object
     */
    @Synchronized
    fun <T> reactToCompletableError(error: T?, lazyMessage: (T) -> String) {
        emitter?.let {
            if (it.isDisposed) return

            if (error != null) {
                onErrorSafe(it, CollabConferenceException(accountId, conferenceId, lazyMessage(error)))
            } else {
                onErrorSafe(it, CollabConferenceException(accountId, conferenceId, ERROR_EVENT_MISSING))
            }
        }
    }

    /**
     * tryOnError returns false when the downstream is already terminated or disposed; that case is
     * only logged, never rethrown.
     */
    @Synchronized
    private fun onErrorSafe(emitter: CompletableEmitter, exception: Exception) {
        try {
            val success = emitter.tryOnError(exception)
            if (!success) Log.d(TAG, "Failed to deliver: $exception")
        } catch (e: Throwable) {
            CrashInDebug.with(TAG, e)
        }
    }

    private companion object {
        @Deprecated("")
        private const val TAG = "ConfListenerCompletable"

        @Deprecated("")
        const val ERROR_EVENT_MISSING = "Missing event: Error"
    }
}
