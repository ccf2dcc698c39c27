/*
 * Extension that builds a BoolSettingRxObservable for one setting; Java calls it as
 * SettingRxObservableKt.getBoolRxObservable(settings, setting).
 */
@file:JvmName("SettingRxObservableKt")

package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings

fun Settings.getBoolRxObservable(setting: ESetting): BoolSettingRxObservable {
    return BoolSettingRxObservable(this, setting)
}
