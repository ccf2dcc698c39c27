package com.lanvino.voip.ui.main.dialer

import android.database.Cursor

/**
 * Retrieves Android Content Provider ContactId from a Cursor.
 */
internal object T9DataProviderCursorContactIdMapper : Function1<Cursor, String> {
    /**
     * Reads column 0 by position, so the query projection must list the contact ID first; a null
     * becomes an empty string.
     */
    override fun invoke(cursor: Cursor): String = cursor.getString(0) ?: ""
}
