/*
 * BriaGraphSipBuddiesFactory passes this to registerForShutdown; it only calls shutdown on the
 * instance it receives.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.buddy.SipBuddies

/**
 * Shutdown action of [SipBuddies]: stops the SIP buddies.
 */
internal object BriaGraphSipBuddiesShutdown : (SipBuddies) -> Unit {
    override fun invoke(value: SipBuddies) {
        value.shutdown()
    }
}
