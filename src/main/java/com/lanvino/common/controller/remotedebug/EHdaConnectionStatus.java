/*
 * States of the remote debugging connection, including being ready for the console and being
 * connected to it, plus the failure and remote-disconnect states.
 */
package com.lanvino.common.controller.remotedebug;

/**
 * State of the connection to the remote debugging (HDA) server and its console.
 */
public enum EHdaConnectionStatus {
	UNDEFINED,
	DISCONNECTED,
	CONNECTING,
	READY_TO_CONNECT_TO_CONSOLE,
	CONNECTED_TO_CONSOLE,
	DISCONNECTED_REMOTELY,
	UNAUTHORIZED,
	ERROR
}
