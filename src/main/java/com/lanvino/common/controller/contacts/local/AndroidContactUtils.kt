/*
 * Looks up a device contact by given name through the Android contacts provider. It returns the
 * contact id from the first matching structured-name row, or null when READ_CONTACTS is not
 * granted or no row matches.
 */
package com.lanvino.common.controller.contacts.local

import android.Manifest
import android.content.Context
import android.provider.ContactsContract
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.util.Log

object AndroidContactUtils {
    private const val TAG = "AndroidContactUtils"

    /**
     * The match is exact equality on the given-name column, with firstName passed as a bound
     * argument. No sort order is given, so the provider decides which same-named contact comes
     * first.
     */
    fun findContactByFirstName(context: Context, firstName: String): String? {
        var contactId: String? = null

        // Check permissions
        if (!PermissionHandler.checkPermission(
                context,
                Manifest.permission.READ_CONTACTS
            )
        ) {
            Log.w(TAG, "READ_CONTACTS permission not granted.")
            // contactId is still null here, so a missing permission looks the same to callers as
            // no match.
            return contactId
        }

        // Query the Data table
        context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID),
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME + " = ?",
            arrayOf(firstName),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) { // Just take first
                // Read contact id
                contactId = cursor.getString(0)
            }
        }
        return contactId
    }
}
