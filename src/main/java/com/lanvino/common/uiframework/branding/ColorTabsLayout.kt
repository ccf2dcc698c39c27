/*
 * Colors the custom TabsLayout's bar background, normal and active icon colors, highlight and
 * selector line.
 */
package com.lanvino.common.uiframework.branding

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.customelements.internal.views.tabs.TabsLayout
import com.lanvino.common.uiframework.coloring.Coloring

fun TabsLayout.colorTabsLayout(settings: ISettingsReader<ESetting>) {
    val color = Coloring.decodeColor(settings.getStr(ESetting.ColorSelection))
    // Force the color fully opaque
    val selectorActiveColor = color or 0xFF000000.toInt()
    val iconColorNormal = Coloring.decodeColor(settings.getStr(ESetting.ColorTabIcon))
    val iconColorHighlight = Coloring.decodeColor(settings.getStr(ESetting.ColorSelection))
    val barColor = Coloring.decodeColor(settings.getStr(ESetting.ColorTabBar))

    this.setBackgroundColor(barColor)
    this.setIconColorNormal(iconColorNormal)
    this.setIconColorActive(selectorActiveColor)
    this.setIconHighlight(iconColorHighlight)
    this.selectorLineColor = selectorActiveColor
}
