/*
 * Applies the global ImPresence setting to every SIP account. When that setting is among the
 * changed ones, its new value is read at once. A task queued on the controller's executor then
 * disconnects or connects each SIP account that is registered and has its own IsIMPresence flag
 * on. Accounts failing either check are left alone.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.util.Log

internal class SipBuddyPresenceControllerSettingsObserver(private val controller: SipBuddyPresenceController) : ISettingsObserver {
    /**
     * Receives the whole set of changed settings, so a notification without ImPresence does no
     * work.
     */
    override fun onSettingsChanged(changedSettings: Set<ESetting>) {
        // Only the global ImPresence switch is handled; per-account presence changes are handled
        // by the accounts change observer.
        if (changedSettings.contains(ESetting.ImPresence)) {
            // Read before queuing, so the task acts on the value at notification time even if the
            // setting changes again before it runs.
            val newImPresence = controller.settings.getBool(ESetting.ImPresence)
            Log.d("SipBuddyPresenceController", "ImPresence is now $newImPresence")
            controller.executor.execute {
                // Both branches test the same two conditions, in opposite order, so they act on
                // exactly the same set of accounts.
                if (!newImPresence) {
                    // Disconnects only registered SIP accounts with presence enabled, since only
                    // those can hold subscriptions.
                    for (a in controller.accounts.getAccounts(AccountsFilter.SIP)) {
                        if (a.getBool(EAccountSetting.IsIMPresence)) {
                            if (a.state === ERegistrationState.Registered) {
                                // If IMPresence is disabled, we unsubscribe everything
                                controller.sipAccountDisconnected(a)
                            }
                        }
                    }
                } else {
                    // Connects only accounts that are both registered and have per-account
                    // presence on; both flags must be set.
                    for (a in controller.accounts.getAccounts(AccountsFilter.SIP)) {
                        // A SIP account not yet registered is skipped here; its later Registered
                        // channel event is what calls sipAccountConnected.
                        if (a.state === ERegistrationState.Registered) {
                            if (a.getBool(EAccountSetting.IsIMPresence)) {
                                controller.sipAccountConnected(a)
                            }
                        }
                    }
                }
            }
        }
    }
}
