/*
 * Maps phone audio outputs onto four UI choices and builds their icons. Each load method reads a
 * colour setting string, decodes it through Coloring and, in the contrast variants, takes its
 * contrast colour. It then tints a fresh, mutated copy of the icon. The spinner variants stack a
 * tinted arrow on top of that icon. findByMediaInfo works the other way, from an output reported
 * by the phone layer to the choice the UI shows.
 */
package com.lanvino.voip.ui.call.helpers

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.voip.R

/**
 * Audio outputs as the call UI shows them; several media outputs can map to one of these (the
 * default output is played on the earpiece).
 */
enum class EAudioOutput(
    @DrawableRes private val iconRes: Int,
    @StringRes private val contentDescription: Int,
    private vararg val mediaOutputs: EPhoneAudioOutput
) {
    /**
     * EARPIECE also lists eDefault, so findByMediaInfo maps the default output here. The lookup
     * takes the first entry whose list holds the device, so the declaration order decides which
     * entry wins if an output is listed twice.
     */
    EARPIECE(R.drawable.tab_icon_phone, R.string.tAudioOutput_Earpiece, EPhoneAudioOutput.eHandsetEarpiece, EPhoneAudioOutput.eDefault),
    SPEAKER(R.drawable.ic_btn_speakerphone_on, R.string.tAudioOutput_Speaker, EPhoneAudioOutput.eSpeakerPhone),
    HEADSET(R.drawable.ic_icon_wired_headset, R.string.tAudioOutput_Headset, EPhoneAudioOutput.eWiredHeadset),
    BLUETOOTH(R.drawable.ic_icon_bluetooth, R.string.tAudioOutput_Bluetooth, EPhoneAudioOutput.eBluetooth);

    /**
     * Returns a string resource id, not the text; it has to be resolved through resources to get
     * the words.
     */
    @StringRes
    fun getContentDescription(): Int = contentDescription

    /** The icon tinted with the colour of [color]. */
    fun loadPlainIcon(context: Context, color: ESetting, coloring: Coloring, settings: ISettingsReader<ESetting>): Drawable =
        tint(context, iconRes, Coloring.decodeColor(settings.getStr(color)), coloring)

    /** The icon tinted to stand out on a background of the colour of [color]. */
    fun loadContrastIcon(context: Context, color: ESetting, coloring: Coloring, settings: ISettingsReader<ESetting>): Drawable =
        tint(context, iconRes, Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(color))), coloring)

    /** The plain icon with a drop-down arrow, telling that a list of outputs can be picked from. */
    fun loadSpinnerIcon(context: Context, color: ESetting, coloring: Coloring, settings: ISettingsReader<ESetting>): Drawable =
        withArrow(context, Coloring.decodeColor(settings.getStr(color)), coloring)

    /** The contrast icon with a drop-down arrow. */
    fun loadContrastSpinnerIcon(context: Context, color: ESetting, coloring: Coloring, settings: ISettingsReader<ESetting>): Drawable =
        withArrow(context, Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(color))), coloring)

    /**
     * Layer 0 is the output icon and layer 1 the arrow, both tinted with the same colour. Index 1
     * in setLayerGravity must stay the arrow's index, or the icon itself would be pinned to the
     * bottom end corner.
     */
    private fun withArrow(context: Context, color: Int, coloring: Coloring): Drawable {
        val layers = LayerDrawable(arrayOf(tint(context, iconRes, color, coloring), tint(context, R.drawable.ic_keyboard_arrow_down_24px, color, coloring)))
        layers.setLayerGravity(1, Gravity.BOTTOM or Gravity.END)
        return layers
    }

    /**
     * mutate() gives this drawable its own state, so tinting it leaves other drawables loaded from
     * the same resource as they were. The !! throws if the resource can't be loaded.
     */
    private fun tint(context: Context, @DrawableRes res: Int, color: Int, coloring: Coloring): Drawable =
        coloring.colorDrawable(ContextCompat.getDrawable(context, res)!!.mutate(), color)

    /**
     * For example, eDefault is found in EARPIECE's list and eSpeakerPhone in SPEAKER's. A null
     * device matches no list, because none holds null, so the fallback returns EARPIECE.
     */
    companion object {
        /** The output that plays [device]; an unknown or missing device counts as the earpiece. */
        @JvmStatic
        fun findByMediaInfo(device: EPhoneAudioOutput?): EAudioOutput =
            values().firstOrNull { device in it.mediaOutputs } ?: EARPIECE
    }
}
