package com.lanvino.common.util

import com.lanvino.common.rx.Optional

object StringUtils {
    /**
     * If either of the arguments is null or empty, returns false.
     *
     * @param base base string to check against
     * @param searchFor text to search for within base
     * @param ignoreCase true if the case must be ignored
     *
     * @return true if base starts with searchFor text, false otherwise
     */
    @JvmStatic fun startsWith(base: String?, searchFor: String?, ignoreCase: Boolean): Boolean
            = if(base.isNullOrEmpty() || searchFor.isNullOrEmpty()) false else base.startsWith(searchFor, ignoreCase)

    /**
     * A null delimiter joins with no separator; a null array gives an empty string.
     */
    @JvmStatic fun join(delimiter: String?, strings: Array<String>?): String = strings?.joinToString(separator = delimiter ?: "") ?: ""

    @JvmStatic fun tryParseLong(s: String?): Optional<Long> {
        s ?: return Optional.missing()
        // Non-numeric or out-of-range input gives missing rather than throwing.
        val value = s.toLongOrNull() ?: return Optional.missing()
        return Optional.fromNullable(value)
    }

    @JvmStatic fun padEnd(s: String?, length: Int): String {
        // A null string is padded as empty; a length not above the string's own length leaves it
        // unchanged.
        return (s ?: "").padEnd(length)
    }
    
    /**
     * Truncates the string to the specified maximum length.
     *
     * @receiver The string to truncate.
     * @param maxLength The maximum length to which the string should be truncated.
     * @return The truncated string, or null if the original string is null.
     */
    fun String?.truncateToLength(maxLength: Int): String? {
        return when {
            this.isNullOrEmpty() -> this // Return null or empty as is
            // A negative maxLength makes substring throw.
            this.length > maxLength -> this.substring(0, maxLength) // Truncate to maxLength
            else -> this // Return original if length is within maxLength
        }
    }
}
