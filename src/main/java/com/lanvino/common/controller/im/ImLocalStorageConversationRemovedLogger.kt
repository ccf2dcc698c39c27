/*
 * Singleton RxJava consumer that writes the same debug message under the ImLocalStorage tag once
 * per emission.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.util.Log
import io.reactivex.functions.Consumer

/**
 * Logs each removal; the returned count is ignored.
 */
internal object ImLocalStorageConversationRemovedLogger : Consumer<Int> {
  override fun accept(t: Int) {
    Log.d("ImLocalStorage", "Conversation removed")
  }
}
