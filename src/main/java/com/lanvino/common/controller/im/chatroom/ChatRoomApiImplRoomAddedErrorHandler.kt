/*
 * Stateless singleton error consumer: any Throwable that reaches it is passed, unchanged, to
 * CrashInDebug together with the "ChatRoomApi" tag string.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

internal object ChatRoomApiImplRoomAddedErrorHandler : Consumer<Throwable> {
    /**
     * Error handler for a ChatRoomApi subscription; errors go to CrashInDebug under the
     * "ChatRoomApi" tag.
     */
    override fun accept(e: Throwable) {
        CrashInDebug.with("ChatRoomApi", e)
    }
}
