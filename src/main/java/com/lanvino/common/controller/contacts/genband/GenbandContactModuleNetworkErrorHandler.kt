/*
 * One stateless object serves as the onError function for any subscription; the throwable is
 * handed on whole, with no retry or other recovery here.
 */
package com.lanvino.common.controller.contacts.genband

import com.lanvino.common.util.CrashInDebug

/**
 * Error callback for the network subscription. It reports the failure through CrashInDebug under
 * the module's tag.
 */
internal object GenbandContactModuleNetworkErrorHandler : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        CrashInDebug.with("GenbandContactModule", "networkDisposable error", err)
    }
}
