/*
 * Stateless RxJava predicate, the exact negation of ModuleDeletedUpdateFilter over the same update
 * type.
 */
package com.lanvino.common.controller.calllog.remote

import io.reactivex.functions.Predicate

/**
 * Passes only updates whose deleted flag is false; deleted updates are dropped here.
 */
internal object ModuleNotDeletedUpdateFilter : Predicate<CallLogItemUpdate> {
     override fun test(it: CallLogItemUpdate) = !it.deleted
}
