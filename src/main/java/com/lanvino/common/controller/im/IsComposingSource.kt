/*
 * Tracks per-conversation typing indicators and publishes every change as an Event on one
 * serialized stream. Each setIsComposing call emits the given state at once. A true state also
 * starts a 20-second timer on the computation scheduler, which emits a false Event if no newer
 * update arrives first. Any later call for that conversation cancels the pending timer.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class IsComposingSource {
    private companion object {
        const val TAG = "IsComposingSource"
        const val TIMEOUT_SECONDS = 20L
    }

    /**
     * One Holder per conversation, created on first use and kept afterwards, so each conversation
     * has its own pending timer.
     */
    private val holders = mutableMapOf<ConversationId, Holder>()

    private inner class Holder {
        private var delayedTypingDisposable: Disposable? = null
        fun setIsComposing(conversationId: ConversationId, isComposing: Boolean) {
            // Any call cancels the old timer first. For example, true at 0 s and true again at 15
            // s gives one automatic false at 35 s, not at 20 s. A false update just cancels the
            // timer.
            delayedTypingDisposable?.dispose()
            if (isComposing) {
                delayedTypingDisposable =
                    Observable.timer(TIMEOUT_SECONDS, TimeUnit.SECONDS, Schedulers.computation()).subscribe(
                        {
                            Log.i(
                                TAG,
                                "Missing notification from other party, resetting composing flag."
                            )
                            subject.onNext(
                                Event(
                                    conversationId = conversationId,
                                    isComposing = false,
                                )
                            )
                        },
                        {
                            CrashInDebug.with(TAG, it)
                        },
                    )
            }
        }
    }

    data class Event(val conversationId: ConversationId, val isComposing: Boolean)

    /**
     * Serialized because timer callbacks emit from a computation thread while setIsComposing may
     * emit from the caller's thread.
     */
    private val subject = PublishSubject.create<Event>().toSerialized()
    val observable: Observable<Event> = subject
    fun setIsComposing(conversationId: ConversationId, isComposing: Boolean) {
        // The Holder is updated before the Event is emitted.
        holders.getOrPut(conversationId, { Holder() }).setIsComposing(conversationId, isComposing)
        subject.onNext(
            Event(
                conversationId = conversationId,
                isComposing = isComposing,
            )
        )
    }
}
