/*
 * Wraps a request stream that answers in an EventHolder: it waits for the answer, disconnects the
 * account it came from, and emits just the data, while any failure disconnects every account.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import java.util.concurrent.TimeUnit

/**
 * For a reply after 9 seconds, the timeout fails with a TimeoutException, disconnectAll runs, and
 * the subscriber gets that error; owner is internal so the mapper and error handler can reach it.
 */
internal class ReactiveCollabApiImplDisconnectAndCarryTransformer<T>(internal val owner: ReactiveCollabApiImpl) : SingleTransformer<EventHolder<T>, T> {
    /**
     * The 8-second timeout runs on the computation scheduler and comes before flatMap, so only the
     * upstream wait is bounded; errors from either step reach doOnError.
     */
    override fun apply(upstream: Single<EventHolder<T>>): SingleSource<T> = upstream.timeout(8, TimeUnit.SECONDS, owner.schedulers.computation())
            .flatMap(ReactiveCollabApiImplDisconnectAccountMapper<T, T>(this))
            .doOnError(ReactiveCollabApiImplDisconnectAllOnErrorHandler(this))
}
