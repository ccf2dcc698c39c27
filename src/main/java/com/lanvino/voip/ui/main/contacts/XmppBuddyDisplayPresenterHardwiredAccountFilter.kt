/*
 * Account filter that ignores type and enabled state and passes any account whose Hardwired
 * setting is true.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting

internal object XmppBuddyDisplayPresenterHardwiredAccountFilter : IAccountsFilter {
    /**
     * Accepts an account only when its Hardwired setting is true.
     */
    override fun pass(it: Account): Boolean = it.getBool(EAccountSetting.Hardwired)
}
