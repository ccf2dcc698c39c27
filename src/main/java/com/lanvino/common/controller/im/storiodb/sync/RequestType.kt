/*
 * Action that a queued SyncRequestEntity row records, stored by constant name through
 * RequestTypeConverter.
 */
package com.lanvino.common.controller.im.storiodb.sync

enum class RequestType {
    SYNC_ITEM,
    UPDATE_AS_SEEN,
    DELETE_ITEM
}
