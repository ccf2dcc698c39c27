/*
 * Reads one string column of the cursor's current row without moving the cursor, so the caller
 * positions it first.
 */
package com.lanvino.voip.ui.shared.pickers

import android.database.Cursor

internal object SmsPickerPresenterContactIdReader : (Cursor) -> String {
    /**
     * Column 0 of the cursor; a SQL NULL becomes an empty string so callers never see null.
     */
    override fun invoke(cursor: Cursor): String =
        cursor.getString(0) ?: ""
}
