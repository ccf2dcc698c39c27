/*
 * Holds one contact's name parts, photo, company, phone numbers, softphones, SIP address,
 * extension with domain and emails, tagged as local, buddy or both. The copy constructor gives
 * email entries of their own but shares phone number objects and the bitmap. Equality compares
 * content rather than identity, treating null and empty strings alike, comparing phone lists in
 * order and matching bitmaps by pixels. allPhoneNumbers merges phones, softphones and the SIP
 * address into one new list.
 */
package com.lanvino.common.controller.contacts.local

import android.graphics.Bitmap
import android.text.TextUtils
import com.lanvino.common.controller.contacts.local.data.ContactEmailAddressData
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.ui.Avatar

/**
 * The primary constructor runs the init block, which sets type and id and starts ringToneUri
 * empty.
 */
class Contact(type: Type, contactId: String) {
    enum class Type {
        LOCAL, BUDDY, LOCAL_AND_BUDDY
    }

    // FIELDS
    var id: String
        /**
         * Only code inside this class can assign id, as the init block and the copy constructor
         * do.
         */
        private set
    var rawId = 0
    var type: Type
    var displayName: String? = null
    var prefixName: String? = null
    var suffixName: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var middleName: String? = null
    var photoUri: String? = null
    var bitmapPhoto: Bitmap? = null
    var company: String? = null
    val phones = ArrayList<PhoneNumber>()
    var sipAddress: String? = null
        get() = field
        set(value) {
            field = value
        }
    var domain: String? = null
    var extension: String? = null
    val emails = ArrayList<ContactEmailAddressData>()

    var ringToneUri: String

    val softphones = ArrayList<PhoneNumber>()
    var contactPhotoToSave: ContactManager.ContactPhotoToSave? = null

    //
    // ------ Exported methods
    //

    constructor(other: Contact) : this(other.type, other.id) {
        // The delegated primary constructor has already set type and id from other, so these
        // assignments keep them unchanged. Phones and softphones receive the same PhoneNumber
        // objects, while each email is copied, so editing an email on the copy leaves the original
        // alone.
        type = other.type
        id = other.id
        rawId = other.rawId
        displayName = other.displayName
        prefixName = other.prefixName
        suffixName = other.suffixName
        firstName = other.firstName
        middleName = other.middleName
        lastName = other.lastName
        company = other.company
        sipAddress = other.sipAddress
        phones.addAll(other.phones)
        emails.addAll(other.emails.map { it.copy() })
        photoUri = other.photoUri
        ringToneUri = other.ringToneUri
        extension = other.extension
        domain = other.domain
        softphones.addAll(other.softphones)
        bitmapPhoto = other.bitmapPhoto
    }

    val isBuddy: Boolean
        get() = type == Type.BUDDY || type == Type.LOCAL_AND_BUDDY

    fun hasPhoto(): Boolean {
        // Either a held bitmap or a non-empty photo URI counts as having a photo.
        return bitmapPhoto != null || !TextUtils.isEmpty(photoUri)
    }

    /**
     * The bitmap takes precedence, and the URI, which may be null, is used only when no bitmap is
     * held.
     */
    val avatarObj: Avatar
        get() = if (bitmapPhoto != null) Avatar.of(bitmapPhoto) else Avatar.of(photoUri)

    fun getExtensionWithDomain(): String {
        // Both parts must be non-empty or the result is an empty string, so the non-null
        // assertions below cannot fail.
        return if (TextUtils.isEmpty(extension) || TextUtils.isEmpty(domain)) {
            ""
        } else ImpsUtils.getAddressWithDomain(extension!!, domain!!)
    }

    val allPhoneNumbers: List<PhoneNumber>
        get() {
            // A new list is built on every read, so callers can change it without touching phones
            // or softphones.
            val allPhoneNumbers: MutableList<PhoneNumber> = ArrayList()
            allPhoneNumbers.addAll(phones)
            allPhoneNumbers.addAll(softphones)
            if (!TextUtils.isEmpty(sipAddress)) {
                // The SIP address goes last, e.g. phones [a], softphones [b] and sipAddress s give
                // [a, b, s].
                allPhoneNumbers.add(
                    PhoneNumber(
                        PhoneNumber.MainType.SIP_ADDRESS,
                        -888,
                        sipAddress!!
                    )
                )
            }
            return allPhoneNumbers
        }

    //
    // ------ Public utility methods
    //
    override fun equals(other: Any?): Boolean {
        if (null == other) {
            return false
        }
        if (other === this) {
            return true
        }
        // A non-Contact argument is unequal. id, rawId, type, displayName, domain and ringToneUri
        // take no part in the comparison.
        val oContact = other as? Contact ?: return false
        // custEquals treats null and empty as the same, so a null firstName matches an empty one.
        if (!custEquals(firstName, oContact.firstName)) {
            return false
        }
        if (!custEquals(lastName, oContact.lastName)) {
            return false
        }
        if (!custEquals(middleName, oContact.middleName)) {
            return false
        }
        if (!custEquals(prefixName, oContact.prefixName)) {
            return false
        }
        if (!custEquals(suffixName, oContact.suffixName)) {
            return false
        }
        if (!custEquals(company, oContact.company)) {
            return false
        }
        if (!custEquals(extension, oContact.extension)) {
            return false
        }
        if (!custEquals(sipAddress, oContact.sipAddress)) {
            return false
        }
        return if (hasPhoto() != oContact.hasPhoto()) {
            false
        } else if (!custEquals(photoUri, oContact.photoUri)) {
            // Bitmaps pass when they are the same reference or both non-null with identical
            // content by sameAs. One null and one non-null fails.
            false
        } else if (bitmapPhoto != oContact.bitmapPhoto && (bitmapPhoto == null || oContact.bitmapPhoto == null || !bitmapPhoto!!.sameAs(
                oContact.bitmapPhoto
            ))
        ) {
            false
        } else if (!phoneNumberListEquals(phones, oContact.phones)) {
            false
        } else if (!phoneNumberListEquals(softphones, oContact.softphones)) {
            false
        } else emails == oContact.emails
    }

    /**
     * Builds a multi-line debug text. Emails and the ringtone are not included.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("\nContact:")
        sb.append("\n DisplayName: ").append(displayName)
        sb.append("\n PrefixName: ").append(prefixName)
        sb.append("\n FirstName: ").append(firstName)
        sb.append("\n MiddleName: ").append(middleName)
        sb.append("\n LastName: ").append(lastName)
        sb.append("\n SuffixName: ").append(suffixName)
        sb.append("\n PhotoUri: ").append(photoUri)
        sb.append("\n Company: ").append(company)
        sb.append("\n ExtensionWithDomain: ").append(getExtensionWithDomain())
        sb.append("\n SipAddress: ").append(sipAddress)
        sb.append("\n Phones: ")
        for (phone in phones) {
            sb.append("\n  Type: ").append(phone.subType).append(", Number: ")
                .append(phone.number)
        }
        sb.append("\n Softphones: ")
        for (phone in softphones) {
            sb.append("\n  Type: ").append(phone.subType).append(", Number: ")
                .append(phone.number)
        }
        return sb.toString()
    }

    companion object {
        private fun phoneNumberListEquals(
            pnList1: List<PhoneNumber>,
            pnList2: List<PhoneNumber>
        ): Boolean {
            if (pnList1.size != pnList2.size) {
                return false
            }
            for (i in pnList1.indices) {
                val pn1 = pnList1[i]
                val pn2 = pnList2[i]
                if (pn1.mainType != pn2.mainType) {
                    return false
                }
                if (pn1.subType != pn2.subType) {
                    return false
                }
                if (!custEquals(pn1.number, pn2.number)) {
                    return false
                }
                // Subtype labels are compared only when both numbers are custom, and otherwise
                // differing labels are ignored.
                if (pn1.isCustom && pn2.isCustom && !custEquals(
                        pn1.subtypeLabel,
                        pn2.subtypeLabel
                    )
                ) {
                    return false
                }
            }
            return true
        }

        private fun custEquals(one: String?, two: String?): Boolean {
            // Example: (null, "") gives true here, while ("a", null) falls through to
            // TextUtils.equals and gives false.
            return if (TextUtils.isEmpty(one) && TextUtils.isEmpty(two)) {
                true
            } else TextUtils.equals(one, two)
        }
    }

    // ------ CTOR
    init {
        this.type = type
        id = contactId
        // ringToneUri has no initializer at its declaration, so it must be assigned here and
        // starts empty.
        ringToneUri = ""
    }
}
