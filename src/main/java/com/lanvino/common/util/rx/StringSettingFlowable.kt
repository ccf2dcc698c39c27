/*
 * A SettingFlowable whose getter reads the setting with getStr, so it emits String values.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings

class StringSettingFlowable(settings: Settings, setting: ESetting) :
        SettingFlowable<String>(settings, setting, { settings.getStr(setting) })
