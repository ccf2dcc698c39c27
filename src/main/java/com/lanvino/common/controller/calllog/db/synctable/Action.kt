/*
 * Three kinds of request that each queued sync row carries, and that the request filters select
 * on.
 */
package com.lanvino.common.controller.calllog.db.synctable

/**
 * What a pending sync request asks of the remote call log. Stored by name (see [ActionConverter]).
 */
enum class Action {
    SYNC_ITEM,
    MARK_AS_SEEN,
    DELETE_ITEM
}
