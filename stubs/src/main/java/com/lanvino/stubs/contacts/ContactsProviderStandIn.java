// Stands in for the device's own contacts provider (android.provider.ContactsContract, authority
// "com.android.contacts"), which the host here (Robolectric) does not have. Tests register it with
// Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
// Raw contacts and their data rows live in SQLite; each raw contact is its own contact (no
// aggregation). It serves the URIs the program uses: raw_contacts, data, contacts, phone_lookup.
package com.lanvino.stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactsProviderStandIn extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACTS_ID = 2;
    private static final int DATA = 3;
    private static final int DATA_ID = 4;
    private static final int CONTACTS = 5;
    private static final int CONTACTS_ID = 6;
    private static final int PHONE_LOOKUP = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_type TEXT, account_name TEXT, aggregation_mode INTEGER NOT NULL DEFAULT 0,"
                        + " display_name TEXT, custom_ringtone TEXT)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL");
                for (int i = 1; i <= 14; i++) data.append(", data").append(i).append(" TEXT");
                db.execSQL(data.append(", data15 BLOB)").toString());
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
                        + " raw_contacts.display_name AS display_name, NULL AS photo_uri, NULL AS photo_thumb_uri,"
                        + " raw_contacts.custom_ringtone AS custom_ringtone, 1 AS in_visible_group"
                        + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
                // Each raw contact is listed as its own contact here, photo_uri and
                // photo_thumb_uri are always NULL, and in_visible_group is always 1. The real
                // provider aggregates raw contacts and fills these columns from photo rows and
                // group membership.
                db.execSQL("CREATE VIEW view_contacts AS SELECT contact_id AS _id, display_name, NULL AS photo_uri,"
                        + " NULL AS photo_thumb_uri, custom_ringtone, 1 AS in_visible_group FROM raw_contacts");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID: return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA: return ContactsContract.Data.CONTENT_TYPE;
            case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACTS_ID: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            // A data row URI (data/#) also lands here and gets null, whereas the real contacts
            // provider answers with that row's mimetype.
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                cursor = db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RAW_CONTACTS_ID:
                cursor = db.query("raw_contacts", projection, withId("_id", uri, selection),
                        withIdArg(uri, selectionArgs), null, null, sortOrder);
                break;
            case DATA:
                cursor = db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DATA_ID:
                cursor = db.query("view_data", projection, withId("_id", uri, selection),
                        withIdArg(uri, selectionArgs), null, null, sortOrder);
                break;
            case CONTACTS:
                cursor = db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CONTACTS_ID:
                cursor = db.query("view_contacts", projection, withId("_id", uri, selection),
                        withIdArg(uri, selectionArgs), null, null, sortOrder);
                break;
            case PHONE_LOOKUP:
                cursor = phoneLookup(db, uri.getLastPathSegment(), projection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.Contacts.CONTENT_URI);
        return cursor;
    }

    /** Contacts with a phone number that PhoneNumberUtils takes as the same as the looked-up one. */
    private Cursor phoneLookup(SQLiteDatabase db, String number, String[] projection) {
        if (projection == null) {
            projection = new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL};
        }
        MatrixCursor result = new MatrixCursor(projection);
        Set<String> seen = new LinkedHashSet<>();
        try (Cursor c = db.query("view_data", new String[] {"contact_id", "display_name", "data1", "data2", "data3"},
                "mimetype = ?", new String[] {Phone.CONTENT_ITEM_TYPE}, null, null, "contact_id")) {
            while (c.moveToNext()) {
                if (!PhoneNumberUtils.compare(number, c.getString(2)) || !seen.add(c.getString(0))) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case ContactsContract.PhoneLookup._ID:
                        case ContactsContract.PhoneLookup.CONTACT_ID: row[i] = c.getLong(0); break;
                        case ContactsContract.PhoneLookup.DISPLAY_NAME: row[i] = c.getString(1); break;
                        case ContactsContract.PhoneLookup.NUMBER: row[i] = c.getString(2); break;
                        case ContactsContract.PhoneLookup.TYPE: row[i] = c.getString(3); break;
                        case ContactsContract.PhoneLookup.LABEL: row[i] = c.getString(4); break;
                        // Any other requested column, such as the lookup key or the photo URI, is
                        // null here, while the real phone lookup fills those columns.
                        default: row[i] = null;
                    }
                }
                result.addRow(row);
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Uri inserted;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                long id = db.insertOrThrow("raw_contacts", null, values);
                // No aggregation: the raw contact is a contact of its own.
                ContentValues contact = new ContentValues();
                contact.put("contact_id", id);
                db.update("raw_contacts", contact, "_id = ?", new String[] {String.valueOf(id)});
                inserted = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
                break;
            }
            case DATA: {
                Long rawContactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                if (rawContactId == null || TextUtils.isEmpty(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                    throw new IllegalArgumentException("raw_contact_id and mimetype are required");
                }
                long id = db.insertOrThrow("data", null, values);
                updateDisplayName(db, rawContactId);
                inserted = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        notifyChange();
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID: {
                if (MATCHER.match(uri) == RAW_CONTACTS_ID) {
                    selectionArgs = withIdArg(uri, selectionArgs);
                    selection = withId("_id", uri, selection);
                }
                // Rows are removed at once here. Unless the caller is a sync adapter, the real
                // provider only flags a raw contact that belongs to an account as deleted, and a
                // later sync removes it.
                for (String rawId : ids(db, "raw_contacts", "_id", selection, selectionArgs)) {
                    db.delete("data", "raw_contact_id = ?", new String[] {rawId});
                    count += db.delete("raw_contacts", "_id = ?", new String[] {rawId});
                }
                break;
            }
            case DATA:
            case DATA_ID: {
                if (MATCHER.match(uri) == DATA_ID) {
                    selectionArgs = withIdArg(uri, selectionArgs);
                    selection = withId("_id", uri, selection);
                }
                Set<String> rawIds = new LinkedHashSet<>(ids(db, "view_data", "raw_contact_id", selection, selectionArgs));
                for (String dataId : ids(db, "view_data", "_id", selection, selectionArgs)) {
                    count += db.delete("data", "_id = ?", new String[] {dataId});
                }
                for (String rawId : rawIds) updateDisplayName(db, Long.parseLong(rawId));
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot delete from " + uri);
        }
        if (count > 0) notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update fails here, while the real provider updates raw contact and data rows in
        // place.
        throw new UnsupportedOperationException("update " + uri);
    }

    /** One transaction for the batch, as the device's provider does. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private static List<String> ids(SQLiteDatabase db, String table, String column, String selection, String[] args) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.query(true, table, new String[] {column}, selection, args, null, null, null, null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    /**
     * The contact's name as the device's provider forms it: the structured name's display name or
     * its parts, else the company, the e-mail address or the phone number.
     */
    private static void updateDisplayName(SQLiteDatabase db, long rawContactId) {
        String[] raw = {String.valueOf(rawContactId)};
        String name = null;
        try (Cursor c = db.query("data", new String[] {"data1", "data4", "data2", "data5", "data3", "data6"},
                "raw_contact_id = ? AND mimetype = ?", new String[] {raw[0], StructuredName.CONTENT_ITEM_TYPE},
                null, null, "_id")) {
            if (c.moveToFirst()) {
                name = c.getString(0);
                if (TextUtils.isEmpty(name)) {
                    List<String> parts = new ArrayList<>();
                    for (int i = 1; i < 6; i++) if (!TextUtils.isEmpty(c.getString(i))) parts.add(c.getString(i));
                    name = TextUtils.join(" ", parts);
                }
            }
        }
        // Nicknames and phonetic names are never tried here, and the e-mail address is tried
        // before the phone number. The real provider ranks a nickname above the company and a
        // phone number above an e-mail address.
        for (String mimeType : new String[] {Organization.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE}) {
            if (!TextUtils.isEmpty(name)) break;
            try (Cursor c = db.query("data", new String[] {"data1"}, "raw_contact_id = ? AND mimetype = ?",
                    new String[] {raw[0], mimeType}, null, null, "_id")) {
                if (c.moveToFirst()) name = c.getString(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("display_name", TextUtils.isEmpty(name) ? null : name);
        db.update("raw_contacts", values, "_id = ?", raw);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null, false);
    }

    private static String withId(String column, Uri uri, String selection) {
        return TextUtils.isEmpty(selection) ? column + " = ?" : "(" + selection + ") AND " + column + " = ?";
    }

    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) System.arraycopy(selectionArgs, 0, args, 0, n);
        args[n] = uri.getPathSegments().get(1);
        return args;
    }
}
