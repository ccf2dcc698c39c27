package com.lanvino.common.util

import android.database.Cursor

/**
 * Runs [action] for each row of the cursor, from the first row on; the cursor stands on the row
 * while the action runs.
 */
inline fun Cursor.forEach(action: (Cursor) -> Unit) {
    if (!moveToFirst()) return
    do {
        action(this)
    } while (moveToNext())
}
