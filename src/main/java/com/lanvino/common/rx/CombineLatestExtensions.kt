package com.lanvino.common.rx

import io.reactivex.Flowable

/**
 * Extension form of [combineLatest] for four sources: this flowable and three more, combined into
 * tuples in argument order.
 */
fun <T1, T2, T3, T4> Flowable<T1>.combineLatest(
    source2: Flowable<T2>,
    source3: Flowable<T3>,
    source4: Flowable<T4>
): Flowable<Tuple4<T1, T2, T3, T4>> = combineLatest(this, source2, source3, source4)
