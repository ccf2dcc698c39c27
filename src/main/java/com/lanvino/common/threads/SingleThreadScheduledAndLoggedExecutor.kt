package com.lanvino.common.threads

import com.lanvino.common.util.CrashInDebug
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Single threaded scheduled executor with additional try / catch block with CrashInDebug logging.
 */
class SingleThreadScheduledAndLoggedExecutor(private val impl: ScheduledExecutorService) :
    ScheduledExecutorService by impl {
    companion object {
        fun create(): SingleThreadScheduledAndLoggedExecutor {
            return SingleThreadScheduledAndLoggedExecutor(
                Executors.newSingleThreadScheduledExecutor()
            )
        }
    }

    /**
     * Only execute is wrapped; schedule and submit are delegated unchanged and keep their normal
     * exception handling.
     */
    override fun execute(command: Runnable) {
        // Failures both when submitting and when running the command are logged instead of thrown.
        try {
            // The inner catch keeps a failing command from propagating out of the runnable, so the
            // next queued task still runs.
            impl.execute {
                try {
                    command.run()
                } catch (e: Exception) {
                    CrashInDebug.with("SingleThreadScheduledAndLoggedExecutor", e)
                }
            }
        } catch (e: Exception) {
            // Catches submission failures, such as rejection after shutdown, so callers never see
            // them.
            CrashInDebug.with("SingleThreadScheduledAndLoggedExecutor", e)
        }
    }
}
