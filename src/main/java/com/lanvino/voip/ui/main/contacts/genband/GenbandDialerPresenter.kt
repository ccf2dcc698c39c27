/*
 * Dialer presenter for Genband accounts that adjusts the base dialer in two ways. The voicemail
 * status follows the primary account's calling mode for the current network, and each dialed
 * number is saved in the phone controller and reused as the last-called number.
 */
package com.lanvino.voip.ui.main.contacts.genband

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.genband.ssd.GenbandCallMode
import com.lanvino.voip.ui.main.dialer.DialerPresenter

class GenbandDialerPresenter : DialerPresenter() {

    private var mNetworkStateReceiver: NetworkStateReceiver? = null

    private val accounts: IAccounts get() = BriaGraph.accounts

    private val phoneCtrl: PhoneController get() = BriaGraph.phoneCtrl

    override fun onCreate() {
        super.onCreate()
        mNetworkStateReceiver = BriaGraph.networkStateReceiver
    }

    /**
     * Picks the Wi-Fi or mobile-data calling-mode setting from the active network type. If that
     * mode is MOBILE_DATA_CLIENT_MODE_NONE, the result is forced to VoiceMail. Otherwise, or when
     * there is no primary account, the base status is returned. onCreate must run first, or the !!
     * on the receiver throws.
     */
    override fun getVMStatus(): EVMStatus {
        accounts.primaryAccount?.also {
            val isWifi = mNetworkStateReceiver!!.getActiveNetworkEvent().networkType === NetworkStateReceiver.ENetworkType.WIFI
            val callMode = when (isWifi) {
                true -> EAccountSetting.GenbandAccWifiCallingMode
                else -> EAccountSetting.GenbandMobileDataCallingMode
            }

            val mode = GenbandCallMode.fromIntValue(it.getInt(callMode))
            if (mode == GenbandCallMode.MOBILE_DATA_CLIENT_MODE_NONE) return EVMStatus.VoiceMail
        }

        return super.getVMStatus()
    }

    override fun dial(numberToDial: String) {
        super.dial(numberToDial)
        if (!numberToDial.isNullOrEmpty()) phoneCtrl.setSavedDialerNumber(numberToDial)
    }

    /**
     * Prefers the number saved by dial and falls back to the base value when none is stored.
     */
    override val lastCalled: String get() = when {
        phoneCtrl.getSavedDialerNumber().isNullOrEmpty() -> super.lastCalled
        else -> phoneCtrl.getSavedDialerNumber()
    }

    fun fireToRefreshNumberToDial(number: String) {
        firePresenterEvent(Events.REFRESH_NUMBER_TO_DIAL, number)
    }

}
