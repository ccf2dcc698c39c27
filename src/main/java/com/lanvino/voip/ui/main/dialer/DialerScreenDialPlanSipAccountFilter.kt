/*
 * Stateless account filter that judges each account alone, so its results never depend on call
 * order.
 */
package com.lanvino.voip.ui.main.dialer

import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Passes only enabled SIP accounts whose provisioning dial plan setting is non-empty;
 * TextUtils.isEmpty treats a null setting as empty too.
 */
internal object DialerScreenDialPlanSipAccountFilter : IAccountsFilter {
    override fun pass(account: Account): Boolean {
        // The type check comes first, so the setting is only read for SIP accounts; a disabled one
        // still fails at isEnabled.
        return account.type == EAccountType.Sip &&
                !TextUtils.isEmpty(account.getStr(EAccountSetting.ProvisioningDialPlan)) &&
                account.isEnabled
    }
}
