/*
 * Map step for the tablet coordinator presenter that reads the AccountName setting of the primary
 * account from each accounts emission.
 */
package com.lanvino.voip.ui.main.coordinator

import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.util.AccountsFlowable

import io.reactivex.functions.Function

/**
 * Primary account name for the tablet toolbar; no primary account yields an empty string, never
 * null.
 */
internal object TabletCoordinatorPresenterPrimaryAccountNameMapper : Function<AccountsFlowable.Data, String> {
    override fun apply(x: AccountsFlowable.Data): String {
        return x.primaryAccount?.getStr(EAccountSetting.AccountName) ?: ""
    }
}
