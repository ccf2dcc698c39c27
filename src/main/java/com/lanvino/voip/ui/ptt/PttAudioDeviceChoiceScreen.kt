/*
 * Shows the push-to-talk audio output choices as a list and closes once one is picked. onCreate
 * asks the presenter for its items and the current resolved output, then inflates one row per item
 * into the container. Each row's click stores that output through the presenter and dismisses the
 * holding dialog. Rows are built only here and presenter events are ignored, so the list reflects
 * the devices available when the screen was created.
 */
package com.lanvino.voip.ui.ptt

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.tintWith
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.PttAudioDeviceChoiceBinding

class PttAudioDeviceChoiceScreen :
    AbstractScreen<PttAudioDeviceChoicePresenter, PttAudioDeviceChoiceBinding>() {

    override fun getTitle(): String? = null

    private val branding: Branding get() = BriaGraph.branding
    private val itemsContainer: LinearLayout
        get() = binding.pttAudioDeviceChoiceItems

    override fun getPresenterClass(): Class<PttAudioDeviceChoicePresenter> =
        PttAudioDeviceChoicePresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PttAudioDeviceChoiceBinding =
        PttAudioDeviceChoiceBinding.inflate(inflater)

    override fun onPresenterEvent(event: PresenterEvent) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val resolvedAudioDevice = presenter.resolvedAudioDevice
        val inflater = LayoutInflater.from(activity)
        val colorBrandTint: PackedColor = branding.colorBrandTint
        presenter.getItems().forEach { item ->
            val phoneAudioOutput = item.phoneAudioOutput

            val itemView = inflater
                .inflate(R.layout.ptt_audio_device_choice_item, itemsContainer, false)

            itemView.findViewById<ImageView>(R.id.ptt_audio_device_choice_item_image).apply {
                // Only the row matching the current resolved output gets its icon tinted with the
                // brand colour; a null resolved output leaves every icon untinted.
                if (resolvedAudioDevice == phoneAudioOutput) {
                    setImageDrawable(context.getDrawable(item.icon)!!.tintWith(colorBrandTint))
                } else {
                    setImageResource(item.icon)
                }
            }

            itemView.findViewById<TextView>(R.id.ptt_audio_device_choice_item_name).text = item.text

            branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)

            // phoneAudioOutput is captured per row, so each click saves its own output.
            itemView.onClick {
                handleDeviceChosen(phoneAudioOutput)
            }
            itemsContainer.addView(itemView)
        }
    }

    private fun handleDeviceChosen(device: EPhoneAudioOutput) {
        presenter.saveUserChoice(device)
        dismissScreenHolderDialog()
    }
}
