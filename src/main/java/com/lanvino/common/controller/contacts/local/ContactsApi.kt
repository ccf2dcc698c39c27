/*
 * Wraps the Android contacts provider and a local contacts database for counting, creating,
 * updating and removing contacts. It broadcasts a GenericSignal through one shared subject
 * whenever contacts may have changed. The constructor subscribes to the Android change notifier,
 * starting with one signal, and forwards each change to subscribers of observable; successful
 * writes through this class signal too. Every write builds a new ContactManager with a database
 * from the contactsDB factory. destroy completes the subject and stops listening, so it belongs
 * last.
 */
package com.lanvino.common.controller.contacts.local

import android.Manifest.permission
import android.content.Context
import android.provider.ContactsContract
import com.lanvino.common.androidcontacts.AndroidContactsChangeNotifier
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class ContactsApi(
    private val context: Context,
    androidContactChangeNotifier: AndroidContactsChangeNotifier,
    private val contactsDB: () -> ContactsDB
) {

    /**
     * Serialized because signals arrive from the computation scheduler and from whichever thread
     * runs a write; being a PublishSubject, it does not replay signals to late subscribers.
     */
    private val mContactBridgeObservable: Subject<GenericSignal> = PublishSubject.create<GenericSignal>().toSerialized()

    val observable: Observable<GenericSignal>
        get() = mContactBridgeObservable

    private var mAndroidContactDisposable: Disposable?

    init {

        // Once we're know actual Android contact DB is changed, notify
        // everyone using our API
        mAndroidContactDisposable =
            androidContactChangeNotifier
                .flowable
                .startWith(GenericSignal)
                .observeOn(Schedulers.computation())
                .subscribe(
                    {
                        // An error from the notifier ends this subscription and goes to
                        // CrashInDebug, so no later Android changes are forwarded.
                        mContactBridgeObservable.onNext(GenericSignal)
                    },
                    { e: Throwable -> CrashInDebug.with(TAG, e) }
                )
    }

    /**
     * Returns 0 when permission is missing, on any exception, or on a null cursor; otherwise it
     * returns the row count of the Contacts table.
     */
    fun count(): Int {

        var count = 0

        if (!PermissionHandler.checkPermission(context, permission.READ_CONTACTS)) {
            Log.w(TAG, "READ_CONTACTS permission is not granted")
            return 0
        }

        try {
            // Only _ID is projected because just the row count is read.
            val cursor =
                context.contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    arrayOf(ContactsContract.Contacts._ID),
                    null,
                    null,
                    null
                )
            // use closes the cursor even if reading the count throws.
            cursor?.use {
                count = it.count
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "SecurityException:$e")
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
        }

        return count
    }

    /**
     * The work runs only on subscription, on the subscriber's scheduler; an empty id is treated as
     * failure and emitted as an error.
     */
    fun createContact(newContact: Contact): Single<String> =
        Single.fromCallable {
            val id = ContactManager(context, contactsDB()).createContact(newContact)
            if (id.isNotEmpty()) {
                mContactBridgeObservable.onNext(GenericSignal)
                id
            } else {
                throw Exception("Create contact failed")
            }
        }

    fun updateContact(updatedContact: Contact): Single<String> =
        Single.fromCallable {
            val res = ContactManager(context, contactsDB()).updateContact(updatedContact)

            if (res) {
                mContactBridgeObservable.onNext(GenericSignal)
                updatedContact.id
            } else {
                throw Exception("Update contact [id = ${updatedContact.id}] failed")
            }
        }

    /**
     * A false result from ContactManager becomes an error, and no change signal is sent.
     */
    fun removeContact(contactId: String): Completable =
        Completable.fromAction {
            val res = ContactManager(context, contactsDB()).removeContact(contactId)

            if (res) {
                mContactBridgeObservable.onNext(GenericSignal)
            } else {
                throw Exception("Remove contact [id = $contactId] failed")
            }
        }

    /**
     * Runs on the caller's thread and signals even when removal returned false, unlike
     * removeContact.
     */
    fun removeContactSynchronously(contactId: String): Boolean {
        val res = ContactManager(context, contactsDB()).removeContact(contactId)
        mContactBridgeObservable.onNext(GenericSignal)
        return res
    }

    /**
     * After onComplete the subject ignores further onNext calls, so later writes still run but
     * notify nobody.
     */
    fun destroy() {
        mContactBridgeObservable.onComplete()
        mAndroidContactDisposable?.dispose()
    }

    companion object {
        private const val TAG = "ContactsApiImpl"
    }
}
