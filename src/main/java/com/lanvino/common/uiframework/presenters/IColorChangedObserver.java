package com.lanvino.common.uiframework.presenters;

import com.lanvino.common.controller.settings.ESetting;

import java.util.Set;

/**
 * Told when colour settings change, so a screen can recolour itself.
 */
public interface IColorChangedObserver {
    void onColorsChanged(Set<ESetting> changedSettings);
}
