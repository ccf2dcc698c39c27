/*
 * Serves as an Rx error callback; every Throwable it receives goes to CrashInDebug under the
 * XmppBuddies tag, and nothing is rethrown here.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for the name formatter change stream; it reports the failure through CrashInDebug
 * under the XmppBuddies tag.
 */
internal object XmppBuddiesFormatterChangeErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashInDebug.with("XmppBuddies", e)
    }
}
