/*
 * Stateless RxJava function returning the event's server ids unchanged; an event with no ids
 * yields an empty Iterable.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.ItemsUpdatedEvent

import io.reactivex.functions.Function

/**
 * Expands an event into its server ids.
 */
object ModuleSeenUpdatesEventServerIdsMapper : Function<ItemsUpdatedEvent, Iterable<Long>> {
	override fun apply(it: ItemsUpdatedEvent): Iterable<Long> = it.serverIds
}
