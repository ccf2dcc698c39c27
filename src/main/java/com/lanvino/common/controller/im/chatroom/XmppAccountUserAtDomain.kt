package com.lanvino.common.controller.im.chatroom

import com.rendator.sdk.XmppAccount

/**
 * The function form of [userAtDomain], as the chat room event handlers call it.
 */
fun XmppAccount.getUserAtDomain(): String = userAtDomain
