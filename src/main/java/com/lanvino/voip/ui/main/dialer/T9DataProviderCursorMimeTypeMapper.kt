package com.lanvino.voip.ui.main.dialer

import android.database.Cursor

/**
 * Retrieves Android Content Provider MIME type from a Cursor.
 */
internal object T9DataProviderCursorMimeTypeMapper : Function1<Cursor, String> {
    /**
     * Reads column 1 by position, so the projection must list the MIME type second; a null becomes
     * an empty string.
     */
    override fun invoke(cursor: Cursor): String = cursor.getString(1) ?: ""
}
