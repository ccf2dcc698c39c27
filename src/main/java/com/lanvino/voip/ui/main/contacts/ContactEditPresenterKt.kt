/*
 * Turns directory contacts into local Contact objects for editing, and decodes a reduced avatar
 * bitmap. The two mappers each start from a new LOCAL contact with an empty second argument. They
 * copy names, then phones, softphones and email, mostly only when the source text is non-empty.
 * assignDisplayNameToContact splits a typed display name into first and last names on single
 * spaces. downsampleAvatar runs a Glide request synchronously and returns its bitmap.
 */
package com.lanvino.voip.ui.main.contacts

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import com.lanvino.common.controller.contacts.bw.BWContactDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactDataConversion
import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.data.ContactEmailAddressData
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.modules.glide.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

private const val TAG = "ContactEditPresenter"

/**
 * The first space-separated word becomes the first name and the rest the last name. For example,
 * "Ana Maria Lopez" gives first "Ana" and last "Maria Lopez". Null gives all three fields as empty
 * strings. "Ana  Lopez" with two spaces splits into three parts, leaving the last name as "
 * Lopez".
 */
fun assignDisplayNameToContact(contact: Contact, displayName: String?) {
    val names = (displayName ?: "").split(" ")
    contact.displayName = displayName.orEmpty()
    contact.firstName = names.firstOrNull().orEmpty()
    contact.lastName = names.drop(1).joinToString(" ")
}

fun mapLdapContactToContact(ldapContactDataObject: LdapContactDataObject): Contact {
    val contact = Contact(Contact.Type.LOCAL, "")

    // Trimming every character up to space removes the joining space when a name is missing. If
    // both names are empty the result is "", and the nickname is used instead.
    val fullName = "${ldapContactDataObject.firstName} ${ldapContactDataObject.lastName}".trim { it <= ' ' }
    contact.displayName = if (TextUtils.isEmpty(fullName)) ldapContactDataObject.nickName else fullName

    if (!TextUtils.isEmpty(ldapContactDataObject.firstName)) {
        contact.firstName = ldapContactDataObject.firstName
    }
    if (!TextUtils.isEmpty(ldapContactDataObject.lastName)) {
        contact.lastName = ldapContactDataObject.lastName
    }

    // Softphone numbers go to a separate list from ordinary phones, and one is added only when the
    // conversion returns non-null.
    contact.phones.addAll(LdapContactDataConversion.getPhoneNumbers(ldapContactDataObject))
    LdapContactDataConversion.getSoftphoneNumber(ldapContactDataObject)?.let {
        contact.softphones.add(it)
    }

    if (!TextUtils.isEmpty(ldapContactDataObject.emailAddress)) {
        contact.emails.add(ContactEmailAddressData(ldapContactDataObject.emailAddress))
    }
    contact.company = ldapContactDataObject.department

    return contact
}

/**
 * Both memory and disk caches are bypassed, so each call decodes the uri afresh. The result is
 * downsampled toward a 350 by 350 target. get() blocks the calling thread until the bitmap is
 * ready and rethrows load failures.
 */
internal fun downsampleAvatar(context: Context, uri: Uri): Bitmap =
        GlideApp.with(context)
                .asBitmap()
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .downsample(DownsampleStrategy.AT_MOST)
                .submit(350, 350)
                .get()

internal fun getAndroidContactFromBroadworksContact(contactDataObject: BWContactDataObject): Contact {
    val androidContact = Contact(Contact.Type.LOCAL, "")

    val firstName = contactDataObject.firstName
    val lastName = contactDataObject.lastName
    // Trim drops the space left when one name part is empty, so "Ana" plus "" gives "Ana".
    androidContact.displayName = String.format("%s %s", firstName, lastName).trim { it <= ' ' }
    androidContact.firstName = firstName
    androidContact.lastName = lastName

    // -999 marks a softphone entry
    contactDataObject.userID
            .takeIf { !TextUtils.isEmpty(it) }
            ?.let { androidContact.softphones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, it)) }

    // The work number goes to phones with subtype 3. The mobile number below goes there with
    // subtype 2.
    contactDataObject.number
            .takeIf { !TextUtils.isEmpty(it) }
            ?.let { androidContact.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 3, it)) }

    // The extension is stored as a second softphone, alongside userID.
    contactDataObject.extension
            .takeIf { !TextUtils.isEmpty(it) }
            ?.let { androidContact.softphones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, it)) }

    contactDataObject.mobileNumber
            .takeIf { !TextUtils.isEmpty(it) }
            ?.let { androidContact.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, it)) }

    contactDataObject.email
            .takeIf { !TextUtils.isEmpty(it) }
            ?.let { androidContact.emails.add(ContactEmailAddressData(it)) }

    contactDataObject.impId
            .takeIf { !TextUtils.isEmpty(it) }
            ?.let { impId ->
                if (impId.contains("@")) {
                    impId.split("@").toTypedArray().apply {
                        if (size >= 1) {
                            androidContact.extension = first()
                            if (size > 1) {
                                this[1].takeIf { !TextUtils.isEmpty(it) }
                                        ?.let { androidContact.domain = it }
                            }
                        }
                    }
                } else {
                    androidContact.extension = impId
                }
            }

    return androidContact
}
