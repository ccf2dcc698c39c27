/*
 * Result codes for sending a chat-room message, each mapped to a user-facing string. For the
 * no-SMS-account and IMPS-disabled-for-account cases, a brand check combined with a network check
 * swaps in the not-connected-to-Wi-Fi message. isAbleToSent marks the codes that still allow
 * sending.
 */
package com.lanvino.common.controller.im

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.Utils

enum class SendMessageResultChatRoom {
    SUCCEEDED,
    ERROR_ACCOUNT_IS_NOT_ACTIVE,
    ERROR_NO_ACCOUNT_FOR_IM,
    ERROR_IMPS_FOR_ACCOUNT_DISABLED,
    ERROR_IMPS_DISABLED,
    ERROR_NO_ACCOUNT_FOR_SMS,
    ERROR_OTHER,
    ERROR_WIFI_ONLY;

    fun getErrorMessage(context: Context): String = when (this) {
        SUCCEEDED -> context.getString(R.string.tMessageSent)
        ERROR_ACCOUNT_IS_NOT_ACTIVE -> context.getString(R.string.tNoAccountActive)
        ERROR_NO_ACCOUNT_FOR_IM -> context.getString(R.string.tNoBuddiesToastAccountsIM)
        ERROR_NO_ACCOUNT_FOR_SMS -> {
            // Reads the current network type from the shared network state receiver. When the
            // brand check is false, && skips the network read. Any network type other than WIFI
            // counts as not connected.
            if (Utils.Brands.isLuckyMobileBrand(context) && BriaGraph.networkStateReceiver.activeNetworkEvent.networkType != (NetworkStateReceiver.ENetworkType.WIFI)) {
                context.getString(R.string.tNotConnectedToWiFi)
            } else {
                context.getString(R.string.tNoBuddiesToastAccountsSMS)
            }
        }
        ERROR_IMPS_FOR_ACCOUNT_DISABLED -> {
            if (Utils.Brands.isLuckyMobileBrand(context) && BriaGraph.networkStateReceiver.activeNetworkEvent.networkType != (NetworkStateReceiver.ENetworkType.WIFI)) {
                context.getString(R.string.tNotConnectedToWiFi)
            } else {
                context.getString(R.string.tSMSandIMDisabled)
            }
        }
        ERROR_IMPS_DISABLED -> context.getString(R.string.tIMDisabled)
        ERROR_WIFI_ONLY -> context.getString(R.string.tNotConnectedToWiFi)
        ERROR_OTHER -> context.getString(R.string.tSomethingWrongTryAgain)
    }

    /**
     * True only for SUCCEEDED and ERROR_NO_ACCOUNT_FOR_IM. Every other code, including
     * ERROR_WIFI_ONLY, is false.
     */
    val isAbleToSent: Boolean get() = this == SUCCEEDED || this == ERROR_NO_ACCOUNT_FOR_IM
}
