/*
 * Tints progress widgets with one decoded colour from settings, using a single-state
 * ColorStateList so every state looks the same.
 */
package com.lanvino.common.uiframework.branding

import android.content.res.ColorStateList
import android.widget.ProgressBar
import android.widget.SeekBar

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring

/** The spinner or bar in the colour of the setting. */
fun ProgressBar.colorProgressBar(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    val colors = ColorStateList.valueOf(Coloring.decodeColor(settings.getStr(colorSetting)))
    // Both tints are set, so indeterminate spinners and determinate bars share the colour.
    indeterminateTintList = colors
    progressTintList = colors
}

/** The bar and its thumb in the colour of the setting. */
fun SeekBar.colorSeekBar(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    val colors = ColorStateList.valueOf(Coloring.decodeColor(settings.getStr(colorSetting)))
    progressTintList = colors
    // The thumb gets the same colour as the progress track; the track background is not tinted
    // here.
    thumbTintList = colors
}
