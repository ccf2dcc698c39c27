// Stand-in for com.google.firebase:firebase-database (not served): an in-memory tree in place of the cloud database.
package com.google.firebase.database;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> values = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
