package com.lanvino.common.controller.contacts

import com.lanvino.common.util.CrashInDebug

/**
 * Defines how a contact name should be presented in an order of first name then last name or
 * last name then first name. For example: "Joe Smith" vs "Smith Joe"
 */
enum class ContactNamesArrangement(val rawValue: Int) {
    FirstNameThenLastName(1),
    LastNameThenFirstName(2);

    companion object {
        private const val TAG = "ContactNamesArrangement"

        /**
         * Inverse of rawValue; values other than 1 and 2 crash in debug and fall back to
         * FirstNameThenLastName.
         */
        fun fromRawIntValue(intValue: Int): ContactNamesArrangement {
            return when (intValue) {
                1 -> FirstNameThenLastName
                2 -> LastNameThenFirstName
                else -> {
                    CrashInDebug.with(TAG, "Unknown value: $intValue")
                    FirstNameThenLastName
                }
            }
        }
    }
}
