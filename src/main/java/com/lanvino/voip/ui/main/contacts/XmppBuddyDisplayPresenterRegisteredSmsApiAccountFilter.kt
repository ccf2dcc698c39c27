/*
 * Account filter for the buddy display presenter that keeps an account only when both its type and
 * its registration state match.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * The && stops at the type check, so a non-SmsApi account never has its state read.
 */
internal object XmppBuddyDisplayPresenterRegisteredSmsApiAccountFilter : IAccountsFilter {
    /**
     * An SmsApi account passes only while it is Registered; any other type or state is rejected.
     */
    override fun pass(it: Account): Boolean = it.type == EAccountType.SmsApi && it.state === ERegistrationState.Registered
}
