/*
 * Reads a colour string from settings and decodes it with Coloring. The settings are read on each
 * call, so calling again after a branding change repaints the view.
 */
package com.lanvino.common.uiframework.branding

import android.view.View

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring

/** A plain background in the colour of the setting, in place of any other. */
fun View.colorBackgroundSolid(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    setBackgroundColor(Coloring.decodeColor(settings.getStr(colorSetting)))
}
