/*
 * Gives callers one object that applies brand colors, stored as color strings in settings, to
 * Android views. Each method passes its color setting, the settings reader and, where needed, the
 * coloring helper to a matching view extension function, which decodes the string and changes the
 * view in place. Settings are read on each call with no caching, so a changed setting shows up the
 * next time a view is colored. The two color getters return the decoded value wrapped in
 * PackedColor.
 */
package com.lanvino.common.uiframework.branding

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.customelements.answer.AnswerView
import com.lanvino.common.customelements.internal.views.buttons.DialerButton
import com.lanvino.common.customelements.internal.views.tabs.TabsLayout
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.uiframework.coloring.Coloring
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

/*
 * Branding.kt is aggregator of Kotlin extension functions providing branding.
 * NOTE: If needed, write corresponding methods on bellow instead of using corresponding
 *  extension functions/method directly, so following 'Find Usages' will be easier.
 */
class Branding(private val settings: ISettingsReader<ESetting>, private val coloring: Coloring) {

    /**
     * Decodes the ColorBrandTint string with Coloring.decodeColor and builds a new PackedColor on
     * every call.
     */
    fun getColorBrandTint(): PackedColor {
        val color = Coloring.decodeColor(settings.getStr(ESetting.ColorBrandTint))
        return PackedColor(color)
    }

    /** Property form of [getColorBrandTint], as Kotlin callers read it. */
    val colorBrandTint: PackedColor
        /**
         * The JvmName is needed because the default getter name, getColorBrandTint, would clash on
         * the JVM with the function of the same name.
         */
        @JvmName("colorBrandTintValue") get() = getColorBrandTint()

    /** Property form of [getSelectionColor], as Kotlin callers read it. */
    val selectionColor: PackedColor
        /**
         * Renamed to avoid the same JVM clash, here with getSelectionColor.
         */
        @JvmName("selectionColorValue") get() = getSelectionColor()

    fun getSelectionColor(): PackedColor {
        val color = Coloring.decodeColor(settings.getStr(ESetting.ColorSelection))
        return PackedColor(color)
    }

    fun colorText(textView: TextView, colorSetting: ESetting) =
        textView.colorText(colorSetting, settings)

    fun colorTextContrasted(textView: TextView, colorSetting: ESetting) =
        textView.colorTextContrasted(colorSetting, settings)

    fun colorImageView(imageView: ImageView, colorSetting: ESetting) =
        imageView.colorImageView(colorSetting, settings, coloring)

    /**
     * Tints the view's existing background through its tint list rather than replacing it, so the
     * background's shape is kept.
     */
    fun colorBackgroundDrawable(view: View, colorSetting: ESetting) =
        view.colorBackgroundDrawable(colorSetting, settings)

    fun colorBackgroundSolid(view: View, colorSetting: ESetting) =
        view.colorBackgroundSolid(colorSetting, settings)

    fun colorProgressBar(progressBar: ProgressBar, colorSetting: ESetting) =
        progressBar.colorProgressBar(colorSetting, settings)

    fun colorSeekBar(seekBar: SeekBar, colorSetting: ESetting) =
        seekBar.colorSeekBar(colorSetting, settings)

    /**
     * Colors the Material TabLayout; the custom TabsLayout further down is colored from different
     * settings.
     */
    fun colorTabLayout(tabLayout: TabLayout) =
        tabLayout.colorTabLayout(settings)

    /**
     * Only the background setting is chosen by the caller; the text color always comes from
     * ColorCallText.
     */
    fun colorAnswerView(callScreenAnswerView: AnswerView, colorCallBackground: ESetting) =
        callScreenAnswerView.colorAnswerView(colorCallBackground, ESetting.ColorCallText, settings)

    /**
     * Replaces the view's background with a ripple clipped to its bounds, so any earlier
     * background is lost.
     */
    fun rippleOnTouchBounded(view: View, color: ESetting) =
        view.rippleOnTouchBounded(color, settings)

    fun rippleOnTouchUnbounded(view: View, color: ESetting) =
            view.rippleOnTouchUnbounded(color, settings)

    fun colorImageViewWithContrastTintWhenClicked(
            imageView: ImageView,
            normalTintSetting: ESetting,
            backgroundOnTouchSetting: ESetting
    ) =
            imageView.colorImageViewWithContrastTintWhenClicked(normalTintSetting, backgroundOnTouchSetting, settings, coloring)

    fun colorImageViewWithContrastTintBothForNormalAndClicked(
            imageView: ImageView,
            normalTintSetting: ESetting,
            backgroundOnTouchSetting: ESetting
    ) =
            imageView.colorImageViewWithContrastTintBothForNormalAndClicked(normalTintSetting, backgroundOnTouchSetting, settings, coloring)

    fun colorFloatingActionButton(fab: FloatingActionButton, colorSetting: ESetting) =
        fab.colorFloatingActionButton(colorSetting, settings)

    /**
     * Reads ColorSelection, ColorTabIcon and ColorTabBar, and forces the selector color to be
     * opaque.
     */
    fun colorTabsLayout(tabsLayout: TabsLayout) =
        tabsLayout.colorTabsLayout(settings)

    fun colorDialerButton(button: DialerButton) =
        button.colorDialerButton(settings)

    fun colorTextContrastedStateList(view: TextView, normalColorSetting: ESetting, backgroundOnTouchSetting: ESetting) =
        view.colorTextContrastedStateList(normalColorSetting, backgroundOnTouchSetting, settings)

    /**
     * The group must have TextViews as its first two children, or the cast in the extension
     * throws.
     */
    fun colorDtmfButton(viewGroup: ViewGroup) =
        viewGroup.colorDtmfButton(settings)

    fun colorLogoContrasted(imageView: ImageView, normalColor: ESetting, touchedColor: ESetting) =
        imageView.colorLogoContrasted(normalColor, touchedColor, settings, coloring)

    fun colorLoginButton(button: Button, backgroundColorSetting: ESetting) =
            button.colorLoginButton(backgroundColorSetting, settings)

    fun colorLogo(imageView: ImageView, colorSetting: ESetting) =
        imageView.colorLogo(colorSetting, settings, coloring)

    fun colorCompoundDrawables(textView: TextView, colorSetting: ESetting) =
        textView.colorCompoundDrawables(colorSetting, settings)
}
