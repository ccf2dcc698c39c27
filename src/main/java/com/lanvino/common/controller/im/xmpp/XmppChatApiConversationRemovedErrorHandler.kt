/*
 * A single shared Rx error consumer. Being an object, one stateless instance serves every
 * subscription that passes it as its error callback.
 */
package com.lanvino.common.controller.im.xmpp

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for Rx chains; every throwable is passed to CrashInDebug under the XmppChatApi
 * tag.
 */
internal object XmppChatApiConversationRemovedErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashInDebug.with("XmppChatApi", e)
    }
}
