/*
 * Recolors a keypad key. Its background becomes a pair of translucent colors, one for the normal
 * state and one for the selected state, and both child labels get a matching pair of text colors.
 */
package com.lanvino.common.uiframework.branding

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring

fun ViewGroup.colorDtmfButton(settings: ISettingsReader<ESetting>) {
    val normalIconColor = Coloring.decodeColor(settings.getStr(ESetting.ColorCallKeypadBackground))
    val selectedIconColor = Coloring.decodeColor(settings.getStr(ESetting.ColorPhoneSelection))
    val normalTextColor = Coloring.decodeColor(settings.getStr(ESetting.ColorCallText))
    // Alpha 130 out of 255 makes the key about half transparent while keeping the setting's RGB.
    val transparentIconNormal = Color.argb(130,
        Color.red(normalIconColor), Color.green(normalIconColor), Color.blue(normalIconColor))
    val transparentIconSelected = Color.argb(130,
        Color.red(selectedIconColor), Color.green(selectedIconColor), Color.blue(selectedIconColor))

    // If the view has no background, null bounds are passed.
    this.background = Coloring.createBackgroundDrawable(transparentIconNormal, transparentIconSelected,
        this.background?.bounds)
    // Children 0 and 1 must be TextViews, and any other layout fails the cast.
    val number = (this.getChildAt(0) as TextView)
    val label = (this.getChildAt(1) as TextView)
    // The second color contrasts with the translucent selected background, not with the opaque
    // setting color.
    val dtmfLetterColor = Coloring.createColorState(normalTextColor, Coloring.getContrastColor(transparentIconSelected))
    number.setTextColor(dtmfLetterColor)
    label.setTextColor(dtmfLetterColor)
}
