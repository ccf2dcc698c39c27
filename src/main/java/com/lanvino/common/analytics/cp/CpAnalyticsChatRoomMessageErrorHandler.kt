/*
 * Hands each error to CrashInDebug unchanged. Supplying it as the onError consumer keeps RxJava
 * from routing the error to its global handler.
 */
package com.lanvino.common.analytics.cp

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for a CpAnalytics stream, reported under the "CpAnalytics" tag.
 */
internal object CpAnalyticsChatRoomMessageErrorHandler : Consumer<Throwable> {
	override fun accept(e: Throwable) = CrashInDebug.with("CpAnalytics", e)
}
