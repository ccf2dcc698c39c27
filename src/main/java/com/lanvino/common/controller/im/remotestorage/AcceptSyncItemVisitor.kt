/*
 * Is a visitor with one overload per item kind; each returns true when its module should take the
 * item.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

/**
 * Decides which items a sync module takes.
 */
interface AcceptSyncItemVisitor {

    fun accept(item: InstantMessageData): Boolean

    /**
     * One answer covers the whole list.
     */
    fun accept(items: List<InstantMessageData>): Boolean

    fun accept(item: ImConversationData): Boolean
}
