/*
 * Wraps the primary account lookup as a no-argument function that returns a Result. Success
 * carries the account only when it exists and is Registered; any other case gives a Failure
 * holding a localized message.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import android.content.Context

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.util.Result
import com.lanvino.voip.R

/**
 * Supplies the account for placing a call from a group item, as a Result so the caller can show
 * the failure text instead of handling null.
 */
internal class SipGroupItemPrimaryAccountGetter(
	private val accounts: IAccounts,
	private val context: Context
) : () -> Result<Account, String> {

	override fun invoke(): Result<Account, String> {
		val primaryAccount = accounts.getPrimaryAccount()
		val result: Result<Account, String>

		// Both a missing primary account and any registration state other than Registered give the
		// same failure message.
		if ((primaryAccount != null) && (primaryAccount.state === ERegistrationState.Registered)) {
			result = Result.Success(primaryAccount)

		} else {
			// The message is read from resources on every failing call, so it follows the current
			// locale of the context.
			val string = context.getString(R.string.tPrimaryAccountDisabled)
			result = Result.Failure(string)
		}

		return result
	}
}
