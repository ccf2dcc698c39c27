/*
 * Wraps RxJava's combineLatest for four to seven sources so that each result item is a tuple of
 * every source's latest value, in argument order. Observable and Flowable versions exist for four,
 * five and six sources; seven sources have only a Flowable version. Each function forwards to the
 * library operator, so its timing rules hold: nothing is emitted until every source has emitted
 * once, and after that any emission produces a new tuple.
 */
package com.lanvino.common.rx

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5
import io.reactivex.functions.Function6
import io.reactivex.functions.Function7

// combineLatest overloads that emit the latest values of all sources as a tuple

fun <T1, T2, T3, T4> combineLatest(
    sourceObservable1: Observable<T1>,
    sourceObservable2: Observable<T2>,
    sourceObservable3: Observable<T3>,
    sourceObservable4: Observable<T4>
): Observable<Tuple4<T1, T2, T3, T4>> {
    // Example: the sources emit 1, then "a", then true, then 2.0, which gives Tuple4(1, "a", true,
    // 2.0); if the first source then emits 5, the next item is Tuple4(5, "a", true, 2.0).
    return Observable.combineLatest(
        sourceObservable1,
        sourceObservable2,
        sourceObservable3,
        sourceObservable4,
        Function4<T1, T2, T3, T4, Tuple4<T1, T2, T3, T4>> { t1, t2, t3, t4 -> Tuple4(t1, t2, t3, t4) })
}

/**
 * Flowable version of the four-source function; the library operator handles backpressure for the
 * combined stream.
 */
fun <T1, T2, T3, T4> combineLatest(
    sourceObservable1: Flowable<T1>,
    sourceObservable2: Flowable<T2>,
    sourceObservable3: Flowable<T3>,
    sourceObservable4: Flowable<T4>
): Flowable<Tuple4<T1, T2, T3, T4>> {
    // Naming Function4 explicitly picks the fixed-arity library overload rather than the array or
    // Iterable forms.
    return Flowable.combineLatest(
        sourceObservable1,
        sourceObservable2,
        sourceObservable3,
        sourceObservable4,
        Function4<T1, T2, T3, T4, Tuple4<T1, T2, T3, T4>> { t1, t2, t3, t4 -> Tuple4(t1, t2, t3, t4) })
}

/**
 * Five-source version; each tuple position matches the position of its source argument.
 */
fun <T1, T2, T3, T4, T5> combineLatest(
    sourceObservable1: Observable<T1>,
    sourceObservable2: Observable<T2>,
    sourceObservable3: Observable<T3>,
    sourceObservable4: Observable<T4>,
    sourceObservable5: Observable<T5>
): Observable<Tuple5<T1, T2, T3, T4, T5>> {
    // An error from any source ends the result at once, and a source that completes without
    // emitting completes the result with no items.
    return Observable.combineLatest(
        sourceObservable1,
        sourceObservable2,
        sourceObservable3,
        sourceObservable4,
        sourceObservable5,
        Function5<T1, T2, T3, T4, T5, Tuple5<T1, T2, T3, T4, T5>> { t1, t2, t3, t4, t5 -> Tuple5(t1, t2, t3, t4, t5) })
}

/**
 * Flowable version of the five-source function, with the same emission rules.
 */
fun <T1, T2, T3, T4, T5> combineLatest(
    sourceObservable1: Flowable<T1>,
    sourceObservable2: Flowable<T2>,
    sourceObservable3: Flowable<T3>,
    sourceObservable4: Flowable<T4>,
    sourceObservable5: Flowable<T5>
): Flowable<Tuple5<T1, T2, T3, T4, T5>> {
    // The combiner runs on every emission once all five sources have values, so each emission
    // creates a new Tuple5.
    return Flowable.combineLatest(
        sourceObservable1,
        sourceObservable2,
        sourceObservable3,
        sourceObservable4,
        sourceObservable5,
        Function5<T1, T2, T3, T4, T5, Tuple5<T1, T2, T3, T4, T5>> { t1, t2, t3, t4, t5 -> Tuple5(t1, t2, t3, t4, t5) })
}

/**
 * Six-source Observable version; it emits only after all six sources have produced a value.
 */
fun <T1, T2, T3, T4, T5, T6> combineLatest(
    sourceObservable1: Observable<T1>,
    sourceObservable2: Observable<T2>,
    sourceObservable3: Observable<T3>,
    sourceObservable4: Observable<T4>,
    sourceObservable5: Observable<T5>,
    sourceObservable6: Observable<T6>
): Observable<Tuple6<T1, T2, T3, T4, T5, T6>> {
    // The lambda just packs the six latest values in order, and any reordering here would silently
    // swap tuple fields of matching types.
    return Observable.combineLatest(
        sourceObservable1,
        sourceObservable2,
        sourceObservable3,
        sourceObservable4,
        sourceObservable5,
        sourceObservable6,
        Function6<T1, T2, T3, T4, T5, T6, Tuple6<T1, T2, T3, T4, T5, T6>> { t1, t2, t3, t4, t5, t6 ->
            Tuple6(t1, t2, t3, t4, t5, t6)
        })
}

/**
 * Flowable version of the six-source function.
 */
fun <T1, T2, T3, T4, T5, T6> combineLatest(
    sourceObservable1: Flowable<T1>,
    sourceObservable2: Flowable<T2>,
    sourceObservable3: Flowable<T3>,
    sourceObservable4: Flowable<T4>,
    sourceObservable5: Flowable<T5>,
    sourceObservable6: Flowable<T6>
): Flowable<Tuple6<T1, T2, T3, T4, T5, T6>> {
    // Same explicit Function6 combiner as the Observable version, which keeps the type arguments
    // fixed.
    return Flowable.combineLatest(
        sourceObservable1,
        sourceObservable2,
        sourceObservable3,
        sourceObservable4,
        sourceObservable5,
        sourceObservable6,
        Function6<T1, T2, T3, T4, T5, T6, Tuple6<T1, T2, T3, T4, T5, T6>> { t1, t2, t3, t4, t5, t6 ->
            Tuple6(t1, t2, t3, t4, t5, t6)
        })
}

/**
 * The only seven-source function; it accepts only Flowable sources.
 */
fun <T1, T2, T3, T4, T5, T6, T7> combineLatest(
    sourceObservable1: Flowable<T1>,
    sourceObservable2: Flowable<T2>,
    sourceObservable3: Flowable<T3>,
    sourceObservable4: Flowable<T4>,
    sourceObservable5: Flowable<T5>,
    sourceObservable6: Flowable<T6>,
    sourceObservable7: Flowable<T7>
): Flowable<Tuple7<T1, T2, T3, T4, T5, T6, T7>> {
    // With seven sources, one source that never emits holds back every tuple, even when the other
    // six keep emitting.
    return Flowable.combineLatest(
        sourceObservable1,
        sourceObservable2,
        sourceObservable3,
        sourceObservable4,
        sourceObservable5,
        sourceObservable6,
        sourceObservable7,
        Function7<T1, T2, T3, T4, T5, T6, T7, Tuple7<T1, T2, T3, T4, T5, T6, T7>> { t1, t2, t3, t4, t5, t6, t7 ->
            Tuple7(t1, t2, t3, t4, t5, t6, t7)
        })
}
