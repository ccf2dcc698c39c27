/*
 * A stateless RxJava filter predicate: an update passes only when both its deleted and preexists
 * flags are false.
 */
package com.lanvino.common.controller.calllog.remote

import io.reactivex.functions.Predicate

/**
 * Passes updates that are neither deleted nor preexisting.
 */
object ModuleSyncItemUpdateFilter : Predicate<CallLogItemUpdate> {
	override fun test(it: CallLogItemUpdate) = !it.deleted && !it.preexists
}
