/*
 * A SettingRxObservable whose getter reads the setting through getStr, so it emits String values.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings

class StringSettingRxObservable(settings: Settings, setting: ESetting) : SettingRxObservable<String>(settings, setting, { settings.getStr(setting) })
