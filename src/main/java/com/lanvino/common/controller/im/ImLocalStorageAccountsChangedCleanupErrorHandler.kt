/*
 * Singleton RxJava Consumer that hands each Throwable to CrashInDebug under the ImLocalStorage
 * tag, with a fixed message text.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for account-change cleanup; crashes only in debug builds.
 */
internal object ImLocalStorageAccountsChangedCleanupErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    CrashInDebug.with("ImLocalStorage", "Error occurred", t)
  }
}
