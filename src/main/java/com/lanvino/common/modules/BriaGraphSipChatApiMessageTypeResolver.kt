/*
 * Holds the graph given at construction and forwards each call to resolveIncomingSipMessageType,
 * with account, content and headers unchanged, returning that result. Callers depend only on the
 * function type, never on BriaGraph itself.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.messagingandpresence.SipMessageType
import com.rendator.sdk.pb.Account.SipHeader

/**
 * Adapts the graph's incoming SIP message classification to a function type, so the chat API can
 * call it with the account, message content and headers.
 */
internal class BriaGraphSipChatApiMessageTypeResolver(private val graph: BriaGraph) : (Account, String, List<SipHeader>) -> SipMessageType {
  override fun invoke(account: Account, content: String, headers: List<SipHeader>): SipMessageType =
    graph.resolveIncomingSipMessageType(account, content, headers)
}
