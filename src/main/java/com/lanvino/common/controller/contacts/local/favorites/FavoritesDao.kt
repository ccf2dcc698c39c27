/*
 * Declares the Room queries over favorites_room that FavoritesApiImpl uses. The list and id
 * queries return one owner's rows plus those with an empty owner, while the single-row lookup
 * matches the owner exactly. The Flowable queries emit again when Room sees the table change.
 */
package com.lanvino.common.controller.contacts.local.favorites

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Flowable

@Dao
interface FavoritesDao {
    @Query("SELECT * FROM favorites_room")
    fun getAll(): List<FavoriteDataItem>

    @Insert
    fun insert(item: FavoriteDataItem): Long

    @Insert
    fun insert(items: List<FavoriteDataItem>): List<Long>

    /**
     * Update and delete match rows by primary key and return the number of rows affected.
     */
    @Update
    fun update(item: FavoriteDataItem): Int

    @Update
    fun update(item: List<FavoriteDataItem>): Int

    @Delete
    fun delete(item: FavoriteDataItem): Int

    @Delete
    fun delete(item: List<FavoriteDataItem>): Int

    @Query("SELECT * FROM favorites_room WHERE contactID = :contactID AND owner = :owner")
    fun getByContactIdAndOwner(contactID: Int, owner: String): FavoriteDataItem?

    /**
     * Gives list of favorites for specific [owner], including favorites with an empty owner
     * (such as the ones moved by the migration)
     *
     * @see FavoritesDatabase.MIGRATION_1_2
     */
    @Query("SELECT * FROM favorites_room WHERE owner = :owner OR owner = ''")
    fun getAllFavoritesByOwnerAndEmptyOwner(owner: String): List<FavoriteDataItem>

    @Query("SELECT * FROM favorites_room WHERE owner = :owner OR owner = ''")
    fun getAllFavoritesByOwnerAndEmptyOwnerFlowable(owner: String): Flowable<List<FavoriteDataItem>>

    /**
     *  Changes every time when **`favorites_room`** DB table modified.
     */
    @Query("SELECT  COUNT(contactID) * COUNT(name) FROM favorites_room")
    fun trackAllChanges(): Flowable<Int>

    /**
     * DISTINCT turns a contact favorited under both the owner and the empty owner into a single
     * id.
     */
    @Query("SELECT DISTINCT contactID FROM favorites_room WHERE owner = :owner OR owner = ''")
    fun getContactIds(owner: String): Flowable<List<Int>>
}
