package com.lanvino.common.controller.contacts

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

/**
 * Formats contact names for display and for sorting. Names for sorting are normalized with
 * `Normalizer.normalize(that, Normalizer.Form.NFD).uppercase()` and compared with compareNames(), which puts names
 * starting with punctuation first, then names starting with regular characters and then names starting with numbers.
 */
class CommonNameFormatter(
    private val arrangeNamesForDisplay: ContactNamesArrangement,
    private val sortBy: ContactsSortBy
) {
    /**
     * Never adds bold spans, so the result holds no styling even when the sort order is set.
     */
    fun formatNameForDisplay(firstName: String?, lastName: String?): CharSequence {
        return formatName(
            firstName = firstName,
            lastName = lastName,
            contactNamesArrangement = arrangeNamesForDisplay,
            shouldSignifySortOrder = false
        )
    }

    /**
     * Bolds the part named by sortBy, but only when both first and last name are non-empty.
     */
    fun formatNameForDisplayAndSignifySortOrder(firstName: String?, lastName: String?): CharSequence {
        return formatName(
            firstName = firstName,
            lastName = lastName,
            contactNamesArrangement = arrangeNamesForDisplay,
            shouldSignifySortOrder = true
        )
    }

    fun formatNameForSorting(firstName: String?, lastName: String?): String {
        // The sorting arrangement follows sortBy and ignores the display arrangement, so a list
        // sorted by last name sorts "Smith Joe" even when it shows "Joe Smith".
        val arrangeNamesForSorting = when (sortBy) {
            ContactsSortBy.FirstName -> ContactNamesArrangement.FirstNameThenLastName
            ContactsSortBy.LastName -> ContactNamesArrangement.LastNameThenFirstName
        }
        // The result is NFD-normalized and uppercased, so spans are dropped and accents become
        // separate marks after the base letter.
        return formatNameForSorting(
            formatName(
                firstName = firstName,
                lastName = lastName,
                contactNamesArrangement = arrangeNamesForSorting,
                shouldSignifySortOrder = false
            )
        )
    }

    /**
     * Formats and combines first and last name in proper order as set in settings.
     * In case that (not null) firstname and/or lastname has empty value it is not added to the result.
     */
    private fun formatName(
        firstName: String?,
        lastName: String?,
        contactNamesArrangement: ContactNamesArrangement,
        shouldSignifySortOrder: Boolean,
    ): CharSequence {
        // A result made only of whitespace collapses to an empty string, so callers can test for
        // emptiness alone.
        return formatName(
            firstName, lastName, contactNamesArrangement,
            if (shouldSignifySortOrder) sortBy else null)
            .takeIf { it.isNotBlank() }
            ?: ""
    }

    companion object {

        /**
         * Formats firstName and lastName according to arrangeNames and with bold spans added for the
         * first name or last name if the sortOrderToSignify is not `null` and both names are present.
         * @param firstName The first name of the contact
         * @param lastName The last name of the contact
         * @param arrangeNames Determines the order of the names
         * @param sortOrderToSignify The sort order to signify, or null if neither name should be in bold.
         */
        fun formatName(
            firstName: String?,
            lastName: String?,
            arrangeNames: ContactNamesArrangement,
            sortOrderToSignify: ContactsSortBy?,
        ): CharSequence {
            // Blank input is returned as it is, so no zero-length or whitespace-only span is ever
            // set.
            fun CharSequence?.applyBoldFont() =
                if (isNullOrBlank()) this else SpannableString.valueOf(this).apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, 0)
                }

            val shouldSignifyFirstName = sortOrderToSignify == ContactsSortBy.FirstName
            val shouldSignifyLastName = sortOrderToSignify == ContactsSortBy.LastName

            var fn: CharSequence? = firstName
            var ln: CharSequence? = lastName

            // Presence means non-empty, not non-blank: a first name of " " still counts, so
            // bothPartsPresent can be true while one part is later filtered out as blank.
            val hasFn = !firstName.isNullOrEmpty()
            val hasLn = !lastName.isNullOrEmpty()

            val bothPartsPresent = hasFn && hasLn

            //highlight the first and last names if desired
            if (bothPartsPresent && shouldSignifyFirstName) fn = firstName.applyBoldFont()
            if (bothPartsPresent && shouldSignifyLastName) ln = lastName.applyBoldFont()

            // Any arrangement other than FirstNameThenLastName puts the last name first.
            return if (arrangeNames == ContactNamesArrangement.FirstNameThenLastName) {
                listOf(fn, ln)
            } else {
                listOf(ln, fn)
            }
                .filterNotNull()
                .filter { it.isNotBlank() }
                .run {
                    // The span-keeping path runs only when bold could have been applied; otherwise
                    // a plain String is returned.
                    if (sortOrderToSignify != null && bothPartsPresent) {
                        // A SpannableStringBuilder keeps the bold spans, which joinToString would drop
                        val builder = SpannableStringBuilder()
                        onEach { charSequence ->
                            builder.append(charSequence)
                            // A space follows every part, including the last, so the trailing one
                            // must be trimmed afterwards.
                            builder.append(" ")
                        }
                        // trimEnd on a CharSequence returns a subSequence of the builder, which
                        // keeps the spans inside its range.
                        builder.trimEnd() // and trim the last one that was added
                    } else {
                        joinToString(separator = " ")
                    }
                }
        }

    }

}
