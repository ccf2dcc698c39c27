package com.lanvino.voip.ui.main.dialer

import android.database.Cursor

/**
 * Retrieves Android Content Provider NumberType from a Cursor.
 */
internal object T9DataProviderCursorNumberTypeMapper : Function1<Cursor, Int> {
    /**
     * Reads column 3 by position; a null number type comes back from getInt as a value the cursor
     * chooses, often 0.
     */
    override fun invoke(cursor: Cursor): Int = cursor.getInt(3)
}
