/*
 * As data classes these tuples get field-wise equals and hashCode, so two combined emissions with
 * equal values compare equal, and componentN functions for destructuring.
 */
package com.lanvino.common.rx

// Tuples of four to seven values, as combineLatest emits them; destructured by position.

data class Tuple4<out T1, out T2, out T3, out T4>(val t1: T1, val t2: T2, val t3: T3, val t4: T4)

/**
 * The out variance lets a Tuple5 of subtypes be used where one of supertypes is expected.
 */
data class Tuple5<out T1, out T2, out T3, out T4, out T5>(val t1: T1, val t2: T2, val t3: T3, val t4: T4, val t5: T5)

data class Tuple6<out T1, out T2, out T3, out T4, out T5, out T6>(
    val t1: T1, val t2: T2, val t3: T3, val t4: T4, val t5: T5, val t6: T6
)

data class Tuple7<out T1, out T2, out T3, out T4, out T5, out T6, out T7>(
    val t1: T1, val t2: T2, val t3: T3, val t4: T4, val t5: T5, val t6: T6, val t7: T7
)
