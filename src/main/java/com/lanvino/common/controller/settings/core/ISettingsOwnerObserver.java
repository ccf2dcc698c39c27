/*
 * Callback fired when the settings switch to a different owning user.
 */
package com.lanvino.common.controller.settings.core;

/**
 * Told when the owner of the settings (the user they belong to) changed.
 */
public interface ISettingsOwnerObserver {

	void onOwnerChanged();
}
