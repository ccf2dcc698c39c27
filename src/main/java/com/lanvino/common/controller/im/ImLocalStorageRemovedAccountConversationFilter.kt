/*
 * RxJava predicate holding a fixed set of account ids, supplied once at construction.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import io.reactivex.functions.Predicate

internal class ImLocalStorageRemovedAccountConversationFilter(
  private val accountIds: Set<String>
) : Predicate<ImConversationData> {

  /**
   * Keeps conversations whose account id is in the given set.
   */
  override fun test(t: ImConversationData): Boolean {
    // Exact, case-sensitive string match; an empty set rejects every conversation.
    return accountIds.contains(t.accountId)
  }
}
