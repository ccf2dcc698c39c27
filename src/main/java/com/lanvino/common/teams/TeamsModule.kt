/*
 * Finds the Teams account, which is the first hardwired XMPP account, and checks whether a buddy
 * belongs to it by comparing account identifiers.
 */
package com.lanvino.common.teams

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

class TeamsModule(private val accountsCtrl: IAccounts) {

    /**
     * Get the account used as a Teams interface
     */
    fun getTeamAccount(): Account? {
        return accountsCtrl.accounts.filter { it.type == EAccountType.Xmpp }
            .firstOrNull { it.getBool(EAccountSetting.Hardwired) }
    }

    fun isBuddyFromTeam(buddy: Buddy?): Boolean {
        // Null buddies, non-XMPP buddies and buddies with an empty identifier return false without
        // scanning accounts.
        if (buddy !is XmppBuddy || buddy.key.accountIdentifier.isEmpty()) {
            return false
        }

        // With no Teams account the right side is null, so this is false.
        return buddy.key.accountIdentifier == getTeamAccount()?.identifier
    }
}
