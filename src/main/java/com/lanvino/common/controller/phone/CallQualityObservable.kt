/*
 * Holds the latest call quality for the whole process, starting at Unknown. New subscribers get
 * the current value at once, and publishing is serialized so it can be called from any thread.
 */
package com.lanvino.common.controller.phone

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor

object CallQualityObservable {

    private val processor: FlowableProcessor<CallQuality> = BehaviorProcessor.createDefault(CallQuality.Unknown).toSerialized()

    @JvmStatic
    fun publishValue(callQuality: CallQuality) {
        processor.onNext(callQuality)
    }

    fun getFlowable(): Flowable<CallQuality> {
        // Slow subscribers receive only the newest value, and consecutive repeats are dropped.
        return processor.onBackpressureLatest().distinctUntilChanged()
    }
}
