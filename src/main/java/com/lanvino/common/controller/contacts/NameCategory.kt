/*
 * Classifies a name by its first character as a letter (Regular), a decimal digit (Number) or
 * anything else (Punctuation), using the letters set that compareNames also relies on.
 */
package com.lanvino.common.controller.contacts

import com.lanvino.common.util.CrashInDebug
import kotlin.text.CharCategory.DECIMAL_DIGIT_NUMBER

enum class NameCategory {
    Regular, Number, Punctuation;

    companion object {
        fun getCategory(s: String): NameCategory {
            // Empty input is reported through CrashInDebug and then treated as Punctuation.
            return if (s.isEmpty()) {
                CrashInDebug.with("CommonNameFormatter", "Empty string not supported.")
                Punctuation
            } else {
                getCategory(s[0])
            }
        }

        fun getCategory(c: Char): NameCategory =
            when {
                letters.contains(c.category) -> Regular
                c.category == DECIMAL_DIGIT_NUMBER -> Number
                else -> Punctuation
            }
    }
}
