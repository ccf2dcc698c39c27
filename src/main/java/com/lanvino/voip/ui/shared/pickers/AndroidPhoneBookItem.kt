package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.controller.contacts.local.data.PhoneNumber

/**
 * One phone number or SIP address row of the Android phone book: the contact it belongs to, its
 * kind, the number and the phone book's type code (which gives the label).
 */
internal data class AndroidPhoneBookItem(
    val contactId: String,
    val mainType: PhoneNumber.MainType,
    val number: String,
    val numberType: Int
)
