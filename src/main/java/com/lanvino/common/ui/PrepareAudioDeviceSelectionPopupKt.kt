/*
 * Fills the audio output popup menu. Each of the four menu items is shown only when the phone
 * controller reports its device as available. Clicking an item routes the call to that device, and
 * the item matching the current output is checked.
 */
package com.lanvino.common.ui

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import com.lanvino.common.R
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl

fun prepareAudioDeviceSelectionPopup(callsApi: CallsApiImpl, phoneCtrl: PhoneController, popupMenu: PopupMenu) {
    popupMenu.inflate(R.menu.audio_output_picker)
    val menu = popupMenu.menu
    // Converted to a set for the membership test done once per item.
    val availableOutputs = phoneCtrl.availableOutputDevices.toSet()
    val outputDevice = phoneCtrl.outputDevice
    var toCheckMenuItem: MenuItem? = null
    mapOf(
        R.id.audio_output_bluetooth to EPhoneAudioOutput.eBluetooth,
        R.id.audio_output_headset to EPhoneAudioOutput.eWiredHeadset,
        R.id.audio_output_earpiece to EPhoneAudioOutput.eHandsetEarpiece,
        R.id.audio_output_speaker to EPhoneAudioOutput.eSpeakerPhone).forEach { (menuItemId, outputDeviceType) ->
        val menuItem = menu.findItem(menuItemId)
        menuItem.isVisible = availableOutputs.contains(outputDeviceType)
        menuItem.onClick {
            callsApi.setOutputDevice(outputDeviceType, true)
        }
        if (outputDevice == outputDeviceType) {
            toCheckMenuItem = menuItem
        }
    }
    // If the current output is none of the four types, no item is checked.
    toCheckMenuItem?.let { it.isChecked = true }
}
