/*
 * Stateless RxJava function returning the event's server id collection as is, for expansion into
 * single items; an empty collection emits nothing.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.ItemsUpdatedEvent
import io.reactivex.functions.Function

/**
 * Flattens a deletion event into its server ids, one emission per id.
 */
internal object ModuleDeleteUpdatesEventServerIdsMapper : Function<ItemsUpdatedEvent, Iterable<Long>> {

    override fun apply(it: ItemsUpdatedEvent) = it.serverIds
}
