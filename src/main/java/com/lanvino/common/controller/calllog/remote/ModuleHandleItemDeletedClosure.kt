package com.lanvino.common.controller.calllog.remote

import io.reactivex.functions.Predicate

/**
 * Passes only updates flagged deleted by the server.
 */
object ModuleHandleItemDeletedClosure : Predicate<CallLogItemUpdate> {
	override fun test(it: CallLogItemUpdate): Boolean = it.deleted
}
