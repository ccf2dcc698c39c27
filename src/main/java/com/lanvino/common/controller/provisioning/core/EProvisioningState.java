/*
 * Provisioning login states: logged out, a login under way, or logged in.
 */
package com.lanvino.common.controller.provisioning.core;

/**
 * Login state of the provisioning (the user's login to the provisioning server).
 */
public enum EProvisioningState {
	LoggedOut,
	InProgress,
	LoggedIn
}
