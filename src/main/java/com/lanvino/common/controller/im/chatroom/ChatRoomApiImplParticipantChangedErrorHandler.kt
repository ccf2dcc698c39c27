/*
 * Error consumer for a ChatRoomApi subscription: each throwable goes to CrashInDebug under the
 * "ChatRoomApi" tag, and no state is kept.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

internal object ChatRoomApiImplParticipantChangedErrorHandler : Consumer<Throwable> {
    /**
     * Same handling as ChatRoomApiImplRoomAddedErrorHandler, kept as a separate object for another
     * subscription.
     */
    override fun accept(e: Throwable) {
        CrashInDebug.with("ChatRoomApi", e)
    }
}
