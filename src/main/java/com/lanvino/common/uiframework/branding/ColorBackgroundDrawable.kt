/*
 * Tints a view's current background with one color decoded from settings.
 */
package com.lanvino.common.uiframework.branding

import android.content.res.ColorStateList
import android.view.View

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring

fun View.colorBackgroundDrawable(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    val textContarstedColor = Coloring.decodeColor(settings.getStr(colorSetting))
    val wrappedDrawable = ColorStateList.valueOf(textContarstedColor)
    // Only a tint is set, so a view with no background drawable shows no change.
    this.backgroundTintList = wrappedDrawable
}
