/*
 * A Boolean SettingRxObservable whose value supplier is a lambda calling settings.getBool for the
 * given setting.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings

class BoolSettingRxObservable(settings: Settings, setting: ESetting)
    : SettingRxObservable<Boolean>(settings, setting, { settings.getBool(setting) })
