/*
 * Tracks the push-enable prompt: two waiting states, then one of three answers the user gave.
 */
package com.lanvino.common.controller.settings.branding;

/**
 * Where the prompt asking the user to enable push stands: pending (now or at the next launch) or
 * answered.
 */
public enum EPushNagState {
	PendingNextLaunch,
	Pending,
	ResponseOk,
	ResponseNoThanks,
	ResponseLater
}
