/*
 * Stateless RxJava predicate over completed item-update events, counterpart of
 * ModuleDeleteItemsUpdateFilter; only the read flag is consulted.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.UpdateItemsCompeteEvent
import io.reactivex.functions.Predicate

/**
 * Passes only events whose read flag is set.
 */
internal object ModuleReadItemsUpdateFilter : Predicate<UpdateItemsCompeteEvent> {
     override fun test(it: UpdateItemsCompeteEvent) = it.read
}
