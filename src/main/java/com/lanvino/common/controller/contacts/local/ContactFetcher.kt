/*
 * Resolves a dialed number or SIP address, optionally with a display name, to a contact by trying
 * several sources in a fixed order: the primary account's voicemail number, the softphone table
 * joined with the Android contacts provider, Android phone lookup, Android data rows, XMPP
 * buddies, LDAP and Genband friends. The first source that answers wins, and its match is wrapped
 * in a FindContactResult subtype. Local contacts are built by walking ContactsContract.Data rows
 * through one shared projection whose column positions are fixed by the index constants at the
 * end. Those contacts are then enriched with extension, domain, softphone and SIP buddy data from
 * ContactsDB. Local steps need READ_CONTACTS and are skipped or return null without it.
 */
package com.lanvino.common.controller.contacts.local

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.ldap.LdapContactNameFormatter
import com.lanvino.common.controller.contacts.ldap.LdapModule
import com.lanvino.common.controller.contacts.local.data.ContactEmailAddressData
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Validator
import com.lanvino.common.util.genband.FriendUtils

private const val TAG = "ContactFetcher"


/**
 * Looks up a local contact by Android contact id and adds its extension, softphones and SIP buddy
 * data. An empty id or a missing READ_CONTACTS permission yields null before any query runs.
 */
fun getContactById(context: Context, permissionChecker: PermissionChecker, contactsDB : ContactsDB, sipBuddies: SipBuddies, contactId: String?): Contact? {
    if (contactId.isNullOrEmpty()) {
        Log.e(TAG, "ContactId is empty.")
        return null
    }
    if (!permissionChecker.isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
        Log.w(TAG, "READ_CONTACTS permission not granted.")
        return null
    }
    return getContactById(context, contactId)?.also { contact ->
        addExternalData(contactsDB, sipBuddies, contact)
    }
}

/**
 * Cleans the number first, so "sip:100@host" is searched as "100@host". A null, empty or fully
 * stripped number returns null without touching any source. A non-empty display name narrows every
 * source to contacts with that name.
 */
fun findContactByNumberAndName(
    context: Context,
    getString: (resId: Int) -> String,
    permissionChecker: PermissionChecker,
    contactsDB: ContactsDB,
    contactNameFormatter: ContactNameFormatter,
    sipBuddies: SipBuddies,
    xmppBudies: Collection<XmppBuddy>,
    settings: ISettingsReader<ESetting>,
    ldapModule: LdapModule?,
    ldapContactNameFormatter: LdapContactNameFormatter,
    accounts: IAccounts,
    genbandContactModule: GenbandContactModule?,
    number: String?,
    displayName: String?,
    ): FindContactResult? {
    val cleanNumber = cleanupNumber(number)

    return(if(cleanNumber.isNotEmpty())
            findContactEverywhere(
                context,
                getString,
                permissionChecker,
                contactsDB,
                contactNameFormatter,
                sipBuddies,
                xmppBudies,
                settings,
                ldapModule,
                ldapContactNameFormatter,
                accounts,
                genbandContactModule,
                cleanNumber,
                displayName
            )
        else
            null)
}

/**
 * Same search with no display name, so every source accepts the first number match regardless of
 * name.
 */
fun findContactByNumber(
    context: Context,
    getString: (resId: Int) -> String,
    permissionChecker: PermissionChecker,
    contactsDB: ContactsDB,
    contactNameFormatter: ContactNameFormatter,
    sipBuddies: SipBuddies,
    xmppBudies: Collection<XmppBuddy>,
    settings: ISettingsReader<ESetting>,
    ldapModule: LdapModule?,
    ldapContactNameFormatter: LdapContactNameFormatter,
    accounts: IAccounts,
    genbandContactModule: GenbandContactModule?,
    number: String?
): FindContactResult? {
    return findContactByNumberAndName(
        context,
        getString,
        permissionChecker,
        contactsDB,
        contactNameFormatter,
        sipBuddies,
        xmppBudies,
        settings,
        ldapModule,
        ldapContactNameFormatter,
        accounts,
        genbandContactModule,
        number,
        null
    )
}

/**
 * Tries each source in turn and returns the first non-null result. Voicemail is checked first, so
 * a number equal to the configured voicemail number never resolves to a person. Local contacts are
 * searched only with READ_CONTACTS granted; the other sources run either way.
 */
private fun findContactEverywhere(
    context: Context,
    getString: (resId: Int) -> String,
    permissionChecker: PermissionChecker,
    contactsDB: ContactsDB,
    contactNameFormatter: ContactNameFormatter,
    sipBuddies: SipBuddies,
    xmppBuddies: Collection<XmppBuddy>,
    settings: ISettingsReader<ESetting>,
    ldapModule: LdapModule?,
    ldapContactNameFormatter: LdapContactNameFormatter,
    accounts: IAccounts,
    genbandContactModule: GenbandContactModule?,
    searchNumber: String,
    searchDisplayName: String?
): FindContactResult? {
    //voicemail
    checkIfVoiceMailNumber(getString, accounts, searchNumber)?.let { return it }
    // Thread.interrupted() also clears the interrupt flag. A cancelled search therefore returns
    // the same null as "not found", and callers further up no longer see the interrupt.
    if (Thread.interrupted()) return null

    //local
    if(permissionChecker.isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
        findLocalContact(
            context,
            settings,
            contactsDB,
            contactNameFormatter,
            sipBuddies,
            searchNumber,
            searchDisplayName
        )?.let { return it }
    }
    if (Thread.interrupted()) return null

    //xmpp
    findBuddy(
        xmppBuddies,
        searchNumber,
        searchDisplayName
    )?.let { return it }
    if (Thread.interrupted()) return null

    //ldap
    findLdapContact(
        ldapModule,
        searchNumber,
        searchDisplayName,
        ldapContactNameFormatter
    )?.let { return it }
    if (Thread.interrupted()) return null

    //genband
    findGenbandFriendContact(accounts, genbandContactModule, searchNumber, searchDisplayName)?.let { return it }

    return null
}

/**
 * Local lookup in three stages, each run only when the previous one found nothing: the softphone
 * table, Android phone lookup, then an exact DATA1 match. Only a found contact gets external data
 * attached.
 */
private fun findLocalContact(
    context: Context,
    settings: ISettingsReader<ESetting>,
    contactsDB: ContactsDB,
    contactNameFormatter: ContactNameFormatter,
    sipBuddies: SipBuddies,
    searchNumber: String,
    searchDisplayName: String?
): FindContactResult.LocalContact? {
    var localContact: Contact? = searchSoftphoneDatabase(
        context,
        settings,
        contactsDB,
        searchNumber,
        searchDisplayName
    )
    if (localContact == null) {
        localContact =
            searchAndroidDatabaseByNumber(context, searchNumber, searchDisplayName)
    }

    // Ok, no contact found by number or name, so search the Android contacts database by
    // sip address
    if (localContact == null) {
        localContact = searchAndroidDatabaseBySipAddress(
            context,
            searchNumber,
            searchDisplayName
        )
    }

    if (localContact == null) return null

    // Attaching the SIP buddy may change the contact type to LOCAL_AND_BUDDY, so this must happen
    // before the result wraps the contact.
    val sipBuddy = addExternalData(contactsDB, sipBuddies, localContact)
    return FindContactResult.LocalContact(localContact, sipBuddy, contactNameFormatter)
}

/**
 * Copies extension number and domain from ContactsDB onto the contact. The SIP buddy check runs
 * only when extension data exists, so contacts without it are never marked as buddies. Softphones
 * are appended in every case.
 */
private fun addExternalData(
    contactsDB: ContactsDB,
    sipBuddies: SipBuddies,
    localContact: Contact
): SipBuddy? {
    var sipBuddy: SipBuddy? = null
    contactsDB.getExtensionData(localContact.id)?.let { extensionData ->
        localContact.extension = extensionData.number
        localContact.domain = extensionData.domain
        sipBuddy = addSipBuddyInfoIfSipBuddy(localContact, sipBuddies)
    }
    localContact.softphones.addAll(contactsDB.getAllSoftphones(localContact.id))
    return sipBuddy
}

/**
 * Needs both a primary account and the Genband module, otherwise returns null. An address
 * containing '@' is rewritten with FriendUtils.replaceIpWithDomain; a bare number is expanded by
 * FriendUtils.makeFullUserNameAndDomain. A given display name must match exactly, including case.
 */
private fun findGenbandFriendContact(
    accounts: IAccounts,
    genbandContactModule: GenbandContactModule?,
    number: String,
    displayName: String?
): FindContactResult.Genband? {
    val account = accounts.primaryAccount
    if (account != null && genbandContactModule != null) {
        val genbandContact = genbandContactModule.getFriendContactByPrimaryAddress(
            if (number.contains("@"))
                FriendUtils.replaceIpWithDomain(number, account)
            else
                FriendUtils.makeFullUserNameAndDomain(number)
        )

        if (genbandContact != null && (displayName.isNullOrEmpty()
                    || genbandContact.displayName == displayName)
        ) {
            return FindContactResult.Genband(genbandContact)
        }
    }

    return null
}

private fun findBuddy(
    xmppBuddies: Collection<XmppBuddy>,
    number: String,
    displayName: String?
): FindContactResult.Xmpp? {
    return getXmppBuddyByNumberAndDisplayName(xmppBuddies, number, displayName)
        ?.run { FindContactResult.Xmpp(this) }

}

/**
 * Without an LDAP module this source is skipped. Number and name matching is left entirely to
 * LdapModule.getContact.
 */
private fun findLdapContact(
    ldapModule: LdapModule?,
    number: String,
    displayName: String?,
    ldapContactNameFormatter: LdapContactNameFormatter
): FindContactResult.Ldap? {
    if (ldapModule == null) return null
    val ldapContact = ldapModule.getContact(number, displayName)
    return if (ldapContact == null) null else FindContactResult.Ldap(
        ldapContact,
        ldapContactNameFormatter
    )
}

/**
 * Matches only on exact string equality with the primary account's VMNumber setting, so "100" does
 * not match "sip:100" unless cleanup already stripped it. An empty or unset setting never matches,
 * and no primary account means no voicemail result.
 */
private fun checkIfVoiceMailNumber(
    getString: (resId: Int) -> String,
    accounts: IAccounts,
    number: String
): FindContactResult.VoiceMail? {
    return accounts.primaryAccount?.let {
        val voiceMailNumber: String? = it.getStr(EAccountSetting.VMNumber)
        if (! voiceMailNumber.isNullOrEmpty() && voiceMailNumber == number) {
            FindContactResult.VoiceMail(voiceMailNumber, getString)
        } else null
    }
}

/**
 * Finds candidate contact ids in ContactsDB, then loads their Android data rows and builds a
 * contact from the first row returned. With HaveSoftphoneType set, the full search number is used.
 * Otherwise the domain is removed first, and the ids are the keys of the id-to-softphone map. No
 * candidate ids means no provider query is made.
 */
private fun searchSoftphoneDatabase(
    context: Context,
    settings: ISettingsReader<ESetting>,
    contactsDB: ContactsDB,
    searchNumber: String,
    displayName: String?
): Contact? {
    var cursor: Cursor? = null
    var ids: List<String>? = null

    if (settings.getBool(ESetting.HaveSoftphoneType)) {
        ids = contactsDB.getContactIds(searchNumber)
    } else {
        val numberWithoutDomain = SipAddressUtils.removeDomain(searchNumber)
        ids = ArrayList(contactsDB.getIdSoftphonePairForQuery(numberWithoutDomain).keys)
    }

    if (ids.isNullOrEmpty()) {
        return null
    }

    val args = ArrayList<String>()
    val selections = ArrayList<String>()
    // One placeholder per id, joined with OR. For ids [4, 9] and name "Ann", the selection becomes
    // ((contact_id = ? OR contact_id = ?) AND (display_name LIKE ?)) AND (mimetypes), with args
    // [4, 9, Ann].
    for (id in ids) {
        selections.add(ContactsContract.Data.CONTACT_ID + " = ?")
        args.add(id)
    }
    var selection = TextUtils.join(" OR ", selections)
    if (!TextUtils.isEmpty(displayName)) {
        selection = "($selection) AND (" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?)"
        args.add(displayName!!)
    }

    // Look up the matching contacts in the Android database
    selection = "($selection) AND ($MIMETYPES_CLAUSE)"
    // Failures are routed to CrashInDebug and end as null. The finally block closes the cursor on
    // every path, including the early return.
    try {
        cursor = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            PROJECTION,
            selection,
            args.toTypedArray(),
            null
        )
        // Only the contact on the first row is built, because getLocalContactFromCursor stops at
        // the first row with another contact id. With several candidate ids, the other contacts
        // are dropped.
        if (cursor != null && cursor.moveToFirst()) {
            return getLocalContactFromCursor(cursor)
        } else {
            Log.inDebug(TAG, "No softphone data found for $searchNumber")
        }
    } catch (e: Exception) {
        CrashInDebug.with(TAG, e)
    } finally {
        cursor?.close()
    }
    return null
}

/**
 * Uses the PhoneLookup filter URI, so the provider applies its own phone-number matching to the
 * domain-less number. Without a display name, the first row's contact wins. With one, the first
 * row whose name matches ignoring case wins, and its full contact is reloaded by id.
 */
private fun searchAndroidDatabaseByNumber(
    context: Context,
    searchNumber: String,
    displayName: String?
): Contact? {
    return try {
        // For "100@host" this leaves "100". An address that is only a domain leaves nothing, and
        // the query is skipped.
        val numberWithoutDomain = SipAddressUtils.removeDomain(searchNumber)
        if (TextUtils.isEmpty(numberWithoutDomain)) {
            Log.e(
                TAG,
                "numberWithoutDomain is empty, so not starting contact search query"
            )
            return null
        }

        val cursor = context.contentResolver.query(
            Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(numberWithoutDomain)
            ), arrayOf(
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.Contacts._ID
            ),
            null,
            null,
            null
        ) ?: return null

        cursor.use {
            if (it.moveToNext()) {
                // The first moveToNext already sits on row one, so the do/while below checks that
                // row before advancing.
                if (TextUtils.isEmpty(displayName)) {
                    val contactId =
                        it.getString(it.getColumnIndex(ContactsContract.Contacts._ID))
                    return getContactById(context, contactId)
                } else {
                    do {
                        val dName =
                            it.getString(it.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME))
                        if (dName.equals(displayName, ignoreCase = true)) {
                            val contactId =
                                it.getString(it.getColumnIndex(ContactsContract.Contacts._ID))
                            return getContactById(context, contactId)
                        }
                    } while (it.moveToNext())
                }
            }
        }
        null
    } catch (ce: SecurityException) {
        Log.w(TAG, "SecurityException:" + ce.toString())
        null
    } catch (ce: IllegalArgumentException) {
        Log.i(
            TAG,
            "index with column ContactsContract.PhoneLookup.DISPLAY_NAME does not exist"
        )
        null
    } catch (e: Exception) {
        CrashInDebug.with(TAG, e)
        null
    }
}

/**
 * Matches the full search number, domain included, against DATA1 of any row whose mimetype is in
 * the clause, not only SIP address rows. Because DATA1 = ? is part of the selection, the cursor
 * holds only rows whose DATA1 equals the number. The contact built from it therefore carries just
 * those rows' fields, plus the display name, photo and ringtone columns that every row has.
 */
private fun searchAndroidDatabaseBySipAddress(
    context: Context,
    searchNumber: String,
    displayName: String?
): Contact? {
    var cursor: Cursor? = null
    val args = ArrayList<String>()
    args.add(searchNumber)
    var selection = ContactsContract.Data.DATA1 + " = ?"
    if (!TextUtils.isEmpty(displayName)) {
        selection = "($selection) AND (" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?)"
        args.add(displayName!!)
    }
    selection = "($selection) AND ($MIMETYPES_CLAUSE)"
    try {
        cursor = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            PROJECTION,
            selection,
            args.toTypedArray(),
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            return getLocalContactFromCursor(cursor)
        } else {
            Log.inDebug(
                TAG,
                "No data found for $searchNumber in the Android database by sip address."
            )
        }
    } catch (e: Exception) {
        CrashInDebug.with(TAG, e)
    } finally {
        cursor?.close()
    }
    return null
}

/**
 * Marks the contact LOCAL_AND_BUDDY when a SIP buddy exists for its id, and returns that buddy or
 * null. The type is left unchanged otherwise.
 */
private fun addSipBuddyInfoIfSipBuddy(
    contact: Contact,
    sipBuddies: SipBuddies
): SipBuddy? {
    var sipBuddy: SipBuddy? = null
    // The also assigns the lookup result to sipBuddy before the null check, so the buddy is both
    // tested and returned.
    if (sipBuddies.getSipBuddyByContactId(contact.id).also { sipBuddy = it } != null) {
        contact.type = Contact.Type.LOCAL_AND_BUDDY
    }
    return sipBuddy
}

/**
 * Strips a scheme-like prefix up to the first ':' when that colon comes before the first '@' or
 * there is no '@'. "sip:100@host" becomes "100@host", and "tel:555" becomes "555".
 * "user@host:5060" stays unchanged, because its colon follows the '@'. A colon at position 0 is
 * also left in place.
 */
private fun cleanupNumber(number: String?): String {
    if (number.isNullOrEmpty()) {
        return ""
    }
    // Strip everything up to the first ':' when it comes before the '@'
    val colonPos = number.indexOf(":")
    var cleanNumber = number
    if (colonPos > 0) {
        val atPos = number.indexOf("@")
        if (colonPos < atPos || atPos == -1) {
            cleanNumber = number.substring(colonPos + 1)
        }
    }
    return cleanNumber
}

/**
 * Reads every data row of one contact, of any mimetype, with no mimetype filter. Mimetypes that
 * getLocalContactFromCursor does not handle are ignored there. Returns null when the provider has
 * no rows or the query returns no cursor.
 */
private fun getContactById(context: Context, contactId: String): Contact? {
    var contact: Contact? = null

    val selection: String = ContactsContract.Data.CONTACT_ID + " = ?"
    val selArgs: MutableList<String> = arrayListOf(contactId)

    context.contentResolver.query(
        ContactsContract.Data.CONTENT_URI,
        PROJECTION,
        selection,
        selArgs.toTypedArray(),
        null
    )?.use {
        if (it.moveToFirst()) {
            contact = getLocalContactFromCursor(it)
        }
    }

    return contact
}

/**
 * Expects the cursor already positioned on a row in PROJECTION order. Takes the contact-level
 * columns from that row, then folds each following data row into the same Contact. Reading stops
 * at the end of the cursor or the first row with a different contact id, so rows of one contact
 * must be adjacent.
 */
private fun getLocalContactFromCursor(cursor: Cursor): Contact {
    val contact = Contact(Contact.Type.LOCAL, cursor.getString(CONTACT_ID_IDX))

    contact.apply {
        rawId  = cursor.getInt(RAW_CONTACT_ID_IDX)
        displayName = cursor.getString(DISPLAY_NAME_IDX)
        photoUri = cursor.getString(PHOTO_URI_IDX)
        // A null ringtone becomes an empty string, so ringToneUri is never null.
        ringToneUri = cursor.getString(CUSTOM_RINGTONE_IDX)?.ifEmpty { "" }.orEmpty()
    }

    // Each iteration handles one data row by its mimetype. The loop condition leaves the cursor on
    // the first row of the next contact, or past the end.
    do {
        val data1 = cursor.getString(DATA1_IDX)
        val data2 = cursor.getInt(DATA2_IDX)
        val data3 = cursor.getString(DATA3_IDX)
        val data4 = cursor.getString(DATA4_IDX)
        val data5 = cursor.getString(DATA5_IDX)
        val data6 = cursor.getString(DATA6_IDX)

        when (cursor.getString(MIMETYPE_IDX)) {
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                contact.apply {
                    // StructuredName keeps given name in DATA2, family name in DATA3, prefix in
                    // DATA4, middle name in DATA5 and suffix in DATA6. A null part becomes an
                    // empty string.
                    firstName = cursor.getString(DATA2_IDX)?.ifEmpty { "" }.orEmpty()
                    lastName = data3?.ifEmpty { "" }.orEmpty()
                    middleName = data5.orEmpty()
                    prefixName = data4?.ifEmpty { "" }.orEmpty()
                    suffixName = data6?.ifEmpty { "" }.orEmpty()
                }
            }
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                if(!data1.isNullOrEmpty()) {
                    // A type of 0 is the provider's custom type, so only then is DATA3 kept as the
                    // user-defined label.
                    val label = if (data2 == 0) data3 else null
                    // PhoneNumberUtils.compare matches loosely. The same number stored twice in
                    // different formats, such as "+1 555 0100" and "5550100", can therefore end up
                    // as one entry.
                    if (contact.phones.none { PhoneNumberUtils.compare(it.number, data1) }) {
                        val phone = PhoneNumber(
                                PhoneNumber.MainType.PHONE_NUMBER,
                                data2,
                                data1,
                                label)
                        contact.phones.add(phone)
                    }
                }
            }
            ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE -> {
                // An empty SIP address is stored as null. With several SIP rows, the last one read
                // wins.
                contact.sipAddress = if (data1.isNullOrEmpty()) null else data1
            }
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                contact.company = data1?.ifEmpty { "" }.orEmpty()
            }
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                contact.emails.add(
                    ContactEmailAddressData(
                        data1.orEmpty(),
                        ContactEmailAddressData.Type.fromRawType(data2),
                        data3
                    )
                )
            }
        }
    } while (cursor.moveToNext() && contact.id == cursor.getString(CONTACT_ID_IDX))

    return contact
}

/**
 * True when the number equals the buddy number as given, or when the number, without its domain
 * and sanitized, equals it. For "5550100@host" and buddy number "5550100", the second test
 * matches.
 */
private fun matchNumbers(number: String, buddyNumber: String?): Boolean {
    val ret: Boolean = number == buddyNumber ||
            Validator.getSanitizedPhoneNumber(ImpsUtils.removeDomainFromAddress(number)) == buddyNumber
    return ret
}

/**
 * Collects every buddy whose vCard softphone or phone list matches the number, then returns the
 * first one whose name fits. Without a display name, the first number match in collection order
 * wins.
 */
private fun getXmppBuddyByNumberAndDisplayName(xmppBuddies: Collection<XmppBuddy>, number: String, displayName: String?): XmppBuddy? {
    val nameMatchList = ArrayList<XmppBuddy>()
    val numberMatchList = ArrayList<XmppBuddy>()

    for (buddy in xmppBuddies) {
        if (matchVCardNumber(number, buddy)) {
            numberMatchList.add(buddy)
        }
    }

    for (buddy in nameMatchList) {
        if (displayName.isNullOrEmpty() || buddy.formattedNames.nameForDisplay == displayName) {
            return buddy
        }
    }

    for (buddy in numberMatchList) {
        var nameForDisplay = buddy.formattedNames.nameForDisplay
        // A non-empty vCard formatted name takes precedence over the formatted display name for
        // this comparison. The comparison is exact and case-sensitive.
        if (!TextUtils.isEmpty(buddy.vCard.formattedName)) {
            nameForDisplay = buddy.vCard.formattedName
        }

        if (displayName.isNullOrEmpty()|| nameForDisplay == displayName) {
            return buddy
        }
    }

    return null
}

/**
 * Checks the vCard softphone for exact equality first, then every phone list entry. Each entry's
 * first component is sanitized before matchNumbers compares it with the search number.
 */
private fun matchVCardNumber(number: String, xmppBuddy: XmppBuddy): Boolean {
    val vCard = xmppBuddy.vCard
    if (TextUtils.equals(vCard.softphone, number)) {
        return true
    }

    for ((first) in vCard.phoneList) {
        if (matchNumbers(number, Validator.getSanitizedPhoneNumber(first))) {
            return true
        }
    }

    return false
}

/**
 * Column order here defines the index constants below. Adding, removing or reordering a column
 * requires updating every matching index.
 */
private val PROJECTION = arrayOf(
    ContactsContract.Data.CONTACT_ID,
    ContactsContract.Data.RAW_CONTACT_ID,
    ContactsContract.Data.MIMETYPE,
    ContactsContract.Data.DISPLAY_NAME,
    ContactsContract.Data.PHOTO_URI,
    ContactsContract.Data.DATA1, //mime type specific...
    ContactsContract.Data.DATA2,
    ContactsContract.Data.DATA3,
    ContactsContract.Data.DATA4,
    ContactsContract.Data.DATA5,
    ContactsContract.Data.DATA6,
    ContactsContract.Data.CUSTOM_RINGTONE
)
/**
 * Restricts data rows to name, organization, SIP address, phone and email mimetypes, the kinds
 * getLocalContactFromCursor handles.
 */
private const val MIMETYPES_CLAUSE = " mimetype = 'vnd.android.cursor.item/name'\nOR mimetype = 'vnd.android.cursor.item/organization'\nOR mimetype = 'vnd.android.cursor.item/sip_address'\nOR mimetype = 'vnd.android.cursor.item/phone_v2'\nOR mimetype = 'vnd.android.cursor.item/email_v2' "
/**
 * Positions in PROJECTION, read by getLocalContactFromCursor. They must stay aligned with the
 * array order above.
 */
private const val CONTACT_ID_IDX = 0
private const val RAW_CONTACT_ID_IDX = 1
private const val MIMETYPE_IDX = 2
private const val DISPLAY_NAME_IDX = 3
private const val PHOTO_URI_IDX = 4
private const val DATA1_IDX = 5 //mime type specific columns
private const val DATA2_IDX = 6
private const val DATA3_IDX = 7
private const val DATA4_IDX = 8
private const val DATA5_IDX = 9
private const val DATA6_IDX = 10
private const val CUSTOM_RINGTONE_IDX = 11
