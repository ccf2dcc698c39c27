/*
 * Row model for the account selection list. Every field except account can be changed, and a null
 * badgeInfo hides the badge.
 */
package com.lanvino.voip.ui.main.settings.accountselect

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.customelements.internal.views.tabs.BadgeInfo

class AccountSelectListItem(
    val account: Account,
    var id: Int,
    var selected: Boolean,
    var mainIconDrawable: Int,
    var pushIconDrawable: Int,
    var name: String,
    var badgeInfo: BadgeInfo?
)
