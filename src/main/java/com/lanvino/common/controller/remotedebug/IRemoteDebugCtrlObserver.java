/*
 * A single callback that gives both the status message and the new connection status.
 */
package com.lanvino.common.controller.remotedebug;

/**
 * Told when the remote debugging connection changed its status.
 */
public interface IRemoteDebugCtrlObserver {

	void onStatusChanged(RemoteDebugStatusMessage statusMessage, EHdaConnectionStatus status);
}
