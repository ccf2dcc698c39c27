/*
 * Builds the phone rows shown for a contact from three directory sources: Genband, Broadworks and
 * LDAP. Each function passes the source's fields through a local createHolder lambda into
 * PhoneNumberHolder objects. It then drops any holder whose display number comes out empty. A
 * holder keeps the raw value in fullNumber and in a PHONE_NUMBER PhoneNumber with the given
 * subtype, while number holds what PhoneNumber.getNumber returns for the showUriDomains flag.
 * Broadworks and LDAP labels are string resources resolved through the context, Genband labels
 * come from each phone object, and row order follows the source order.
 */
package com.lanvino.voip.ui.main.contacts

import android.content.Context
import com.lanvino.common.controller.contacts.bw.BWContactDataObject
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.voip.R

private const val TAG = "ContactDisplayPresenter"

internal fun getPhonesFromGenbandContact(friendDataObject: FriendDataObject, showUriDomains: Boolean, context: Context): List<ContactDisplayPresenter.PhoneNumberHolder> {
    // A null value becomes an empty string, so no holder field is ever null. The empty getNumber
    // result then sends that holder to the filter below, which discards it.
    val createHolder = { subType: Int, value: String?, label: String ->
        ContactDisplayPresenter.PhoneNumberHolder().apply {
            phoneNumber = PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, subType, value ?: "")
            type = label
            number = PhoneNumber.getNumber(value ?: "", showUriDomains)
            fullNumber = value ?: ""
        }
    }
    // The number is taken here with its URI domain, then getNumber runs on it inside createHolder
    // with showUriDomains for display, so fullNumber holds the raw value.
    return friendDataObject.phones.map { createHolder(it.subType, it.getNumber(true), it.getSubTypeString(context)) }
            .filter { it.number.isNotEmpty() }
}

/**
 * Rows come out in the order userID, number, extension, mobile, skipping empty ones. Subtype 3 is
 * paired with the work label and 2 with mobile, the same subtypes the edit-side Broadworks
 * conversion stores.
 */
internal fun getPhonesFromBroadworksContact(bwContactDataObject: BWContactDataObject, showUriDomainsss: Boolean, context: Context): List<ContactDisplayPresenter.PhoneNumberHolder> {
    val createHolder = { subType: Int, value: String?, label: Int ->
        ContactDisplayPresenter.PhoneNumberHolder().apply {
            phoneNumber = PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, subType, value ?: "")
            type = context.getString(label)
            number = PhoneNumber.getNumber(value ?: "", showUriDomainsss)
            fullNumber = value ?: ""
        }
    }
    // -999 marks a softphone entry
    return listOf(
            createHolder(-999, bwContactDataObject.userID, R.string.tPhoneTypeSoftphone),
            createHolder(3, bwContactDataObject.number, R.string.tPhoneTypeWork),
            createHolder(-999, bwContactDataObject.extension, R.string.tPhoneTypeSoftphone),
            createHolder(2, bwContactDataObject.mobileNumber, R.string.tPhoneTypeMobile))
            .filter { it.number.isNotEmpty() }
}

/**
 * Seven LDAP fields are checked in a fixed order. Business and office numbers both use subtype 3
 * and the work label, so a contact with both yields two separate work rows.
 */
internal fun getPhonesFromLdapContact(ldapContactDataObject: LdapContactDataObject, showUriDomainsss: Boolean, context: Context): List<ContactDisplayPresenter.PhoneNumberHolder> {
    val createHolder = { subType: Int, value: String?, label: Int ->
        ContactDisplayPresenter.PhoneNumberHolder().apply {
            phoneNumber = PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, subType, value ?: "")
            type = context.getString(label)
            number = PhoneNumber.getNumber(value ?: "", showUriDomainsss)
            fullNumber = value ?: ""
        }
    }
    // -999 marks a softphone entry
    return listOf(
            createHolder(2, ldapContactDataObject.mobile, R.string.tPhoneTypeMobile),
            createHolder(1, ldapContactDataObject.homePhoneNumber, R.string.tHome),
            createHolder(3, ldapContactDataObject.businessPhoneNumber, R.string.tPhoneTypeWork),
            createHolder(5, ldapContactDataObject.fax, R.string.tHomeFax),
            createHolder(6, ldapContactDataObject.pager, R.string.tPager),
            createHolder(3, ldapContactDataObject.officePhoneNumber, R.string.tPhoneTypeWork),
            createHolder(-999, ldapContactDataObject.softphone, R.string.tPhoneTypeSoftphone))
            .filter { it.number.isNotEmpty() }
}
