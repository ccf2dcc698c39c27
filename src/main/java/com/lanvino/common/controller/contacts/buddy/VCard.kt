/*
 * Holds the fields of a buddy's vCard, with a blank instance and helpers that put preferred phone
 * numbers and emails first.
 */
package com.lanvino.common.controller.contacts.buddy

data class VCard(
    val prefix: String,
    val givenName: String,
    val middleName: String,
    val familyName: String,
    val suffix: String,
    val formattedName: String,
    val organization: String,
    val phoneList: List<VCardPhoneNumber>,
    val softphone: String,
    val emails: List<VCardEmail>,
    val url: String,
    val collab: String,
    val rawAvatar: ByteArray?
) {
    companion object {

        /**
         * Every text field is blank, both lists are empty and there is no avatar.
         */
        val empty = VCard(
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            emptyList(),
            "",
            emptyList(),
            "",
            "",
            null
        )

        // Preferred entries sort before the rest
        private fun getSortnum(item: VCardEmail): Int {
            return if (item.isPreferred) {
                0
            } else {
                1
            }
        }

        /**
         * sortedBy is stable and returns a new list, so [a, b*, c*] with starred entries preferred
         * becomes [b*, c*, a] and the input list is left as it was.
         */
        fun sortEmails(emails: List<VCardEmail>): List<VCardEmail> {
            return emails.sortedBy { e: VCardEmail -> getSortnum(e) }
        }

        private fun getSortnum(item: VCardPhoneNumber): Int {
            return if (item.isPreferred) {
                0
            } else {
                1
            }
        }

        /**
         * Same ordering as for emails: preferred numbers come first and the rest keep their
         * relative order.
         */
        fun sortPhones(phones: List<VCardPhoneNumber>): List<VCardPhoneNumber> {
            return phones.sortedBy { p: VCardPhoneNumber -> getSortnum(p) }
        }
    }
}
