package com.lanvino.common.controller.phone.callsapi

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

//Holder class to notify about CallsApi local instance creation
object CallsApiExistenceNotifier {
    /**
     * A BehaviorProcessor replays the latest instance, so subscribers that attach after creation
     * still receive it.
     */
    private val processor = BehaviorProcessor.create<CallsApiImpl>()

    fun notifyCreated(callsApiImpl: CallsApiImpl) {
        processor.onNext(callsApiImpl)
    }

    val flowable: Flowable<CallsApiImpl>
        get() = processor
}
