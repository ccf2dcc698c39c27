/*
 * Passes each call log save stream error to CrashInDebug.with with the "PttConversations" tag and
 * a fixed message.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

object CallLogErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        CrashInDebug.with("PttConversations","Error occurred on call log save stream", error)
    }
}
