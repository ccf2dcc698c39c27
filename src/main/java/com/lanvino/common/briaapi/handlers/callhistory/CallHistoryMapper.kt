/*
 * Converts stored call log rows into the API's call history records. The stored date is divided by
 * 1000 with truncation, so 5999 ms becomes 5 s, and the numeric id is sent as text.
 */
package com.lanvino.common.briaapi.handlers.callhistory

import com.lanvino.common.briaapi.handlers.callhistory.dtos.CallHistory
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType

/**
 * A call log entry as the API describes it: missed calls are "missed", outgoing ones "dialed",
 * all other kinds (incoming, forwarded, conference ...) "received"; the time is in seconds.
 */
internal fun map(entity: CallLogEntity): CallHistory =
    CallHistory(
        type = when (entity.callType) {
            // Only these two call types get their own record type; every other value falls to the
            // else branch.
            CallType.MISSED -> CallHistory.RecordType.missed
            CallType.OUTGOING -> CallHistory.RecordType.dialed
            else -> CallHistory.RecordType.received
        },
        number = entity.number,
        displayName = entity.remoteName,
        duration = entity.durationSeconds,
        timeInitiated = entity.date / 1000,
        id = entity.id.toString()
    )
