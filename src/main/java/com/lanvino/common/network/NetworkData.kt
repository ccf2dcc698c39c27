/*
 * Holds a snapshot of one network interface, filled in by NetworkInterfaceHelper: its names, its
 * addresses with any zone suffix removed, its address-family and type flags, and its parent and
 * sub-interface names. ip and ipv6 each return the first stored address that passes the matching
 * Validator check, or an empty string if none passes.
 */
package com.lanvino.common.network

import com.lanvino.common.util.Validator

class NetworkData {
    @JvmField
    var name: String = ""
    var displayName: String? = null
    var ipAddresses: ArrayList<String> = ArrayList()

    var isIpv4 = false
    var isIpv6 = false
    var parentInterface: String? = null
    var subInterfaces: ArrayList<String> = ArrayList()
    var isVirtual = false
    var isP2P = false
    var toString: String? = null

    override fun toString(): String {
        return toString!!
    }

    val ip: String
        get() {
            for (ip in ipAddresses) {
                if (Validator.isValidIpAddress(ip)) {
                    return ip
                }
            }
            return ""
        }

    val ipv6: String
        get() {
            for (ip in ipAddresses) {
                if (Validator.isValidIpv6Address(ip)) {
                    return ip
                }
            }
            return ""
        }
}
