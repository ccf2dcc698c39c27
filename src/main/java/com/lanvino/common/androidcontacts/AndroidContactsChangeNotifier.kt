/*
 * Turns changes to device contacts into a stream of signals that carry no data. Whenever the
 * read-contacts permission reports true, init registers a content observer on the contacts URI,
 * including its descendants. Its callbacks run on the background handler and call update. update
 * pushes one signal per changed URI into a serialized publish processor, and flowable exposes that
 * processor with latest-only backpressure.
 */
package com.lanvino.common.androidcontacts

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import com.lanvino.common.permission.PermissionsObservable
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

class AndroidContactsChangeNotifier constructor(
    private val contentResolver: ContentResolver,
    permissionsObservable: PermissionsObservable
) {
    private val disposable: Disposable
    private val contentObserver: ContentObserver = object : ContentObserver(ThreadExecutors.getBackgroundHandler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Handles changes below API 30; on 30+ the collection variant
            // below is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (uri != null) {
                    update(selfChange, listOf(uri))
                }
            }
        }

        // On API 30 and above, the super call can forward each URI to the single-URI overload,
        // whose version check stops those URIs from being signaled twice.
        override fun onChange(selfChange: Boolean, uris: MutableCollection<Uri>, flags: Int) {
            super.onChange(selfChange, uris, flags)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                update(selfChange, uris.toList(), flags)
            }
        }

        // No URIs reach update from this callback, so it emits no signal.
        override fun onChange(selfChange: Boolean) {
            update(selfChange)
        }

        override fun deliverSelfNotifications(): Boolean {
            Log.inDebug(TAG, "deliverSelfNotifications")
            return super.deliverSelfNotifications()
        }
    }
    private val processor: FlowableProcessor<GenericSignal> = PublishProcessor.create<GenericSignal>().toSerialized()

    init {
        // The observer is registered on each true value of the permission. False values are
        // filtered out, and errors go to CrashInDebug.
        disposable = permissionsObservable.readContacts
            .filter { it }
            .subscribe({
                contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver)
                Log.d(TAG, "Registered content observer.5")
            }, { e ->
                CrashInDebug.with(TAG, e)
            })
    }

    /**
     * Emits one signal per URI. A change spanning three URIs gives three signals, and an empty
     * list gives none.
     */
    private fun update(selfChange: Boolean = false, uris: List<Uri> = emptyList(), flags: Int = 0) {
        Log.inDebug(TAG, uris.toString())
        uris.forEach {
            Log.inDebug(TAG, "onChange")
            processor.onNext(GenericSignal)
        }
    }

    fun shutdown() {
        disposable.dispose()
    }

    /**
     * Each access wraps the processor anew. A slow subscriber keeps only the latest pending
     * signal, and since signals carry no data, nothing is lost.
     */
    val flowable: Flowable<GenericSignal>
        get() = processor.onBackpressureLatest()

    companion object {
        private const val TAG = "AndroidContactsChangeNotifier"
    }
}
