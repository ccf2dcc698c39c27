package com.lanvino.common.pushtotalk

import com.lanvino.common.R
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.permission.PermissionsObservable
import com.lanvino.common.util.rx.BoolSettingRxObservable
import com.lanvino.common.util.rx.IntSettingRxObservable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables

/**
 * Whether push-to-talk and its parts (channels, one-to-one calls, PTT-only mode, call heads) are
 * on, from the feature and user settings, and whether the current network can carry it.
 */
class PushToTalk(
    private val settings: Settings,
    private val permissionChecker: PermissionChecker,
    private val permissionsObservable: PermissionsObservable,
    private val networkStateReceiver: NetworkStateReceiver
) {

    /** Whether the network in use can carry push-to-talk in the configured operation mode. */
    sealed class NetworkConnectionSupportsPtt {
        object Yes : NetworkConnectionSupportsPtt()

        /** Not supported; [messageId] is the string that tells the user why. */
        class No(val messageId: Int) : NetworkConnectionSupportsPtt()

        override fun toString(): String = javaClass.simpleName
    }

    private val featureEnabled = BoolSettingRxObservable(settings, ESetting.FeaturePushToTalk)
    private val userEnabled = BoolSettingRxObservable(settings, ESetting.PushToTalkEnabled)
    private val channelsEnabled = BoolSettingRxObservable(settings, ESetting.PushToTalkChannelsEnabled)
    private val oneToOneEnabled = BoolSettingRxObservable(settings, ESetting.PushToTalkOneToOneEnabled)
    private val callHeadsAllowed = BoolSettingRxObservable(settings, ESetting.PttCallHeadsAllowed)
    private val operationMode = IntSettingRxObservable(settings, ESetting.PttOperationMode)

    /** Push-to-talk is on: the feature is licensed/provisioned and the user turned it on. */
    val isEnabled: Boolean
        get() = settings.getBool(ESetting.FeaturePushToTalk) && settings.getBool(ESetting.PushToTalkEnabled)

    /** Push-to-talk is the only function of the app (its own coordinator screen). */
    val pttOnly: Boolean
        get() = isEnabled && settings.getBool(ESetting.PushToTalkOnly)

    fun getAreChannelsEnabled(): Boolean = isEnabled && settings.getBool(ESetting.PushToTalkChannelsEnabled)

    val areChannelsEnabled: Boolean
        @JvmName("areChannelsEnabledValue") get() = getAreChannelsEnabled()

    fun isOneToOneEnabled(): Boolean = isEnabled && settings.getBool(ESetting.PushToTalkOneToOneEnabled)

    val isOneToOneEnabled: Boolean
        @JvmName("isOneToOneEnabledValue") get() = isOneToOneEnabled()

    /** Call heads may be shown: allowed by the settings and the app may draw over other apps. */
    fun getCanShowCallHeads(): Boolean =
        settings.getBool(ESetting.PttCallHeadsAllowed) && permissionChecker.specialPermissions.canDrawOverlays()

    val canShowCallHeads: Boolean
        @JvmName("canShowCallHeadsValue") get() = getCanShowCallHeads()

    fun isEnabledObservable(): Observable<Boolean> =
        Observables.combineLatest(featureEnabled.getObservable(), userEnabled.getObservable()) { feature, user -> feature && user }
            .distinctUntilChanged()

    val isEnabledObservable: Observable<Boolean>
        @JvmName("isEnabledObservableValue") get() = isEnabledObservable()

    val areChannelsEnabledObservable: Observable<Boolean>
        get() = Observables.combineLatest(isEnabledObservable(), channelsEnabled.getObservable()) { enabled, channels -> enabled && channels }
            .distinctUntilChanged()

    fun isOneToOneEnabledFlowable(): Flowable<Boolean> =
        Observables.combineLatest(isEnabledObservable(), oneToOneEnabled.getObservable()) { enabled, oneToOne -> enabled && oneToOne }
            .distinctUntilChanged()
            .toFlowable(BackpressureStrategy.LATEST)

    /** The call-heads setting (whether the overlay permission is there is checked apart). */
    val pttCallHeadsAllowedFlowable: Flowable<Boolean>
        get() = callHeadsAllowed.getObservable().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST)

    val pttOperationModeFlowable: Flowable<PttOperationMode>
        get() = operationMode.getObservable()
            .map { PttOperationMode.fromSdkValue(it) }
            .distinctUntilChanged()
            .toFlowable(BackpressureStrategy.LATEST)

    /**
     * LAN mode reaches the other endpoints by multicast on the local network, so it needs Wi-Fi or
     * Ethernet; WAN mode works over any network.
     */
    fun getNetworkConnectionTypeSupportsPtt(): NetworkConnectionSupportsPtt =
        supportsPtt(PttOperationMode.fromSdkValue(settings.getInt(ESetting.PttOperationMode)),
            networkStateReceiver.getActiveNetworkEvent())

    val networkConnectionTypeSupportsPttFlowable: Flowable<NetworkConnectionSupportsPtt>
        get() = Flowables.combineLatest(pttOperationModeFlowable, networkStateReceiver.getNetworkEventFlowable())
            .map { (mode, network) -> supportsPtt(mode, network) }

    private fun supportsPtt(mode: PttOperationMode, network: NetworkStateReceiver.NetworkEvent): NetworkConnectionSupportsPtt =
        when {
            !network.hasNetwork -> NetworkConnectionSupportsPtt.No(R.string.tPttDisconnected)
            mode == PttOperationMode.Lan &&
                network.networkType != NetworkStateReceiver.ENetworkType.WIFI &&
                network.networkType != NetworkStateReceiver.ENetworkType.ETHERNET ->
                NetworkConnectionSupportsPtt.No(R.string.tNotConnectedToWiFi)
            else -> NetworkConnectionSupportsPtt.Yes
        }
}
