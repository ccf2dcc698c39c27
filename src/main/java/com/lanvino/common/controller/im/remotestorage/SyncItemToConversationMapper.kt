/*
 * Builds a conversation record from a remote sync item, with one function for SMS items (type 2)
 * and one for XMPP items (type 0). Each function rejects the wrong item type first. It then makes
 * a buddy key from the local and remote addresses. The key is used as both the remote key and the
 * participants, and the local address becomes the account id.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.settings.branding.EAccountType
import com.rendator.sdk.pb.Remotesync.RemoteSyncItem

fun mapSmsSyncItemToConverData(item: RemoteSyncItem): ImConversationData {

    // Guards against a mismatched type, since the fields below would otherwise be built under the
    // wrong chat type.
    if (item.itemType != 2) {
        throw IllegalStateException("Wrong convert function!. $item is not sms sync item")
    }

    val type = EAccountType.SmsApi
    val buddyKey = BuddyKeyUtils.getNewBuddyKey(type, parseLocalAdr(item), parseRemoteAdr(item))

    // The contact id is -1 and the display name is empty, because nothing in the sync item
    // supplies them, and the modification time is taken from the client timestamp.
    return ImConversationData.ImConversationDataBuilder()
        .setAccountId(parseLocalAdr(item))
        .setRemoteKey(buddyKey)
        .setContactId(-1)
        .setDeleted(false)
        .setModTime(item.clientTimestamp)
        .setType(ChatType.SMS_API.typeId)
        .setDisplayName("")
        .setParticipants(buddyKey)
        .createImConversationData()
}

fun mapXmppSyncItemToConverData(item: RemoteSyncItem): ImConversationData {

    // Only type 0 passes, and the chat type set below is XMPP.
    if (item.itemType != 0) {
        throw IllegalStateException("Wrong convert function!. $item is not sms sync item")
    }

    val type = EAccountType.Xmpp
    val buddyKey = BuddyKeyUtils.getNewBuddyKey(type, parseLocalAdr(item), parseRemoteAdr(item))

    return ImConversationData.ImConversationDataBuilder()
        .setAccountId(parseLocalAdr(item))
        .setRemoteKey(buddyKey)
        .setContactId(-1)
        .setDeleted(false)
        .setModTime(item.clientTimestamp)
        .setType(ChatType.XMPP.typeId)
        .setDisplayName("")
        .setParticipants(buddyKey)
        .createImConversationData()
}
