/*
 * Chooses how notifications arrive: platform push or a kept-open socket.
 */
package com.lanvino.common.controller.settings.branding;

/**
 * How the notification service delivers its notifications.
 */
public enum ESnsType {
	Push,
	WebSocket
}
