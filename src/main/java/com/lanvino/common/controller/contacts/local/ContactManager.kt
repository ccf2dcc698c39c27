/*
 * Saves a contact into the Android contacts provider as one batch of ContentProviderOperations per
 * call, and keeps its softphones and extension in ContactsDB. Every public method first checks
 * WRITE_CONTACTS and returns a failure value ("" or false) without touching anything when it is
 * missing. createContact and updateContact both build their data-row inserts with
 * getContactInsertOperations, apply the batch, and only then call saveExternalData. updateContact
 * first deletes the contact's existing rows by contact id and MIME type, then re-inserts them.
 * removeContact deletes the raw contacts, then clears the same ContactsDB records.
 */
package com.lanvino.common.controller.contacts.local

import android.Manifest.permission.WRITE_CONTACTS
import android.content.ContentProviderOperation
import android.content.Context
import android.graphics.Bitmap.CompressFormat
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.SipAddress
import android.provider.ContactsContract.CommonDataKinds.StructuredName as Name
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.lanvino.common.controller.contacts.local.data.ContactEmailAddressData
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.permission.PermissionHandler.checkPermission
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import java.io.ByteArrayOutputStream

class ContactManager(
    private val context: Context,
    private val mContactsDB: ContactsDB
) {
    /**
     * A null contactPhotoToSave keeps the stored photo, Bitmap replaces it and Delete removes it:
     * updateContact deletes the photo row for both non-null cases, but only Bitmap adds a new one.
     */
    sealed class ContactPhotoToSave {
        class Bitmap(
            val bitmap: android.graphics.Bitmap
        ) : ContactPhotoToSave()

        object Delete : ContactPhotoToSave()
    }

    /**
     * Returns the provider's contact id of the new contact, or "" on a missing permission, a
     * thrown batch or query, a missing result URI, or an empty id.
     */
    fun createContact(newContact: Contact): String {
        if (!checkPermission(context, WRITE_CONTACTS)) {
            Log.w(TAG, "WRITE_CONTACTS permission not granted. Cannot create.")
            return ""
        }
        val operations = getContactInsertOperations(newContact)
        var rawContactInsertUri: Uri? = null
        try {
            val cr = context.contentResolver
            val results = cr.applyBatch(ContactsContract.AUTHORITY, operations)
            //any null means operation was failed
            if (results.isNotEmpty() && results[0] != null) {
                rawContactInsertUri = results[0].uri
            }
            // A shorter result array is only logged here; creation still continues if the first
            // URI is present, unlike updateContact, which fails on this.
            if (results.size != operations.size) {
                Log.w(
                    TAG, "Some insert operations was failed, total " + operations.size
                            + ", successes " + results.size
                )
            }
        } catch (e: Exception) {
            CrashInDebug.with(
                TAG, e
            )
            return ""
        }

        if (rawContactInsertUri == null) {
            Log.w(
                TAG, "URI of created contact is empty!"
            )
            return ""
        }
        var contactId: String? = null
        try {
            val c = context.contentResolver
                .query(rawContactInsertUri, arrayOf(RawContacts.CONTACT_ID), null, null, null)!!
            c.use { cursor ->
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(0)
                }
            }
        } catch (e: Exception) {
            CrashInDebug.with(
                TAG, e
            )
            return ""
        }
        if (TextUtils.isEmpty(contactId)) {
            Log.w(
                TAG, "Contact ID is empty!"
            )
            return ""
        }
        // ContactsDB is written only after the provider has returned a non-empty id, so a failed
        // create leaves no softphone or extension rows behind.
        saveExternalData(newContact, contactId!!)
        return contactId!!
    }

    /**
     * Returns true only when every operation in the batch produced a result and the external data
     * was then saved.
     */
    fun updateContact(updatedContact: Contact): Boolean {
        if (!checkPermission(context, WRITE_CONTACTS)) {
            Log.w(TAG, "WRITE_CONTACTS permission not granted. Cannot update.")
            return false
        }
        val contactId = updatedContact.id
        val operations = ArrayList<ContentProviderOperation>()
        operations.add(
            ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(
                WHERE_ID_AND_MIME_TYPE,
                arrayOf(contactId, Name.CONTENT_ITEM_TYPE)
            ).build()
        )
        // Only the work-type organization row is removed, the same type the insert writes back;
        // organization rows of other types survive the update.
        operations.add(
            ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(
                WHERE_ID_AND_MIME_TYPE_EXTRA,
                arrayOf(
                    contactId, Organization.CONTENT_ITEM_TYPE,
                    Organization.TYPE_WORK.toString()
                )
            ).build()
        )
        operations.add(
            ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(
                WHERE_ID_AND_MIME_TYPE,
                arrayOf(contactId, SipAddress.CONTENT_ITEM_TYPE)
            ).build()
        )
        operations.add(
            ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(
                WHERE_ID_AND_MIME_TYPE,
                arrayOf(contactId, Phone.CONTENT_ITEM_TYPE)
            ).build()
        )
        operations.add(
            ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(
                WHERE_ID_AND_MIME_TYPE,
                arrayOf(contactId, Email.CONTENT_ITEM_TYPE)
            ).build()
        )

        // for update we need to clear old photo
        if (updatedContact.contactPhotoToSave != null) {
            operations.add(
                ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(
                    WHERE_ID_AND_MIME_TYPE, arrayOf(
                        contactId,
                        Photo.CONTENT_ITEM_TYPE
                    )
                ).build()
            )
        }
        // The deletes come before the data inserts in the same batch, so the old rows are replaced
        // rather than duplicated. A new raw contact insert is kept at index 0 for back-references.
        val insertOperations = getContactInsertOperations(updatedContact)
        // Example: with rawId 0 the inserts are [raw, name, phone]; after the move the batch is
        // [raw, deletes…, name, phone], so the back-reference 0 in name and phone resolves to the
        // new raw contact.
        if (updatedContact.rawId <= 0) {
            operations.add(0, insertOperations.removeAt(0))
        }
        operations.addAll(insertOperations)

        try {
            val cr = context.contentResolver
            val results = cr.applyBatch(ContactsContract.AUTHORITY, operations)
            //every operation must be successful
            if (results.size != operations.size) {
                Log.w(
                    TAG, "Some operations were failed, total " + operations.size
                            + ", successes " + results.size
                )
                // Returning here also skips saveExternalData, so ContactsDB stays as it was before
                // the call.
                return false
            }
        } catch (e: Exception) {
            CrashInDebug.with(
                TAG, e
            )
            return false
        }
        saveExternalData(updatedContact, updatedContact.id)
        return true
    }

    /**
     * Deletes by contact id through the raw contacts table; the ContactsDB softphones and
     * extension are cleared only when the batch returned a result.
     */
    fun removeContact(contactId: String): Boolean {
        if (!checkPermission(context, WRITE_CONTACTS)) {
            Log.w(TAG, "WRITE_CONTACTS permission not granted. Cannot delete.")
            return false
        }
        val operations = ArrayList<ContentProviderOperation>()
        operations.add(
            ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                .withSelection(WHERE_ID, arrayOf(contactId)).build()
        )
        try {
            val cr = context.contentResolver
            val results = cr.applyBatch(ContactsContract.AUTHORITY, operations)
            if (results.size != operations.size) {
                Log.w(TAG, "Delete operation was failed")
                return false
            }
        } catch (e: Exception) {
            CrashInDebug.with(
                TAG, e
            )
            return false
        }
        mContactsDB.deleteAllSoftphones(contactId)
        mContactsDB.deleteExtension(contactId)
        return true
    }

    /**
     * Returns the operations in the order the back-references need: the raw contact insert, when
     * present, is index 0, followed by name, photo, company, SIP, phones and emails.
     */
    @VisibleForTesting
    fun getContactInsertOperations(contact: Contact): ArrayList<ContentProviderOperation> {
        val operations = ArrayList<ContentProviderOperation>()
        val rawContactId = contact.rawId
        // A rawId of zero or less means no raw contact exists yet; a null account type and name
        // make it a local device contact, and disabled aggregation keeps the provider from merging
        // it with other raw contacts.
        if (rawContactId <= 0) {
            operations.add(
                ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withValue(
                        RawContacts.AGGREGATION_MODE,
                        RawContacts.AGGREGATION_MODE_DISABLED
                    ).build()
            )
        }

        //name fields go to the structured name row
        val nameBuilder = newInsertOperationBuilder(rawContactId)
        nameBuilder.withValue(Data.MIMETYPE, Name.CONTENT_ITEM_TYPE)
        nameBuilder.withValue(Name.DISPLAY_NAME, contact.displayName)
        nameBuilder.withValue(Name.FAMILY_NAME, contact.lastName)
        nameBuilder.withValue(Name.GIVEN_NAME, contact.firstName)
        nameBuilder.withValue(Name.MIDDLE_NAME, contact.middleName)
        nameBuilder.withValue(Name.PREFIX, contact.prefixName)
        nameBuilder.withValue(Name.SUFFIX, contact.suffixName)
        operations.add(nameBuilder.build())
        // Only the Bitmap case adds a row; Delete and null add nothing here.
        val photoToSave = contact.contactPhotoToSave
        if (photoToSave is ContactPhotoToSave.Bitmap) {
            val bitmap = photoToSave.bitmap
            Log.i(
                TAG, "Save contact photo: size = " + bitmap.width + "x" + bitmap.height + "px, "
                        + bitmap.allocationByteCount + " bytes"
            )
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 100 is ignored and the bytes keep the full
            // bitmap.
            bitmap.compress(CompressFormat.PNG, 100, byteArrayOutputStream)
            val saveFile = byteArrayOutputStream.toByteArray()
            Log.i(TAG, "Save contact photo: byte array size: " + saveFile.size)
            try {
                byteArrayOutputStream.close()
            } catch (e: Exception) {
                CrashInDebug.with(
                    TAG, e
                )
            }
            val photoBuilder = newInsertOperationBuilder(rawContactId)
            photoBuilder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
            photoBuilder.withValue(Photo.PHOTO, saveFile)
            operations.add(photoBuilder.build())
        }
        // Empty or null company adds no row, so after an update the deleted work organization row
        // is simply not replaced.
        if (!TextUtils.isEmpty(contact.company)) {
            operations.add(
                newInsertOperationBuilder(rawContactId)
                    .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, contact.company)
                    .withValue(Organization.TYPE, Organization.TYPE_WORK).build()
            )
        }

        //sip address
        if (!TextUtils.isEmpty(contact.sipAddress)) {
            operations.add(
                newInsertOperationBuilder(rawContactId)
                    .withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE)
                    .withValue(SipAddress.SIP_ADDRESS, contact.sipAddress).build()
            )
        }
        //phone numbers
        for (phone in contact.phones) {
            // Phones of any other main type get no Phone row here.
            if (phone.mainType == PhoneNumber.MainType.PHONE_NUMBER) {
                val builder = newInsertOperationBuilder(rawContactId)
                builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                builder.withValue(Phone.NUMBER, phone.number)
                builder.withValue(Phone.TYPE, phone.subType)
                // The free-text label is stored only for the custom type; the other types are
                // described by the type code alone.
                if (phone.subType == Phone.TYPE_CUSTOM) {
                    builder.withValue(Phone.LABEL, phone.subtypeLabel)
                }
                operations.add(builder.build())
            }
        }
        //emails
        for (email in contact.emails) {
            operations.add(
                newInsertOperationBuilder(rawContactId)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email.email)
                    .withValue(Email.TYPE, email.type.rawType)
                    .withValue(Email.LABEL, email.label).build()
            )
        }
        return operations
    }

    /**
     * Softphones are replaced as a whole: all existing rows for the id are deleted, then each
     * non-empty number is inserted, so an empty list clears them.
     */
    private fun saveExternalData(contact: Contact, contactId: String) {
        //soft phones
        mContactsDB.deleteAllSoftphones(contactId)
        for (softphone in contact.softphones) {
            if (TextUtils.isEmpty(softphone.number)) continue
            mContactsDB.insertSoftphone(contactId, softphone.number)
        }

        //extension
        if (TextUtils.isEmpty(contact.extension)) {
            mContactsDB.deleteExtension(contactId)
        } else {
            var domain = contact.domain
            if (TextUtils.isEmpty(domain)) domain = ""
            // Neither !! can throw: a non-empty extension is non-null, and domain was set to ""
            // when it was null.
            mContactsDB.insertExtension(contactId, contact.extension!!, domain!!, "")
        }
    }

    /**
     * For rawContactId <= 0 the row's RAW_CONTACT_ID is taken from the result at index 0 of the
     * same batch, so callers must keep the raw contact insert there.
     */
    private fun newInsertOperationBuilder(rawContactId: Int): ContentProviderOperation.Builder {
        val builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
        if (rawContactId <= 0) {
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0)
        } else {
            builder.withValue(Data.RAW_CONTACT_ID, rawContactId)
        }
        return builder
    }

    companion object {
        private const val TAG = "ContactManager"

        //common strings
        private val WHERE_ID = Data.CONTACT_ID + " = ?"
        /**
         * Expands to "(contact_id = ?) AND (mimetype = ?)", bound with the contact id and one MIME
         * type.
         */
        private val WHERE_ID_AND_MIME_TYPE = "($WHERE_ID) AND (${Data.MIMETYPE} = ?)"
        /**
         * Adds "(data2 = ?)", the Organization.TYPE column, bound with the work type as a string.
         */
        private val WHERE_ID_AND_MIME_TYPE_EXTRA =
            "$WHERE_ID_AND_MIME_TYPE AND (${Organization.TYPE} = ?)"
    }
}
