/*
 * Sends a list of SDK sync items in one syncItems call and returns its Long result.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.pb.Remotesync

data class SyncItemsRequest (val items : List<Remotesync.RemoteSyncItem>) : SyncRequest {
    override fun send(sync: SipRemoteSync): Long {
        return sync.syncItems(items)
    }
}
