/*
 * A no-argument Kotlin function, so it can be passed as an onComplete callback; it writes one
 * warning and changes no state.
 */
package com.lanvino.common.controller.contacts.genband

import com.lanvino.common.util.Log

/**
 * Completion callback for the network subscription. It only logs a warning.
 */
internal object GenbandContactModuleNetworkCompleteHandler : () -> Unit {
    override fun invoke() {
        Log.w("GenbandContactModule", "networkDisposable complete")
    }
}
