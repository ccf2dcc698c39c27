package com.lanvino.common.controller.phone

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings

object AnonymousManager {

    /**
     * if anonymous displaying option is set
     */
    @JvmStatic
    fun isAnonymousCall(settings: Settings, account: Account): Boolean {
        // With FeatureGenband on, the per-account flag decides and HideMyNumber is ignored.
        // Otherwise the global HideMyNumber alone decides.
        return if (settings.getBool(ESetting.FeatureGenband)) account.getBool(EAccountSetting.CallNumberDisplayBlocking) else settings.getBool(ESetting.HideMyNumber)
    }

    /**
     * if anonymous display option is set return the digits needed to replace the phone number
     */
    @JvmStatic
    fun getAnonymousCodeForAccount(settings: Settings, account: Account): String =
            if (settings.getBool(ESetting.FeatureGenband)) {
                val restrictCode = account.getStr(EAccountSetting.GenbandAccClidRestrictCode)
                // An empty account code falls back to "*67". Without FeatureGenband the result is
                // always "", so no prefix is added.
                if (restrictCode.isEmpty()) "*67" else account.getStr(EAccountSetting.GenbandAccClidRestrictCode)
            } else ""
}
