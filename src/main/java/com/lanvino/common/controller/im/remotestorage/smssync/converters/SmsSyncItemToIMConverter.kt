/*
 * Turns a remote sync item of type 2 back into a stored message and throws for any other type;
 * status and remote address come from helper functions on the item.
 */
package com.lanvino.common.controller.im.remotestorage.smssync.converters

import com.lanvino.common.controller.im.remotestorage.getImStatus
import com.lanvino.common.controller.im.remotestorage.parseRemoteAdr
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.rendator.sdk.pb.Remotesync

fun mapSmsSyncItemToIM(item: Remotesync.RemoteSyncItem, clockDiff: Long): InstantMessageData {
    if (item.itemType != 2) {
        throw IllegalStateException("Wrong convert function!. " + item + " is not sms sync item")
    }
    return InstantMessageData.InstantMessageDataBuilder()
            .setMessage(item.content)
            .setStatus(item.getImStatus())
            .setTime(item.clientTimestamp - clockDiff)
            .setModTime(item.clientTimestamp - clockDiff)
            .setDeleted(item.itemDeleted)
            .setExternalId(item.uniqueID)
            .setRemoteAddress(item.parseRemoteAdr())
            .setServerId(item.serverID)
            .createInstantMessageData()
}
