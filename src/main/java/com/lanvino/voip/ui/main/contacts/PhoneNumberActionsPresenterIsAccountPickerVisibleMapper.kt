/*
 * Decides from an accounts snapshot whether the account picker is shown.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.AccountsFlowable

import io.reactivex.functions.Function

/**
 * Registered accounts of any other type are ignored.
 */
private val SMS_ACCOUNTS = setOf(EAccountType.Sip, EAccountType.SmsApi)

// Visible only when more than one registered SIP or SMS API account exists
internal object PhoneNumberActionsPresenterIsAccountPickerVisibleMapper : Function<AccountsFlowable.Data, Boolean> {
    // With one registered SIP account and one registered SMS API account the count is 2, so the
    // result is true.
    override fun apply(t: AccountsFlowable.Data) = t.accounts
            .filter { it.type in SMS_ACCOUNTS }
            .filter { it.state == ERegistrationState.Registered }
            .size > 1
}
