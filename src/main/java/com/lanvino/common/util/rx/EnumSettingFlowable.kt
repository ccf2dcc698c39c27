/*
 * A SettingFlowable for enum settings: the supplier calls settings.getEnum with the given
 * reflective Type and casts the result to Any, so consumers get untyped values.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import java.lang.reflect.Type

class EnumSettingFlowable(settings: Settings, setting: ESetting, enumType: Type)
    : SettingFlowable<Any>(settings, setting, { settings.getEnum(setting, enumType) as Any })
