/*
 * Converts an LdapContactDataObject's phone fields into PhoneNumber entries of main type
 * PHONE_NUMBER, skipping fields that are null or empty.
 */
package com.lanvino.common.controller.contacts.ldap

import android.text.TextUtils
import com.lanvino.common.controller.contacts.local.data.PhoneNumber

object LdapContactDataConversion {

    /**
     * The extracted phone numbers are merged into a list.
     * The second constructor argument is the phone subtype code.
     */
    fun getPhoneNumbers(ldapContactDataObject: LdapContactDataObject): List<PhoneNumber> = arrayListOf<PhoneNumber>().apply {
        // The checks run in a fixed order, so the list reads mobile, home, business, fax, pager,
        // office for whichever are set, and is empty when none are.
        if (!TextUtils.isEmpty(ldapContactDataObject.mobile)) {
            // The !! cannot throw here because TextUtils.isEmpty returned false, which rules out
            // null.
            add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, ldapContactDataObject.mobile!!))
        }
        if (TextUtils.isEmpty(ldapContactDataObject.homePhoneNumber).not()) {
            add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 1, ldapContactDataObject.homePhoneNumber!!))
        }
        if (TextUtils.isEmpty(ldapContactDataObject.businessPhoneNumber).not()) {
            add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 3, ldapContactDataObject.businessPhoneNumber!!))
        }
        if (TextUtils.isEmpty(ldapContactDataObject.fax).not()) {
            add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 5, ldapContactDataObject.fax!!))
        }
        if (TextUtils.isEmpty(ldapContactDataObject.pager).not()) {
            add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 6, ldapContactDataObject.pager!!))
        }
        if (TextUtils.isEmpty(ldapContactDataObject.officePhoneNumber).not()) {
            // Office uses subtype 3, the same as business, so a contact with both gets two entries
            // of equal subtype.
            add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 3, ldapContactDataObject.officePhoneNumber!!))
        }
    }

    /**
     * Returns the softphone number, or null when none is set.
     */
    fun getSoftphoneNumber(ldapContactDataObject: LdapContactDataObject) = when (TextUtils.isEmpty(ldapContactDataObject.softphone).not()) {
        false -> null
        // Subtype -999 differs from every code used in getPhoneNumbers.
        true -> PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, ldapContactDataObject.softphone!!)
    }
}
