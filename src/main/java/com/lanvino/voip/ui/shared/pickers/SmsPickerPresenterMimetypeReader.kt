/*
 * Reads one string column of the cursor's current row, leaving the cursor where it is for the
 * caller.
 */
package com.lanvino.voip.ui.shared.pickers

import android.database.Cursor

internal object SmsPickerPresenterMimetypeReader : (Cursor) -> String {
    /**
     * Column 1 of the cursor; a SQL NULL becomes an empty string so callers never see null.
     */
    override fun invoke(cursor: Cursor): String =
        cursor.getString(1) ?: ""
}
