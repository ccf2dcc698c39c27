/*
 * Error consumer for ending PTT conversation sessions; it reports each throwable through
 * CrashInDebug under the tag PttConversations.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

internal object PttConversationsTerminateSessionErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashInDebug.with("PttConversations", e)
    }
}
