/*
 * Logs each computed call-head visibility value at debug level under the PttCallHead tag.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

private const val TAG = "PttCallHead"

internal object PttCallHeadComputedVisibilityLogger : Consumer<Boolean> {
    override fun accept(bool: Boolean) {
        Log.d(TAG, "$bool")
    }
}
