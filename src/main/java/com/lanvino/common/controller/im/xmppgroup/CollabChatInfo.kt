/*
 * Bundles a room JID with its username, password and account as one value-equal record.
 */
package com.lanvino.common.controller.im.xmppgroup

import com.lanvino.common.controller.im.v2.Jid
import com.rendator.sdk.XmppAccount

data class CollabChatInfo(
    val roomId: Jid,
    val username: String,
    val password: String,
    val account: XmppAccount
)
