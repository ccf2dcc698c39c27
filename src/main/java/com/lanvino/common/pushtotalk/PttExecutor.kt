/*
 * Executor that runs commands on one dedicated HandlerThread and reports any exception through
 * CrashInDebug instead of letting it propagate.
 */
package com.lanvino.common.pushtotalk

import android.os.Handler
import android.os.HandlerThread
import com.lanvino.common.util.CrashInDebug
import java.util.concurrent.Executor

class PttExecutor : Executor {
    private val handlerThread = HandlerThread("PttExecutor").apply { start() }
    private val handler = Handler(handlerThread.looper)

    override fun execute(command: Runnable) {
        // A call already on the handler thread runs inline instead of being posted, so nested
        // calls run at once rather than waiting behind queued work.
        if (Thread.currentThread() != handlerThread) {
            handler.post {
                try {
                    command.run()
                } catch (e: Exception) {
                    CrashInDebug.with("PttExecutor", e)
                }
            }
        } else {
            try {
                command.run()
            } catch (e: Exception) {
                CrashInDebug.with("PttExecutor", e)
            }
        }
    }
}
