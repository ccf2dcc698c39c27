/*
 * Stateless RxJava mapper; Kotlin's toSet keeps first-seen order, so [3, 1, 3] gives {3, 1}.
 */
package com.lanvino.common.controller.im

import io.reactivex.functions.Function

/**
 * Collapses duplicate conversation ids into a set.
 */
internal object ImLocalStorageConversationIdsToSet : Function<List<Long>, Set<Long>> {
  override fun apply(ids: List<Long>): Set<Long> = ids.toSet()
}
