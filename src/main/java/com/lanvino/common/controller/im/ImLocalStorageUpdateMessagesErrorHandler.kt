/*
 * Singleton RxJava Consumer forwarding each Throwable to CrashInDebug tagged ImLocalStorage,
 * without extra text.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for batch message updates; crashes only in debug builds.
 */
internal object ImLocalStorageUpdateMessagesErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    CrashInDebug.with("ImLocalStorage", t)
  }
}
