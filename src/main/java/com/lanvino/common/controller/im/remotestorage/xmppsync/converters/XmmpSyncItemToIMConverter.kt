/*
 * Turns a received RemoteSyncItem back into an InstantMessageData. Status and remote address come
 * from shared helpers, and the external id and thread id are both cut from uniqueID, whose format
 * decides how it is split.
 */
package com.lanvino.common.controller.im.remotestorage.xmppsync.converters

import com.lanvino.common.controller.im.remotestorage.getImStatus
import com.lanvino.common.controller.im.remotestorage.parseRemoteAdr
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.rendator.sdk.pb.Remotesync.RemoteSyncItem

fun mapXmppSyncItemToIM(item: RemoteSyncItem, clockDiff: Long): InstantMessageData {

    // Only itemType 0 is accepted, the same value the outgoing converter writes.
    check(item.itemType == 0) { "Wrong convert function!. $item is not im sync item" }

    return InstantMessageData.InstantMessageDataBuilder()
        .setMessage(item.content)
        .setStatus(item.getImStatus())
        .setTime(item.clientTimestamp - clockDiff)
        .setModTime(item.clientTimestamp)
        .setDeleted(item.itemDeleted)
        .setExternalId(item.getUniqueId())
        .setRemoteAddress(item.parseRemoteAdr())
        .setServerId(item.serverID)
        .setXmppThreadId(item.getThreadId())
        .createInstantMessageData()
}

/**
 * For four or more parts and an even count, the first half is joined back with colons: "a:b:c:d"
 * gives "a:b". Otherwise only the first part is used: "a:b" and "a:b:c" both give "a".
 */
private fun RemoteSyncItem.getUniqueId(): String {
    val split = uniqueID.split(':')
    return if (split.size > 3 && split.size % 2 == 0) split.subList(0, split.size / 2).reduce { s1, s2 -> "$s1:$s2" }
    else uniqueID.substringBefore(':')
}

/**
 * This is the counterpart of getUniqueId: "a:b:c:d" gives "c:d", and "a:b:c" gives "b:c". With no
 * colon, substringAfter returns the whole uniqueID.
 */
private fun RemoteSyncItem.getThreadId(): String {
    val split = uniqueID.split(':')
    return if (split.size > 3 && split.size % 2 == 0) split.subList(split.size / 2, split.size).reduce { s1, s2 -> "$s1:$s2" }
    else uniqueID.substringAfter(':')
}

/**
 * With no colon, getUniqueId and getThreadId would both return the entire uniqueID.
 */
fun RemoteSyncItem.hasMalformedUID() = !uniqueID.contains(':')
