/*
 * Recolours an ImageView's current drawable through a Coloring instance, either with one colour or
 * with a normal and a pressed colour in a state list. The static Coloring helpers decode the
 * colours and pick contrast colours. A view without a drawable is left unchanged, and
 * UseRawLogoImages makes the logo helpers skip all recolouring.
 */
package com.lanvino.common.uiframework.branding

import android.widget.ImageView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring

/** The image painted in the colour of the setting. */
fun ImageView.colorImageView(colorSetting: ESetting, settings: ISettingsReader<ESetting>, coloring: Coloring) {
    val color = Coloring.decodeColor(settings.getStr(colorSetting))
    // This works on the drawable already set, so it must run after the image is assigned; a later
    // setImageDrawable replaces the tinted result.
    drawable?.let { setImageDrawable(coloring.colorDrawable(it, color)) }
}

/**
 * The image in the normal tint, and while pressed in the colour readable on the touch background.
 */
fun ImageView.colorImageViewWithContrastTintWhenClicked(
    normalTintSetting: ESetting,
    backgroundOnTouchSetting: ESetting,
    settings: ISettingsReader<ESetting>,
    coloring: Coloring
) {
    val normal = Coloring.decodeColor(settings.getStr(normalTintSetting))
    // The pressed tint is the contrast colour of the touch background, not a colour setting of its
    // own.
    val pressed = Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(backgroundOnTouchSetting)))
    drawable?.let { setImageDrawable(coloring.createStateListDrawable(it, normal, pressed)) }
}

/**
 * The image readable on the normal background and, while pressed, on the touch background.
 */
fun ImageView.colorImageViewWithContrastTintBothForNormalAndClicked(
    normalTintSetting: ESetting,
    backgroundOnTouchSetting: ESetting,
    settings: ISettingsReader<ESetting>,
    coloring: Coloring
) {
    // Unlike the previous helper, the normal tint also goes through getContrastColor, so here both
    // settings name backgrounds, not icon colours.
    val normal = Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(normalTintSetting)))
    val pressed = Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(backgroundOnTouchSetting)))
    drawable?.let { setImageDrawable(coloring.createStateListDrawable(it, normal, pressed)) }
}

/** The logo in the colour of the setting, unless the branding keeps its logos as drawn. */
fun ImageView.colorLogo(colorSetting: ESetting, settings: ISettingsReader<ESetting>, coloring: Coloring) {
    // Raw logos return early and keep their drawable untouched.
    if (settings.getBool(ESetting.UseRawLogoImages)) return
    colorImageView(colorSetting, settings, coloring)
}

/** The logo in the normal colour, and in the touched colour while pressed. */
fun ImageView.colorLogoContrasted(
    normalColor: ESetting,
    touchedColor: ESetting,
    settings: ISettingsReader<ESetting>,
    coloring: Coloring
) {
    if (settings.getBool(ESetting.UseRawLogoImages)) return
    val normal = Coloring.decodeColor(settings.getStr(normalColor))
    val touched = Coloring.decodeColor(settings.getStr(touchedColor))
    // Both colours are used as set, with no contrast step.
    drawable?.let { setImageDrawable(coloring.createStateListDrawable(it, normal, touched)) }
}
