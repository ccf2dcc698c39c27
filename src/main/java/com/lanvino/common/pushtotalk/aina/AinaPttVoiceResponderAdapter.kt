/*
 * Picks one of three AINA hardware-button responders from a provisioned int setting, starts or
 * stops it as push-to-talk is enabled or disabled, and links it to the conversation layer.
 * Construction subscribes three streams: session changes set the LED color, the enabled flag
 * paired with the setting selects and starts or stops the responder, and location-permission
 * grants are passed on to it. Each responder reports state and pressed buttons through one shared
 * observer, which updates `PttDebug` and turns button sets into hold or disengage calls.
 * `ensureStarted` only forces construction.
 */
package com.lanvino.common.pushtotalk.aina

import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.permission.PermissionsObservable
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.PttDebug
import com.lanvino.common.pushtotalk.PushToTalk
import com.lanvino.common.pushtotalk.ainaLedColor
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.rx.IntSettingRxObservable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AinaPttVoiceResponderAdapter(private val settings: Settings,
                                   private val systemServices: SystemServices,
                                   private val ainaPttVoiceResponderBespokeLe: AinaPttVoiceResponderBespokeLe,
                                   private val ainaPttVoiceResponderSpp: AinaPttVoiceResponderSpp,
                                   private val ainaPttVoiceResponderRxLe: AinaPttVoiceResponderRxLe,
                                   private val pushToTalk: PushToTalk,
                                   private val pttConversations: PttConversations,
                                   private val pttDebug: PttDebug,
                                   private val permissionsObservable: PermissionsObservable,
                                   private val handleEmergencyButton: () -> Unit) {
    fun ensureStarted() {
        // Just call this to make sure the init block runs
    }

    /**
     * Stays null until `responderControl` first emits, which takes at least one second because of
     * the debounce. Until then, LED colors and permission grants are dropped.
     */
    private var implementation: IAinaPttVoiceResponder? = null
    private val ainaImplementationRxSetting =
            IntSettingRxObservable(settings, ESetting.PttAinaImplementation)

    /**
     * This same observer instance is passed to whichever implementation gets started.
     */
    private val ainaPttVoiceResponderObserver = object : IAinaPttVoiceResponder.IObserver {
        override fun stateChanged(state: String) {
            Log.d(TAG, "New state: $state")
            pttDebug.setAinaState(state)
        }

        override fun buttonsPressedChanged(buttons: Set<IAinaPttVoiceResponder.Button>) {
            handleAinaButtons(buttons)
        }
    }

    /**
     * Only the last color in a burst of changes within 100 ms reaches the device. A color emitted
     * before an implementation is chosen is lost and is not replayed later.
     */
    private val ledColorDisposable =
            pttConversations.sessionObservable
                    .map { session ->
                        session.ainaLedColor
                    }
                    .distinctUntilChanged()
                    .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .subscribe(
                            ::colorizeLed,
                            { CrashInDebug.with(TAG, it) }
                    )

    /**
     * `distinctUntilChanged` followed by a one-second debounce means only the settled pair is
     * applied. For example, if PTT goes off and back on within one second, only `(true, impl)`
     * reaches `startOrStopResponder`.
     */
    private val responderControl = Observables.combineLatest(
            pushToTalk.isEnabledObservable,
            ainaImplementationRxSetting.observable
                    .map(AinaPttVoiceResponderImplementation.Companion::fromProvisionedValue))
            .distinctUntilChanged()
            .debounce(1, TimeUnit.SECONDS, Schedulers.computation())
            .subscribe(
                    { (enabled, ainaImplementation) ->
                        startOrStopResponder(ainaImplementation, enabled)
                    },
                    { CrashInDebug.with(TAG, it) }
            )

    private fun startOrStopResponder(ainaPttVoiceResponderImplementation: AinaPttVoiceResponderImplementation,
                                     start: Boolean) {
        val desiredImplementation = when (ainaPttVoiceResponderImplementation) {
            AinaPttVoiceResponderImplementation.BespokeLe -> ainaPttVoiceResponderBespokeLe
            AinaPttVoiceResponderImplementation.Spp -> ainaPttVoiceResponderSpp
            AinaPttVoiceResponderImplementation.RxLe -> ainaPttVoiceResponderRxLe
        }

        Log.i(TAG, "Using implementation: ${desiredImplementation::class.java.simpleName}")
        val name = desiredImplementation::class.java.simpleName
        pttDebug.ainaDriver = name

        // The old responder is stopped before it is replaced, so a switch through this path never
        // leaves two implementations running.
        if (desiredImplementation != implementation) {
            implementation?.stop()
            implementation = desiredImplementation
        }

        // Runs after any switch, so a newly chosen implementation is started or stopped according
        // to the current enabled flag.
        if (start) {
            implementation?.start(ainaPttVoiceResponderObserver)
        }
        else {
            implementation?.stop()
        }
    }

    /**
     * Only grants pass the filter. Each grant goes to the current implementation, and a grant that
     * arrives before one is chosen is ignored.
     */
    private val locationPermissionDisposable = permissionsObservable.accessFineLocation
            .filter { it }
            .subscribe(
                    { implementation?.locationPermissionGranted() },
                    { CrashInDebug.with(TAG, it) }
            )

    private fun colorizeLed(color: IAinaPttVoiceResponder.Led) {
        Log.d(TAG, "Setting $color as LED color.")
        implementation?.colorLed(color)
    }

    /**
     * Receives the full set of buttons currently pressed, not single press events.
     */
    fun handleAinaButtons(buttons: Set<IAinaPttVoiceResponder.Button>) {
        Analytics.HardButton.logAina(buttons)

        pttDebug.setAinaButtons(buttons)

        // Emergency takes precedence: `{EMERGENCY, PTT1}` only calls the emergency handler and
        // leaves PTT hold state as it was.
        if (buttons.contains(IAinaPttVoiceResponder.Button.EMERGENCY)) {
            Log.i(TAG, "Handling emergency button.")
            handleEmergencyButton()

            // We do not engage PTT over this button.
            return
        }

        val pttButtons = setOf(IAinaPttVoiceResponder.Button.PTT1, IAinaPttVoiceResponder.Button.PTT2)
        // Holding PTT1, PTT2 or both counts as a hold. An empty set or `{MULTI}` counts as
        // disengaged, so releasing every button ends engagement.
        if (buttons.intersect(pttButtons).any()) {
            pttConversations.handleHardButtonHold(PttConversations.UserEngagementForm.AinaHardButton)
        } else {
            pttConversations.handleUserDisengaged(PttConversations.UserEngagementForm.AinaHardButton)
        }

        // MULTI only gets a log line here; it triggers no action.
        if (buttons.contains(IAinaPttVoiceResponder.Button.MULTI)) {
            Log.d(TAG, "MFB button clicked")
        }
    }

    /**
     * Returns true when any bonded Bluetooth device's name contains "APTT". A missing adapter,
     * null names or any exception all give false.
     */
    fun deviceIsPaired(): Boolean =
        try {
            systemServices.bluetoothManager.adapter
                    ?.bondedDevices
                    ?.any {
                        it.name?.contains("APTT") ?: false
                    } ?: false
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
            false
        }

    /**
     * Reads the stored setting directly instead of the observable, so the answer follows the
     * latest saved value even while a debounced switch is still pending. BLE implementations are
     * the ones that need location permission.
     */
    fun getImplementationNeedsLocationPermissions(): Boolean =
            AinaPttVoiceResponderImplementation.fromProvisionedValue(settings.getInt(ESetting.PttAinaImplementation)).isBle

    /** Property form of [getImplementationNeedsLocationPermissions], as Kotlin callers read it. */
    val implementationNeedsLocationPermissions: Boolean
        @JvmName("implementationNeedsLocationPermissionsValue") get() = getImplementationNeedsLocationPermissions()

    companion object {
        private val TAG = AinaPttVoiceResponderAdapter::class.java.simpleName
    }
}
