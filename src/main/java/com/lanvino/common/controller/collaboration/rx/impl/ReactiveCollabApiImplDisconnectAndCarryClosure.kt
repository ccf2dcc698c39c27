package com.lanvino.common.controller.collaboration.rx.impl

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import java.util.concurrent.TimeUnit

internal class ReactiveCollabApiImplDisconnectAndCarryClosure(internal val api: ReactiveCollabApiImpl) : SingleTransformer<Any,Any> {
    /**
     * The 8-second timeout runs on the computation scheduler and comes before flatMap, so only the
     * upstream wait is bounded; errors from either step reach doOnError.
     */
    override fun apply(upstream: Single<Any>): SingleSource<Any> = upstream.timeout(8, TimeUnit.SECONDS, api.schedulers.computation())
            .flatMap(ReactiveCollabApiImplDisconnectAndCarryClosure1x1(this))
            .doOnError(ReactiveCollabApiImplDisconnectAndCarryClosure1x2(this))
}
