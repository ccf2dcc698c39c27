package com.lanvino.common.uiframework.branding

import android.view.View
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.uiframework.coloring.Coloring

/**
 * An unclipped ripple in the colour of the setting, in place of the background.
 */
fun View.rippleOnTouchUnbounded(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    setRippleOnTouchUnbounded(PackedColor(Coloring.decodeColor(settings.getStr(colorSetting))))
}
