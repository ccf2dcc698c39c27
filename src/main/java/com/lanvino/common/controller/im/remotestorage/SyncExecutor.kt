/*
 * Receives the local message and conversation changes that the sync tasks forward, with overloads
 * for one message, a list of messages or a whole conversation.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

interface SyncExecutor {

    fun add(item: InstantMessageData)

    fun add(items: List<InstantMessageData>)

    fun updateAsSeen(item: InstantMessageData)

    fun updateAsSeen(conversation: ImConversationData)

    fun updateAsSeen(items: List<InstantMessageData>)

    fun remove(item: InstantMessageData)

    fun remove(items: List<InstantMessageData>)

    fun remove(conversation: ImConversationData)

    /**
     * offset and count arrive exactly as the FetchMoreMessages task stored them.
     */
    fun fetchMoreMessages(conversation: ImConversationData, offset: Int, count: Int)

}
