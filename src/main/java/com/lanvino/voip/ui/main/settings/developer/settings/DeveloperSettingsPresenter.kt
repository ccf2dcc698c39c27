/*
 * Builds the developer-settings rows from every ESetting of a supported type. Current values come
 * from BriaGraph.settings and defaults from SettingDefaults. saveSettingValue and
 * toggleBoolSetting write to the store, then re-read the setting through mapToItem and fire
 * ITEM_CHANGED with the rebuilt Item. Boolean settings are toggled directly; other types are
 * edited as text, with the input type coming from getInputType.
 */
package com.lanvino.voip.ui.main.settings.developer.settings

import android.text.InputType
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.defaults.SettingDefaults
import com.lanvino.common.controller.settings.core.types.SettingType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Utils

private const val TAG = "DeveloperSettingsPresenter"

class DeveloperSettingsPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        ITEM_CHANGED
    }

    /**
     * currentBoolValue is false for every non-Boolean setting. Among the default lookups, only the
     * String and EncryptedString branch passes a value through without toString.
     */
    class Item(
        val settingName: String,
        var currentValue: String,
        val currentBoolValue: Boolean,
        val defaultValue: String?,
        val setting: ESetting
    )

    companion object {
        /**
         * Only settings of these types appear in items, which keeps mapToItem's lookups inside
         * their handled branches.
         */
        private val supportedSettingTypes = setOf(
            SettingType.String(),
            SettingType.EncryptedString(),
            SettingType.Integer(),
            SettingType.Long(),
            SettingType.Float(),
            SettingType.Boolean()
        )
    }

    private fun getSettings() = BriaGraph.settings

    /**
     * Recomputed on every read. It keeps supported types, drops names that start with "feature" in
     * any case, sorts by enum name, and re-reads every stored value.
     */
    val items: List<Item>
        get() = ESetting.values()
            .filter { supportedSettingTypes.contains(it.type) }
            .filter { !it.name.startsWith("feature", ignoreCase = true) }
            .sortedBy { it.name }
            .map { mapToItem(it) }

    fun mapToItem(setting: ESetting): Item {
        val settingName = Utils.Text.splitCamelCase(setting.name)
        val currentValue = getSettingValue(setting)
        val defaultValue = getDefaultValue(setting)
        // The adapter shows the checkbox only for Boolean settings, so the false given to the
        // other types is never displayed.
        val currentBoolValue = if (setting.type == SettingType.Boolean()) {
            getSettings().getBool(setting)
        } else {
            false
        }

        return Item(settingName, currentValue, currentBoolValue, defaultValue, setting)
    }

    private fun getSettingValue(setting: ESetting) =
        when (setting.type) {
            SettingType.String(), SettingType.EncryptedString() ->
                getSettings().getStr(setting).toString()
            SettingType.Integer() ->
                getSettings().getInt(setting).toString()
            SettingType.Long() ->
                getSettings().getLong(setting).toString()
            SettingType.Float() ->
                getSettings().getFloat(setting).toString()
            // Boolean current values read TRUE or FALSE, while their defaults read ON or OFF.
            SettingType.Boolean() ->
                getSettings().getBool(setting).toString().uppercase()
            else ->
                throw IllegalArgumentException(
                    "Unknown setting type: " + setting.type + " for setting " + setting.name
                )
        }

    private fun getDefaultValue(setting: ESetting) =
        when (setting.type) {
            SettingType.String(), SettingType.EncryptedString() ->
                SettingDefaults.get(context).getStr(setting)
            SettingType.Integer() -> SettingDefaults.get(context).getInt(setting).toString()
            SettingType.Long() -> SettingDefaults.get(context).getLong(setting).toString()
            SettingType.Float() -> SettingDefaults.get(context).getFloat(setting).toString()
            SettingType.Boolean() ->
                if (SettingDefaults.get(context).getBool(setting)) "ON" else "OFF"
            else ->throw IllegalArgumentException(
                "Unknown setting type: " + setting.type + " for setting " + setting.name
            )
        }

    /**
     * Boolean has no branch here and throws, so call this only when shouldShowEditDialog returns
     * true.
     */
    fun getInputType(setting: ESetting) =
        when (setting.type) {
            SettingType.String() -> InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            SettingType.EncryptedString() -> InputType.TYPE_TEXT_VARIATION_PASSWORD
            SettingType.Integer(), SettingType.Long() -> InputType.TYPE_NUMBER_FLAG_SIGNED
            SettingType.Float() -> InputType.TYPE_NUMBER_FLAG_DECIMAL
            else -> throw IllegalArgumentException(
                "Unknown setting type: " + setting.type + " for setting " + setting.name
            )
        }

    /**
     * For numeric types, value must be non-null and must parse completely. Input such as "12a"
     * throws NumberFormatException before anything is saved or any event fires.
     */
    fun saveSettingValue(setting: ESetting, value: String?) {
        when (setting.type) {
            SettingType.String(), SettingType.EncryptedString() ->
                getSettings().set(setting, value)
            SettingType.Integer() ->
                getSettings().set(setting, Integer.parseInt(value!!))
            SettingType.Long() ->
                getSettings().set(setting, java.lang.Long.parseLong(value!!))
            SettingType.Float() ->
                getSettings().set(setting, java.lang.Float.parseFloat(value!!))
            else ->
                throw IllegalArgumentException(
                    "Unknown setting type: " + setting.type + " for setting " + setting.name
                )
        }
        // Re-reading through mapToItem makes the event carry what the store now holds, not the raw
        // input.
        val savedValue = mapToItem(setting)
        firePresenterEvent(Events.ITEM_CHANGED, savedValue)
    }

    fun shouldShowEditDialog(setting: ESetting) = setting.type != SettingType.Boolean()

    fun toggleBoolSetting(item: Item) {
        // The new value is the inverse of item.currentBoolValue rather than of the stored value,
        // so the Item passed in must be the latest one for this setting.
        getSettings().set(item.setting, !item.currentBoolValue)

        firePresenterEvent(Events.ITEM_CHANGED, mapToItem(item.setting))
    }
}
