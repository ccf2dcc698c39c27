/*
 * Adjusts which call log context menu items are enabled for Genband accounts. Each override
 * resolves the row at a list position through groups and accounts. Most overrides then also
 * require the parent's check. A row whose number matches its account's meet-me conference SIP URI
 * loses instant message and video call.
 */
package com.lanvino.voip.ui.main.calllog.master.genband

import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.voip.ui.main.calllog.master.CallLogMasterPresenter

class GenbandMasterListPresenter : CallLogMasterPresenter() {
    override fun isMenuAddContactEnabled(position: Int): Boolean {
        val groupItem = groups.getGroupItemAt(position)
        // This replaces the parent check instead of adding to it. The item is enabled only when
        // the row has a number to save and no matched contact.
        return groupItem != null && groupItem.getNumberForContacts().isNotEmpty() && groupItem.contact.matched() == null
    }

    override fun isMenuSendImEnabled(position: Int): Boolean = !isMeetMeConference(position) && super.isMenuSendImEnabled(position)

    override fun isMenuVideoCallEnabled(position: Int): Boolean = !isMeetMeConference(position) && super.isMenuVideoCallEnabled(position)

    override fun isMenuTransferCallEnabled(position: Int): Boolean {
        val primaryAccount = accounts.primaryAccount
        // A missing primary account allows transfer, so only the account setting can switch it
        // off.
        val transferEnabledByPrimaryAccount = primaryAccount == null || !primaryAccount.getBool(EAccountSetting.GenbandAccDisableCallTransfer)
        return transferEnabledByPrimaryAccount && super.isMenuTransferCallEnabled(position)
    }

    private fun isMeetMeConference(position: Int): Boolean {
        val groupItem = groups.getGroupItemAt(position)
        if (groupItem != null) {
            val account = accounts.getAccount(groupItem.accountId)
            if (account != null) {
                val meetMeSipUri = account.getStr(EAccountSetting.GenbandAccMeetMeConferenceSipUri)
                // The match ignores case. A row with no group item or no known account is never
                // treated as a conference.
                return groupItem.number.equals(meetMeSipUri, true)
            }
        }

        return false
    }
}
