/*
 * Passes each PTT session stream error to CrashInDebug.with under the "PttConversations" tag.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

object PttSessionErrorLogger : Consumer<Throwable> {
    override fun accept(pttSessionError: Throwable) {
        CrashInDebug.with("PttConversations", pttSessionError)
    }
}
