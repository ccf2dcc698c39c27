/*
 * Copies the fields of an SDK sync item into plain properties and adds the revision supplied by
 * the caller. Subclasses may override the state.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

open class SyncItem (
    sdkItem : Remotesync.RemoteSyncItem,
    val revision : Long
) {
    val serverId: Long = sdkItem.serverID
    val clientId: String = sdkItem.clientID
    val account : String = sdkItem.account
    val seen : Boolean = sdkItem.itemRead
    open val state : Int = sdkItem.state
    val timestamp : Long = sdkItem.clientTimestamp
    val from : String = sdkItem.from
    val to : String = sdkItem.to
    val uniqueId : String = sdkItem.uniqueID
    val deleted : Boolean = sdkItem.itemDeleted
}
