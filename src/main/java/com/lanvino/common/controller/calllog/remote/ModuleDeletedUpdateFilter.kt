/*
 * Stateless RxJava predicate over call log item updates; updates that are not deleted go no
 * further.
 */
package com.lanvino.common.controller.calllog.remote

import io.reactivex.functions.Predicate

/**
 * Passes only updates flagged deleted by the server.
 */
object ModuleDeletedUpdateFilter : Predicate<CallLogItemUpdate> {
	override fun test(it: CallLogItemUpdate): Boolean = it.deleted
}
