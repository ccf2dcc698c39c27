/*
 * Every method except deleteRest is an UPDATE of the deleted flag. The rows, with their ids and
 * serverIds, stay in the table, and reads that pass deleted = true still see them.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

import androidx.room.Dao
import androidx.room.Query

/**
 * Marks call log rows deleted (deleted = 1) so they stay readable for sync; only deleteRest
 * removes rows.
 */
@Dao
interface SoftDelete : DeleteDao {

    @Query("UPDATE calllog SET deleted = 1 WHERE id == :id")
    override fun delete(id: Long)

    @Query("UPDATE calllog SET deleted = 1 WHERE :provisioningUser IS NULL OR provisioningUser IS :provisioningUser")
    override fun deleteAll(provisioningUser: String?)

    /**
     * The kept set holds only live rows, so every soft-deleted row of the owner is removed as
     * well. For example, four live rows and two deleted ones with amount 3 lose the oldest live
     * row and both deleted rows.
     */
    @Query("DELETE FROM calllog WHERE id NOT IN (SELECT id FROM calllog WHERE deleted = 0 AND provisioningUser = :provisioningUser ORDER BY date DESC LIMIT :amount) AND provisioningUser = :provisioningUser")
    override fun deleteRest(amount: Int, provisioningUser: String?)

    @Query("UPDATE calllog SET deleted = 1 WHERE id IN (:ids)")
    override fun delete(ids: List<Long>)

    @Query("UPDATE calllog SET deleted = 1 WHERE callType IN (:types) AND (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser)")
    override fun delete(types: Array<out CallType>, provisioningUser: String?)
}
