/*
 * Connects or disconnects SIP presence when an account's IsIMPresence setting is toggled. The
 * notifying thread only queues a task on the controller's executor. That task walks
 * updatedAccounts and skips accounts that are not SIP. It calls sipAccountConnected for a
 * registered account whose flag is now on, and sipAccountDisconnected for one whose flag is now
 * off.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

internal class SipBuddyPresenceControllerAccountsChangeObserver(private val controller: SipBuddyPresenceController) : IAccountsChangeObserver {
    override fun onAccountsChanged(changes: AccountsChangeInfo) {
        // All handling runs on the controller's executor, so connect and disconnect calls are
        // serialized with the other presence observers instead of running on the notifying thread.
        controller.executor.execute {
            for (acc in changes.updatedAccounts) {
                if (acc.type === EAccountType.Sip) {
                    // getChangedSettings yields only the settings that changed for this account in
                    // this notification, so an unchanged flag triggers nothing.
                    val changedSettings = changes.getChangedSettings(acc)
                    // Only a change to the per-account presence flag matters here; registration
                    // changes arrive through the state observer instead.
                    if (changedSettings.contains(EAccountSetting.IsIMPresence)) {
                        // The value after the change decides the direction: true means presence
                        // was just switched on, false means it was switched off.
                        if (acc.getBool(EAccountSetting.IsIMPresence)) {
                            // Enabling presence on an unregistered account does nothing now; the
                            // later Registered channel event connects it.
                            if (acc.state === ERegistrationState.Registered) {
                                // account already connected
                                controller.sipAccountConnected(acc)
                            }
                        } else {
                            // account disconnected if `presence` is removed
                            controller.sipAccountDisconnected(acc)
                        }
                    }
                }
            }
        }
    }
}
