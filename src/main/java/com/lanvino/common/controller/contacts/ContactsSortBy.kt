package com.lanvino.common.controller.contacts

import com.lanvino.common.util.CrashInDebug

/**
 * Defines whether contacts are sorted first by first name (if exists) or last name in the contacts' list (and whether
 * that part of the name should be highlighted).
 */
enum class ContactsSortBy(val rawValue: Int) {
    FirstName(1),
    LastName(2);

    companion object {
        private const val TAG = "ContactsSortBy"

        /**
         * Inverse of rawValue; values other than 1 and 2 crash in debug and fall back to
         * FirstName.
         */
        fun fromRawIntValue(intValue: Int): ContactsSortBy {
            return when (intValue) {
                1 -> FirstName
                2 -> LastName
                else -> {
                    CrashInDebug.with(TAG, "Unknown value: $intValue")
                    FirstName
                }
            }
        }
    }
}
