/*
 * Stateless RxJava predicate over remote sync connection updates; only currentState is read, so
 * every update ending in Connected passes.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.ConnectionStateUpdate
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import io.reactivex.functions.Predicate

/**
 * Lets through only transitions whose current state is Connected; other states are ignored.
 */
internal object ModuleConnectedStateFilter : Predicate<ConnectionStateUpdate> {

    override fun test(it: ConnectionStateUpdate) = it.currentState == ERemoteSyncState.Connected
}
