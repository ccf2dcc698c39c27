/*
 * Copies the request id, error code and message of an SDK error event into read-only properties at
 * construction.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class ErrorEvent(sdkEvent: Remotesync.RemoteSyncEvents.OnErrorEvent){

    val requestId: Long = sdkEvent.requestID

    val code: String = sdkEvent.errorCode

    val message: String = sdkEvent.errorMessage

}
