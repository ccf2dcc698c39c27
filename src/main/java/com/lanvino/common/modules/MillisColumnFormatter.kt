/*
 * Right-aligns a millisecond string to four characters followed by a pipe, so "12" gives "  12|".
 */
package com.lanvino.common.modules

internal object MillisColumnFormatter: (String) -> String {
    override fun invoke(millis: String): String {
        return "${millis.padStart(4)}|"
    }
}
