/*
 * Chooses the push-to-talk audio output from the user's stored setting and the outputs available
 * right now. The stored choice lives in Settings under PttDefaultAudioDevice.
 * updateOutputOrSaveUserChoice writes that choice and then fires deviceSelectedByUserChanged, so
 * observers can re-read resolvedAudioDevice. Reading resolvedAudioDevice with no stored choice
 * also writes the setting, so that read emits the signal too.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.utils.AudioOutputHelper
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.DeviceFeatures
import com.lanvino.common.util.Log

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

private const val TAG = "PttAudioDevice"

class PttAudioDevice(
    private val settings: Settings,
    private val deviceFeatures: DeviceFeatures,
    private val phoneController: PhoneController
) {
    /**
     * Serialized so that onNext calls from different threads are delivered one at a time. A
     * PublishSubject keeps no last value, so subscribers get only changes made after they
     * subscribe.
     */
    private val deviceSelectedByUserChangedSubject: Subject<GenericSignal> = PublishSubject.create<GenericSignal>().toSerialized()

    val deviceSelectedByUser: EPhoneAudioOutput?
        get() = settings.getEnum(ESetting.PttDefaultAudioDevice, EPhoneAudioOutput::class.java)


    val deviceSelectedByUserChanged: Observable<GenericSignal>
        get() = deviceSelectedByUserChangedSubject

    val resolvedAudioDevice: EPhoneAudioOutput?
        get() {
            val deviceSelectedByUser = deviceSelectedByUser
            val availableDevices = AudioOutputHelper.getAvailableDevices(deviceFeatures, phoneController).map { it.device }
            Log.d(TAG, "deviceSelectedByUser: $deviceSelectedByUser ")

            // With no stored choice, Bluetooth wins, then a wired headset, else the speakerphone.
            // For example, with only a wired headset and the speaker available, it picks and saves
            // the wired headset, so later reads take the next branch.
            if (deviceSelectedByUser == null) {
                // user has no preferences - set default
                var device = EPhoneAudioOutput.eSpeakerPhone
                if (availableDevices.contains(EPhoneAudioOutput.eBluetooth)) {
                    device = EPhoneAudioOutput.eBluetooth
                } else if (availableDevices.contains(EPhoneAudioOutput.eWiredHeadset)) {
                    device = EPhoneAudioOutput.eWiredHeadset
                }
                updateOutputOrSaveUserChoice(device)
                Log.d(TAG, "Updated deviceSelectedByUser: $device ")
                return device
            } else if (availableDevices.contains(deviceSelectedByUser)) {
                Log.d(TAG, "Audio available devices contains user selection: $deviceSelectedByUser ")
                return deviceSelectedByUser
            }

            // A stored choice that is unavailable now, such as Bluetooth after the headset
            // disconnects, falls back to the speakerphone and leaves the stored setting unchanged.
            Log.d(TAG, "selected device is not available, set output to speaker ")
            return EPhoneAudioOutput.eSpeakerPhone
        }

    fun updateOutputOrSaveUserChoice(value: EPhoneAudioOutput) {
        Log.d(TAG, "updateOutputOrSaveUserChoice: $value ")
        settings.set(ESetting.PttDefaultAudioDevice, value)
        deviceSelectedByUserChangedSubject.onNext(GenericSignal)
    }
}
