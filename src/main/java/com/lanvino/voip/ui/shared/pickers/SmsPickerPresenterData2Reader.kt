/*
 * Reads one integer column of the cursor's current row without moving it; the caller steps through
 * the rows.
 */
package com.lanvino.voip.ui.shared.pickers

import android.database.Cursor

internal object SmsPickerPresenterData2Reader : (Cursor) -> Int {
    /**
     * Column 3 of the cursor read as an int; getInt yields 0 for a SQL NULL.
     */
    override fun invoke(cursor: Cursor): Int =
        cursor.getInt(3)
}
