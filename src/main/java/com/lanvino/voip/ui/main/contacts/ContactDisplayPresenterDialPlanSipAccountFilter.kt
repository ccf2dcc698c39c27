/*
 * Account filter used by the contact display presenter to pick accounts whose dial plan can apply
 * to a number. It needs three things at once: a SIP account, a provisioning dial plan and the
 * enabled flag.
 */
package com.lanvino.voip.ui.main.contacts

import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Filter passes enabled SIP accounts that have a provisioning dial plan.
 */
internal object ContactDisplayPresenterDialPlanSipAccountFilter : IAccountsFilter {
    /**
     * Passes only SIP accounts that are enabled and whose provisioning dial plan is neither null
     * nor empty.
     */
    override fun pass(account: Account): Boolean {
        // TextUtils.isEmpty is true for both a null and a zero-length dial plan, so a SIP account
        // without this setting fails. The checks run left to right and stop at the first false.
        return (account.type == EAccountType.Sip
                && !TextUtils.isEmpty(account.getStr(EAccountSetting.ProvisioningDialPlan))
                && account.isEnabled)
    }
}
