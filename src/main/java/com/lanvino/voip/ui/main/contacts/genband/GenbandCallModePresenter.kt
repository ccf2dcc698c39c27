/*
 * Builds the list of call modes a user may pick for one outgoing call, and places the call in the
 * mode they pick. setConfiguration must run before initCallModeList, because the circuit-switched
 * entry depends on the callee name read from the bundle. The screen then shows items and passes
 * the picked mode back to call. The mode checks read the first account in the account list, while
 * the call itself uses the account found by the bundle's identifier.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.genband.ssd.GenbandCallMode
import com.lanvino.voip.R

class GenbandCallModePresenter : AbstractPresenter() {
    private var accountIdentifier: String? = null
    private var friendName: String? = null
    private var friendDisplayName: String? = null
    private var offerVideo: Boolean = false
    private var forGrab: Boolean = false
    private var prefixCall: Boolean = false

    var items: List<Item> = emptyList()

    private val settings: ISettingsReader<ESetting>
        get() = BriaGraph.settings

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    private val phoneCtrl: PhoneController
        get() = BriaGraph.phoneCtrl

    /**
     * Reads the first account in the list, so an empty account list makes this throw.
     */
    internal val mobileDn: String
        get() = accounts.accounts[0].getStr(EAccountSetting.GenbandMobileDn)

    /**
     * Casts the first account, so an empty list or an entry that isn't an Account makes this
     * throw.
     */
    internal val currentAccount: Account
        get() = accounts.accounts[0] as Account

    enum class CallModeType {
        VOIP, CS, SSD, CTC,
    }

    class Item(val callModeType: CallModeType, val text: String)

    /**
     * Each entry is added only when its account flag is on, and the list keeps the order VOIP, CS,
     * SSD, CTC. VoIP also needs the global AllowVoipCalls setting. Circuit-switched also needs an
     * all-digit callee, so "5551234" qualifies but "alice" does not. If no flag passes, items
     * becomes an empty list.
     */
    fun initCallModeList() {
        val it = ArrayList<Item>()
        if (settings.getBool(ESetting.AllowVoipCalls) && currentAccount.getBool(EAccountSetting.GenbandAccEnableCMVoIP)) {
            it.add(Item(CallModeType.VOIP, getString(R.string.tUseVoip)))
        }
        if (TextUtils.isDigitsOnly(friendName) && currentAccount.getBool(EAccountSetting.GenbandAccEnableCMCS)) {
            it.add(Item(CallModeType.CS, getString(R.string.tUseCircuitSwitch)))
        }
        if (currentAccount.getBool(EAccountSetting.GenbandAccEnableSingleStageDialing)) {
            it.add(Item(CallModeType.SSD, getString(R.string.tUseSingleStageDialing)))
        }

        if (currentAccount.getBool(EAccountSetting.GenbandAccEnableClickToCall)) {
            it.add(Item(CallModeType.CTC, getString(R.string.tUseClickToCall)))
        }
        items = it
    }

    /**
     * Keys that are missing from the bundle leave the strings null and the booleans false.
     */
    fun setConfiguration(bundle: Bundle) {
        friendName = bundle.getString("FRIEND_NAME")
        accountIdentifier = bundle.getString("ACCOUNT_IDENTIFIER")
        friendDisplayName = bundle.getString("FRIEND_DISPLAY_NAME")
        offerVideo = bundle.getBoolean("OFFER_VIDEO")
        forGrab = bundle.getBoolean("FOR_GRAB")
        prefixCall = bundle.getBoolean("PREFIX_CALL")
    }

    /**
     * Passes the values stored by setConfiguration, with the account resolved from
     * accountIdentifier at call time rather than the first account used for the mode checks.
     */
    fun call(callMode: GenbandCallMode) {
        phoneCtrl.call7Params(friendName, accounts.getAccount(accountIdentifier), friendDisplayName, offerVideo, forGrab, prefixCall, callMode)
    }
}
