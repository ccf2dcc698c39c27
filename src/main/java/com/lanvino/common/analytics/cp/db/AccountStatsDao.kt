/*
 * Stores and reads per-account activity counters, keyed by username and account identifier.
 */
package com.lanvino.common.analytics.cp.db

interface AccountStatsDao {
    fun insert(accountStats: AccountStats): Long
    fun update(accountStats: AccountStats): Int
    fun deleteForUser(username: String)
    fun get(username: String, accountIdentifier: String): AccountStats?
    fun get(username: String): List<AccountStats>
}
