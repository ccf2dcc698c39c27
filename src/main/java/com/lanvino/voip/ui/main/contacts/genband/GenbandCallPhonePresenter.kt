/*
 * Adds account-based rules to the phone call screen presenter. Transfer is disabled when the base
 * class says so or the resolved account disables it. The answer button hides when FriendUtils
 * reports the feature on for that account. primaryAccount falls back to the account of the most
 * important call.
 */
package com.lanvino.voip.ui.main.contacts.genband

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.genband.FriendUtils
import com.lanvino.voip.ui.call.presenters.CallPhoneScreenPresenter

class GenbandCallPhonePresenter : CallPhoneScreenPresenter() {

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    override fun isTransferDisabled(): Boolean {
        // The account is read only when the base check is false. If there is neither a primary
        // account nor a current call, the !! throws.
        return super.isTransferDisabled() || primaryAccount!!.getBool(EAccountSetting.GenbandAccDisableCallTransfer)
    }

    val primaryAccount: Account?
        get() {
            var active = accounts.primaryAccount
            if (active == null) {
                val call = mostImportantCall
                if (call != null) {
                    active = call.account
                }
            }
            return active
        }

    /**
     * Throws when no account can be resolved, because the account is forced non-null.
     */
    fun shouldHideAnswerButton() = FriendUtils.isCCCDEnabledForAccount(primaryAccount!!, context)
}
