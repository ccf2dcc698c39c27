/*
 * Builds the full, sorted Android contact list in two content resolver passes, each timed by
 * PerfLog. The first pass reads the Contacts table into a map keyed by contact ID. The second
 * walks the structured-name rows of the Data table and replaces the display and sort names of
 * contacts found in that map. The map values are then sorted and indexed into Sections, and any
 * exception yields an empty result instead of propagating.
 */
package com.lanvino.common.androidcontacts

import android.content.ContentResolver
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import com.lanvino.common.controller.contacts.formatNameForSorting
import com.lanvino.common.controller.contacts.local.ContactNameFormatter
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.metrics.PerfLog
import com.lanvino.common.uiframework.lists.recycler.sortContactsForRecyclerWithIndexer
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.forEach

/**
 * Reads all Android contacts that have a display name, then refines their names
 * from the structured name rows of the data table.
 */
internal fun getUnfilteredContacts(
    contentResolver: ContentResolver,
    contactNameFormatter: ContactNameFormatter,
    settings: ISettingsReader<ESetting>
): SortedAndroidContacts {
    return PerfLog.logR("getUnfilteredContacts") {

        try {
            Log.d(TAG, "Fetching all contacts.")
            // Stays empty when the query returns no cursor, which gives an empty result; otherwise
            // it is replaced below with a presized map.
            var contactsWithNoNames = hashMapOf<String, AndroidContact>()

            PerfLog.log("getUnfilteredContacts contact table") {
                contentResolver.query(
                    Contacts.CONTENT_URI,
                    arrayOf(
                        Contacts._ID,
                        Contacts.PHOTO_THUMBNAIL_URI,
                        Contacts.DISPLAY_NAME,
                    ),
                    when {
                        // With ShowAllContacts on, contacts outside visible groups are kept too;
                        // either way rows with an empty or NULL display name are excluded, since
                        // NULL <> '' is not true in SQL.
                        settings.getBool(ESetting.ShowAllContacts) -> "${Contacts.DISPLAY_NAME} <> ''"
                        else -> "${Contacts.DISPLAY_NAME} <> '' AND ${Contacts.IN_VISIBLE_GROUP} = 1"
                    },
                    null,
                    null // Leave the resulting set unsorted; we sort later.
                )?.use { cursor ->
                    Log.d(TAG, "Found ${cursor.count} contacts.")
                    contactsWithNoNames = HashMap<String, AndroidContact>(cursor.count)
                    cursor.forEach {
                        // Indices follow the projection order: 0 is _ID, 1 the thumbnail URI, 2
                        // the display name.
                        val contactNameForDisplay = cursor.getString(2)
                        val contact = AndroidContact(
                            contactId = cursor.getString(0),
                            avatarUri = cursor.getString(1),
                            nameForDisplay = contactNameForDisplay,
                            nameForSorting = contactNameForDisplay.formatNameForSorting()
                        )
                        // Keying by contact ID lets the second pass find each contact directly; a
                        // duplicate ID would keep the last row.
                        contactsWithNoNames[contact.contactId] = contact
                    }
                }
            }

            // The Data query is not limited to the IDs above, so name rows of contacts filtered
            // out by the first pass are read and then skipped.
            PerfLog.log("getUnfilteredContacts data table") {
                contentResolver.query(
                    Data.CONTENT_URI, // This table has all the data there is, not only names.
                    arrayOf(
                        Data.CONTACT_ID,
                        StructuredName.PREFIX, // data4
                        StructuredName.GIVEN_NAME, // data2
                        StructuredName.MIDDLE_NAME, // data5
                        StructuredName.FAMILY_NAME, // data3
                        StructuredName.SUFFIX // data6
                    ),
                    "${Data.MIMETYPE} = '${StructuredName.CONTENT_ITEM_TYPE}'", // Select only StructuredName
                    null,
                    Data.CONTACT_ID
                )?.use { cursor ->
                    Log.d(TAG, "Found ${cursor.count} rows with names.")
                    cursor.forEach {
                        // A contact with several structured-name rows is rewritten by each
                        // non-empty one, so the last such row in cursor order wins.
                        val contact =
                            contactsWithNoNames[cursor.getString(0) /* StructuredName.CONTACT_ID */]
                        if (contact != null) {
                            val prefix = cursor.getString(1) /* StructuredName.PREFIX */
                            val givenName = cursor.getString(2) /* StructuredName.GIVEN_NAME */
                            val middleName = cursor.getString(3) /* StructuredName.MIDDLE_NAME */
                            val familyName = cursor.getString(4) /* StructuredName.FAMILY_NAME */
                            val suffix = cursor.getString(5) /* StructuredName.SUFFIX */

                            // Do nothing if there are no name-related fields set.
                            if (!(
                                    prefix.isNullOrEmpty() && givenName.isNullOrEmpty() &&
                                        middleName.isNullOrEmpty() && familyName.isNullOrEmpty() &&
                                        suffix.isNullOrEmpty()
                                    )
                            ) {
                                // Both names come from the formatter and replace the defaults; a
                                // row with only a family name set still overwrites them.
                                contact.nameForDisplay =
                                    contactNameFormatter.formatNameForDisplayAndSignifySortOrder(
                                        prefix, givenName, middleName, familyName, suffix
                                    )
                                contact.nameForSorting =
                                    contactNameFormatter.formatNameForSorting(
                                        prefix, givenName, middleName, familyName, suffix
                                    )
                            }
                        }
                    }
                }
            }

            val contacts = contactsWithNoNames.values.sortContactsForRecyclerWithIndexer { it.nameForSorting }
            // Sections are built from the already sorted names, so their order matches the list's
            // positions.
            val sections = Sections(contacts.asSequence().map { it.nameForSorting })
            // The map holds the same contact objects as the list, now carrying the refined names.
            SortedAndroidContacts(contacts, contactsWithNoNames, sections)
        } catch (e: SecurityException) {
            // A SecurityException is only logged as a warning, while other exceptions go through
            // CrashInDebug; both give the same empty result.
            Log.w(TAG, "SecurityException:$e")
            SortedAndroidContacts(listOf(), emptyMap(), Sections(emptyList()))
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
            SortedAndroidContacts(listOf(), emptyMap(), Sections(emptyList()))
        }
    }
}

private const val TAG = "AndroidContactsRepository"
