/*
 * Used with filter, so a blocking wait ends at the first true permission value.
 */
package com.lanvino.common

import io.reactivex.functions.Predicate

/**
 * Identity predicate that lets through only true values.
 */
internal object ControllerAndSipStackInitializerPermissionGrantedFilter : Predicate<Boolean> {
    override fun test(x: Boolean) = x
}
