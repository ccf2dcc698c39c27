/*
 * Converts between Genband SDK address book entries, buddy requests and FriendDataObject. An
 * address book entry maps its number fields into six phone slots keyed by subtype, and
 * getAddressBookEntry maps them back to the entry's fields. A buddy request yields a subscribed
 * ePab contact identified by its URI.
 */
package com.lanvino.common.controller.contacts.genband

import android.text.TextUtils

import com.lanvino.common.controller.contacts.buddy.BuddyRequest
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.util.genband.FriendUtils
import com.rendator.sdk.pb.Genbandsopi

object GenbandContactDataConversion {
    fun getDataObject(entry: Genbandsopi.AddressBookEntry, type: FriendDataObject.ContactType): FriendDataObject {
        val obj = FriendDataObject()
        obj.addressBookEntry = entry
        obj.type = type
        obj.nickName = entry.nickName
        obj.isSubscribeToListenPresenceChanges = entry.buddy
        obj.firstName = entry.firstName
        obj.lastName = entry.lastName
        obj.email = entry.email
        obj.avatarUrl = entry.photoURL
        obj.isAlreadySubscribed = false
        obj.group = entry.group
        // All six slots are added even when a field is empty. The primary contact uses subtype
        // -999, the same subtype a buddy request uses for its URI.
        obj.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, entry.primaryContact))
        obj.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 1, entry.home))
        obj.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 5, entry.fax))
        obj.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 6, entry.pager))
        obj.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, entry.mobile))
        obj.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 3, entry.business))
        // Computed after every other field is set, so the key lookup sees the fully populated
        // object.
        obj.uniqueIdentifier = FriendUtils.getFriendKey(obj)
        return obj
    }

    fun getDataObject(request: BuddyRequest): FriendDataObject {
        val obj = FriendDataObject()
        obj.uniqueIdentifier = request.uri
        obj.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, request.uri))
        // An empty display name falls back to the URI, so the contact still has a visible name.
        obj.nickName = if (TextUtils.isEmpty(request.displayName)) request.uri else request.displayName
        obj.type = FriendDataObject.ContactType.ePab
        obj.isSubscribeToListenPresenceChanges = true
        return obj
    }

    /**
     * Writes back the names, buddy flag, numbers, email, avatar URL and group. The type, unique
     * identifier and presence are not carried into the entry.
     */
    fun getAddressBookEntry(dataObject: FriendDataObject): Genbandsopi.AddressBookEntry {
        val entry = Genbandsopi.AddressBookEntry()
        entry.firstName = dataObject.firstName
        entry.lastName = dataObject.lastName
        entry.nickName = dataObject.nickName
        entry.buddy = dataObject.isSubscribeToListenPresenceChanges
        entry.primaryContact = getSoftphoneNumber(dataObject)
        entry.email = dataObject.email
        entry.home = getHomeNumber(dataObject)
        entry.business = getWorkNumber(dataObject)
        entry.mobile = getMobileNumber(dataObject)
        entry.pager = getPagerNumber(dataObject)
        entry.fax = getFaxNumber(dataObject)
        entry.photoURL = dataObject.avatarUrl
        entry.group = dataObject.group
        return entry
    }

}
