/*
 * Builds contact name text for display and for sorting from a name-arrangement setting and a
 * sort-by setting fixed at construction. The Contact overloads fall back to the phone number or
 * email, or an empty string, when the contact has no name. Otherwise they pass the five name parts
 * to the String overloads, which call the companion's formatNameForDisplay or the shared sorting
 * helpers. The companion function orders the parts by arrangement and drops null or blank ones.
 * When a sort order is given and more than one part is non-empty, it bolds the parts matching that
 * order and returns a spanned CharSequence.
 */
package com.lanvino.common.controller.contacts.local

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.lanvino.common.controller.contacts.ContactNamesArrangement
import com.lanvino.common.controller.contacts.ContactsSortBy
import com.lanvino.common.controller.contacts.formatNameForSorting as commonFormatNameForSorting

class ContactNameFormatter(
    private val arrangeNamesForDisplay: ContactNamesArrangement,
    private val sortBy: ContactsSortBy
) {

    fun formatNameForDisplay(contact: Contact): CharSequence =
        if (contact.hasAName())
            formatNameForDisplay(
                contact.prefixName,
                contact.firstName,
                contact.middleName,
                contact.lastName,
                contact.suffixName
            )
        else contact.getPhoneNumberOrEmail() ?: ""

    /**
     * Passes a null sort order, so nothing is bolded and the result is a plain joined String.
     */
    fun formatNameForDisplay(
        prefix: String?,
        firstName: String?,
        middleName: String?,
        lastName: String?,
        suffix: String?
    ): CharSequence =
        formatNameForDisplay(
            prefix,
            firstName,
            middleName,
            lastName,
            suffix,
            arrangeNamesForDisplay,
            null
        )

    /**
     * The no-name fallback is also passed through the shared sorting formatter, just like the
     * named case.
     */
    fun formatNameForSorting(contact: Contact): CharSequence =
        if (contact.hasAName())
            formatNameForSorting(
                contact.prefixName,
                contact.firstName,
                contact.middleName,
                contact.lastName,
                contact.suffixName
            )
        else commonFormatNameForSorting(
            contact.getPhoneNumberOrEmail() ?: ""
        )

    /**
     * formatNamesForSorting combines the parts with sortBy, and its result goes through the shared
     * formatter; this overload returns String, unlike the display overloads.
     */
    fun formatNameForSorting(
        prefix: String?,
        firstName: String?,
        middleName: String?,
        lastName: String?,
        suffix: String?
    ): String =
        commonFormatNameForSorting(formatNamesForSorting(prefix, firstName, middleName, lastName, suffix, sortBy))

    fun formatNameForDisplayAndSignifySortOrder(contact: Contact): CharSequence =
        if (contact.hasAName())
            formatNameForDisplayAndSignifySortOrder(
                contact.prefixName,
                contact.firstName,
                contact.middleName,
                contact.lastName,
                contact.suffixName
            )
        else contact.getPhoneNumberOrEmail() ?: ""

    /**
     * Passes the instance's sortBy, so the parts matching the sort order come back bold when there
     * are two or more parts.
     */
    fun formatNameForDisplayAndSignifySortOrder(
        prefix: String?,
        firstName: String?,
        middleName: String?,
        lastName: String?,
        suffix: String?
    ): CharSequence =
        formatNameForDisplay(
            prefix,
            firstName,
            middleName,
            lastName,
            suffix,
            arrangeNamesForDisplay,
            sortBy
        )

    companion object {

        fun formatNameForDisplay(
            prefix: String?,
            firstName: String?,
            middleName: String?,
            lastName: String?,
            suffix: String?,
            arrangeNames: ContactNamesArrangement,
            sortOrderToSignify: ContactsSortBy?
        ): CharSequence {

            // Returns null or blank receivers unchanged; otherwise it wraps the text in a
            // SpannableString with one bold StyleSpan covering its whole length.
            fun String?.makeBold(): CharSequence? = when {
                this.isNullOrBlank() -> this
                else -> SpannableString.valueOf(this).apply { setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0) }
            }

            val signifyFirst = sortOrderToSignify == ContactsSortBy.FirstName
            val signifyLast = sortOrderToSignify == ContactsSortBy.LastName

            var formattedPrefix: CharSequence? = prefix
            var formattedFirst: CharSequence? = firstName
            var formattedMiddle: CharSequence? = middleName
            var formattedLast: CharSequence? = lastName
            var formattedSuffix: CharSequence? = suffix

            // Counts parts before any bolding, and a whitespace-only part counts even though it is
            // filtered out later; firstName "Ann" with lastName " " gives 2.
            val namesCount =
                listOf(formattedPrefix, formattedFirst, formattedMiddle, formattedLast, formattedSuffix)
                    .count { !it.isNullOrEmpty() }

            // Bold the name parts matching the sort order, but only when there is more than one part
            if (namesCount > 1) {
                // Sorting by first name bolds both the first and the middle name.
                if (signifyFirst) {
                    if (!formattedFirst.isNullOrEmpty()) formattedFirst = firstName.makeBold()
                    if (!formattedMiddle.isNullOrEmpty()) formattedMiddle = middleName.makeBold()
                }
                if (signifyLast) {
                    // No emptiness check is needed here because makeBold hands null or blank
                    // values back unchanged.
                    formattedLast = lastName.makeBold()
                }
            }

            // LastNameThenFirstName puts the last name ahead of the prefix: prefix "Dr", first
            // "Ann", last "Lee" gives "Lee Dr Ann".
            val namesParts =
                when (arrangeNames) {
                    ContactNamesArrangement.FirstNameThenLastName -> listOf(
                        formattedPrefix,
                        formattedFirst,
                        formattedMiddle,
                        formattedLast,
                        formattedSuffix
                    )
                    ContactNamesArrangement.LastNameThenFirstName -> listOf(
                        formattedLast,
                        formattedPrefix,
                        formattedFirst,
                        formattedMiddle,
                        formattedSuffix
                    )
                }.filterNotNull().filter { it.isNotBlank() }

            // A SpannableStringBuilder keeps the bold spans, which joinToString would flatten into
            // a String; each part gets a trailing space and trimEnd removes the last one.
            return if (sortOrderToSignify != null && namesCount > 1) {
                SpannableStringBuilder().apply {
                    namesParts.forEach {
                        append(it).append(" ")
                    }
                }.trimEnd()
            } else {
                // Taken when nothing was bolded, which matches the bolding condition above, so a
                // plain String is enough.
                namesParts.joinToString(" ")
            }
        }
    }
}
