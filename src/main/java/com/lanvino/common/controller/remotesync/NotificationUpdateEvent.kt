/*
 * Wraps a list of synced items of one SyncItem subtype as a single update.
 */
package com.lanvino.common.controller.remotesync

class NotificationUpdateEvent<T : SyncItem> (
    val items:List<T>
)
