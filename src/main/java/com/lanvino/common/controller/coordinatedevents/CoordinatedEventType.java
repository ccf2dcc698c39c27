/*
 * The constants carry no data; anything an event needs travels in the Bundle given with it to
 * CoordinatedEventListener.onCoordinatedEvent.
 */
package com.lanvino.common.controller.coordinatedevents;

/**
 * Events one part of the application sends, through the coordinated event aggregator, to the
 * screen coordinator currently listening.
 */
public enum CoordinatedEventType {
	COORDINATED_SUBSCRIPTION_STATE_CHANGED,
	/** Runtime branding was applied; the main screen tells the user. */
	COORDINATED_RUNTIME_BRANDING,
	COLLAB_PIN_REQUIRED,
	GENBAND_REQUEST_DIALOG,
	GENBAND_REQUEST_MOBILE_DN
}
