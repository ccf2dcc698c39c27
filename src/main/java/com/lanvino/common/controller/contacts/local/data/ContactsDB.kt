/*
 * Stores softphone numbers and extension details against contact ids in a local SQLite database,
 * and signals every write to observers. Construction goes through create(), which first moves an
 * existing database file out of device-protected storage so that the helper opens the moved copy.
 * Writers use writableDatabase, let exceptions propagate, and call publishChange even when nothing
 * changed, pushing a GenericSignal through a serialized PublishProcessor that getFlowableChanges
 * exposes. Readers catch any exception, log it, and return an empty list, empty map or null, so a
 * failed read looks the same as a read with no matching rows.
 */
package com.lanvino.common.controller.contacts.local.data

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.text.TextUtils

import com.lanvino.common.mdm.MdmSQLiteOpenHelper
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.Log

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

/**
 * Passes the companion's version 3 to the helper, so onCreate builds a fresh database at that
 * version and onUpgrade runs when an older file is opened.
 */
class ContactsDB constructor(context: Context): MdmSQLiteOpenHelper(context, CONTACTS_DATABASE_NAME, null, CONTACTS_DATABASE_VERSION) {

    /**
     * toSerialized makes onNext calls from different threads arrive one at a time, and
     * PublishProcessor replays nothing, so a subscriber only sees changes made after it
     * subscribes.
     */
    private val publishProcessor: FlowableProcessor<GenericSignal> = PublishProcessor.create<GenericSignal>().toSerialized()

    override fun onCreate(sqliteDatabase: SQLiteDatabase) {
        Log.d(TAG, "Creating database " + sqliteDatabase.path)
        // A fresh database gets only the two current tables, so the upgrade step that drops
        // Favourites never has to run on it.
        sqliteDatabase.execSQL(CONTACTS_SOFTPHONES_CREATE)
        sqliteDatabase.execSQL(CONTACTS_EXTENSIONS_CREATE)
    }

    override fun onUpgrade(sqliteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d(TAG, "Upgrading database " + sqliteDatabase.path + " from version:" + oldVersion + " to version:" + newVersion)

        // Walks every version after the old one up to the new one and applies that version's step,
        // so upgrading from 1 to 3 visits 2 (no step) and then 3 (drop). When oldVersion is not
        // below newVersion the range is empty and nothing runs.
        for (currentVersion in oldVersion+1..newVersion) {
            when(currentVersion) {
                3 -> {
                    val sqlStr = "drop table if exists $TABLE_NAME_FAVOURITES"
                    sqliteDatabase.execSQL(sqlStr)
                }
            }
        }
    }

    /**
     * One softphone number with the contact id it was stored under, as returned by
     * getAllSoftphones().
     */
    class Softphone (val contactId: String, val softphone: String)

    /**
     * Returns the new row id cast to Int, or -1 when the insert fails. The table has no unique
     * constraint, so the same pair can be stored more than once. publishChange fires either way.
     */
    fun insertSoftphone(contactId: String, softphone: String): Int {
        val contentValues = ContentValues()
        contentValues.put(DB_SOFTPHONES_CONTACT_ID, contactId)
        contentValues.put(DB_SOFTPHONES_NUMBER, softphone)

        val database = writableDatabase
        val result = database.insert(TABLE_NAME_SOFTPHONES, null, contentValues).toInt()

        publishChange()
        return result
    }

    //Return contact ids for given softphone
    fun getContactIds(softphone: String): ArrayList<String> {
        val cIds = ArrayList<String>()

        try {
            val database = readableDatabase

            val columns = arrayOf(DB_SOFTPHONES_CONTACT_ID)
            val selection = "$DB_SOFTPHONES_NUMBER = ?"
            val selectionArgs = arrayOf(softphone)

            // Rows are ordered by contact id. Duplicate rows for one softphone yield duplicate ids
            // in the result.
            val cursor = database.query(TABLE_NAME_SOFTPHONES, columns, selection, selectionArgs, null, null, DB_SOFTPHONES_CONTACT_ID)

            cursor?.use {
                // moveToFirst reads the first row and moveToNext reads the rest. An empty result
                // leaves the list empty.
                if (cursor.moveToFirst()) {
                    val cIdColumn = cursor.getColumnIndex(DB_SOFTPHONES_CONTACT_ID)
                    cIds.add(cursor.getString(cIdColumn))

                    while (cursor.moveToNext()) {
                        cIds.add(cursor.getString(cIdColumn))
                    }
                }
            }
        } catch (e: Exception) {
            Log.fail(TAG, "DB exception", e)
        }

        return cIds
    }

    //Return a list of number type for provided contactId
    fun getAllSoftphones(contactId: String): ArrayList<PhoneNumber> {
        val numbers = ArrayList<PhoneNumber>()

        try {
            val database = readableDatabase

            val columns = arrayOf(DB_SOFTPHONES_NUMBER)
            val selection = "$DB_SOFTPHONES_CONTACT_ID = ?"
            val selectionArgs = arrayOf(contactId)

            // Ordering by number places equal numbers next to each other, which the prevNumber
            // check below relies on to drop repeats: rows "100", "100", "200" give two entries.
            val cursor = database.query(TABLE_NAME_SOFTPHONES, columns, selection, selectionArgs, null, null, DB_SOFTPHONES_NUMBER)
            cursor?.use {
                val cIdColumn = cursor.getColumnIndex(DB_SOFTPHONES_NUMBER)
                var prevNumber = ""

                // A new cursor sits before the first row, so this loop visits every row, including
                // the first.
                while (cursor.moveToNext()) {
                    val number = cursor.getString(cIdColumn)
                    if (number != null && number != prevNumber) {
                        prevNumber = number
                        // Every entry uses the same main type and the fixed -999 argument. Only
                        // the number comes from the row.
                        numbers.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, number))
                    }
                }
            }
        } catch (e: Exception) {
            Log.fail(TAG, "DB exception", e)
        }
        return numbers
    }

    //Return a list of all softphones contactId pairs
    fun getAllSoftphones(): List<Softphone>  {
        try {
            val database = readableDatabase

            val columns = arrayOf(DB_SOFTPHONES_CONTACT_ID, DB_SOFTPHONES_NUMBER)

            // This query has no ordering, so prevNumber removes only repeats that happen to arrive
            // consecutively. A pair (A,"100") followed by (B,"100") keeps only A's entry.
            val cursor = database.query(TABLE_NAME_SOFTPHONES, columns, null, null, null, null, null)
            cursor?.use {
                val softphoneList = ArrayList<Softphone>(cursor.count)
                // These indexes follow the order of the columns array above, with contact id first
                // and number second.
                val cIdIndex = 0
                val softPhoneIndex = 1
                var prevNumber: String
                prevNumber = ""

                while (cursor.moveToNext()) {
                    val contactId = cursor.getString(cIdIndex)
                    val softphone = cursor.getString(softPhoneIndex)
                    if (softphone != null && softphone != prevNumber) {
                        prevNumber = softphone
                        softphoneList.add(Softphone(contactId, softphone))
                    }
                }

                // Returning from inside use still closes the cursor first. A null cursor skips
                // this block and falls through to the empty list.
                return softphoneList
            }
        } catch (e: Exception) {
            Log.fail(TAG, "DB exception", e)
        }
        return listOf()
    }

    fun deleteAllSoftphones(contactId: String): Boolean {
        // Removes every softphone row for the contact and reports true only if at least one row
        // went. Exceptions are not caught here.
        val result = writableDatabase.delete(TABLE_NAME_SOFTPHONES, "$DB_SOFTPHONES_CONTACT_ID = ?", arrayOf(contactId)) > 0
        publishChange()
        return result
    }

    //Returns a map containing pairs <contactid> <list of softphones> that match query
    fun getIdSoftphonePairForQuery(query: String): Map<String, List<String>>  {
        val idSoftphones = HashMap<String, MutableList<String>>()
        try {
            val database = readableDatabase

            val columns = arrayOf(DB_SOFTPHONES_CONTACT_ID, DB_SOFTPHONES_NUMBER)
            val selection = "$DB_SOFTPHONES_NUMBER LIKE ?"
            // This is a prefix match: query "12" matches "12" and "123" but not "312". Any % or _
            // inside the query also acts as a LIKE wildcard.
            val selectionArgs = arrayOf("$query%")

            val cursor = database.query(TABLE_NAME_SOFTPHONES, columns, selection, selectionArgs, null, null, null)

            cursor?.use {
                val cIdIndex = 0
                val softphoneIndex = 1

                while (cursor.moveToNext()) {
                    val contactId = cursor.getString(cIdIndex)
                    val softphone = cursor.getString(softphoneIndex)

                    // Groups numbers by contact id, keeping row order within each list. Repeated
                    // numbers are not removed here.
                    var softphones = idSoftphones[contactId]
                    if (softphones == null) {
                        softphones = ArrayList()
                        softphones.add(softphone)
                        idSoftphones[contactId] = softphones
                    } else {
                        softphones.add(softphone)
                    }
                }
            }
        } catch (e: Exception) {
            Log.fail(TAG, "DB exception", e)
        }
        return idSoftphones
    }

    fun insertExtension(contactId: String, extension: String, domain: String, accountId: String): Boolean {
        val contentValues = ContentValues()
        contentValues.put(DB_EXTENSIONS_CONTACT_ID, contactId)
        contentValues.put(DB_EXTENSIONS_NUMBER, extension)
        contentValues.put(DB_EXTENSIONS_DOMAIN, domain)
        contentValues.put(DB_EXTENSIONS_ACCOUNT, accountId)

        val database = writableDatabase

        // Acts as an upsert. When getExtension finds no non-empty extension for the contact, a row
        // is inserted. Otherwise every row for that contact is updated with all four values.
        if (TextUtils.isEmpty(getExtension(contactId))) {
            // insert returns -1 on failure, so the comparison with 0 turns the result into a
            // success flag.
            val result = 0L < database.insert(TABLE_NAME_EXTENSIONS, null, contentValues)
            publishChange()
            return result
        } else {
            val result = database.update(TABLE_NAME_EXTENSIONS, contentValues, "$DB_EXTENSIONS_CONTACT_ID = ?", arrayOf(contactId)) > 0
            publishChange()
            return result
        }
    }

    //Return extension number for a contactId
    fun getExtension(contactId: String): String? {
        try {
            val database = readableDatabase

            val columns = arrayOf(DB_EXTENSIONS_NUMBER)
            val selection = "$DB_EXTENSIONS_CONTACT_ID = ?"
            val selectionArgs = arrayOf(contactId)

            val cursor = database.query(TABLE_NAME_EXTENSIONS, columns, selection, selectionArgs, null, null, null)
            cursor?.use {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read. No rows or a read error yields null.
                    return cursor.getString(cursor.getColumnIndex(DB_EXTENSIONS_NUMBER))
                }
            }
        } catch (e: Exception) {
            Log.fail(TAG, "DB exception", e)
        }
        return null
    }

    //Return extension data for all contacts
    fun getAllExtensionsData(): ArrayList<ContactExtensionData> {
        val list = ArrayList<ContactExtensionData>()

        try {
            val database = readableDatabase

            // Passing null columns selects every column, so getColumnIndex finds all four used
            // below. The account column is fetched but not copied into the result.
            val cursor = database.query(TABLE_NAME_EXTENSIONS, null, null, null, null, null, null)
            cursor?.use {

                val rowColumn = cursor.getColumnIndex(DB_EXTENSIONS_KEY_ROWID)
                val contactColumn = cursor.getColumnIndex(DB_EXTENSIONS_CONTACT_ID)
                val numberColumn = cursor.getColumnIndex(DB_EXTENSIONS_NUMBER)
                val domainColumn = cursor.getColumnIndex(DB_EXTENSIONS_DOMAIN)

                while (cursor.moveToNext()) {
                    list.add(ContactExtensionData(cursor.getInt(rowColumn),
                                        cursor.getString(contactColumn),
                                        cursor.getString(numberColumn),
                                        cursor.getString(domainColumn)))
                }
            }
        } catch (e: Exception) {
            Log.fail(TAG, "DB exception", e)
        }
        return list
    }

    fun deleteExtension(contactId: String): Boolean {
        // Same contract as deleteAllSoftphones: true if any row was removed, and observers are
        // signalled even when none was.
        val result = writableDatabase.delete(TABLE_NAME_EXTENSIONS, "$DB_EXTENSIONS_CONTACT_ID = ?", arrayOf(contactId)) > 0
        publishChange()
        return result
    }

    //Return extension data model for a contactId
    fun getExtensionData(contactId: String): ContactExtensionData? {
        try {
            val database = readableDatabase

            val selection = "$DB_EXTENSIONS_CONTACT_ID = ?"
            val selectionArgs = arrayOf(contactId)

            // Builds the same model as getAllExtensionsData, but only from the first row for the
            // contact.
            val cursor = database.query(TABLE_NAME_EXTENSIONS, null, selection, selectionArgs, null, null, null)
            cursor?.use {
                if (cursor.moveToFirst()) {
                    val rowColumn = cursor.getColumnIndex(DB_EXTENSIONS_KEY_ROWID)
                    val contactColumn = cursor.getColumnIndex(DB_EXTENSIONS_CONTACT_ID)
                    val numberColumn = cursor.getColumnIndex(DB_EXTENSIONS_NUMBER)
                    val domainColumn = cursor.getColumnIndex(DB_EXTENSIONS_DOMAIN)
                    return ContactExtensionData(cursor.getInt(rowColumn),
                        cursor.getString(contactColumn),
                        cursor.getString(numberColumn),
                        cursor.getString(domainColumn))
                }
            }
        } catch (e: Exception) {
            Log.fail(TAG, "DB exception", e)
        }
        return null
    }

    private fun publishChange() {
        // The signal carries no payload, so subscribers must query again to learn what changed.
        publishProcessor.onNext(GenericSignal)
    }

    fun getFlowableChanges() : Flowable<GenericSignal> {
        // Exposes the processor only as a Flowable, so callers can subscribe but cannot emit.
        return publishProcessor
    }

    companion object {
        private const val TAG = "ContactsDB"
        private const val CONTACTS_DATABASE_NAME = "Contacts.db"
        /**
         * Raising this number requires a matching case in onUpgrade for any schema change.
         */
        private const val CONTACTS_DATABASE_VERSION = 3
        private const val TABLE_NAME_SOFTPHONES = "Softphones"
        private const val TABLE_NAME_EXTENSIONS = "Extensions"
        /**
         * Kept only so that the version 3 upgrade step can name the table it drops.
         */
        @Deprecated("table was removed")
        private const val TABLE_NAME_FAVOURITES = "Favourites"

        private const val DB_SOFTPHONES_KEY_ROWID = "_id"
        private const val DB_SOFTPHONES_CONTACT_ID = "contact_id"
        private const val DB_SOFTPHONES_NUMBER = "softphone_number"

        private const val DB_EXTENSIONS_KEY_ROWID = "_id"
        private const val DB_EXTENSIONS_CONTACT_ID = "contact_id"
        private const val DB_EXTENSIONS_NUMBER = "extension_number"
        private const val DB_EXTENSIONS_DOMAIN = "extension_domain"
        private const val DB_EXTENSIONS_ACCOUNT = "account_id"

        /**
         * Both tables declare contact_id as integer not null, although the class passes contact
         * ids around as strings.
         */
        private const val CONTACTS_SOFTPHONES_CREATE = "create table " + TABLE_NAME_SOFTPHONES + "" + " (" + DB_SOFTPHONES_KEY_ROWID + " integer primary key autoincrement," + DB_SOFTPHONES_CONTACT_ID + " integer not null," + DB_SOFTPHONES_NUMBER + " text);"

        private const val CONTACTS_EXTENSIONS_CREATE = "create table " + TABLE_NAME_EXTENSIONS + "" + " (" + DB_EXTENSIONS_KEY_ROWID + " integer primary key autoincrement," + DB_EXTENSIONS_CONTACT_ID + " integer not null," + DB_EXTENSIONS_NUMBER + " text," + DB_EXTENSIONS_DOMAIN + " text," + DB_EXTENSIONS_ACCOUNT + " text);"


        /**
         * upgrade must run before the helper is constructed, so that the helper opens the file at
         * its final location.
         */
        fun create(application: Application): ContactsDB  {
            upgrade(application)
            return ContactsDB(application)
        }

        private fun upgrade(context: Context) {
            // Device-protected storage exists only from Android N, so older devices have nothing
            // to move.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                return

            val deviceContext = context.createDeviceProtectedStorageContext()
            val old = deviceContext.getDatabasePath(CONTACTS_DATABASE_NAME)
            if (old != null && old.exists()) {
                // moveDatabaseFrom moves the database file and its journal into this context's
                // storage. On failure, only a warning is logged, and the helper then opens or
                // creates a database at the normal path.
                val moved = context.moveDatabaseFrom(deviceContext, CONTACTS_DATABASE_NAME)
                if (!moved)
                    Log.w(TAG, "Failed to migrate database: $CONTACTS_DATABASE_NAME")
            }
        }
    }
}
