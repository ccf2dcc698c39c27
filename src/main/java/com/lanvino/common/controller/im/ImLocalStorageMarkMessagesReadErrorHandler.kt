/*
 * Stateless singleton Consumer; each Throwable is passed on to CrashInDebug with the
 * ImLocalStorage tag alone.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for marking messages read; crashes only in debug builds.
 */
internal object ImLocalStorageMarkMessagesReadErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    CrashInDebug.with("ImLocalStorage", t)
  }
}
