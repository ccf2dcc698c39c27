/*
 * Forces IsIMPresence off on every SIP account that has it on, each time the global ImPresence
 * setting changes to off. Turning the global setting back on restores nothing. The observer is
 * registered in init, so callers use ensureStarted only to make sure an instance exists.
 */
package com.lanvino.common.util

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import java.util.EnumSet

class Brace15128Fix(
        settings: Settings,
        accounts: IAccounts
) {
    private val settingsObserver = object : ISettingsObserver {
        override fun onSettingsChanged(changedSettings: Set<ESetting>) {
            // The global value is read inside the callback, not taken from changedSettings. Only
            // the off state leads to any action.
            if (!settings.getBool(ESetting.ImPresence)) {
                accounts.getAccounts(AccountsFilter.SIP).forEach { account ->
                    if (account.getBool(EAccountSetting.IsIMPresence)) {
                        (account.data.accountSettings[EAccountSetting.IsIMPresence])?.assign(false)
                    }
                }
            }
        }
    }

    init {
        // Registered for ImPresence alone; the observer is kept in a field of this object.
        settings.attachWeakObserver(
                settingsObserver, EnumSet.of(
                ESetting.ImPresence
        ))
    }

    /**
     * Does nothing itself; calling it makes the caller create this instance.
     */
    fun ensureStarted() {
        // noop, just ensures that class has been instantiated
        // and started listening
    }
}
