/*
 * Each helper reads colour strings from settings, decodes them with Coloring and tints one kind of
 * widget. Text and icon colours come from getContrastColor of the decoded background, so they stay
 * readable on it whatever colour the branding picks.
 */
package com.lanvino.common.uiframework.branding

import android.content.res.ColorStateList
import android.widget.Button
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanvino.common.customelements.answer.AnswerView
import com.lanvino.common.customelements.internal.views.buttons.DialerButton

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring

/** The button in the colour of the setting, darker while pressed, with readable text. */
fun Button.colorLoginButton(backgroundColorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    val color = Coloring.decodeColor(settings.getStr(backgroundColorSetting))
    backgroundTintList = Coloring.createColorState(color, Coloring.darkenColor(color))
    // The text colour is a single colour, not a state list, so it does not change while the button
    // is pressed.
    setTextColor(Coloring.getContrastColor(color))
}

/** The action button in the colour of the setting, its icon readable on it. */
fun FloatingActionButton.colorFloatingActionButton(colorSetting: ESetting, settings: ISettingsReader<ESetting>) {
    val color = Coloring.decodeColor(settings.getStr(colorSetting))
    // Single-colour lists, so the button looks the same in every state.
    backgroundTintList = ColorStateList.valueOf(color)
    imageTintList = ColorStateList.valueOf(Coloring.getContrastColor(color))
}

/** The answer control's circle and ripples in the text colour, readable on the call background. */
fun AnswerView.colorAnswerView(backgroundSetting: ESetting, textSetting: ESetting, settings: ISettingsReader<ESetting>) {
    val background = Coloring.decodeColor(settings.getStr(backgroundSetting))
    val text = Coloring.decodeColor(settings.getStr(textSetting))
    // Worked case: if text and background decode to the same colour, lines drawn in it would not
    // show, so the background's contrast colour is used; otherwise the text colour is used as is.
    val lineColor = if (text == background) Coloring.getContrastColor(background) else text
    circleLineColor = lineColor
    rippleLineColor = lineColor
}

/** A dial key on the keypad background, in the selection colour while pressed, as the DTMF keys. */
fun DialerButton.colorDialerButton(settings: ISettingsReader<ESetting>) {
    val normal = Coloring.decodeColor(settings.getStr(ESetting.ColorCallKeypadBackground))
    val selected = Coloring.decodeColor(settings.getStr(ESetting.ColorPhoneSelection))
    val text = Coloring.decodeColor(settings.getStr(ESetting.ColorCallText))
    // The old background's bounds, or null when the key has no background, go to the new drawable.
    background = Coloring.createBackgroundDrawable(normal, selected, background?.bounds)
    // Text is the call text colour normally and the contrast of the selection colour while
    // pressed, matching the pressed background.
    setTextColor(Coloring.createColorState(text, Coloring.getContrastColor(selected)))
}
