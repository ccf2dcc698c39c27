/*
 * Stateless RxJava predicate that reads only the preexists flag of each call log item update.
 */
package com.lanvino.common.controller.calllog.remote

import io.reactivex.functions.Predicate

/**
 * Passes only updates for items that already exist.
 */
object ModulePreexistingUpdateFilter : Predicate<CallLogItemUpdate> {
	override fun test(it: CallLogItemUpdate): Boolean = it.preexists
}
