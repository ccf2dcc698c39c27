/*
 * Converts an SDK connection-state event into two ERemoteSyncState values, the state before and
 * the state after the change, both fixed at construction.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class ConnectionStateUpdate(skdEvent: Remotesync.RemoteSyncEvents.ConnectionStateEvent) {

    val previousState: ERemoteSyncState = parseSdkState(skdEvent.previousState)

    val currentState: ERemoteSyncState = parseSdkState(skdEvent.currentState)

    /**
     * Maps SDK codes 0 to 3 in order to Disconnected, Connecting, Connected and Failed; any other
     * code, for example 7 or -1, becomes None.
     */
    private fun parseSdkState(skdValue: Int): ERemoteSyncState {
        return when (skdValue) {
            0 -> ERemoteSyncState.Disconnected
            1 -> ERemoteSyncState.Connecting
            2 -> ERemoteSyncState.Connected
            3 -> ERemoteSyncState.Failed
            else -> ERemoteSyncState.None
        }
    }
}
