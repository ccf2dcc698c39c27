/*
 * Logs the four-value state tuple at debug level: PTT enabled, a change signal, visibility by
 * session state, and whether a call is running.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.rx.Tuple4
import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

private const val TAG = "PttCallHead"

internal object PttCallHeadStateTupleLogger : Consumer<Tuple4<Boolean, GenericSignal, Boolean, Boolean>> {
    override fun accept(tuple: Tuple4<Boolean, GenericSignal, Boolean, Boolean>) {
        Log.d(TAG, "$tuple")
    }
}
