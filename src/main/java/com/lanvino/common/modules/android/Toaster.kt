/*
 * Shows long toasts through ThreadExecutors.scheduleForegroundWork, with one variant gated on the
 * app being in the foreground.
 */
package com.lanvino.common.modules.android

import android.content.Context
import android.widget.Toast

import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors

private const val TAG = "Toaster"

class Toaster(private val context: Context,
              private val backgroundOrForegroundObservable: BackgroundOrForegroundObservable) {

    /**
     * The state is checked at call time, before scheduling. Messages sent while the app is in the
     * background are dropped, not queued.
     */
    fun toastLongWhenInForeground(message: String) {

        if (backgroundOrForegroundObservable.currentState != BackgroundOrForegroundState.Foreground) {
            return
        }

        ThreadExecutors.scheduleForegroundWork {
            Log.d(TAG, "Toasting: $message")
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the toast whatever the current state is.
     */
    fun toastLongWhenInBackgroundOrForeground(message: String) {

        ThreadExecutors.scheduleForegroundWork {
            Log.d(TAG, "Toasting: $message")
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
