/*
 * Callbacks for the MDM library's lifecycle: authorisation, lock and wipe, plus updates of config,
 * policy, services and entitlements; config and policy arrive as key-value maps.
 */
package com.lanvino.common.mdm.gd.wrapper_interfaces;

import java.util.Map;

/**
 * The Good Dynamics library's state changes, as the wrapper hands them on.
 */
public interface IGoodStateListenerWrapper {
	void onAuthorized();

	void onLocked();

	void onWiped();

	void onUpdateConfig(Map<String, Object> config);

	void onUpdatePolicy(Map<String, Object> policy);

	void onUpdateServices();

	void onUpdateEntitlements();
}
