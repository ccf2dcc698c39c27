/*
 * Works as an RxJava error consumer for the picked-buddies chain. It passes every throwable to
 * CrashInDebug, tagged with ConversationListScreen.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for the picked-buddies chain; reports the throwable under the screen's tag.
 */
object ConversationListScreenPickedBuddiesErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        CrashInDebug.with("ConversationListScreen", error)
    }
}
