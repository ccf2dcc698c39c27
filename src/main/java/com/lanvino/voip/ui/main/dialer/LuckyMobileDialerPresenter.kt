/*
 * Adds to the dialer presenter a check for the primary account moving into or out of the
 * Registered state. It remembers the last state it saw between reads.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.modules.BriaGraph

class LuckyMobileDialerPresenter : DialerPresenter() {
    private var mOldPrimaryAcctStatus = ERegistrationState.Unregistered

    private val mAccounts: IAccounts
        get() = BriaGraph.accounts

    /**
     * Reading this has a side effect. It returns true once per crossing and stores the new state,
     * so a second read with no change returns false. With no primary account it returns false. The
     * stored state starts as Unregistered, so a first read with the account Registered counts as a
     * change.
     */
    val isAccountStatusSignificantChanged: Boolean
        get() {
            val accPrimary = mAccounts.primaryAccount

            if (accPrimary != null) {
                val accPrimaryStatus = accPrimary.state

                if (mOldPrimaryAcctStatus == ERegistrationState.Registered && accPrimaryStatus != ERegistrationState.Registered) {
                    mOldPrimaryAcctStatus = accPrimaryStatus
                    return true

                } else if (mOldPrimaryAcctStatus != ERegistrationState.Registered && accPrimaryStatus == ERegistrationState.Registered) {
                    mOldPrimaryAcctStatus = accPrimaryStatus
                    return true
                }
            }

            return false
        }
}
