package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.ItemUpdate
import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.pb.Remotesync

class CallLogItemUpdate(
        sync: SipRemoteSync,
        sdkItem: Remotesync.RemoteSyncItemUpdate,
        revision: Long,
        requestId: Long
) : ItemUpdate(sdkItem, revision, requestId) {
    val duration = sdkItem.callDuration
    /**
     * The raw item state is mapped once through the sync helper at construction, so state
     * holds the converted call history type.
     */
    override val state = sync.GetCallHistoryTypeHelper(sdkItem.itemState)
    val deviceHash = sdkItem.primaryDeviceHash
}
