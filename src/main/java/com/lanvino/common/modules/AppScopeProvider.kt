/*
 * Creates the application-wide coroutine scope. Work runs on Dispatchers.Default under a
 * SupervisorJob, and uncaught coroutine exceptions go to CrashInDebug. The scope is registered
 * with BriaGraph so that AppScopeShutdown is applied to it at shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.util.CrashInDebug
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object AppScopeProvider : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        val exceptionHandler = object: AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                CrashInDebug.with("BriaGraph", "Exception in coroutine.", exception)
            }
        }
        // SupervisorJob keeps one failing child from cancelling its siblings or the scope itself.
        val coroutineContext = SupervisorJob() + Dispatchers.Default + exceptionHandler
        return BriaGraph.registerForShutdown(CoroutineScope(coroutineContext), AppScopeShutdown)
    }
}
