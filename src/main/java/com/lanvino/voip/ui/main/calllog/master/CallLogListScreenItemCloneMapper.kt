/*
 * Builds a new list of the same size and order by calling clone on every item. An empty list maps
 * to an empty list.
 */
package com.lanvino.voip.ui.main.calllog.master

import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

import io.reactivex.functions.Function

/**
 * Maps each item to its clone, so the emitted list shares no item instances with the source list.
 */
internal object CallLogListScreenItemCloneMapper : Function<List<CallLogItemBase>, List<CallLogItemBase>> {
    override fun apply(list: List<CallLogItemBase>) = list.map(CallLogItemBase::clone)
}
