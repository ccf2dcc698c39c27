/*
 * Inserts, lists and deletes call records for one username.
 */
package com.lanvino.common.analytics.cp.db

interface CallDao {
    fun insert(call: Call): Long
    fun deleteForUser(username: String)
    fun get(username: String): List<Call>
}
