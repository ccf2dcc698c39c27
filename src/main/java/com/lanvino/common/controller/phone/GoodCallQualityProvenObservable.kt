/*
 * Serialized, process-wide hot stream of Proven or NotProven signals. Because it is a publish
 * subject, subscribers see only values published after they subscribe. The nested enum is separate
 * from the package-level CallQuality.
 */
package com.lanvino.common.controller.phone

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object GoodCallQualityProvenObservable {
    @JvmStatic
    val observable: Observable<CallQuality>
        get() = mPublishSubject
    private val mPublishSubject = PublishSubject.create<CallQuality>().toSerialized()
    @JvmStatic
    fun publishValue(callQuality: CallQuality) {
        mPublishSubject.onNext(callQuality)
    }

    enum class CallQuality {
        Proven, NotProven
    }
}
