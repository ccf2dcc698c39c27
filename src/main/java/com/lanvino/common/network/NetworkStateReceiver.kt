/*
 * Tracks the device's connectivity and publishes it as NetworkEvent values. A ConnectivityManager
 * callback registered in init turns each availability, loss or capability change into an event.
 * updateNetwork then stores it, pushes it to a replaying processor and reports it to analytics,
 * but only when it differs from the stored event. Cellular events also carry a generation and a
 * raw telephony type, read through calculateMobileData and mobileTypeSwitcher. The stored event
 * and the processor are the shared state behind the getters and flowables, and destroy unregisters
 * the callback.
 */
package com.lanvino.common.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS

import androidx.core.app.ActivityCompat

import com.lanvino.common.analytics.Analytics
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.util.Log

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor

private const val TAG = "NetworkStateReceiver"

class NetworkStateReceiver(
    private val context: Context
) {
    /**
     * Compared by data-class equality in updateNetwork, so two events with the same fields count
     * as no change. The defaults describe the offline state: no network, NONE and unknown mobile
     * data.
     */
    data class NetworkEvent(
        val hasNetwork: Boolean = false,
        val networkType: ENetworkType = ENetworkType.NONE,
        val mobileData: MobileData = MobileData()
    )

    /**
     * extraData holds the raw TelephonyManager network type that the generation was derived from,
     * or 0 when it could not be read. Two cellular events, one on LTE and one on NR, therefore
     * differ in both fields.
     */
    data class MobileData(
        val type: EMobileType = EMobileType.MOBILE_TYPE_UNKNOWN,
        val extraData: Int = 0
    )

    enum class ENetworkType {
        WIFI,
        MOBILE,
        ETHERNET,
        VPN,
        BLUETOOTH,
        NONE,
    }

    enum class EMobileType {
        MOBILE_TYPE_UNKNOWN,
        MOBILE_TYPE_2G,
        MOBILE_TYPE_3G,
        MOBILE_TYPE_4G,
        MOBILE_TYPE_5G,
    }


    /**
     * BehaviorProcessor replays the latest event to each new subscriber, so a late subscriber
     * still learns the current state. toSerialized keeps onNext calls from the callback thread and
     * from other callers from overlapping.
     */
    private val networkProcessor: FlowableProcessor<NetworkEvent> = BehaviorProcessor.create<NetworkEvent>().toSerialized()

    /**
     * Starts as the offline default and is replaced only inside updateNetwork, so after any change
     * it equals the last event that updateNetwork pushed.
     */
    private var currentNetworkEvent: NetworkEvent = NetworkEvent()
    fun getActiveNetworkEvent(): NetworkEvent = currentNetworkEvent

    /** Property form of [getActiveNetworkEvent], as Kotlin callers read it. */
    val activeNetworkEvent: NetworkEvent
        /**
         * The explicit JVM name keeps this getter from clashing with getActiveNetworkEvent, which
         * is the name the property getter would otherwise get.
         */
        @JvmName("activeNetworkEventValue") get() = currentNetworkEvent

    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val telephonyManager: TelephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Each callback maps the network's transports to one event. The when checks them in a fixed
     * order, so a network with several transports, for example Wi-Fi plus VPN, is reported as the
     * first match (WIFI).
     */
    private val networkCallBack = object : ConnectivityManager.NetworkCallback() {

        // network whose state was last reported
        private var reportedNetwork: Network? = null

        // network available
        override fun onAvailable(network: Network) {
            super.onAvailable(network)

            // Reports nothing when the system returns no capabilities for the network, and the
            // remembered network is replaced only once capabilities are known.
            connectivityManager.getNetworkCapabilities(network)?.let { nc ->
                reportedNetwork = network
                when {
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> updateNetwork(
                        NetworkEvent(
                            hasNetwork = true,
                            networkType = ENetworkType.WIFI
                        )
                    )
                    // calculateMobileData runs on each cellular callback, so a change of radio
                    // technology on the same network yields a new event.
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                        updateNetwork(
                            NetworkEvent(
                                hasNetwork = true,
                                networkType = ENetworkType.MOBILE,
                                mobileData = calculateMobileData()
                            )
                        )

                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                        updateNetwork(
                            NetworkEvent(
                                hasNetwork = true,
                                networkType = ENetworkType.ETHERNET
                            )
                        )
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> updateNetwork(
                        NetworkEvent(
                            hasNetwork = true,
                            networkType = ENetworkType.VPN
                        )
                    )
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> updateNetwork(
                        NetworkEvent(
                            hasNetwork = true,
                            networkType = ENetworkType.BLUETOOTH
                        )
                    )
                    else -> updateNetwork(
                        NetworkEvent(
                            hasNetwork = false,
                            networkType = ENetworkType.NONE
                        )
                    )
                }
            }
        }

        // network lost
        override fun onLost(network: Network) {
            super.onLost(network)

            // Only losing the network last reported clears the state.
            if (reportedNetwork != null && network != reportedNetwork) return
            // Past the check, either no network was remembered or the remembered one is gone. For
            // example, with Wi-Fi remembered, losing an older cellular network returns early and
            // the Wi-Fi state stays.
            reportedNetwork = null
            updateNetwork(NetworkEvent(hasNetwork = false, networkType = ENetworkType.NONE))
        }

        // network change
        override fun onCapabilitiesChanged(network: Network, nc: NetworkCapabilities) {
            // Unlike onAvailable, the capabilities arrive with the call, so the network is
            // remembered unconditionally and every change goes through the same transport order.
            reportedNetwork = network
            when {
                nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> updateNetwork(
                    NetworkEvent(
                        hasNetwork = true,
                        networkType = ENetworkType.WIFI
                    )
                )
                nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> updateNetwork(
                    NetworkEvent(
                        hasNetwork = true,
                        networkType = ENetworkType.MOBILE,
                        mobileData = calculateMobileData()
                    )
                )
                nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> updateNetwork(
                    NetworkEvent(
                        hasNetwork = true,
                        networkType = ENetworkType.ETHERNET
                    )
                )
                nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> updateNetwork(
                    NetworkEvent(
                        hasNetwork = true,
                        networkType = ENetworkType.VPN
                    )
                )
                nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> updateNetwork(
                    NetworkEvent(
                        hasNetwork = true,
                        networkType = ENetworkType.BLUETOOTH
                    )
                )
                else -> updateNetwork(
                    NetworkEvent(
                        hasNetwork = false,
                        networkType = ENetworkType.NONE
                    )
                )
            }
        }

    }

    /**
     * On N and later only the system default network is followed. Older versions listen to every
     * network offering internet over one of the listed transports, and whichever callback fires
     * last sets the state. The initial default goes straight to the processor, bypassing
     * updateNetwork, so no analytics is sent for it.
     */
    init {
        // register listener
        val networkRequest = NetworkRequest.Builder().apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallBack)
        } else {
            connectivityManager.registerNetworkCallback(
                networkRequest.build(),
                networkCallBack
            )
        }

        // emit default value
        networkProcessor.onNext(currentNetworkEvent)
    }

    /**
     * hide() returns a view that cannot be cast back to the processor, so only this class can emit
     * events. Subscribers receive the current event first.
     */
    fun getNetworkEventFlowable(): Flowable<NetworkEvent> = networkProcessor.hide()

    /** Property form of [getNetworkEventFlowable], as Kotlin callers read it. */
    val networkEventFlowable: Flowable<NetworkEvent>
        /**
         * Builds a new hidden view of the same processor on each read.
         */
        @JvmName("networkEventFlowableValue") get() = networkProcessor.hide()



    /**
     * Drops an event equal to the stored one, so repeated callbacks for an unchanged state neither
     * log, emit nor reach analytics. The stored value is set before emitting, so a subscriber
     * reading getActiveNetworkEvent during onNext sees the new event.
     */
    fun updateNetwork(networkEvent: NetworkEvent) {
        if (currentNetworkEvent != networkEvent) {
            Log.i(TAG, "changeNetworkEvent[hasNetwork= ${networkEvent.hasNetwork}, networkType= ${networkEvent.networkType.name}, mobileType= ${networkEvent.mobileData.toString()}]")
            currentNetworkEvent = networkEvent   // update current event
            networkProcessor.onNext(networkEvent)   // notify subscribers
            reportStateToAnalytics(networkEvent)
        }
    }

    /**
     * Without READ_PHONE_STATE it returns the unknown type with extraData 0 and never queries
     * telephony. On N and later it reads dataNetworkType, and before that networkType, keeping the
     * raw value next to its generation.
     */
    fun calculateMobileData(): MobileData {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "not granted phone state permission")
            return MobileData()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return MobileData(
                    type = mobileTypeSwitcher(telephonyManager.dataNetworkType),
                    extraData = telephonyManager.dataNetworkType
                )
            } else {
                return MobileData(mobileTypeSwitcher(telephonyManager.networkType), telephonyManager.networkType)
            }
        }
    }

    /**
     * Groups telephony network type constants into generations, counting IWLAN as 4G. Any value
     * not listed, including unknown types, maps to MOBILE_TYPE_UNKNOWN.
     */
    fun mobileTypeSwitcher(networkType: Int): EMobileType {
        return when (networkType) {
            NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN, NETWORK_TYPE_GSM -> EMobileType.MOBILE_TYPE_2G
            NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP, NETWORK_TYPE_TD_SCDMA -> EMobileType.MOBILE_TYPE_3G
            NETWORK_TYPE_LTE, NETWORK_TYPE_IWLAN, 19 -> EMobileType.MOBILE_TYPE_4G // 19 = NETWORK_TYPE_LTE_CA
            NETWORK_TYPE_NR -> EMobileType.MOBILE_TYPE_5G
            else -> EMobileType.MOBILE_TYPE_UNKNOWN
        }
    }

    /**
     * An offline event sends only connection_fail. Any other event sends connection_established,
     * then connection_changed with the type name, then the full event to BIAnalytics.
     */
    private fun reportStateToAnalytics(networkEvent: NetworkEvent) {
        if (networkEvent.networkType == ENetworkType.NONE) {
            Analytics.send("connection_fail")
        } else {
            Analytics.send("connection_established")
            Analytics.send("connection_changed", "state", networkEvent.networkType.name)
            BIAnalytics.get().reportConnectionState(networkEvent)
        }
    }

    /**
     * Only unregisters the callback. The processor is not completed, so subscribers stay
     * subscribed but receive no further events.
     */
    fun destroy(){
        connectivityManager.unregisterNetworkCallback(networkCallBack)
    }

}
