/*
 * Helpers that read a RemoteSyncItem from the syncing account's side. isItemCreatedByAccount
 * decides the direction, and the status, address and buddy-key helpers branch on it, so for an
 * outgoing item "from" is local and "to" is remote, and for an incoming item the two swap. Item
 * types 0 and 2 map to account and chat types, and any other type throws.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.SipAddressUtils
import com.rendator.sdk.pb.Remotesync.RemoteSyncItem

/**
 * Returns status 2 for items the account sent; received items get 11 when itemRead is set and 10
 * otherwise.
 */
internal fun getImStatus(item: RemoteSyncItem): Int = if (isItemCreatedByAccount(item)) {
    2
} else {
    if (item.itemRead) {
        11
    } else {
        10
    }
}

internal fun parseRemoteAdr(item: RemoteSyncItem): String {
    return if (isItemCreatedByAccount(item)) {
        item.to
    } else {
        item.from
    }
}

internal fun parseLocalAdr(item: RemoteSyncItem): String {
    return if (isItemCreatedByAccount(item)) {
        item.from
    } else {
        item.to
    }
}

/**
 * Drops everything up to the first colon, so "sip:user@host" gives "user@host"; with no colon the
 * whole account string is returned.
 */
fun parseAccount(item: RemoteSyncItem): String {
    return item.account.substringAfter(':')
}

/**
 * The sender counts as the account if it matches the parsed account either in full or after
 * SipAddressUtils.removeDomain.
 */
fun isItemCreatedByAccount(item: RemoteSyncItem): Boolean {
    return (item.from == parseAccount(item)) || (item.from == SipAddressUtils.removeDomain(parseAccount(item)))
}

/**
 * Gives the same key as the mappers build, because it uses the same type lookup and the same local
 * and remote order.
 */
fun createBuddyKeyFromItem(item: RemoteSyncItem): String {
    val itemTyp = parseImItemType(item)
    return BuddyKeyUtils.getNewBuddyKey(itemTyp, parseLocalAdr(item), parseRemoteAdr(item))
}

// Sync item type 0 is XMPP, 2 is SMS
internal fun parseImItemType(item: RemoteSyncItem): EAccountType = when (item.itemType) {
    2 -> EAccountType.SmsApi
    0 -> EAccountType.Xmpp
    else -> throw IllegalStateException("$item is not im sync item")
}

/**
 * Uses the same 0 and 2 codes as parseImItemType but yields ChatType values, and every other code
 * throws.
 */
internal fun mapSyncTypeToChatType(item: RemoteSyncItem): ChatType = when (item.itemType) {
    0 -> ChatType.XMPP
    2 -> ChatType.SMS_API
    else -> throw IllegalStateException("Unhandled case!")
}
