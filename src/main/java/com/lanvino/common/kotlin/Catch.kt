/*
 * Two inline wrappers that run a block, turn any Exception it throws into a CrashInDebug report
 * tagged Catch, and carry on.
 */
package com.lanvino.common.kotlin

import com.lanvino.common.util.CrashInDebug

/**
 * PublishedApi lets the public inline functions, whose bodies are copied into callers, read this
 * internal constant.
 */
@PublishedApi
internal const val CATCH_TAG = "Catch"

/**
 * Runs [block] and reports any exception through CrashInDebug instead of letting it escape;
 * returns the block's result, or null when it threw.
 */
inline fun <T> catch(block: () -> T): T? =
    try {
        block()
    } catch (e: Exception) {
        CrashInDebug.with(CATCH_TAG, e)
        // Null also comes back when the block itself returned null, so the two cases look the same
        // to the caller.
        null
    }

/**
 * Statement form of [catch]: runs [block], reports any exception and goes on.
 */
inline fun catch_(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        CrashInDebug.with(CATCH_TAG, e)
    }
}
