package com.lanvino.common.rx

import com.lanvino.common.controller.collaboration.rx.exceptions.CollabAccountException
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceException
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceFailure
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.net.SocketException
import java.util.concurrent.TimeoutException

private const val TAG = "RxJavaDefaultExceptionHandler"

// Installs the global RxJava error handler for undeliverable errors
fun set() {
    // Receives errors that arrive after a stream is disposed or terminated and have no subscriber
    // left to handle them.
    RxJavaPlugins.setErrorHandler { throwable: Throwable? ->
        var err = throwable
        if (err is UndeliverableException) {
            // Unwraps so the checks below match the real cause rather than the wrapper.
            err = err.cause
        }

        Log.w(
            TAG,
            "Undeliverable error received from Rx, not sure what to do",
            err
        )

        // Undeliverable exception has happened -> pass it to Java's uncaught exception handler or log it.
        when {
            // Network and I/O failures commonly arrive late after a cancelled connection, so they
            // are dropped beyond the warning above.
            err is IOException || err is SocketException -> {
                //it's probably ok to ignore these
            }

            // Disposing a stream interrupts its blocking work, so this is an expected side effect.
            err is InterruptedException -> {
                //fine, some blocking code was interrupted by a dispose call
            }

            err is TimeoutException -> {
                //fine
            }

            // These are passed to the thread's uncaught exception handler as well, which usually
            // ends the process; the handler may be null, and then only the debug report happens.
            err is NullPointerException || err is IllegalArgumentException -> {
                //that's likely a bug in the application
                CrashInDebug.with(
                    TAG,
                    err
                )
                Thread.currentThread()
                    .uncaughtExceptionHandler?.uncaughtException(
                    Thread.currentThread(),
                    err
                )
            }

            err is IllegalStateException -> {
                //that's a bug in RxJava or in a custom operator
                CrashInDebug.with(
                    TAG,
                    err
                )
            }

            // Collaboration failures are reported but must not crash release builds.
            err is CollabConferenceFailure -> //only reported, not passed to the uncaught exception handler
                CrashInDebug.with(
                    TAG,
                    err
                )

            err is CollabConferenceException ||
                    err is CollabAccountException -> //only reported, not passed to the uncaught exception handler
                CrashInDebug.with(
                    TAG,
                    err
                )

            else -> {
                // Unknown error types are treated as bugs: reported and forwarded to the uncaught
                // exception handler.
                CrashInDebug.with(
                    TAG,
                    err
                )
                Thread.currentThread()
                    .uncaughtExceptionHandler?.uncaughtException(
                    Thread.currentThread(),
                    err
                )
            }
        }
    }
}
