/*
 * Supplies the push-to-talk audio output picker with its rows and records the user's pick.
 * getItems offers at most three fixed outputs, filtered by what AudioOutputHelper reports as
 * available. resolvedAudioDevice and saveUserChoice pass straight through to the PttAudioDevice
 * held in BriaGraph.
 */
package com.lanvino.voip.ui.ptt

import androidx.annotation.DrawableRes
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.utils.AudioOutputHelper
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttAudioDevice
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.DeviceFeatures
import com.lanvino.voip.R
import kotlin.reflect.KFunction

class PttAudioDeviceChoicePresenter : AbstractPresenter() {

    /**
     * These are getters, not stored values, so every access reads the current object from
     * BriaGraph.
     */
    private val pttAudioDevice: PttAudioDevice get() = BriaGraph.pttAudioDevice
    val getString: KFunction<String> get() = BriaGraph::getString
    private val deviceFeatures: DeviceFeatures get() = BriaGraph.deviceFeatures
    val phoneController: PhoneController get() = BriaGraph.phoneCtrl

    val resolvedAudioDevice: EPhoneAudioOutput?
        get() = pttAudioDevice.resolvedAudioDevice

    fun saveUserChoice(device: EPhoneAudioOutput) {
        pttAudioDevice.updateOutputOrSaveUserChoice(device)
    }

    class Item(
        val phoneAudioOutput: EPhoneAudioOutput,
        @DrawableRes val icon: Int,
        val text: String
    )

    fun getItems(): List<Item> {
        /**
         * Candidate order fixes the display order: Bluetooth, then wired headset, then speaker.
         * Outputs outside these three are never offered, even when available.
         */
        val items = listOf(
            Item(
                phoneAudioOutput = EPhoneAudioOutput.eBluetooth,
                icon = R.drawable.ic_icon_bluetooth,
                text = getString(R.string.tAudioOutput_Bluetooth)
            ),
            Item(
                phoneAudioOutput = EPhoneAudioOutput.eWiredHeadset,
                icon = R.drawable.ic_icon_wired_headset,
                text = getString(R.string.tAudioOutput_Headset)
            ),
            Item(
                phoneAudioOutput = EPhoneAudioOutput.eSpeakerPhone,
                icon = R.drawable.ic_btn_speakerphone_on,
                text = getString(R.string.tAudioOutput_Speaker)
            )
        )
        /**
         * The available devices become a set used only for membership tests. For example, if the
         * speaker and Bluetooth are available, the result is Bluetooth then speaker, and an empty
         * set gives an empty list.
         */
        val availableDevices = AudioOutputHelper
            .getAvailableDevices(deviceFeatures, phoneController)
            .map { info -> info.device }
            .toSet()
        return items.filter {
            it.phoneAudioOutput in availableDevices
        }
    }
}
