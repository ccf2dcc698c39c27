/*
 * Accumulator step that keeps the call log list and its DiffUtil result together across emissions.
 * The nullable DiffResult in the pair type allows a starting value with no diff yet.
 */
package com.lanvino.voip.ui.main.calllog.master

import androidx.recyclerview.widget.DiffUtil

import com.lanvino.voip.ui.main.calllog.callloglist.CallLogDiffCallback
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

import io.reactivex.functions.BiFunction

/**
 * Only prev.first is read, and the old DiffResult is discarded. Example: prev list [A, B] and next
 * [A, C] give Pair([A, C], diff from [A, B] to [A, C]). calculateDiff runs on the calling thread.
 */
internal object CallLogListScreenDiffCombiner : BiFunction<Pair<List<CallLogItemBase>, DiffUtil.DiffResult?>,
        List<CallLogItemBase>, Pair<List<CallLogItemBase>, DiffUtil.DiffResult?>> {
    /**
     * Pairs the new list with a diff computed against the previous list, so each emission carries
     * what it needs to update the adapter.
     */
    override fun apply(prev: Pair<List<CallLogItemBase>, DiffUtil.DiffResult?>, next: List<CallLogItemBase>)
            = Pair(next, DiffUtil.calculateDiff(CallLogDiffCallback(prev.first, next)))
}
