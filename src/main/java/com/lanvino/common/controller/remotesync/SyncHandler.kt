/*
 * Base handler for SDK sync callbacks that forwards connection-state events to at most one
 * attached watcher. Events that arrive while no watcher is attached are dropped.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.handler.SipRemoteSyncHandler
import com.rendator.sdk.pb.Remotesync

abstract class SyncHandler : SipRemoteSyncHandler {

    private var watcher: ConnectionStateWatcher? = null

    fun attach(watcher: ConnectionStateWatcher) {
        this.watcher = watcher
    }

    fun detach() {
        this.watcher = null
    }

    override fun onConnectionState(
        sync: SipRemoteSync,
        event: Remotesync.RemoteSyncEvents.ConnectionStateEvent
    ) {
        watcher?.connectionStateUpdate(event)
    }
}
