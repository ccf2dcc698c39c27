/*
 * Reads BriaGraph.accounts.primaryAccount anew on every call, so the returned address follows
 * changes to the primary account.
 */
package com.lanvino.common.modules

import com.lanvino.common.messagingandpresence.userAtDomain

/**
 * Own address (user@domain) of the default line, the primary account; empty when there is none.
 */
internal object BuddyRequestsFunction : () -> String {
    override fun invoke(): String = BriaGraph.accounts.primaryAccount?.userAtDomain ?: ""
}
