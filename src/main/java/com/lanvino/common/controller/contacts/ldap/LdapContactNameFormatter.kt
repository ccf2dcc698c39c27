package com.lanvino.common.controller.contacts.ldap

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

import com.lanvino.common.controller.contacts.ContactNamesArrangement
import com.lanvino.common.controller.contacts.ContactsSortBy
import com.lanvino.common.controller.contacts.formatNameForSorting

/**
 * This class sole purpose is to format contact name to String with display properties, sort properties, or String for sorting.
 */
class LdapContactNameFormatter constructor(
    private val arrangeNamesForDisplay: ContactNamesArrangement,
    private val sortBy: ContactsSortBy
) {

    fun formatNameForDisplay(contact: LdapContactDataObject): CharSequence {
        return formatName(contact, arrangeNamesForDisplay, signifyFirstLastSortOrderForDisplay = false)
    }

    fun formatNameForDisplayAndSignifySortOrder(contact: LdapContactDataObject): CharSequence {
        return formatName(contact, arrangeNamesForDisplay, signifyFirstLastSortOrderForDisplay = true)
    }

    /**
     * Sorting ignores the display arrangement and always puts the sort key name first.
     */
    fun formatNameForSorting(contact: LdapContactDataObject): String {
        val arrangement =
            when (sortBy) {
                ContactsSortBy.FirstName -> ContactNamesArrangement.FirstNameThenLastName
                ContactsSortBy.LastName -> ContactNamesArrangement.LastNameThenFirstName
            }
        return formatNameForSorting(formatName(contact, arrangement, signifyFirstLastSortOrderForDisplay = false))
    }

    /**
     * This method always returns with UX `contact name formatting`,
     * Output depends on following conditions:
     * * 1. `contact.firstName.isEmpty() || contact.lastName.isEmpty()`
     * 2. `arrangeNames == ContactNamesArrangement.FirstNameThenLastName`
     * 3. `signifyFirstLastSortOrderForDisplay`
     *
     * @param contact
     * @param arrangeNames
     * @param signifyFirstLastSortOrderForDisplay whether or not first/last name sort order should be differentiated for display.
     * @return formatted name
     */
    private fun formatName(
        contact: LdapContactDataObject,
        arrangeNames: ContactNamesArrangement,
        signifyFirstLastSortOrderForDisplay: Boolean
    ): CharSequence {

        // Null tells the companion formatter to apply no bold emphasis.
        val sortByForChecking: ContactsSortBy? = if (signifyFirstLastSortOrderForDisplay) sortBy else null
        val result = formatName(contact, arrangeNames, sortByForChecking)
        // Falls back to the nickname when both names are blank, so an entry always shows something
        // if a nickname exists.
        return when(result.isNotBlank()) {
            true -> result
            else -> contact.nickName
        }
    }

    companion object Companion {
        /**
         * This is main function for generating names
         * @param contact
         * @param arrangeNames
         * @param sortOrderToSignify Show it for sort if not NULL.
         * @return formatted name
         */
        fun formatName(
            contact: LdapContactDataObject,
            arrangeNames: ContactNamesArrangement,
            sortOrderToSignify: ContactsSortBy?
        ): CharSequence {

            // Blank strings are returned unstyled since a span over them would show nothing.
            fun bold(s: String): CharSequence =
                if (s.isBlank()) s
                else SpannableString.valueOf(s).apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, 0) }

            val hasFirstName = contact.firstName.isNotEmpty()
            val hasLastName = contact.lastName.isNotEmpty()
            // Bold is applied only when both names exist; a single name has no order to signify.
            val bothNamesSupplied = (hasFirstName && hasLastName)

            val signifyFirstName = sortOrderToSignify == ContactsSortBy.FirstName
            val signifyLastName = sortOrderToSignify == ContactsSortBy.LastName

            val firstName = if (bothNamesSupplied && signifyFirstName) bold(contact.firstName) else contact.firstName
            val lastName = if (bothNamesSupplied && signifyLastName) bold(contact.lastName) else contact.lastName

            // Blank parts are dropped so a missing name leaves no stray space, e.g. "Ann" rather
            // than " Ann".
            val nameParts = (if (arrangeNames == ContactNamesArrangement.FirstNameThenLastName) listOf(firstName, lastName)
                else listOf(lastName, firstName)).filter { it.isNotBlank() }

            if (sortOrderToSignify == null || !bothNamesSupplied) {
                return nameParts.joinToString(" ")
            } else {
                // A SpannableStringBuilder keeps the bold span that joinToString would lose when
                // flattening to text.
                val formattedName = SpannableStringBuilder()
                    nameParts.forEach { formattedName.append(it).append(" ") }
                return formattedName.trimEnd()
            }
        }
    }
}
