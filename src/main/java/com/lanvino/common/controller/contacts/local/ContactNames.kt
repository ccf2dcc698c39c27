/*
 * Blank text counts as missing here: a name part of only spaces does not satisfy hasAName, and
 * getPhoneNumberOrEmail skips blank entries. For example, phones " " and "555" give "555", and
 * with no non-blank phone the first non-blank e-mail is taken.
 */
package com.lanvino.common.controller.contacts.local

import com.lanvino.common.controller.contacts.ContactNamesArrangement
import com.lanvino.common.controller.contacts.ContactsSortBy

/**
 * Whether any part of the contact's name is set.
 */
fun Contact.hasAName(): Boolean =
    listOf(prefixName, firstName, middleName, lastName, suffixName).any { !it.isNullOrBlank() }

/**
 * What a contact without a name is shown by: its first phone number, else its first e-mail
 * address, else null.
 */
fun Contact.getPhoneNumberOrEmail(): String? =
    phones.firstOrNull { !it.number.isNullOrBlank() }?.number
        ?: emails.firstOrNull { !it.email.isNullOrBlank() }?.email

/**
 * The name parts in the order the list is sorted by (first name first, or last name first),
 * without any bold marking.
 */
fun formatNamesForSorting(
    prefix: String?,
    firstName: String?,
    middleName: String?,
    lastName: String?,
    suffix: String?,
    sortBy: ContactsSortBy
): CharSequence =
    ContactNameFormatter.formatNameForDisplay(
        prefix, firstName, middleName, lastName, suffix,
        when (sortBy) {
            // The when lists every ContactsSortBy with no else, so a new sort value fails to
            // compile until it is mapped here.
            ContactsSortBy.FirstName -> ContactNamesArrangement.FirstNameThenLastName
            ContactsSortBy.LastName -> ContactNamesArrangement.LastNameThenFirstName
        },
        null
    )
