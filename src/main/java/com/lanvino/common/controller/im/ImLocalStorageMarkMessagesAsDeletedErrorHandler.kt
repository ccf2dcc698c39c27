/*
 * Stateless singleton Consumer; each Throwable goes to CrashInDebug with only the ImLocalStorage
 * tag and no text.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for marking messages deleted; crashes only in debug builds.
 */
internal object ImLocalStorageMarkMessagesAsDeletedErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    CrashInDebug.with("ImLocalStorage", t)
  }
}
