/*
 * Turns account, presence, phone and call events into presenter events and Rx streams for the
 * tablet main coordinator screen. Account and presence observers are attached in onSubscribe and
 * removed in onUnsubscribe. Call and phone listeners span onCreate to onDestroy, so call-driven
 * updates keep firing while the view is unsubscribed. Mute and output button states come from the
 * active call's state, the microphone permission and the output device list, and are fired as Pair
 * payloads inside offloadLightWork. The toolbar streams map accountsFlowable emissions on the
 * computation scheduler, and most are debounced by 50 ms.
 */
package com.lanvino.voip.ui.main.coordinator

import android.Manifest
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Toast

import androidx.core.util.Pair

import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.IPhoneCtrlObserver
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallInfo.ECallState
import com.lanvino.common.controller.phone.callsapi.CallsApiAdapter
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.presence.OwnPresence
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.util.AccountsFlowable
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.EAudioOutput
import com.lanvino.voip.ui.main.im.PresenceChangePresenter
import com.lanvino.voip.ui.main.settings.accountselect.AccountSelectScreen
import com.lanvino.voip.ui.main.shared.getAccountStatusTextForToolbar

import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.EnumSet
import java.util.concurrent.TimeUnit

/**
 * Tablet variant of the main coordinator presenter; it relies on context, getString, debug,
 * requestOnePermission and firePresenterEvent from its base class.
 */
class TabletCoordinatorPresenter : AbstractMainCoordinatorPresenter() {

    /**
     * Each graph-backed property is a getter, so it reads the current BriaGraph instance on every
     * access instead of caching it; settings is an unchecked cast.
     */
    val settings: ISettingsReader<ESetting> get() = BriaGraph.settings as ISettingsReader<ESetting>
    private val accounts: IAccounts get() = BriaGraph.accounts
    private val imStatusChangePresenterEditabilityDecider: PresenceChangePresenter.EditabilityDecider get() = BriaSipGraph.imStatusChangePresenterEditabilityDecider
    private val ownPresenceManager: OwnPresenceManager get() = BriaGraph.ownPresenceManager
    private val accountsFlowable: AccountsFlowable get() = BriaGraph.accountsFlowable
    private val networkStateReceiver: NetworkStateReceiver get() = BriaGraph.networkStateReceiver
    private val phoneCtrl: PhoneController get() = BriaGraph.phoneCtrl

    /**
     * Only overall registration state changes trigger a refresh; per-channel state changes are
     * ignored.
     */
    private val mAccountsStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) = updateAccountInfo()

        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
        }
    }

    private val mAccountsChangeObserver = object : IAccountsChangeObserver {
        override fun onAccountsChanged(changeInfo: AccountsChangeInfo) = updateAccountInfo()
    }

    /**
     * Held in a field so the presenter keeps a strong reference to an observer that is only
     * attached weakly.
     */
    private val mSelfPresenceUpdateObserver = object : OwnPresenceManager.IObserver{
        override fun onPresenceUpdate(presence: OwnPresence, previousPresence: OwnPresence) {
            firePresenterEvent(Events.PRESENCE_UPDATED)
        }
    }

    /**
     * Forwards the controller's current mute flag, not a flag carried by the event.
     */
    private val mPhoneCtrlListener : IPhoneCtrlObserver = object : PhoneObserverAdapter() {
        override fun onMicrophoneMuteChanged() {
            onInputChanged(phoneCtrl.isMicrophoneMuted)
        }
    }

    private val mCallsApiListener: CallsApiAdapter = object : CallsApiAdapter() {
        override fun onOutputChanged(output: EPhoneAudioOutput) {
            // Qualified with the outer class so the presenter's onOutputChanged runs instead of
            // this adapter override calling itself.
            this@TabletCoordinatorPresenter.onOutputChanged(output)
        }

        override fun onActiveCallChanged(newActiveCall: CallInfo) {
            firePresenterEvent(Events.ACTIVE_CALL_CHANGED)
        }

        // An ended call fires the same event as an active-call switch, so listeners re-check the
        // call state either way.
        override fun onCallEnded(endedCall: CallInfo, last: Boolean) {
            firePresenterEvent(Events.ACTIVE_CALL_CHANGED)
        }

    }

    /**
     * Must stay paired with onUnsubscribe, or observers would pile up across resubscriptions.
     */
    override fun onSubscribe() {
        super.onSubscribe()
        accounts.attachStateObserver(mAccountsStateObserver)
        accounts.attachChangeObserver(mAccountsChangeObserver)
        ownPresenceManager.observable.attachWeakObserver(mSelfPresenceUpdateObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        accounts.detachChangeObserver(mAccountsChangeObserver)
        accounts.detachStateObserver(mAccountsStateObserver)
        ownPresenceManager.observable.detachObserver(mSelfPresenceUpdateObserver)
    }

    /**
     * Registered once per presenter lifetime, wider than the subscribe window, and undone in
     * onDestroy.
     */
    override fun onCreate() {
        super.onCreate();
        phoneCtrl.callsApi.addListener(mCallsApiListener);
        phoneCtrl.observable.attachWeakObserver(mPhoneCtrlListener)
    }

    override fun onDestroy() {
        super.onDestroy();
        phoneCtrl.callsApi.removeListener(mCallsApiListener);
        phoneCtrl.observable.detachObserver(mPhoneCtrlListener)
    }

    /**
     * Visible unless the hide-voicemail feature setting is on.
     */
    fun isVoiceMailVisible() : Boolean {
        return !settings.getBool(ESetting.FeatureHideVoiceMailButton)
    }

    /**
     * Maps every account snapshot to an icon resource on the computation scheduler, without
     * debounce.
     */
    fun getAccountStatusIcon(): Flowable<Int> {
        return accountsFlowable.flowable.observeOn(Schedulers.computation()).map(TabletCoordinatorPresenterAccountStatusIconMapper)
    }


    /**
     * Every account change ends up as one ACCOUNT_INFO_UPDATED event, wrapped in offloadLightWork.
     */
    fun updateAccountInfo(){
        offloadLightWork({firePresenterEvent(Events.ACCOUNT_INFO_UPDATED)})
    }

    /**
     * Yes gives true. A missing account shows a long toast and gives false. A missing feature
     * gives false with no feedback.
     */
    fun isPresenceChangingPossible() : Boolean {
        var res = false;
        when (imStatusChangePresenterEditabilityDecider.canChangeAnything()) {
            PresenceChangePresenter.EditingIsPossible.Yes -> res = true
            PresenceChangePresenter.EditingIsPossible.No_AcccountMissing -> Toast.makeText(context, R.string.tPresenceCannotBeChanged, Toast.LENGTH_LONG).show()
            PresenceChangePresenter.EditingIsPossible.No_FeatureMissing -> {}
        }

        return res
    }

    /**
     * Returns 0 as "no icon" when the IM presence setting is off.
     */
    fun getPresenceIcon() : Int {
        return if (settings.getBool(ESetting.ImPresence))
            ownPresenceManager.presence.status.iconResourceId
            else
            0;
    }

    /**
     * The account select screen gets a SIP-active filter and the primary account id, or -1 when no
     * primary account exists.
     */
    fun getAccountSelectData(): Bundle {
        val res = Bundle(2)
        val acc = accounts.primaryAccount
        res.putSerializable("ACCOUNT_FILTER", AccountSelectScreen.FilterType.FILTER_SIP_ACTIVE)
        res.putInt("ACCOUNT_ID", acc?.id ?: -1)
        return res
    }

    fun finishAccountSelection(selectedAccount: Account) {
        accounts.primaryAccount = selectedAccount
    }

    /**
     * Does nothing without an active call. Without RECORD_AUDIO it asks for the permission with
     * request code 113 instead of toggling.
     */
    fun toggleMuteState()
    {
        if (callsApi.activeCall != null)
        {
            if (PermissionHandler.checkPermission(context, Manifest.permission.RECORD_AUDIO))
            {
                // isMicMuted treats a missing permission as muted, but this branch only runs when
                // permission is granted.
                if (isMicMuted)
                    callsApi.setMicMuteState(false)
                else
                    callsApi.setMicMuteState(true)
            }
            else
                requestOnePermission(Manifest.permission.RECORD_AUDIO, 113, getString(R.string.tPermissionMicrophone))
        }
    }

    /**
     * True if the controller reports mute or the app lacks microphone permission.
     */
    protected val isMicMuted: Boolean
        get() {
            val hasAudioPermission = PermissionHandler.checkPermission(context, Manifest.permission.RECORD_AUDIO)
            return phoneCtrl.isMicrophoneMuted || !hasAudioPermission
        }


    val callsApi: CallsApiImpl
        get() {
            val callsApi = phoneCtrl.callsApi
            return callsApi
        }

    /**
     * Counts raw devices, which can exceed supportedOutputDevices.size because that set merges
     * devices mapping to the same EAudioOutput.
     */
    fun countOutputDevices(): Int {
        return phoneCtrl.availableOutputDevices.size
    }

    fun toggleSpeaker() {
        callsApi.toggleSpeakerByUser()
    }

    /**
     * EnumSet drops duplicates, so two media devices mapping to one EAudioOutput count once.
     */
    val supportedOutputDevices: EnumSet<EAudioOutput>
        get() {
            val availableOutputDevices = phoneCtrl.availableOutputDevices
            val supportedOutputDevices = EnumSet.noneOf(EAudioOutput::class.java)
            for (device in availableOutputDevices) {
                supportedOutputDevices.add(EAudioOutput.findByMediaInfo(device))
            }
            return supportedOutputDevices
        }

    val activeOutputDevice: EAudioOutput
        get() {
            val outputDevice = EAudioOutput.findByMediaInfo(phoneCtrl.outputDevice)
            return outputDevice
        }

    /**
     * The flag is only logged; updateMuteButton re-reads the mute state itself.
     */
    fun onInputChanged(microphoneIsMuted: Boolean) {
        if (ClientConfig.get().isDebugMode) {
            debug("Media info changed: microphoneIsMuted is $microphoneIsMuted")
        }
        updateMuteButton()
    }

    /**
     * An output change refreshes the mute button as well as the output button.
     */
    fun onOutputChanged(output: EPhoneAudioOutput) {
        if (ClientConfig.get().isDebugMode) {
            debug("Output is $output")
        }
        updateMuteButton()
        updateOutputButton()
    }

    /**
     * Payload first: true only for an OUTGOING or ACTIVE call; second: isMicMuted. Both are read
     * when the work runs, not when it is scheduled.
     */
    fun updateMuteButton() {
        offloadLightWork(
                {
                    val activeCall = callsApi.activeCall
                    val audioInputState = (activeCall != null && (activeCall.state == ECallState.OUTGOING
                            || activeCall.state == ECallState.ACTIVE))
                    val payload = Pair(audioInputState, isMicMuted)
                    firePresenterEvent(Events.MUTE_BUTTON_UPDATED, payload)
                })
    }

    fun updateOutputButton() {
        offloadLightWork(
                {
                    val payload = Pair(audioOutputState, audioOutputIcon)
                    firePresenterEvent(Events.OUTPUT_BUTTON_UPDATED, payload)
                })
    }

    /**
     * Picks the output button icon in three cases by supported-device count. With one or no
     * device, the colour is Selection when the speaker is not muted and NavBar when it is; DkGary
     * overrides both when there is no outgoing or active call. Only Selection uses the plain icon.
     * With exactly two devices including the speaker, the speaker's icon is shown. Any other set,
     * e.g. three devices or two without a speaker, gets the spinner icon in NavBar colour.
     */
    private val audioOutputIcon: Drawable
        private get() {
            val supportedOutputDevices = supportedOutputDevices
            var activeOutputDevice = activeOutputDevice
            val supportsSpeaker = supportedOutputDevices.contains(EAudioOutput.SPEAKER)
            val icon: Drawable
            if (supportedOutputDevices.size <= 1) {
                var outputColor = if (phoneCtrl.isSpeakerMuted) ESetting.ColorNavBar else ESetting.ColorSelection
                if (!audioOutputState) {
                    outputColor = ESetting.ColorDkGary
                }
                icon = if (outputColor == ESetting.ColorSelection) {
                    activeOutputDevice.loadPlainIcon(context, outputColor, BriaGraph.coloring, settings)
                } else {
                    activeOutputDevice.loadContrastIcon(context, outputColor, BriaGraph.coloring, settings)
                }
            } else if (supportedOutputDevices.size == 2 && supportsSpeaker) {
                // Taken before the reassignment below. For example, with earpiece and speaker and
                // the earpiece active, this is false, so a contrast speaker icon in NavBar colour
                // is drawn.
                val isSpeakerActive = activeOutputDevice == EAudioOutput.SPEAKER
                if (supportedOutputDevices.contains(EAudioOutput.EARPIECE)) {
                    activeOutputDevice = EAudioOutput.SPEAKER
                }
                // The plain Selection-coloured icon appears only when the speaker is both active
                // and not muted.
                icon = if (!isSpeakerActive || phoneCtrl.isSpeakerMuted) {
                    activeOutputDevice.loadContrastIcon(context, ESetting.ColorNavBar, BriaGraph.coloring, settings)
                } else {
                    activeOutputDevice.loadPlainIcon(context, ESetting.ColorSelection, BriaGraph.coloring, settings)
                }
            } else {
                icon = activeOutputDevice.loadContrastSpinnerIcon(context, ESetting.ColorNavBar, BriaGraph.coloring, settings)
            }
            return icon
        }

    /**
     * Same test as the mute button's first payload value: a call exists and is OUTGOING or ACTIVE.
     */
    private val audioOutputState: Boolean
        private get() {
            val activeCall = callsApi.activeCall
            return (activeCall != null && (activeCall.state == ECallState.OUTGOING
                    || activeCall.state == ECallState.ACTIVE))
        }

    /**
     * The true argument is passed to every user-chosen output change.
     */
    fun setOutputDevice(device: EPhoneAudioOutput) {
        callsApi.setOutputDevice(device, true)
    }

    /**
     * True with no active call or when the active call has already ENDED.
     */
    val isNotInCall: Boolean get() {
        val activeCall = callsApi.activeCall
        return activeCall == null || activeCall!!.state == ECallState.ENDED
    }

    fun getPrimaryAccountSelectorVisible(): Flowable<Boolean> {
        // The 50 ms debounce lets a burst of account changes produce one visibility value.
        return accountsFlowable.flowable.observeOn(Schedulers.computation()).debounce(50, TimeUnit.MILLISECONDS, Schedulers.computation()).map(TabletCoordinatorPresenterPrimaryAccountSelectorVisibilityMapper)
    }

    fun getPrimaryAccountName(): Flowable<String> = accountsFlowable.flowable.observeOn(Schedulers.computation()).debounce(50, TimeUnit.MILLISECONDS, Schedulers.computation()).map(TabletCoordinatorPresenterPrimaryAccountNameMapper)

    fun getAccountStatus(): Flowable<String> {

        // combineLatest emits nothing until both accounts and network have emitted once; after
        // that, either source re-emits the pair with the other's latest value.
        return Flowable.combineLatest(accountsFlowable.flowable,
                networkStateReceiver.getNetworkEventFlowable(),
                BiFunction {d:AccountsFlowable.Data,
                           event: NetworkStateReceiver.NetworkEvent
                    ->  kotlin.Pair(d, event)

                }).observeOn(Schedulers.computation()).debounce(50, TimeUnit.MILLISECONDS, Schedulers.computation())
                .onBackpressureLatest()
                .map {   (data:AccountsFlowable.Data, event:NetworkStateReceiver.NetworkEvent) ->
                    return@map getAccountStatusTextForToolbar({ id: Int? -> getString(id!!) }, settings, event.networkType, data)
                }
    }

}
