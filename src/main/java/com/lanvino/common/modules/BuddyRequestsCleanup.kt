/*
 * A shutdown action whose only step is calling destroy on the BuddyRequests instance it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.buddy.BuddyRequests

/**
 * Shutdown action of [BuddyRequests]: detaches it from accounts and provisioning.
 */
internal object BuddyRequestsCleanup : (BuddyRequests) -> Unit {
    override fun invoke(value: BuddyRequests) {
        value.destroy()
    }
}
