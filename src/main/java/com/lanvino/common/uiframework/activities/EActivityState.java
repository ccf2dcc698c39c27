/*
 * Constants are declared in the order the lifecycle callbacks normally arrive, with NONE first.
 */
package com.lanvino.common.uiframework.activities;

/**
 * The lifecycle state of the activity a ScreenManager serves, as it last reported it.
 */
public enum EActivityState {
	NONE,
	CREATED,
	STARTED,
	RESUMED,
	PAUSED,
	STOPPED,
	DESTROYED
}
