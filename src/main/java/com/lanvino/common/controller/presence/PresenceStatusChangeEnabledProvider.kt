package com.lanvino.common.controller.presence

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader

/**
 * Checks if user can request presence status change. Note: For some accounts presence status change
 * can be disabled with {@code ESetting.FeatureDisableStatusChange}.
 */
class PresenceStatusChangeEnabledProvider(private val settings: ISettingsReader<ESetting>, private val accounts: IAccounts) {
    /**
     * When Genband is on and a primary account exists, that account's setting replaces the global
     * flag entirely, even if the global setting disables change.
     */
    val isPresenceStatusChangeEnabled: Boolean
        get() {
            var enabled = !settings.getBool(ESetting.FeatureDisableStatusChange)
            if (settings.getBool(ESetting.FeatureGenband)) {
                val primaryAccount = accounts.getPrimaryAccount()
                // With no primary account, the global FeatureDisableStatusChange value is kept.
                if (primaryAccount != null) {
                    enabled = !primaryAccount.getBool(EAccountSetting.GenbandAccDisableChangeMyStatus)
                }
            }
            return enabled
        }

}
