package com.lanvino.common.controller.contacts

/**
 * Represents contact names formatted in different forms to be used in different parts of the UI.
 * @param nameForDisplay The name formatted to be displayed in the UI with order specified
 * by [com.lanvino.common.controller.settings.ESetting.ContactDisplayOrder].
 * @param nameForDisplayWithSignifiedSortOrder The name (first or last) which needs to be signified is formatted in bold,
 * also with order specified by [com.lanvino.common.controller.settings.ESetting.ContactDisplayOrder].
 * @param nameForSorting The equivalent to a full name string used for sorting. It combines
 * first name and last name (in a proper order).
 */
data class FormattedContactNames(
    val nameForDisplay: String,
    val nameForDisplayWithSignifiedSortOrder: CharSequence,
    val nameForSorting: String
)
