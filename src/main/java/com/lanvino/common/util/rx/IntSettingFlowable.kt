/*
 * An Int SettingFlowable whose value supplier lambda calls settings.getInt for the given setting.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings

class IntSettingFlowable(settings: Settings, setting: ESetting)
    : SettingFlowable<Int>(settings, setting, { settings.getInt(setting) })
