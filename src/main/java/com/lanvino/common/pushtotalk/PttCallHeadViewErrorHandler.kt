/*
 * Passes errors from the call head's view stream to CrashInDebug under the PttCallHead tag.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

private const val TAG = "PttCallHead"

internal object PttCallHeadViewErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        CrashInDebug.with(TAG, error)
    }
}
