/*
 * Stateless singleton Consumer; each Throwable goes to CrashInDebug tagged ImLocalStorage, with no
 * further text.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for single message removal; crashes only in debug builds.
 */
internal object ImLocalStorageRemoveMessageErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    CrashInDebug.with("ImLocalStorage", t)
  }
}
