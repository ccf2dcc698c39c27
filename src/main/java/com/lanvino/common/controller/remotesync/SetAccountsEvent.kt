/*
 * Keeps only the request ID from the SDK's set-accounts event.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class SetAccountsEvent (
    sdkEvent: Remotesync.RemoteSyncEvents.SetAccountsEvent
) {
    val requestId = sdkEvent.requestID
}
