/*
 * A three-part account test, evaluated left to right with &&, so the first part that fails ends
 * it.
 */
package com.lanvino.voip.ui.main.dialer

import android.text.TextUtils

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Keeps only enabled SIP accounts that carry a provisioning dial plan.
 */
internal object DialerPresenterDialPlanSipAccountFilter : IAccountsFilter {
    /**
     * Example: a disabled SIP account with a plan fails only at isEnabled, and a non-SIP account
     * never has its plan setting read.
     */
    override fun pass(account: Account): Boolean {
        // TextUtils.isEmpty treats both null and an empty string as no dial plan.
        return account.type == EAccountType.Sip
                && !TextUtils.isEmpty(account.getStr(EAccountSetting.ProvisioningDialPlan))
                && account.isEnabled
    }

}
