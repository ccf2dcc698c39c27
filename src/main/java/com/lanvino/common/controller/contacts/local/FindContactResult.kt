/*
 * Wraps one contact search hit from a voicemail number, a local contact with an optional SIP
 * buddy, an XMPP buddy, an LDAP entry or a Genband friend behind a shared display name, avatar and
 * phone-number list. Each subclass hands its name and avatar to the base constructor, then fills
 * numbers in its init block from its source object. Equality and hashing are defined per subclass,
 * and each equals rejects other subclasses, so hits of different kinds never compare equal.
 */
package com.lanvino.common.controller.contacts.local

import com.lanvino.common.R
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactDataConversion
import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactNameFormatter
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.ui.Avatar

sealed class FindContactResult(val displayName: String, val avatar: Avatar) {
    /**
     * The base initializer runs before any subclass init block, so subclasses can add to this list
     * during construction; it stays mutable afterwards.
     */
    val numbers = mutableListOf<PhoneNumber>()

    class VoiceMail(val voiceMailNumber: String, getString: (Int) -> String) :
            FindContactResult(getString(R.string.tVoiceMail), Avatar.None) {

        init {
            // A voicemail result always holds exactly this one number.
            numbers.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, voiceMailNumber))
        }

        // Hash and equality depend only on the voicemail number, so two results for the same
        // number are equal.
        override fun hashCode(): Int = voiceMailNumber.hashCode()

        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other !is VoiceMail -> false
                else -> voiceMailNumber == other.voiceMailNumber
            }
        }
    }

    class LocalContact(val contact: Contact, val sipBuddy: SipBuddy?, contactNameFormatter: ContactNameFormatter) :
            FindContactResult(contactNameFormatter.formatNameForDisplay(contact).toString(), contact.avatarObj) {
        init {
            // The list holds the contact's numbers as they were at construction.
            numbers.addAll(contact.allPhoneNumbers)
        }

        // Contact compares by value but keeps the identity hash, so the hash is built from the
        // names that equal contacts share.
        override fun hashCode(): Int = 31 * contact.firstName.orEmpty().hashCode() + contact.lastName.orEmpty().hashCode()

        /**
         * A contact with a SIP buddy and the same contact without one are distinct results; the
         * hash ignores the buddy, so such pairs share a hash but stay unequal.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other !is LocalContact -> false
                contact != other.contact -> false
                sipBuddy != other.sipBuddy -> false
                else -> true
            }
        }
    }

    class Xmpp(val buddy: XmppBuddy) :
            FindContactResult(buddy.formattedNames.nameForDisplay, Avatar.of(buddy)) {

        init {
            // vCard phone entries come first, then the softphone if present, so two entries plus a
            // softphone give three numbers.
            numbers.addAll(buddy.vCard.phoneList.map {
                PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, it.number)
            })
            buddy.vCard.softphone?.let { numbers.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, it)) }
        }

        override fun hashCode(): Int = buddy.key.hashCode()

        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other !is Xmpp -> false
                else -> buddy == other.buddy
            }
        }
    }

    class Ldap(val ldapContact: LdapContactDataObject, ldapContactNameFormatter: LdapContactNameFormatter) :
            FindContactResult(ldapContactNameFormatter.formatNameForDisplay(ldapContact).toString(), Avatar.None) {

        init {
            numbers.addAll(LdapContactDataConversion.getPhoneNumbers(ldapContact))
            val softphoneNumber = LdapContactDataConversion.getSoftphoneNumber(ldapContact)
            // The softphone number is appended last, and only when the conversion returns one.
            softphoneNumber?.let { numbers.add(it) }
        }

        override fun hashCode(): Int = ldapContact.nickName.hashCode()

        override fun equals(other: Any?): Boolean =
                when {
                    this === other -> true
                    other !is Ldap -> false
                    else -> ldapContact == other.ldapContact
                }
    }

    /**
     * The avatar URL is used only when there is no bitmap.
     */
    class Genband(val friendDataObject: FriendDataObject) :
            FindContactResult(friendDataObject.displayName, if (friendDataObject.avatarBitmap == null)
                Avatar.of(friendDataObject.avatarUrl)
            else
                Avatar.of(friendDataObject.avatarBitmap)) {
        init {
            numbers.addAll(friendDataObject.phones)
        }

        override fun hashCode(): Int = friendDataObject.uniqueIdentifier.hashCode()

        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other !is Genband -> false
                else -> friendDataObject == other.friendDataObject
            }
        }

    }
}
