/*
 * Converts the remote sync connection state into the remote sync channel's own state. The when has
 * no else branch, so adding an ERemoteSyncState value fails compilation until it is mapped here;
 * Failed becomes ConnectionFailed.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.remote_sync

import com.lanvino.common.controller.remotesync.ERemoteSyncState

/**
 * The channel state for a connection state of the remote sync server; a connection with no state
 * counts as disconnected.
 */
fun mapSdkConnectionStateToChannelState(state: ERemoteSyncState): ERemoteSyncRegistrationState =
    when (state) {
        ERemoteSyncState.None, ERemoteSyncState.Disconnected -> ERemoteSyncRegistrationState.Disconnected
        ERemoteSyncState.Connecting -> ERemoteSyncRegistrationState.Connecting
        ERemoteSyncState.Connected -> ERemoteSyncRegistrationState.Connected
        ERemoteSyncState.Failed -> ERemoteSyncRegistrationState.ConnectionFailed
    }
