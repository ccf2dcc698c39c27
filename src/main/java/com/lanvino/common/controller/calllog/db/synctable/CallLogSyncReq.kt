/*
 * Holds one joined row: sync entry columns unprefixed, call log columns prefixed with cl.
 */
package com.lanvino.common.controller.calllog.db.synctable

import androidx.room.Embedded
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

class CallLogSyncReq {

    @Embedded
    lateinit var item: SyncEntity

    /**
     * The query must alias call log columns with the cl prefix, for example clid, so they don't
     * clash with the sync entry's id.
     */
    @Embedded(prefix = "cl")
    lateinit var callLog: CallLogEntity
}
