/*
 * Function-typed wrapper that hands an account, a SIP message body and its headers to
 * graph.resolveIncomingSipMessageType. It returns the SipMessageType that call picks.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.messagingandpresence.SipMessageType
import com.rendator.sdk.pb.Account.SipHeader

internal class ChatApiResolveIncomingSipMessageType(
    private val graph: BriaGraph
) : (Account, String, List<SipHeader>) -> SipMessageType {
    override fun invoke(
        account: Account,
        messageBody: String,
        sipHeaders: List<SipHeader>
    ): SipMessageType = graph.resolveIncomingSipMessageType(
        account,
        messageBody,
        sipHeaders
    )
}
