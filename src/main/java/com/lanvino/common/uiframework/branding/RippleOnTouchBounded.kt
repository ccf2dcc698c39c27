/*
 * Sets a view's background to a ripple in a color from settings, confined to the view's bounds.
 */
package com.lanvino.common.uiframework.branding

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.uiframework.coloring.Coloring

fun View.rippleOnTouchBounded(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    val decodedColor = Coloring.decodeColor(settings.getStr(colorSetting))
    setRippleOnTouchBounded(PackedColor(decodedColor))
}

fun View.setRippleOnTouchBounded(packedColor : PackedColor) {
    // The mask limits the ripple to the view's bounds.
    val mask = ColorDrawable(Color.WHITE)
    val rippleColor = ColorStateList.valueOf(packedColor.value)
    // With null content, the view shows nothing at rest, only the ripple when touched.
    val rippleDrawable = RippleDrawable(rippleColor, null, mask)
    this.background = rippleDrawable
}
