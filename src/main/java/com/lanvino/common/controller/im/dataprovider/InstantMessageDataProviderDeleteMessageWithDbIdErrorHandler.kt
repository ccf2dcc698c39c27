/*
 * Error consumer for deleting one message by database id; the throwable goes to CrashInDebug
 * tagged "InstantMessageDataProvider", the same tag the provider's other handlers use.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for deleting a message by database id; reports via CrashInDebug.
 */
internal object InstantMessageDataProviderDeleteMessageWithDbIdErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        CrashInDebug.with("InstantMessageDataProvider", t)
    }
}
