/*
 * Builds names from a FriendDataObject's first and last names, ordered by a
 * ContactNamesArrangement and joined by single spaces. Every public method goes through
 * formatName, which calls the companion function and falls back to the nickname, or an empty
 * string, when no name part survives. The sorted-by name is bolded only when sort order is
 * signified and both names are present, and then the result stays a styled CharSequence.
 */
package com.lanvino.common.controller.contacts.genband

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.lanvino.common.controller.contacts.ContactNamesArrangement
import com.lanvino.common.controller.contacts.ContactsSortBy
import com.lanvino.common.controller.contacts.formatNameForSorting

class GenbandNameFormatter(private val arrangeNamesForDisplay: ContactNamesArrangement,
                           private val sortBy: ContactsSortBy) {
    companion object {
        fun formatNameFromFriendObjectData(friendDataObject: FriendDataObject,
                                           arrangeNames: ContactNamesArrangement,
                                           sortOrderToSignify: ContactsSortBy?): CharSequence {
            // Null or blank text is returned as is; otherwise the whole text gets one bold
            // StyleSpan.
            fun String?.boldOrUnchanged(): CharSequence? = if (this.isNullOrBlank()) this else SpannableString.valueOf(this).also {
                    it.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, 0)
            }

            // Presence uses isNullOrEmpty, so a whitespace-only name counts as present here yet is
            // dropped by the isBlank filter below.
            val contactHasFirstName = friendDataObject.firstName.isNullOrEmpty().not()
            val contactHasLastName = friendDataObject.lastName.isNullOrEmpty().not()
            val bothNamesAreAvailable = contactHasFirstName && contactHasLastName
            // These two flags check only the sort field; name availability is combined with them
            // on the next two lines.
            val bothNamesAreAvailableAndSortByFirst = sortOrderToSignify == ContactsSortBy.FirstName
            val bothNamesAreAvailableAndSortByLast = sortOrderToSignify == ContactsSortBy.LastName
            val optionallyBoldedFirstName = if (bothNamesAreAvailable && bothNamesAreAvailableAndSortByFirst) friendDataObject.firstName.boldOrUnchanged() else friendDataObject.firstName
            val optionallyBoldedLastName = if (bothNamesAreAvailable && bothNamesAreAvailableAndSortByLast) friendDataObject.lastName.boldOrUnchanged() else friendDataObject.lastName
            return (if (arrangeNames == ContactNamesArrangement.FirstNameThenLastName)
                optionallyBoldedFirstName to optionallyBoldedLastName
            else
                optionallyBoldedLastName to optionallyBoldedFirstName
            ).toList().filterNotNull().filterNot { it.isBlank() }.let { list ->
                if (sortOrderToSignify != null && bothNamesAreAvailable)
                    // Example: first Ann, last Lee, LastNameThenFirstName and sort LastName give
                    // the list [Lee, Ann]; the builder appends "Lee " and "Ann ", and trimEnd
                    // drops the final space, leaving "Lee Ann" with Lee bold. Without a sort
                    // order, joinToString gives a plain "Lee Ann".
                    SpannableStringBuilder().also { sb -> list.forEach { sb.append(it).append(" "); } }.trimEnd()
                else list.joinToString(separator = " ")
            }
        }
    }

    /**
     * When signifySortOrder is false, a null sort order is passed, which turns off bolding and the
     * span builder path.
     */
    private fun formatName(friendDataObject: FriendDataObject,
                           contactNamesArrangement: ContactNamesArrangement,
                           signifySortOrder: Boolean): CharSequence =
        formatNameFromFriendObjectData(
                friendDataObject = friendDataObject,
                arrangeNames = contactNamesArrangement,
                sortOrderToSignify = if (signifySortOrder) sortBy else null
        ).let { if (it.isNotEmpty()) it else friendDataObject.nickName ?: String() }

    /**
     * The arrangement comes from sortBy, not the display setting, so the key starts with the
     * sorted-by name, e.g. LastName gives "Lee Ann".
     */
    fun formatNameForSorting(friendDataObject: FriendDataObject): String =
            formatName(friendDataObject, when (sortBy) {
                ContactsSortBy.FirstName -> ContactNamesArrangement.FirstNameThenLastName
                ContactsSortBy.LastName -> ContactNamesArrangement.LastNameThenFirstName
            }, false).formatNameForSorting()

    fun formatNameForDisplay(friendDataObject: FriendDataObject): CharSequence = formatName(friendDataObject, arrangeNamesForDisplay, false)

    fun formatNameForDisplayAndSignifySortOrder(friendDataObject: FriendDataObject): CharSequence =
            formatName(friendDataObject, arrangeNamesForDisplay, true)
}
