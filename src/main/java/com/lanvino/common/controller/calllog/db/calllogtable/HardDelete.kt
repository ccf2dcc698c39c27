/*
 * Implements DeleteDao with DELETE statements, so removed rows are gone for good and no deleted =
 * 1 read sees them. It also adds removal by serverId.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

import androidx.room.Dao
import androidx.room.Query

/**
 * Removes call log rows from the calllog table.
 */
@Dao
interface HardDelete : DeleteDao {

    @Query("DELETE FROM calllog WHERE id = :id")
    override fun delete(id: Long)

    @Query("DELETE FROM calllog WHERE :provisioningUser IS NULL OR provisioningUser IS :provisioningUser")
    override fun deleteAll(provisioningUser: String?)

    /**
     * The subquery keeps the owner's newest amount ids. For example, five rows with amount 3 lose
     * the two oldest, and amount 0 deletes all of the owner's rows. A null owner matches nothing.
     */
    @Query("DELETE FROM calllog WHERE id NOT IN (SELECT id FROM calllog WHERE provisioningUser = :provisioningUser ORDER BY date DESC LIMIT :amount) AND provisioningUser = :provisioningUser")
    override fun deleteRest(amount: Int, provisioningUser: String?)

    @Query("DELETE FROM calllog WHERE serverId = :serverId")
    fun deleteByServerId(serverId: Long)

    @Query("DELETE FROM calllog WHERE id IN (:ids)")
    override fun delete(ids: List<Long>)

    @Query("DELETE FROM calllog WHERE callType IN (:types) AND (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser)")
    override fun delete(types: Array<out CallType>, provisioningUser: String?)

    @Query("DELETE FROM calllog WHERE serverId IN (:serverIds)")
    fun deleteByServerIds(serverIds: List<Long>)
}
