/*
 * Holds the timestamp delta taken from an SDK event when the object is built.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.TimestampDeltaEvent

class TimestampDeltaUpdate(sdkEvent: TimestampDeltaEvent) {
    val delta: Long = sdkEvent.timestampDelta
}
