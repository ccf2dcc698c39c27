/*
 * Stateless RxJava predicate over completed item-update events; it reads only the delete flag and
 * ignores any other flag.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.UpdateItemsCompeteEvent
import io.reactivex.functions.Predicate

/**
 * Passes only events whose delete flag is set.
 */
internal object ModuleDeleteItemsUpdateFilter : Predicate<UpdateItemsCompeteEvent> {
     override fun test(it: UpdateItemsCompeteEvent) = it.delete
}
