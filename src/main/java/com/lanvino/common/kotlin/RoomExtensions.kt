package com.lanvino.common.kotlin

import androidx.room.RoomDatabase
import androidx.room.migration.Migration

/**
 * Allows using list of [Migration] objects with the database builder.
 */
fun <T : RoomDatabase> RoomDatabase.Builder<T>.addMigrationsList(migrations: List<Migration>) =
    apply {
        // Spreads the list into the vararg that addMigrations expects.
        addMigrations(*migrations.toTypedArray())
    }
