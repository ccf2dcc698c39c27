/*
 * Turns an XmppBuddy into a display or sort string by trying, in order, a nickname, a name
 * arranged from the vCard components, the vCard formatted name, and finally the part of the JID
 * before '@'. All three public methods go through formatName and differ only in the arrangement
 * used and whether the sort key is bolded. When sort order is signified, the sorted-by component
 * gets a bold StyleSpan, so the result may be a Spannable rather than a plain String. Sort strings
 * are arranged by sortBy instead of the display setting and then passed through the shared
 * formatNameForSorting helper.
 */
package com.lanvino.common.controller.contacts.buddy

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

import com.lanvino.common.controller.contacts.ContactNamesArrangement
import com.lanvino.common.controller.contacts.ContactsSortBy
import com.lanvino.common.controller.contacts.formatNameForSorting

/**
 * Both settings are fixed at construction, so a change to either needs a new instance, which
 * XmppBuddyNameFormatterHolder supplies.
 */
class XmppBuddyNameFormatter(
            private val arrangeNamesForDisplay: ContactNamesArrangement,
            private val sortBy: ContactsSortBy
    ) {

    fun formatNameForDisplay(xmppBuddy: XmppBuddy): CharSequence {
        return formatName(xmppBuddy, arrangeNamesForDisplay, false)
    }

    /**
     * Bolds the given and middle names when sorting by first name, or the family name when sorting
     * by last name. This happens only if the vCard has more than one non-empty component.
     */
    fun formatNameForDisplayAndSignifySortOrder(xmppBuddy: XmppBuddy): CharSequence {
        return formatName(xmppBuddy, arrangeNamesForDisplay, true)
    }

    fun formatNameForSorting(xmppBuddy: XmppBuddy): String {
        // The arrangement follows sortBy, not the display setting, and no spans are added. For
        // example, sorting by last name keys on the family name first even when names are
        // displayed first name first.
        return formatNameForSorting(formatName(xmppBuddy,
                when (sortBy) {
                    ContactsSortBy.FirstName -> ContactNamesArrangement.FirstNameThenLastName
                    ContactsSortBy.LastName -> ContactNamesArrangement.LastNameThenFirstName
                },
                false
        ))
    }

    private fun formatName(xmppBuddy: XmppBuddy, contactNamesArrangement: ContactNamesArrangement, signifySortOrder: Boolean): CharSequence {
        // A display name that only repeats the vCard name components is replaced by the arranged vCard name
        val nickname = if (!xmppBuddy.displayName.isBlank() && !compoundNameIsDerivedFromVCardNameComponents(xmppBuddy.displayName, xmppBuddy.vCard)) xmppBuddy.displayName else null
        return nickname ?: formatNameFromVCard(xmppBuddy.vCard, contactNamesArrangement, if (signifySortOrder) sortBy else null).let {
            if (it.isBlank())
                // Fallback when no name is found: the text before the first '@' of the JID, so
                // "user@host" gives "user". A JID without '@' is used whole.
                xmppBuddy.key.jid.rawValue.split('@').firstOrNull() ?: ""
            else it
        }
    }

    companion object {
        /**
         * True when compoundName exactly equals the non-empty components joined by single spaces,
         * in either prefix-given-middle-family-suffix order or family-first order. With prefix Dr,
         * given Ann and family Lee, both "Dr Ann Lee" and "Lee Dr Ann" match. Any other spacing,
         * case or punctuation counts as not derived.
         */
        fun compoundNameIsDerivedFromVCardNameComponents(compoundName: String, vCard: VCard): Boolean {
            val compoundNameFormedLeftToRight = listOf(
                    vCard.prefix,
                    vCard.givenName,
                    vCard.middleName,
                    vCard.familyName,
                    vCard.suffix
            ).filter { it.isNotEmpty() }.joinToString(" ")

            if (compoundName == compoundNameFormedLeftToRight) return true

            val compoundNameFormedRightToLeft = listOf(
                    vCard.familyName,
                    vCard.prefix,
                    vCard.givenName,
                    vCard.middleName,
                    vCard.suffix
            ).filter { it.isNotEmpty() }.joinToString(" ")

            if (compoundName == compoundNameFormedRightToLeft) return true

            return false
        }

        fun formatNameFromVCard(vCard: VCard, arrangeNames: ContactNamesArrangement, sortOrderToSignify: ContactsSortBy?): CharSequence {
            fun bold(string: CharSequence?): CharSequence? {
                // Null or blank input is returned unchanged; otherwise a single span covers the
                // whole string.
                return if (string.isNullOrBlank()) string else SpannableString.valueOf(string).also {
                    it.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, 0)
                }
            }

            // Counts the non-empty components, so a name made of only one component is never
            // bolded.
            val countNonEmptyComponents = listOf(vCard.prefix, vCard.givenName, vCard.middleName, vCard.familyName, vCard.suffix).filter {
                it.isNotEmpty()
            }.count()

            val givenNameDecorated = if (countNonEmptyComponents > 1 && sortOrderToSignify == ContactsSortBy.FirstName) bold(vCard.givenName) else vCard.givenName
            val middleNameDecorated = if (countNonEmptyComponents > 1 && sortOrderToSignify == ContactsSortBy.FirstName) bold(vCard.middleName) else vCard.middleName
            val familyNameDecorated = if (countNonEmptyComponents > 1 && sortOrderToSignify == ContactsSortBy.LastName) bold(vCard.familyName) else vCard.familyName

            val fullName = when (arrangeNames) {
                ContactNamesArrangement.FirstNameThenLastName -> listOf(
                        vCard.prefix,
                        givenNameDecorated,
                        middleNameDecorated,
                        familyNameDecorated,
                        vCard.suffix
                )
                ContactNamesArrangement.LastNameThenFirstName -> listOf(
                        familyNameDecorated,
                        vCard.prefix,
                        givenNameDecorated,
                        middleNameDecorated,
                        vCard.suffix
                )
            }.filterNotNull().filter {
                it.isNotBlank()
            }


            // A SpannableStringBuilder is used when spans may be present, because joinToString
            // builds plain text and would lose them. The space appended after each part leaves one
            // trailing space, which trimEnd removes.
            val joinedName: CharSequence = if (sortOrderToSignify != null && countNonEmptyComponents > 1) SpannableStringBuilder().apply {
                for(name in fullName) {
                    append(name)
                    append(" ")
                }
            }.trimEnd() else fullName.joinToString(" ")

            // If every component is blank, the vCard formatted name is returned. That value may
            // itself be blank, which then triggers the JID fallback in formatName.
            return joinedName.ifEmpty { vCard.formattedName }
        }
    }
}
