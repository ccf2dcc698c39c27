/*
 * Represents a contact built from a Genband address book entry or a buddy request, carrying names,
 * numbers, presence and subscription flags. displayName builds its text from the names and the
 * nickname in the order chosen by the contact display setting, which is read on each access.
 * equals and hashCode cover the identity, names, nickname, email, avatar URL, type, group, buddy
 * flag and phone numbers. They ignore presence, the bitmap, isAlreadySubscribed and the stored
 * address book entry.
 */
package com.lanvino.common.controller.contacts.genband

import android.graphics.Bitmap
import android.text.TextUtils

import com.lanvino.common.controller.contacts.ContactNamesArrangement
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.rendator.sdk.pb.Genbandsopi

class FriendDataObject {
    var avatarBitmap: Bitmap? = null
    var uniqueIdentifier: String? = null
    var nickName: String? = null
    var type: ContactType? = null
    var isSubscribeToListenPresenceChanges: Boolean = false
    var isAlreadySubscribed: Boolean = false
    var presence: BuddyPresence? = null
    var email: String? = ""
    var firstName: String = ""
    var lastName: String = ""
    var group: String? = ""
    var phones: ArrayList<PhoneNumber> = ArrayList()
    var avatarUrl: String? = ""

    /**
     * Source entry, kept when the object was built from an address book entry; it takes no part in
     * equality or hashing.
     */
    var addressBookEntry: Genbandsopi.AddressBookEntry? = null

    /**
     * Recomputed from the names on every read. In last-then-first order, Doe, Jane and nickname jd
     * give Doe Jane | jd. Otherwise non-empty first and last names are trimmed and joined, so
     * Jane, Doe and jd give Jane Doe | jd, and with no names the result is just jd.
     */
    var displayName: String = ""
        get() {
        var displayName = ""
        return if (ContactNamesArrangement.fromRawIntValue(BriaGraph.settings.getInt(ESetting.ContactDisplayOrder)) == ContactNamesArrangement.LastNameThenFirstName) {
            ("$lastName $firstName").trim { it <= ' ' } + if (nickName != null) " | " + nickName else displayName
        } else {
            if (!TextUtils.isEmpty(firstName)) displayName += firstName.trim { it <= ' ' } + " "
            if (!TextUtils.isEmpty(lastName)) displayName += lastName.trim { it <= ' ' }
            if (!TextUtils.isEmpty(nickName)) {
                displayName = if (displayName.isEmpty()) {
                    nickName!!
                } else {
                    "$displayName | $nickName"
                }
            }
            displayName
        }
    }


    override fun toString(): String {
        return "GenbandFriendDataObject [" +
                "uniqueIdentifier=" + uniqueIdentifier + ", " +
                "nickName=" + nickName + ", " +
                "buddy=" + isSubscribeToListenPresenceChanges + ", " +
                "subscribed=" + isAlreadySubscribed + ", " +
                "emailAddress=" + email + ", " +
                "firstName=" + firstName + ", " +
                ", lastName=" + lastName + ", " +
                "photoURL=" + avatarUrl + ", " +
                ", presence=" + presence + ", " +
                "phones=" + phones.toString() + ", " +
                "type=" + type + ", " +
                ", group=" + group + ", " +
                "]"
    }

    /**
     * Combines the fields with a 31-multiplier scheme. A null field contributes 0, and the buddy
     * flag contributes one of two fixed constants.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = 1
        result = prime * result + if (isSubscribeToListenPresenceChanges) 1231 else 1237
        result = prime * result + if (email == null) 0 else email!!.hashCode()
        result = prime * result + firstName.hashCode()
        result = prime * result + if (uniqueIdentifier == null) 0 else uniqueIdentifier!!.hashCode()
        result = prime * result + lastName.hashCode()
        result = prime * result + if (nickName == null) 0 else nickName!!.hashCode()
        result = prime * result + if (avatarUrl == null) 0 else avatarUrl!!.hashCode()
        result = prime * result + if (type == null) 0 else type!!.hashCode()
        result = prime * result + if (group == null) 0 else group!!.hashCode()
        result = prime * result + phones.hashCode()
        return result
    }

    /**
     * Compares field by field and returns false on the first difference; the other object must
     * have the same runtime class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null)
            return false
        if (javaClass != other.javaClass)
            return false
        val otherObject = other as FriendDataObject?
        if (uniqueIdentifier != otherObject!!.uniqueIdentifier)
            return false
        if (isSubscribeToListenPresenceChanges != otherObject.isSubscribeToListenPresenceChanges)
            return false
        if (firstName != otherObject.firstName)
            return false
        if (lastName != otherObject.lastName)
            return false
        if (nickName == null) {
            if (otherObject.nickName != null)
                return false
        } else if (nickName != otherObject.nickName)
            return false
        if (email == null) {
            if (otherObject.email != null)
                return false
        } else if (email != otherObject.email)
            return false
        if (avatarUrl == null) {
            if (otherObject.avatarUrl != null)
                return false
        } else if (avatarUrl != otherObject.avatarUrl)
            return false
        // Numbers of the same subtype must match
        for (number in phones) {
            for (otherNumber in otherObject.phones) {
                if (number.subType == otherNumber.subType) {
                    if (number.number != otherNumber.number) {
                        return false
                    }
                }
            }
        }
        if (type != otherObject.type)
            return false
        if (group != otherObject.group)
            return false
        return true
    }

    /**
     * Kinds of address book a contact comes from; contacts built from buddy requests are created
     * as ePab.
     */
    enum class ContactType {
        ePab, eGab
    }
}
