/*
 * Passes errors from the call head's visibility stream to CrashInDebug, tagged PttCallHead.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

private const val TAG = "PttCallHead"

internal object PttCallHeadVisibilityErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        CrashInDebug.with(TAG, error)
    }
}
