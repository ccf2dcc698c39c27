/*
 * Five connection states of a remote sync server, with None kept apart from Disconnected and
 * Failed.
 */
package com.lanvino.common.controller.remotesync

/**
 * Connection state of a remote sync (message history) server connection.
 */
enum class ERemoteSyncState {
    None,
    Disconnected,
    Connecting,
    Connected,
    Failed
}
