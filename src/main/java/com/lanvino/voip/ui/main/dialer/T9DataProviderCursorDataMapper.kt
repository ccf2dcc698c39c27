package com.lanvino.voip.ui.main.dialer

import android.database.Cursor

/**
 * Retrieves Android Content Provider number or SIP address from a Cursor.
 */
internal object T9DataProviderCursorDataMapper : Function1<Cursor, String> {
    /**
     * Reads column 2 by position, so the projection must put the number or SIP address third; a
     * null becomes an empty string.
     */
    override fun invoke(cursor: Cursor): String = cursor.getString(2) ?: ""
}
