/*
 * Turns a setting name taken from a report template into text, for app-wide and per-account
 * settings alike.
 */
package com.lanvino.common.analytics.cp

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.core.types.SettingType

// Setting values by name, as the report template asks for them; an unknown name gives "".
// Text and enum values are read as their plain text; other values (numbers, booleans) as serialized.
private val TEXT_TYPES = setOf(SettingType.EBaseType.STR, SettingType.EBaseType.ESTR, SettingType.EBaseType.ENUM)

/**
 * The setting is found by an exact, case-sensitive match on the enum constant name, scanning all
 * constants, so "featureldap" does not match FeatureLdap.
 */
internal fun getSettingValue(settings: ISettingsReader<ESetting>, settingName: String): String {
    val setting = ESetting.values().firstOrNull { it.name == settingName } ?: return ""
    // A stored null also gives an empty string, so callers never get null.
    return if (setting.type.baseType in TEXT_TYPES) settings.getStr(setting) ?: ""
    else settings.getSettingValue(setting)?.serialize() ?: ""
}

internal fun getAccountSettingValue(account: Account?, settingName: String): String {
    if (account == null) return ""
    val setting = EAccountSetting.values().firstOrNull { it.name == settingName } ?: return ""
    // The same typing rule as for app settings, but read from the account itself, so two accounts
    // can give different values for one name.
    return if (setting.type.baseType in TEXT_TYPES) account.getStr(setting) ?: ""
    else account.getSettingValue(setting)?.serialize() ?: ""
}
