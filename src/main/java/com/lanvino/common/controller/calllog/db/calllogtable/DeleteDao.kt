/*
 * Lets callers hold either implementation behind one type; which one is chosen decides whether
 * removed rows can still be read through the deleted = 1 queries.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

/**
 * Removal of call log rows; [SoftDelete] only marks them deleted, [HardDelete] removes them.
 * A null provisioningUser in deleteAll and delete(types, …) means every owner.
 */
interface DeleteDao {

    fun delete(id: Long)

    fun deleteAll(provisioningUser: String?)

    /**
     * Keeps the newest [amount] rows and removes the older ones of the owner.
     */
    fun deleteRest(amount: Int, provisioningUser: String?)

    fun delete(ids: List<Long>)

    fun delete(types: Array<out CallType>, provisioningUser: String?)
}
