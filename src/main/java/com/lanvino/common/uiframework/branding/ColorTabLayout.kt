/*
 * Colors a Material TabLayout from settings: the bar background, tab text, indicator, badges,
 * per-tab ripples and icon tints. Unselected text takes a contrast of the bar color, while the
 * selected state uses ColorSegControl for text, indicator and icons. The tab strip is reached as
 * the layout's first child, so the ripple step relies on that internal structure.
 */
package com.lanvino.common.uiframework.branding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.ViewGroup

import androidx.core.graphics.drawable.DrawableCompat

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring
import com.google.android.material.tabs.TabLayout

fun TabLayout.colorTabLayout(settings: ISettingsReader<ESetting>) {

    // Retrieving colors from settings
    val backgroundColor = Coloring.decodeColor(settings.getStr(ESetting.ColorAuxNavBar))
    val normalTabColor = Coloring.getContrastColor(backgroundColor)
    val normalIconColor = Coloring.decodeColor(settings.getStr(ESetting.ColorFilterIcon))
    val selectionColor = Coloring.decodeColor(settings.getStr(ESetting.ColorSegControl))
    val badgeColor = Coloring.decodeColor(settings.getStr(ESetting.ColorBrandDefault))

    // Setting colors
    this.setBackgroundColor(backgroundColor)
    this.setTabTextColors(normalTabColor, selectionColor)
    this.setSelectedTabIndicatorColor(selectionColor)

    // Setting the badge properties
    for (index in 0 until this.tabCount) {
        // Only tabs that already have a badge are changed; no badge is created here.
        this.getTabAt(index)?.badge?.backgroundColor = badgeColor
    }

    // Setting Ripple Effect properties on tabs
    // Accessing the ViewGroup that is inside the TabLayout
    val tabLayout = this.getChildAt(0) as ViewGroup
    for (index in 0 until tabLayout.childCount) {
        val child = tabLayout.getChildAt(index) as ViewGroup
        // Each tab view's background is replaced by a bounded ripple.
        child.rippleOnTouchBounded(ESetting.ColorBrandDefault, settings)
    }

    // Setting icon colors
    // Applying the colorList to individual tab items
    val states = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf()
    )
    // The order must match the states: a state list takes the first match, and the empty set
    // catches every non-selected state, so it goes last.
    val colors = intArrayOf(
        selectionColor,
        normalIconColor
    )
    val iconColorStates = ColorStateList(states, colors)
    for(index in 0 until tabCount) {
        val tab = this.getTabAt(index)
        val icon = tab?.icon ?: continue
        val wrapped: Drawable = DrawableCompat.wrap(icon)
        DrawableCompat.setTintList(wrapped, iconColorStates)
    }
}
