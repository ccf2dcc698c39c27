/*
 * Callback that receives, in one set, every setting whose value changed in an update.
 */
package com.lanvino.common.controller.settings.core;

import com.lanvino.common.controller.settings.ESetting;

import java.util.Set;

/**
 * Told which settings changed.
 */
public interface ISettingsObserver {

	void onSettingsChanged(Set<ESetting> changedSettings);
}
