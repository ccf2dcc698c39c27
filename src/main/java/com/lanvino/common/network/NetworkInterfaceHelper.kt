/*
 * Looks up local network interfaces through java.net.NetworkInterface in two independent ways.
 * localIpAddress walks the interfaces in enumeration order and returns the first address that
 * getPreferableIpAddress turns into text. updateNetworkInterfaces rebuilds two cached NetworkData
 * snapshots: one for an interface whose name starts with ppp, tun, tap, l2t or ips, and one for
 * the first other interface that carries an IPv6 address. ipv6NetworkInterface rescans on every
 * read, while getVpnNetworkInterface rescans only when asked to. The cache fields are plain vars
 * with no synchronization.
 */
package com.lanvino.common.network

import android.text.TextUtils
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.Enumeration
import java.util.Locale
import kotlin.jvm.JvmStatic

object NetworkInterfaceHelper {
    val TAG = "NetworkInterfaceHelper"

    /** Function form of [localIpAddress], as callers read it. */
    @JvmName("getLocalIpAddressFn")
    fun getLocalIpAddress(): String? = localIpAddress

    /**
     * Returns the first preferable IP address found among the network interfaces, or null.
     */
    @JvmStatic
    val localIpAddress: String?
        get() {
            try {
                // With no interfaces available, the result is null rather than an empty string.
                val en = NetworkInterface.getNetworkInterfaces() ?: return null

                while (en.hasMoreElements()) {
                    val networkInterface = en.nextElement()

                    // Interfaces without a display name are skipped entirely.
                    val displayName = networkInterface.displayName ?: continue

                    val wrappedIpAddresses = Collections.list<InetAddress>(
                        networkInterface.inetAddresses
                    )

                    if (wrappedIpAddresses.isEmpty()) {
                        continue
                    }

                    val preferableIpAddress: String = getPreferableIpAddress(wrappedIpAddresses)

                    // An empty string means this interface has no usable address, so the loop
                    // moves on to the next interface instead of returning.
                    if (!TextUtils.isEmpty(preferableIpAddress)) {
                        return preferableIpAddress
                    }
                }
            } catch (ex: SocketException) {
                // Any SocketException during the walk discards the scan and yields null.
                Log.e(TAG, ex.toString())
                return null
            } catch (e: NullPointerException) {
                Log.e(TAG, "getNetworkInterfaces failed with  NullPointerException")
                return null
            }

            return null
        }

    // Prefers a non-loopback IPv4 address, otherwise the first non-loopback address.
    private fun getPreferableIpAddress(inetAddressList: List<InetAddress>): String {
        if (inetAddressList.isEmpty()) {
            return ""
        }

        var preferableInetAddress: InetAddress? = null

        if (inetAddressList.size > 1) {
            var isIPv4AddressPicked = false
            for (inetAddress in inetAddressList) {
                if (inetAddress is Inet4Address && !inetAddress.isLoopbackAddress()) {
                    preferableInetAddress = inetAddress
                    isIPv4AddressPicked = true
                    break
                }
            }

            // This fallback takes the first non-loopback address of either family, typically IPv6.
            if (!isIPv4AddressPicked) {
                for (inetAddress in inetAddressList) {
                    if (!inetAddress.isLoopbackAddress()) {
                        preferableInetAddress = inetAddress
                        break
                    }
                }
            }
        } else {
            val inetAddress = inetAddressList[0]

            if (!inetAddress.isLoopbackAddress()) {
                preferableInetAddress = inetAddress
            }
        }

        if (preferableInetAddress != null) {
            // The raw address bytes are formatted by Utils. An empty result is logged and falls
            // through to return an empty string.
            val ipAddressAsText = Utils.getIpAddressAsText(preferableInetAddress.address)

            if (!TextUtils.isEmpty(ipAddressAsText)) {
                return ipAddressAsText
            } else {
                Log.w(TAG, "Failed to get IP address from byte array")
            }
        } else {
            Log.w(TAG, "No valid InetAddress for the current Network Interface")
        }

        return ""
    }

    private var mVpnNetworkInterface: NetworkData? = null
    private var mIpv6NetworkInterface: NetworkData? = null

    @JvmStatic
    fun getVpnNetworkInterface(refresh: Boolean): NetworkData? {
        if (refresh) {
            // Without a refresh, this returns whatever the last scan found, which is null if no
            // scan has run yet.
            updateNetworkInterfaces()
        }
        return mVpnNetworkInterface
    }

    @JvmStatic
    val ipv6NetworkInterface: NetworkData?
        get() {
            updateNetworkInterfaces()
            return mIpv6NetworkInterface
        }

    private fun updateNetworkInterfaces() {
        // Both caches are cleared first, so a scan that finds nothing leaves them null instead of
        // stale.
        mVpnNetworkInterface = null
        mIpv6NetworkInterface = null

        var default_if: NetworkData? = null

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            if (interfaces == null) return
            val if_list = Collections.list<NetworkInterface>(interfaces)
            for (nif in if_list) {
                // Only interfaces that are up and not loopback are recorded.
                if (!(nif.isLoopback) && (nif.isUp)) {
                    val nd = NetworkData()
                    nd.name = nif.name
                    nd.displayName = nif.displayName
                    for (a in Collections.list<InetAddress>(nif.inetAddresses)) {
                        if (!a.isLoopbackAddress && ((a is Inet4Address) || (a is Inet6Address))
                        ) {
                            // The address is upper-cased and its zone suffix cut off. For example,
                            // fe80::1a2b%wlan0 becomes FE80::1A2B.
                            var a_str = a.getHostAddress().uppercase(Locale.ROOT)
                            if (a_str.contains("%")) {
                                val pos = a_str.indexOf("%")
                                if (pos != -1) a_str = a_str.substring(0, pos)
                            }
                            nd.ipAddresses.add(a_str)
                            // An interface carrying both families gets both flags set.
                            if (a is Inet6Address) {
                                nd.isIpv6 = true
                            } else {
                                nd.isIpv4 = true
                            }
                        }
                    }
                    val pif = nif.parent
                    if (pif != null) {
                        nd.parentInterface = pif.name
                    }
                    var ifaces: Enumeration<NetworkInterface?> = nif.subInterfaces
                    for (iface in Collections.list<NetworkInterface>(ifaces)) {
                        nd.subInterfaces.add(iface.name)
                    }
                    nd.isVirtual = nif.isVirtual
                    nd.isP2P = nif.isPointToPoint
                    nd.toString = nif.toString()
                    // Interfaces with no collected address are not classified at all.
                    if (!nd.ipAddresses.isEmpty()) {
                        // Classification uses the first three characters of the name, so tun0
                        // gives tun and is treated as VPN.
                        val name = nd.name.substring(0, 3)
                        // A later match overwrites an earlier one, so the last matching interface
                        // in enumeration order is kept.
                        if (((((name == "ppp") ||
                                    (name == "tun")) ||
                                    (name == "tap")) ||
                            (name == "l2t")) ||
                            (name == "ips")
                        ) mVpnNetworkInterface = nd
                        else {
                            // Only the first non-VPN interface with an IPv6 address is kept; later
                            // ones are ignored.
                            if ((nd.isIpv6) && (mIpv6NetworkInterface == null)) mIpv6NetworkInterface =
                                nd
                            if ((nd.isIpv4) && (default_if == null)) default_if = nd
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            // On failure, any cache entries assigned before the exception remain set.
            Log.e(TAG, "updateNetworkInterface failed with SocketException" + ex.toString())
            return
        } catch (e: NullPointerException) {
            Log.e(TAG, "updateNetworkInterface failed with NullPointerException")
            return
        }
    }

}
