/*
 * Prints up to 100 rows of a cursor to standard output as fixed-width text, under a header row of
 * column names, with each cell cut or padded to 15 characters and null shown as blank.
 */
package com.lanvino.common.util

import android.database.Cursor

fun Cursor?.dumpCursor() {
    if (this == null) {
        return
    }

    if (!moveToFirst()) {
        return
    }

    fun formatColumn(col: String?): String {
        val colLen = 15

        val colStr = col ?: ""
        return if (colStr.length > colLen) {
            colStr.substring(0, colLen)
        } else colStr.padEnd(colLen) // format as few fixed columns
    }

    val sb = StringBuilder()

    for (i in 0 until columnCount) {
        sb.append(formatColumn(getColumnName(i)))
    }

    // The counter is decremented before moveToNext is tried, so at most 100 data rows are printed
    // and the cursor is left moved from its earlier position.
    var nLines = 100
    do {
        sb.append('\n')
        for (i in 0 until columnCount) {
            sb.append(formatColumn(getString(i)))
        }

    } while (--nLines > 0 && moveToNext())

    println(sb.toString())
}

fun Any?.dumpToString(): String {
    return ""
}
