package com.lanvino.common.kotlin

/**
 * Postfix form of [ensure.exhaustive]: `when (x) { ... }.ensure` makes the `when` an expression,
 * which must cover every case to compile. Returns the value unchanged.
 */
val <T> T.ensure: T
    get() = this
