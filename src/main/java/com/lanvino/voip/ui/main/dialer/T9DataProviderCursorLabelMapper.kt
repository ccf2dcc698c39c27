package com.lanvino.voip.ui.main.dialer

import android.database.Cursor

/**
 * Retrieves Android Content Provider CustomLabel from a Cursor.
 */
internal object T9DataProviderCursorLabelMapper : Function1<Cursor, String> {
    /**
     * Reads column 4 by position, so the custom label must come fifth; a null becomes an empty
     * string.
     */
    override fun invoke(cursor: Cursor): String = cursor.getString(4) ?: ""
}
