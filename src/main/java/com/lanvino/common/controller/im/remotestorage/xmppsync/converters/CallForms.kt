/*
 * Argument-taking wrappers call the converters with their first argument as receiver and return
 * the result unchanged.
 */
package com.lanvino.common.controller.im.remotestorage.xmppsync.converters

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.rendator.sdk.pb.Remotesync.RemoteSyncItem
import com.rendator.sdk.pb.Remotesync.RemoteSyncItemUpdate

/*
 * Argument forms of the receiver converters, as the XMPP sync module calls them.
 */

fun mapImToXmppSyncItem(im: InstantMessageData, conversation: ImConversationData): RemoteSyncItem =
    im.mapImToXmppSyncItem(conversation)

/**
 * item.parseExternalId() resolves to the extension form, not back to this function, because this
 * one takes an argument rather than a receiver.
 */
fun parseExternalId(item: RemoteSyncItemUpdate): String = item.parseExternalId()
