/*
 * Stateless RxJava predicate over item-updated events that reads only the read flag, ignoring
 * deleted.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.ItemsUpdatedEvent

import io.reactivex.functions.Predicate

/**
 * Passes only events marking items as read.
 */
object ModuleSeenUpdatesReadEventFilter : Predicate<ItemsUpdatedEvent> {
	override fun test(it: ItemsUpdatedEvent) = it.read
}
