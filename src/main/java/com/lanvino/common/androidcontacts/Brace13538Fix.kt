/*
 * At construction it subscribes to contact change notifications, and for each one it clears the
 * image caches in sequence: disk first on the io scheduler, then memory on the main thread.
 * ensureStarted does nothing itself.
 */
package com.lanvino.common.androidcontacts

import android.app.Application
import com.lanvino.common.modules.glide.GlideApp
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Clears Glide's disk cache and then its memory cache whenever the Android contacts change,
 * so no stale contact images are shown.
 */
class Brace13538Fix(application: Application, androidContactsChangeNotifier: AndroidContactsChangeNotifier) {

    private val disposable =
        androidContactsChangeNotifier.flowable
            .observeOn(Schedulers.io())
            .doOnNext {
                // Glide requires disk cache clearing off the main thread.
                GlideApp.get(application).clearDiskCache()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Glide requires memory clearing on the main thread.
                GlideApp.get(application).clearMemory()
            }
            .subscribe(
                {
                    Log.d(TAG, "Cleared glide caches.")
                },
                {
                    CrashInDebug.with(TAG, it)
                }
            )

    fun ensureStarted() {}
}

private const val TAG = "Brace13538Fix"
