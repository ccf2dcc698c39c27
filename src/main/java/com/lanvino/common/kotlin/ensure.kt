package com.lanvino.common.kotlin

/**
 * A construct that helps ensure that all possible cases in `when` expression are covered.
 *
 * ### Usage
 *
 * Wrap an expression of interest in `ensure.exhaustive` and it should be able to determine if all entries are covered.
 *
 * ```
 * ensure.exhaustive(
 *     when (type) {
 *         is ExtensionSpecification -> 1
 *         is OtherExtensionFactory.Type -> 2
 *     }
 * )
 * ```
 */
object ensure {

    /**
     * Returns its argument unchanged; using when as an argument makes it an expression, which must
     * be exhaustive to compile.
     */
    infix fun <T> exhaustive(any: T) = any

    /**
     * Infix form, `ensure at when (x) { ... }`: the same check as [exhaustive].
     */
    infix fun <T> at(any: T): T = any

    /**
     * Block form, `ensure { when (x) { ... } }`: the `when` is the block's value, so it is an
     * expression and must be exhaustive.
     */
    inline operator fun <T> invoke(block: () -> T): T = block()
}
