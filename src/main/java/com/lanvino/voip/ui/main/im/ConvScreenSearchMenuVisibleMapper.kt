/*
 * Pairs a GenericSignal with a flag and passes only the flag on; the signal just marks when the
 * search item is re-evaluated.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

/**
 * Drops the signal and keeps only the paired Boolean flag.
 */
internal object ConvScreenSearchMenuVisibleMapper : Function<Pair<GenericSignal, Boolean>, Boolean> {
    override fun apply(it: Pair<GenericSignal, Boolean>): Boolean = it.second
}
