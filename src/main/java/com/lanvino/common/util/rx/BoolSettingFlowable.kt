/*
 * A Boolean SettingFlowable whose value supplier calls settings.getBool for the given setting.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings

class BoolSettingFlowable(settings: Settings, setting: ESetting)
    : SettingFlowable<Boolean>(settings, setting, { settings.getBool(setting) })
