/*
 * Turns SIP registration channel events into presence connects and disconnects. Each event is
 * queued onto the controller's executor and kept only if it is for the SIP channel. Registered
 * connects the account, while Unregistering, Unregistered and RegistrationFailed disconnect it.
 * Every other SIP state is ignored, and the account-level state callback does nothing, so presence
 * follows the SIP channel alone.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState

class SipBuddyPresenceControllerAccountsStateObserver internal constructor(private val controller: SipBuddyPresenceController) : IAccountsStateObserver {

    override fun onStateChanged(account: Account, state: ERegistrationState) {
        // NOTE: channel states are handled in onChannelStateChanged
    }

    /**
     * Only the SIP channel drives presence; events from other registration channels are dropped.
     */
    override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
        // Queued rather than run inline, so the connect or disconnect is ordered with the
        // controller's other executor tasks instead of running on the thread that reports
        // registration.
        controller.executor.execute {
            // channel.channel is the channel type inside the registration channel id; any other id
            // leaves the task with nothing to do.
            if (channel.channel === ERegistrationChannel.Sip) {
                // The cast assumes a SIP channel always reports an ESipRegistrationState; any
                // other state type would throw inside the executor task.
                when (state as ESipRegistrationState) {
                    ESipRegistrationState.Registered -> controller.sipAccountConnected(account)
                    // Unregistering is treated like a finished disconnect, so subscriptions are
                    // torn down before the unregister completes.
                    ESipRegistrationState.Unregistering,
                    ESipRegistrationState.Unregistered,
                    ESipRegistrationState.RegistrationFailed -> controller.sipAccountDisconnected(account)
                    else -> {}
                }
            }
        }
    }
}
