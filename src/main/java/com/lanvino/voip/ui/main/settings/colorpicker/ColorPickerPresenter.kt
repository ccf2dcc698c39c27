/*
 * Finds the colour settings among all ESetting values and reports them as items holding their
 * decoded colour and a readable name. One observer is attached for all of them on subscribe and
 * removed on unsubscribe, and it fires COLORS_CHANGED. saveColor writes a single value with the
 * User origin. resetColorsToDefaultValues writes every available default with the Default origin
 * in one transaction.
 */
package com.lanvino.voip.ui.main.settings.colorpicker

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ESettingOwner
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.core.defaults.SettingDefaults
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import java.util.EnumSet

/**
 * The user's colour settings: lists each colour with its current value, stores a colour picked
 * for one of them, and puts them all back to their branded defaults. COLORS_CHANGED tells the
 * screen whenever one of them changes.
 */
class ColorPickerPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        COLORS_CHANGED
    }

    class Item(val colorSetting: ESetting, val color: Int, val name: String)

    private val settings: Settings get() = BriaGraph.settings

    private val colorSettings: List<ESetting>
        get() = ESetting.values().filter { it.name.startsWith(COLOR_PREFIX) && it.owner == ESettingOwner.User }

    /**
     * The same instance is used for attach and detach, so onUnsubscribe removes exactly the
     * observer that onSubscribe added.
     */
    private val colorsObserver = ISettingsObserver { firePresenterEvent(Events.COLORS_CHANGED) }

    override fun onSubscribe() {
        super.onSubscribe()
        // EnumSet.copyOf on a plain list throws IllegalArgumentException when the list is empty,
        // so at least one colour setting must exist.
        settings.attachWeakObserver(colorsObserver, EnumSet.copyOf(colorSettings))
    }

    override fun onUnsubscribe() {
        settings.detachObserver(colorsObserver)
        super.onUnsubscribe()
    }

    fun getData(): List<Item> = colorSettings.map { setting ->
        Item(setting, Coloring.decodeColor(settings.getStr(setting)), displayName(setting))
    }

    fun saveColor(setting: ESetting, color: PackedColor) {
        // Stored as eight upper-case hex digits after '#'; the 32-bit value 0xFFFF0000, for
        // example, becomes "#FFFF0000".
        settings.useOrigin(ESettingDataOrigin.User).set(setting, String.format("#%08X", color.value))
    }

    fun resetColorsToDefaultValues() {
        val defaults = SettingDefaults.get(context)
        // All resets are collected in one transaction with the Default origin and committed
        // together at the end.
        val transaction = settings.startTransaction().useOrigin(ESettingDataOrigin.Default)
        for (setting in colorSettings) {
            // A setting with no default value is left unchanged.
            defaults.getSettingValue(setting)?.let { transaction.set(setting, it) }
        }
        transaction.commitUpdates()
    }

    /** "ColorPhoneNumberBackground" is shown as "Phone number background". */
    private fun displayName(setting: ESetting): String =
        setting.name.removePrefix(COLOR_PREFIX)
            .replace(Regex("(?<=[a-z])(?=[A-Z])"), " ")
            .lowercase()
            .replaceFirstChar { it.uppercaseChar() }

    private companion object {
        const val COLOR_PREFIX = "Color"
    }
}
