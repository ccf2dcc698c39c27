/*
 * Stateless error consumer for JoinedRoomSyncApiImpl streams; every throwable is forwarded to
 * CrashInDebug, and nothing here rethrows or changes it.
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Sends stream errors to CrashInDebug, tagged with the JoinedRoomSyncApiImpl name.
 */
internal object JoinedRoomSyncApiImplErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashInDebug.with("JoinedRoomSyncApiImpl", e)
    }
}
