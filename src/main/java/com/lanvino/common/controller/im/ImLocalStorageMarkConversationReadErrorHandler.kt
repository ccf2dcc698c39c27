/*
 * Singleton RxJava Consumer that passes each Throwable to CrashInDebug under the ImLocalStorage
 * tag, with no message text.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Second error handler for marking messages read; crashes only in debug builds.
 */
internal object ImLocalStorageMarkConversationReadErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    CrashInDebug.with("ImLocalStorage", t)
  }
}
