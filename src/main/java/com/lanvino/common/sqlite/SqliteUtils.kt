package com.lanvino.common.sqlite

import androidx.sqlite.db.SupportSQLiteDatabase

// The query matches no rows; it only serves to read the table's column names.
fun SupportSQLiteDatabase.getColumns(tableName: String) =
    query("SELECT * FROM $tableName WHERE 1 = 2")
        .use { cursor ->
            cursor.columnNames.toSet()
        }
