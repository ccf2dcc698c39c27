/*
 * A completion callback that only logs a warning when the network subscription completes.
 */
package com.lanvino.common.controller.accounts.core.cloudconnector

import com.lanvino.common.util.Log

private object CloudServicesManagerCompletionHandler : () -> Unit {
    override fun invoke() {
        Log.w("CloudServicesManager", "networkDisposable complete")
    }
}
