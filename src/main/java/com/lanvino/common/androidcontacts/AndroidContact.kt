/*
 * Holds one device contact's id, optional avatar URI and two name forms.
 */
package com.lanvino.common.androidcontacts

data class AndroidContact(
    val contactId: String,
    val avatarUri: String?,
    var nameForDisplay: CharSequence,
    var nameForSorting: String
)
