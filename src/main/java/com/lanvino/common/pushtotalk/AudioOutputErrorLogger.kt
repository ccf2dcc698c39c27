/*
 * Passes each audio output stream error to CrashInDebug.with under the "PttConversations" tag.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

object AudioOutputErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashInDebug.with("PttConversations", e)
    }
}
