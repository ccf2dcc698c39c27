/*
 * Stateless error consumer for deleting selected messages; each throwable reaches CrashInDebug
 * under the "InstantMessageDataProvider" tag, and nothing here rethrows it.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for deleting selected messages; reports via CrashInDebug with the provider tag.
 */
internal object InstantMessageDataProviderDeleteSelectedMessagesErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        CrashInDebug.with("InstantMessageDataProvider", t)
    }
}
