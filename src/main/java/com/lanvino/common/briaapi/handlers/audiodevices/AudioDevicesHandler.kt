/*
 * Serves four request routes that read and change call audio: listing and selecting the output
 * device, and reading and writing mute, speaker and volume settings. Request bodies are parsed
 * from XML with Simple XML's Persister. Values pass between SDK device records, the phone
 * controller's output enum and the DTO roles and states. The sound manager arrives later through
 * the SIP stack observable, so the device list answers 400 until then. Debounced output changes, a
 * phone controller listener and a volume key receiver push statusChange events, and dispose
 * releases all three sources.
 */
package com.lanvino.common.briaapi.handlers.audiodevices

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.audiodevices.dtos.AudioDevicesRequest
import com.lanvino.common.briaapi.handlers.audiodevices.dtos.AudioDevicesResponse
import com.lanvino.common.briaapi.handlers.audiodevices.dtos.AudioProperties
import com.lanvino.common.briaapi.handlers.audiodevices.dtos.DeviceType
import com.lanvino.common.briaapi.handlers.audiodevices.dtos.Role
import com.lanvino.common.briaapi.handlers.audiodevices.dtos.SelectedDevice
import com.lanvino.common.briaapi.handlers.audiodevices.dtos.Status
import com.lanvino.common.briaapi.handlers.audiodevices.dtos.StatusAudioProperties
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable
import com.lanvino.common.sdkwrapper.SoundManager
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.DeviceFeatures
import com.rendator.sdk.pb.Audio

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.simpleframework.xml.core.Persister

/**
 * The event handler goes to the base class and to both listeners, which publish their own events
 * through it.
 */
class AudioDevicesHandler(
    eventHandler: EventHandler,
    private val phoneCtrl: PhoneController,
    private val deviceFeatures: DeviceFeatures,
    private val systemServices: SystemServices,
    private val context: Context
) : HandlerBase(eventHandler) {

    /**
     * Each path maps to one private method; the audio properties status route ignores its request.
     */
    override val routes: List<Route> = mutableListOf(
        Route("/status/audioProperties") { getAudioProperties() },
        Route("/audioProperties") { request -> setAudioProperties(request) },
        Route("/status/audioDevices") { request -> getAudioDevices(request) },
        Route("/selectAudioDevices") { request -> setAudioDevices(request) }
    )

    /**
     * Subscription to the SIP stack observable, kept so that dispose can end it.
     */
    private var mSipStackManagerObservable: Disposable? = null
    /**
     * Stays null until a SIP stack instance is emitted, and becomes null again after dispose;
     * getAudioDevices checks it before use.
     */
    private var mSoundManager: SoundManager? = null

    /**
     * Kept in a field so the listener lives as long as the handler rather than only as long as the
     * attach call.
     */
    private val mPhoneCtlListener = PhoneCtlListener(eventHandler)
    /**
     * Subscribed at construction, on the computation scheduler; a burst of output changes less
     * than 150 ms apart yields a single pair of events once 150 ms pass without another change.
     */
    private val audioOutputDisposable = SoundManager.getAudioOutputChangeObservable()
        .debounce(150, TimeUnit.MILLISECONDS, Schedulers.computation())
        .subscribe(
            {
                // Both statuses are announced because the output route feeds the selected flag of
                // the device list and the speaker state of the properties.
                eventHandler.onNewEvent(
                    ApiEvent(header = Header(Header.Method.POST, "/statusChange"),
                        body = ApiEvent.Body(Event("audioDevices")))
                )
                eventHandler.onNewEvent(
                    ApiEvent(header = Header(Header.Method.POST, "/statusChange"),
                        body = ApiEvent.Body(Event("audioProperties")))
                )
            },
            { e: Throwable -> CrashInDebug.with("AudioDevicesHandler", e) })
    
    /**
     * Registered in init and unregistered in dispose, so dispose must run once per handler.
     */
    private val volumeKeyReceiver: BroadcastReceiver = VolumeKeyReceiver(eventHandler)

    init {
        // Each emitted stack replaces the sound manager, so the latest instance is the one
        // queried.
        mSipStackManagerObservable = SipStackManagerInstanceObservable.observable.subscribe(
            { sipStackManager -> mSoundManager = sipStackManager.soundManager },
            { e: Throwable -> CrashInDebug.with("AudioDevicesHandler", e) })

        // Add PhoneCtlListener
        phoneCtrl.observable.attachWeakObserver(mPhoneCtlListener)

        // add volume key listener
        context.registerReceiver(volumeKeyReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }

    /**
     * Every SDK device is reported as an output; it is marked selected when its mapped output
     * equals the controller's current output, and it carries exactly one role.
     */
    private fun getAudioDevices(request: Request): Response {
        val header = Header(statusCode = Header.StatusCode.OK_200)

        if (request.body != null && mSoundManager != null) {
            val listDevices = arrayListOf<SelectedDevice>()
            // The safe call is repeated because a mutable property cannot be smart-cast, and a
            // null device list yields an empty response list.
            mSoundManager?.audioDevices?.forEach { device ->
                listDevices.add(
                    SelectedDevice(
                        name = device.friendlyName,
                        id = device.id.toString(),
                        type = DeviceType.output,
                        selected = SelectedDevice.Selected(
                            enabled = audioDeviceInfoToEPhoneAudioOutput(device) == phoneCtrl.phoneAudioOutput,
                            roles = listOf(
                                switchEPhoneAudioOutputToRole(
                                    audioDeviceInfoToEPhoneAudioOutput(device)
                                )
                            )
                        )
                    )
                )
            }

            return Response(
                header = header,
                body = Response.Body(
                    data = AudioDevicesResponse(listDevices)
                )
            )
        } else {
            // Both a missing body and a sound manager that has not yet arrived give this 400.
            return Response(
                header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400)
            )
        }
    }

    // maps the SDK device role number to the phone audio output
    private fun audioDeviceInfoToEPhoneAudioOutput(device: Audio.AudioDeviceInfo): EPhoneAudioOutput =
        when (device.role) {
            0 -> EPhoneAudioOutput.eDefault
            // For a role 1 device named "Wired Headset" this yields eWiredHeadset; any other role
            // 1 name yields the earpiece when the device has one, else the speakerphone.
            1 -> {
                if (device.friendlyName.startsWith("Wired")) {
                    EPhoneAudioOutput.eWiredHeadset
                } else {
                    if (deviceFeatures.hasEarpiece)
                        EPhoneAudioOutput.eHandsetEarpiece
                    else
                        EPhoneAudioOutput.eSpeakerPhone
                }
            }
            2 -> EPhoneAudioOutput.eSpeakerPhone
            4 -> EPhoneAudioOutput.eBluetooth
            else -> EPhoneAudioOutput.eDefault
        }

    /**
     * Only the wired headset maps to headset; earpiece, speakerphone, Bluetooth and default all
     * report speakPhone.
     */
    private fun switchEPhoneAudioOutputToRole(type: EPhoneAudioOutput): Role =
        when (type) {
            EPhoneAudioOutput.eWiredHeadset -> Role.headset
            EPhoneAudioOutput.eHandsetEarpiece -> Role.speakPhone
            EPhoneAudioOutput.eSpeakerPhone -> Role.speakPhone
            else -> Role.speakPhone
        }

    /**
     * The reverse mapping is narrower: speakPhone resolves to the earpiece whenever the device has
     * one, and to the speakerphone only otherwise.
     */
    private fun switchRoleToEPhoneAudioOutput(type: Role): EPhoneAudioOutput =
        when (type) {
            Role.headset -> EPhoneAudioOutput.eWiredHeadset
            Role.speakPhone -> if (deviceFeatures.hasEarpiece)
                EPhoneAudioOutput.eHandsetEarpiece
            else
                EPhoneAudioOutput.eSpeakerPhone
            else -> EPhoneAudioOutput.eSpeakerPhone
        }

    private fun setAudioDevices(request: Request): Response {
        if (request.body == null)
            return Response(
                header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400)
            )
        else {
            // Only the first requested device is applied; an empty list or a device without a role
            // still answers 200 without changing the output.
            val deviceList = Persister().read(AudioDevicesRequest::class.java, request.body.xml).devices
            if (!deviceList.isEmpty()) {
                deviceList[0].role?.let { phoneCtrl.setPhoneAudioOutput(switchRoleToEPhoneAudioOutput(it)) }
            }
        }

        return Response(
            header = Header(statusCode = Header.StatusCode.OK_200)
        )
    }

    private fun setAudioProperties(request: Request): Response {
        if (request.body == null)
            return Response(
                header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400)
            )
        else {
            // The parse fails as for the device request; mute and speakerMute feed non-null Status
            // parameters below.
            val res: AudioProperties = Persister().read(AudioProperties::class.java, request.body.xml)

            // Both mute flags are applied on every request, before the output and volume fields.
            phoneCtrl.setMicrophoneMute(getBoolFromState(res.mute))
            phoneCtrl.muteSpeakerphone(getBoolFromState(res.speakerMute))

            // The output choice follows the speaker field: enabled selects the speakerphone,
            // disabled leaves the speakerphone for the default route and otherwise keeps the route.
            if (res.speaker == Status.enabled) {
                phoneCtrl.setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone)
            } else if (res.speaker == Status.disabled && phoneCtrl.isSpeakerphoneOn()) {
                phoneCtrl.setDefaultAudioOutput()
            }

            val audioManager = systemServices.audioManager
            // The value is passed as a stream index without clamping, and flags 0 asks the system
            // for no volume panel or sound.
            if (res.speakerVolume() != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, res.speakerVolume()!!.toInt(), 0)
            }
            // This runs after the mute field, so it wins: mute disabled with microphoneVolume 0
            // leaves the microphone muted.
            if (res.microphoneVolume() != null) {
                // a microphone volume of zero mutes the microphone, any other value unmutes it
                phoneCtrl.setMicrophoneMute(res.microphoneVolume()!!.toInt() == 0)
            }

        }

        return Response(
            header = Header(statusCode = Header.StatusCode.OK_200)
        )
    }

    /**
     * The match covers both Status values, so it needs no else branch.
     */
    private fun getBoolFromState(value: Status): Boolean =
        when (value) {
            Status.enabled -> true
            Status.disabled -> false
        }

    /**
     * A read-only snapshot taken from the controller and the audio manager, with no dependence on
     * the sound manager, so it answers even before the SIP stack appears.
     */
    private fun getAudioProperties(): Response {
        val muteStatus = getStateType(phoneCtrl.isMicrophoneMuted())
        val speakerMute = getStateType(phoneCtrl.isSpeakerMuted())
        val dynSpeaker = getStateType(phoneCtrl.isSpeakerphoneOn())
        // A raw voice-call stream index on the device's own scale, the same one that
        // setAudioProperties writes.
        val speakerVolume = systemServices.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        // if mute is active, microphone volume will be 0, otherwise 100
        val micVolume = if (phoneCtrl.isMicrophoneMuted()) 0 else 100

        return Response(
            header = Header(statusCode = Header.StatusCode.OK_200),
            body = Response.Body(
                data = StatusAudioProperties(
                    mute = muteStatus,
                    speakerMute = speakerMute,
                    speaker = dynSpeaker,
                    speakerVolume = speakerVolume,
                    microphoneVolume = micVolume
                )
            )
        )
    }

    /**
     * Reverse of getBoolFromState: true maps to enabled and false to disabled.
     */
    private fun getStateType(value: Boolean): Status = if (value) Status.enabled else Status.disabled

    /**
     * Releases the debounced output subscription, drops the sound manager, ends the SIP stack
     * subscription and unregisters the volume receiver; a second call would try to unregister a
     * receiver that is no longer registered.
     */
    override fun dispose() {
        audioOutputDisposable.dispose()
        mSoundManager = null
        mSipStackManagerObservable?.dispose()
        context.unregisterReceiver(volumeKeyReceiver)
    }
}
