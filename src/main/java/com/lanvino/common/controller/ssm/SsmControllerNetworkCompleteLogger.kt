/*
 * Completion callback for the SSM network stream, written as a function object; it writes a single
 * warning line tagged SsmController.
 */
package com.lanvino.common.controller.ssm

import com.lanvino.common.util.Log

/**
 * Logs completion of the SSM network subscription.
 */
internal object SsmControllerNetworkCompleteLogger : () -> Unit {
    /**
     * Logged as a warning because completion ends further network updates.
     */
    override fun invoke() {
        Log.w("SsmController", "networkDisposable complete")
    }

}
