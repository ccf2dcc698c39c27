/*
 * Per-account message and registration counters used to fill activity report entries.
 */
package com.lanvino.common.analytics.cp.db

class AccountStats(
        var id: Long,
        var username: String,
        var accountIdentifier: String,
        var failedRegistrations: Int,
        var outgoingIms: Int,
        var incomingIms: Int
)
