package com.lanvino.common.controller.collaboration.rx.entities

/**
 * Both ids default to Integer.MIN_VALUE + 1, so an unset id never equals a real account or
 * conference id unless one is passed.
 */
data class EventHolder<T>(
  val accountId: Int = Integer.MIN_VALUE + 1,
  val conferenceId: Int = Integer.MIN_VALUE + 1,
  val data: T
) {
  // Keeps the account and conference ids, replaces the payload
  fun <N> copy(newData: N): EventHolder<N> = EventHolder(accountId, conferenceId, newData)
}
