package com.lanvino.voip.ui.main.shared

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * The toolbar's primary account selector lets the user pick the primary account among the
 * enabled SIP accounts (the selection screen opens with that filter), so it is shown only when
 * there is more than one to pick from.
 */
fun primaryAccountSelectorIsVisible(accounts: List<Account>): Boolean =
    accounts.count { EAccountType.Sip === it.type && it.isEnabled } > 1
