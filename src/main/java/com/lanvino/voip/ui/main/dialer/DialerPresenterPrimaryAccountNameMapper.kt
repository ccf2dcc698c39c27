/*
 * Map step for the dialer that reads the AccountName setting of each emission's primary account,
 * with the same fallback as the tablet coordinator's mapper.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.util.AccountsFlowable

import io.reactivex.functions.Function

/**
 * Primary account name for the dialer; empty string when there is no primary account.
 */
internal object DialerPresenterPrimaryAccountNameMapper : Function<AccountsFlowable.Data, String> {
    override fun apply(it: AccountsFlowable.Data): String {
        return it.primaryAccount?.getStr(EAccountSetting.AccountName) ?: ""
    }

}
