/*
 * Sends one SDK sync item through the given session and returns the call's Long result.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.pb.Remotesync

data class SyncItemRequest (val item : Remotesync.RemoteSyncItem) : SyncRequest {
    override fun send(sync: SipRemoteSync): Long {
        return sync.syncItem(item)
    }
}
