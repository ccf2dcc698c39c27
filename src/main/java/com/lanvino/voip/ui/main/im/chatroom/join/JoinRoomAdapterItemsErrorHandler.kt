/*
 * Shared Rx error callback that passes any failure of the join room list's stream to CrashInDebug,
 * tagged with the adapter's name.
 */
package com.lanvino.voip.ui.main.im.chatroom.join

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

internal object JoinRoomAdapterItemsErrorHandler : Consumer<Throwable> {

    /**
     * Errors from the adapter's subscription are routed here instead of crashing the stream.
     */
    override fun accept(e: Throwable) {
        CrashInDebug.with("JoinRoomAdapter", e)
    }
}
