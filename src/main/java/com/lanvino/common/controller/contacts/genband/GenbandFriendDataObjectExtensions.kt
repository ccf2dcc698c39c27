package com.lanvino.common.controller.contacts.genband

import com.lanvino.common.controller.contacts.local.data.PhoneNumber

/**
 * Checks if the contact type is [FriendDataObject.ContactType.ePab]
 *
 * @return True if the contact type is ePab
 */
fun FriendDataObject.isBasicFriend() = this.type == FriendDataObject.ContactType.ePab

/**
 * Checks if the contact type is [FriendDataObject.ContactType.eGab]
 *
 * @return True if the contact type is eGab
 */
fun FriendDataObject.isDirectoryFriend() = this.type == FriendDataObject.ContactType.eGab

/**
 * Get the softphone number if the FriendDataObject contains one
 *
 * @return softphone phone number as string or empty string if no softphone number in the lists phone numbers
 */
fun FriendDataObject.getSoftphoneNumber(): String =
        this.phones.firstOrNull { it.subType == -999 }?.number.orEmpty()

/**
 * Set the softphone number
 *
 * @param newSoftphone The new softphone number to be set
 */
fun FriendDataObject.setSoftphoneNumber(newSoftphone: String) {
    // Appends a new entry when there is no entry with subType -999. Otherwise it overwrites the
    // first matching entry.
    if (this.phones.firstOrNull { it.subType == -999 } == null) {
        this.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, newSoftphone))
    } else {
        // Reached only when a matching entry exists, so first() cannot throw here.
        this.phones.first { it.subType == -999 }.number = newSoftphone
    }
}

/**
 * Get the home number if the FriendDataObject contains one
 *
 * @return home phone number as string or empty string if no home number in the lists phone numbers
 */
fun FriendDataObject.getHomeNumber(): String =
        this.phones.firstOrNull { it.subType == 1 }?.number.orEmpty()

/**
 * Set the home number
 *
 * @param newPhone The new phone number to be set
 */
fun FriendDataObject.setHomeNumber(newPhone: String) {
    // Same upsert pattern with subType 1: append if absent, otherwise overwrite the first
    // match.
    if (this.phones.firstOrNull { it.subType == 1 } == null) {
        this.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 1, newPhone))
    } else {
        // Reached only when a subType 1 entry exists, so first() cannot throw.
        this.phones.first { it.subType == 1 }.number = newPhone
    }
}

/**
 * Get the fax number if the FriendDataObject contains one
 *
 * @return fax phone number as string or empty string if no fax number in the lists phone numbers
 */
fun FriendDataObject.getFaxNumber(): String =
        this.phones.firstOrNull { it.subType == 5 }?.number.orEmpty()

/**
 * Set the fax number
 *
 * @param newPhone The new phone number to be set
 */
fun FriendDataObject.setFaxNumber(newPhone: String) {
    // Same upsert pattern with subType 5. The getter reads the first match with that subType.
    if (this.phones.firstOrNull { it.subType == 5 } == null) {
        this.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 5, newPhone))
    } else {
        // Reached only when a subType 5 entry exists, so first() cannot throw.
        this.phones.first { it.subType == 5 }.number = newPhone
    }
}

/**
 * Get the pager number if the FriendDataObject contains one
 *
 * @return pager phone number as string or empty string if no pager number in the lists phone numbers
 */
fun FriendDataObject.getPagerNumber(): String =
        this.phones.firstOrNull { it.subType == 6 }?.number.orEmpty()

/**
 * Set the pager number
 *
 * @param newPhone The new phone number to be set
 */
fun FriendDataObject.setPagerNumber(newPhone: String) {
    // Same upsert pattern with subType 6.
    if (this.phones.firstOrNull { it.subType == 6 } == null) {
        this.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 6, newPhone))
    } else {
        // Reached only when a subType 6 entry exists, so first() cannot throw.
        this.phones.first { it.subType == 6 }.number = newPhone
    }
}

/**
 * Get the mobile number if the FriendDataObject contains one
 *
 * @return mobile phone number as string or empty string if no mobile number in the lists phone numbers
 */
fun FriendDataObject.getMobileNumber(): String =
        this.phones.firstOrNull { it.subType == 2 }?.number.orEmpty()

/**
 * Set the mobile number
 *
 * @param newPhone The new phone number to be set
 */
fun FriendDataObject.setMobileNumber(newPhone: String) {
    // Same upsert pattern with subType 2. For example, with no subType 2 entry,
    // setMobileNumber("123") appends one and getMobileNumber() then returns "123".
    if (this.phones.firstOrNull { it.subType == 2 } == null) {
        this.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, newPhone))
    } else {
        // Reached only when a subType 2 entry exists, so first() cannot throw.
        this.phones.first { it.subType == 2 }.number = newPhone
    }
}

/**
 * Get the work number if the FriendDataObject contains one
 *
 * @return work phone number as string or empty string if no work number in the lists phone numbers
 */
fun FriendDataObject.getWorkNumber(): String =
        this.phones.firstOrNull { it.subType == 3 }?.number.orEmpty()

/**
 * Set the work number
 *
 * @param newPhone The new phone number to be set
 */
fun FriendDataObject.setWorkNumber(newPhone: String) {
    // Same upsert pattern with subType 3.
    if (this.phones.firstOrNull { it.subType == 3 } == null) {
        this.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 3, newPhone))
    } else {
        // Reached only when a subType 3 entry exists, so first() cannot throw.
        this.phones.first { it.subType == 3 }.number = newPhone
    }
}
