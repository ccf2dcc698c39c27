/*
 * Pairs an instant message with a sync request; reading either field before assigning it throws.
 */
package com.lanvino.common.controller.im.storiodb.sync

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

class ImSyncEntMerge {
    lateinit var im: InstantMessageData
    lateinit var requset: SyncRequestEntity
}
