/*
 * Maps each conversation to a Single that, once subscribed, calls physicalRemoveConversation on
 * the ImLocalStorage held since construction and emits the Int it returns. Each item gets a Single
 * of its own, and one mapper can serve any number of items.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ImLocalStorageConversationRemovalMapper(
  private val storage: ImLocalStorage
) : Function<ImConversationData, SingleSource<out Int>> {

  /**
   * Defers the physical removal until subscription, so it runs on the subscribing scheduler and
   * its failure reaches the error handler.
   */
  override fun apply(item: ImConversationData): SingleSource<out Int> {
    return Single.fromCallable { storage.physicalRemoveConversation(item) }
  }
}
