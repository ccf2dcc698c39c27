/*
 * A stateless singleton shutdown action for any coroutine scope passed to it.
 */
package com.lanvino.common.modules

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Shutdown action of the application's coroutine scope: cancels it, and with it every coroutine
 * still running in it.
 */
internal object AppScopeShutdown : (CoroutineScope) -> Unit {
    override fun invoke(value: CoroutineScope) {
        // The scope's context must hold a Job, or kotlinx.coroutines throws IllegalStateException
        // here.
        value.cancel()
    }
}
