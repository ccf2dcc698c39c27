package com.lanvino.common.controller.contacts.local.data

/**
 * The SIP extension stored for a local contact: its row, the contact, the extension number and
 * its domain.
 */
data class ContactExtensionData(
    val rowId: Int,
    val contactId: String,
    val number: String,
    val domain: String
)
