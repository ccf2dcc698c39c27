/*
 * Error consumer for the data provider's change-event streams; it forwards each throwable to
 * CrashInDebug with the "InstantMessageDataProvider" tag.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for a stream; routes the failure to CrashInDebug tagged with the provider name.
 */
internal object InstantMessageDataProviderChangeEventsErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashInDebug.with("InstantMessageDataProvider", e)
    }
}
