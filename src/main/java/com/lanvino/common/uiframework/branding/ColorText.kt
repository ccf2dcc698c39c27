package com.lanvino.common.uiframework.branding

import android.widget.TextView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring

/** Text in the colour of the setting. */
fun TextView.colorText(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    setTextColor(Coloring.decodeColor(settings.getStr(colorSetting)))
}

/** Text readable on a background of the setting's colour (black or white). */
fun TextView.colorTextContrasted(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    setTextColor(Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(colorSetting))))
}

/**
 * Text readable on the normal background colour, and on the touch background colour while
 * pressed or selected.
 */
fun TextView.colorTextContrastedStateList(
    normalColorSetting: ESetting,
    backgroundOnTouchSetting: ESetting,
    settings: ISettingsReader<ESetting>
) {
    val normal = Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(normalColorSetting)))
    val touched = Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(backgroundOnTouchSetting)))
    setTextColor(Coloring.createColorState(normal, touched))
}

/** The drawables beside the text, in the colour of the setting. */
fun TextView.colorCompoundDrawables(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    val color = Coloring.decodeColor(settings.getStr(colorSetting))
    androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(this, android.content.res.ColorStateList.valueOf(color))
}
