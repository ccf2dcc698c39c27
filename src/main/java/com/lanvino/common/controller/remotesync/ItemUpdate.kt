/*
 * Copies an SDK item update into read-only properties and adds a revision supplied by the caller.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

open class ItemUpdate (sdkItem: Remotesync.RemoteSyncItemUpdate, val revision : Long, requestId: Long ) {

    val serverId: Long
    val clientId: Long
    val seen : Boolean
    val deleted : Boolean
    /**
     * Open so subclasses can override it; this initializer runs before init because it is declared
     * first.
     */
    open val state : Int = sdkItem.itemState
    val preexists : Boolean
    val clientCreatedTime : Long
    val statusCode :Int

    init {
        serverId = sdkItem.serverID
        // clientID goes through toLong, so clientId is a Long whatever the SDK field holds.
        clientId = sdkItem.clientID.toLong()
        seen = sdkItem.itemRead
        deleted = sdkItem.itemDeleted
        preexists = sdkItem.preexists
        clientCreatedTime = sdkItem.clientCreatedTime
        statusCode = sdkItem.statusCode
    }

}
