package com.lanvino.common.kotlin

/**
 * Postfix form of [ensure.exhaustive]: `when (x) { ... }.ensure` makes the `when` an expression,
 * which must cover every case to compile.
 *
 * It yields the [ensure] object itself, not the value: inside a class, the bare name `ensure`
 * resolves to this property on the implicit receiver, so `ensure exhaustive when (...)` and
 * `ensure at when (...)` still reach the object's infix functions.
 */
val <T> T.ensure: ensure
    get() = com.lanvino.common.kotlin.ensure
