/*
 * Mutes the microphone and stops local video capture during a call when the device lies face down
 * with something close to the proximity sensor, and restores them when it turns face up or the
 * object moves away. The constructor checks a build feature flag and sensor support, then
 * registers for the user setting and subscribes to the SIP stack stream for the call and sound
 * managers. Phone controller callbacks for connected and ended calls create and destroy the sensor
 * subscriptions, which share one CompositeDisposable, and the listening flag stops them being
 * created twice. State saved when input is disabled decides what is restored when it is enabled
 * again.
 */
package com.lanvino.common.controller.phone

import android.app.Application
import android.hardware.SensorManager
import android.media.AudioManager

import com.lanvino.common.R
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.video.VideoController
import com.lanvino.common.sdkwrapper.CallManager
import com.lanvino.common.sdkwrapper.SipStackManager
import com.lanvino.common.sdkwrapper.SoundManager
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.DeviceOrientationSensor
import com.lanvino.common.util.Log
import com.lanvino.common.util.ProximitySensor

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign

class CallControlByDeviceOrientation(private val application: Application,
                                     private val settings: Settings,
                                     private val phoneCtrl: PhoneController,
                                     private val videoCtrl: VideoController,
                                     private val callApi: CallsApiImpl,
                                     private val sensorManager: SensorManager,
                                     private val stackObserver: Observable<SipStackManager>) : ISettingsObserver {

    private val TAG = "CallControlByDeviceOrientation"

    /**
     * Set only when the stack stream emits; using soundManager before that throws, because it is
     * lateinit.
     */
    private lateinit var manager: CallManager
    private lateinit var soundManager: SoundManager
    private var orientation: DeviceOrientationSensor? = null
    private var proximity: ProximitySensor? = null

    /**
     * Holds both sensor subscriptions; clear() disposes them but leaves the container usable for
     * the next connectToSensors().
     */
    private var composite = CompositeDisposable()
    private var listening = false
    /**
     * Mute and video state from just before input was disabled, so enabling does not unmute a user
     * who had muted themselves; reset when the last call ends.
     */
    private var wasMuted = false
    private var wasSendingVideo = false
    /**
     * Stops a repeated disable from overwriting wasMuted with true, since after the first disable
     * the microphone is already muted.
     */
    private var mediaInputDisabled = false

    // the proximity from an object, in centimeters; it can be only an approximate value
    private val PROXIMITY_LIMIT = 4f

    private val phoneCtrlObserver = object : PhoneObserverAdapter() {

        // Sensors are connected only on the first connected call; later calls reuse the running
        // subscriptions.
        override fun onCallConnected(numberOfCalls: Int) {
            if (numberOfCalls > 0 && !listening) {
                connectToSensors()
            }
        }

        // Sensors are released only when no calls remain.
        override fun onCallEnded(numberOfCalls: Int) {
            if (numberOfCalls == 0 && listening) {
                disconnectFromSensors()
                wasMuted = false
                wasSendingVideo = false

            }
        }
    }

    private var stackDisposable: Disposable? = null

    init {
        // The build flag and both sensors must all be present, otherwise nothing is registered and
        // the feature stays off.
        if (settings.getBool(ESetting.FeatureDisableCallMediaInputWhenFaceDown)
                && ProximitySensor.isSupported(sensorManager)
                && DeviceOrientationSensor.isSupported(sensorManager)) {
            // Enabled at build level, sensors are present.
            // Settings change will switch listening on and off (if needed)
            Log.d(TAG, "Main feature is ON and all sensors are present on device. Attaching listeners")
            settings.attachWeakObserver(this, setOf(ESetting.DisableCallMediaInputWhenFaceDownEnabled))
            stackDisposable = stackObserver.subscribe({ s ->
                manager = s.callManager
                soundManager = s.soundManager
            }, { t: Throwable? -> Log.d(TAG, "Error on stack stream", t) })

            // If the user setting is off at startup, the observer is attached later by
            // onSettingsChanged.
            if (settings.getBool(ESetting.DisableCallMediaInputWhenFaceDownEnabled)) {
                phoneCtrl.observable.attachWeakObserver(phoneCtrlObserver)
            }
        } else {
            Log.d(TAG, "Not all conditions are satisfied. Listeners are not attached")
        }
    }

    override fun onSettingsChanged(changedSettings: Set<ESetting>) {
        if (settings.getBool(ESetting.DisableCallMediaInputWhenFaceDownEnabled)) {
            phoneCtrl.observable.attachWeakObserver(phoneCtrlObserver)
            // Turning the setting on during a call connects at once, because onCallConnected will
            // not fire again for that call.
            if (phoneCtrl.activeCall != null) {
                connectToSensors()
            }
        } else {
            phoneCtrl.observable.detachObserver(phoneCtrlObserver)
            disconnectFromSensors()
        }
    }

    private fun disconnectFromSensors() {
        Log.d(TAG, "Disconnecting from sensors")
        composite.clear()
        proximity?.destroy()
        proximity = null
        orientation?.destroy()
        orientation = null
        listening = false
        mediaInputDisabled = false
    }

    private fun connectToSensors() {
        Log.d(TAG, "Connecting to sensors")
        proximity = ProximitySensor(sensorManager)
        orientation = DeviceOrientationSensor(sensorManager)
        // Every face-up emission re-enables media input, independent of the proximity chain below.
        var disposable = orientation!!.changes()
                .filter { it == DeviceOrientationSensor.Orientation.FaceUp }
                .subscribe(
                        {
                            Log.d(TAG, "Orientation changed to face up enabling audio")
                            enableMediaInput()
                        },
                        { }
                )
        composite += disposable

        // switchMap drops the proximity stream whenever orientation changes; face up maps to an
        // empty stream, so no proximity updates are read while face up.
        disposable = orientation!!.changes()
                .doOnNext { Log.d(TAG, "Orientation changed to: ${it.name}") }
                .switchMap {
                    when (it) {
                        DeviceOrientationSensor.Orientation.FaceUp -> {
                            Log.d(TAG, "Orientation changed to face up sending empty emission")
                            Observable.empty<ProximitySensor.ProximityUpdate>()
                        }
                        else -> {
                            Log.d(TAG, "Orientation changed to face down switching to proximity sensor stream")
                            proximity!!.changesWithPrevious()
                        }
                    }
                }
                .map {
                    // true when media input should be disabled
                    return@map if (it.previous == null) {
                        Log.d(TAG, "Initial update")
                        Log.d(TAG, "Result: ${it.current < PROXIMITY_LIMIT}")
                        // First reading after turning face down, with a limit of 4: current 2
                        // gives true (disable), current 4 or 5 gives false.
                        it.current < PROXIMITY_LIMIT
                    } else {
                        Log.d(TAG, "Subsequent update")
                        // The first reading that moves from below the limit to above it still
                        // returns true, e.g. previous 2, current 5, so input stays off; the next
                        // reading (previous 5, current 5) gives false and re-enables it. Here
                        // exactly 4 counts as near, unlike the initial check.
                        if (it.previous < PROXIMITY_LIMIT && it.current > PROXIMITY_LIMIT) {
                            Log.d(TAG, "Proximity was below limit on previous update: result = true")
                            true
                        } else {
                            Log.d(TAG, "Proximity was above limit on previous update: result = ${it.current <= PROXIMITY_LIMIT}")
                            it.current <= PROXIMITY_LIMIT
                        }
                    }
                }
                .subscribe(
                        {
                            // True disables media input and false enables it.
                            if (it) {
                                disableMediaInput()
                            } else {
                                enableMediaInput()
                            }
                        },
                        { CrashInDebug.with(TAG, "Error on main stream $it") }
                )
        composite += disposable
        listening = true
    }

    private fun disableMediaInput() {
        Log.d(TAG, "OFF")
        val activeCall = phoneCtrl.activeCall

        // Nothing is changed when there is neither an active call nor a conference call.
        if (activeCall == null && !phoneCtrl.isConferenceCall) {
            return
        }

        if (mediaInputDisabled) {
            return
        }
        mediaInputDisabled = true

        // Saved before muting so enableMediaInput knows whether to unmute.
        wasMuted = phoneCtrl.isMicrophoneMuted
        if (!wasMuted) {
            phoneCtrl.setMicrophoneMute(true)

            // For these calls the muted sound plays only when ParticipantManager.self is null or
            // not already muted; all other calls always play it.
            if (activeCall != null && activeCall.isVccsCall) {
                var self = ParticipantManager.self
                if (self == null || !self.isMuted) {
                    playYouAreNowMutedSound()
                }
            } else {
                // tell user he is now muted regardless of call type
                playYouAreNowMutedSound()
            }
        }

        activeCall?.let {
            // With no video data for the call the method returns here, and wasSendingVideo keeps
            // its earlier value.
            val videoData = videoCtrl.getVideoData(it.callId) ?: return
            wasSendingVideo = videoData.sendLocalVideo

            if (wasSendingVideo) {
                callApi.stopCapture()
            }
        }
    }

    /**
     * Reached both from the face-up subscription and from the proximity chain; the microphone is
     * unmuted only if it was not muted before the disable.
     */
    private fun enableMediaInput() {
        Log.d(TAG, "ON")

        if (phoneCtrl.activeCall == null && !phoneCtrl.isConferenceCall) {
            return
        }

        mediaInputDisabled = false
        if (!wasMuted) {
            phoneCtrl.setMicrophoneMute(false)
        }
        if (wasSendingVideo) {
            callApi.startCapture()
        }
    }

    private fun playYouAreNowMutedSound() {
        // Plays a raw resource on the music stream through the phone's current audio output.
        soundManager.playSound(phoneCtrl.getPhoneAudioOutput(), AudioManager.STREAM_MUSIC, "android.resource://${application.packageName}/${R.raw.nowmuted}", false)
    }

}
