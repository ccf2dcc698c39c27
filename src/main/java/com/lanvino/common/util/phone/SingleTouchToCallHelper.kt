package com.lanvino.common.util.phone

import android.content.Context
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader

/**
 * Decides whether touching a contact's number calls it at once (the "single touch to call"
 * setting) or shows the choice of actions first.
 */
class SingleTouchToCallHelper(
    private val context: Context,
    private val settings: ISettingsReader<ESetting>,
    private val phoneController: PhoneController
) {
    /**
     * Calls at once only with the setting on, an enabled account to call from, and no call going
     * on (with a call up the user chooses, e.g. to transfer or add to a conference).
     */
    fun shouldCallOnSingleTouch(account: Account?): Boolean =
        settings.getBool(ESetting.SingleTouchtoCall) &&
            account != null && account.isEnabled &&
            phoneController.callCount == 0
}
