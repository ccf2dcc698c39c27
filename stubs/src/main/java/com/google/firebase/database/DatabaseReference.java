// Stand-in for com.google.firebase:firebase-database DatabaseReference (not served): a value set here is dropped (no cloud database).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    DatabaseReference() {
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference();
    }

    public Task<Void> setValue(Object value) {
        // Completes at once, whereas real writes wait for the server.
        return Tasks.forResult(null);
    }
}
