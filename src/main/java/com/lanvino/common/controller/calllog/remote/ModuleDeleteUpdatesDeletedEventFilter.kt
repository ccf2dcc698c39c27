/*
 * Stateless RxJava predicate over item-updated events; only the deleted flag decides, so an event
 * with read also set still passes.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.ItemsUpdatedEvent
import io.reactivex.functions.Predicate

/**
 * Passes only update events that report deletions.
 */
internal object ModuleDeleteUpdatesDeletedEventFilter : Predicate<ItemsUpdatedEvent> {
     override fun test(it: ItemsUpdatedEvent) = it.deleted
}
