/*
 * Gives callers one uniform way to issue any remote sync operation through the SDK and then
 * correlate it by the returned id.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

/**
 * One request to the remote sync server; send returns the request id the SDK assigns, which the
 * matching completion event carries back.
 */
interface SyncRequest {
    fun send(sync: SipRemoteSync): Long
}
