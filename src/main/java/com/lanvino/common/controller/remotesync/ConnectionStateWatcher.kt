/*
 * A callback that receives each remote sync connection state event in its SDK protobuf form.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

/**
 * Told of each connection state event of a remote sync connection (see SyncHandler.attach).
 */
interface ConnectionStateWatcher {
    fun connectionStateUpdate(event: Remotesync.RemoteSyncEvents.ConnectionStateEvent)
}
