/*
 * An Int SettingRxObservable whose value supplier lambda calls settings.getInt for the given
 * setting.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings

class IntSettingRxObservable(settings: Settings, setting: ESetting)
    : SettingRxObservable<Int>(settings, setting, { settings.getInt(setting) })
