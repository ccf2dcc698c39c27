/*
 * Singleton RxJava Consumer that hands each Throwable to CrashInDebug under the ImLocalStorage tag
 * and nothing more.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for non-blocking removal of messages; crashes only in debug builds.
 */
internal object ImLocalStorageRemoveMessagesNonBlockingErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    CrashInDebug.with("ImLocalStorage", t)
  }
}
