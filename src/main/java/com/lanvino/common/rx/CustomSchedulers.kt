/*
 * Provides one RxJava scheduler that runs work on the looper of the thread from
 * ThreadExecutors.getBackgroundHandlerThread, created on first access.
 */
package com.lanvino.common.rx

import com.lanvino.common.util.ThreadExecutors
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

object CustomSchedulers {
    val backgroundThreadWithLooper: Scheduler by lazy {
        val bgExecutor = ThreadExecutors.getBackgroundHandlerThread()
        AndroidSchedulers.from(bgExecutor.looper)
    }
}
