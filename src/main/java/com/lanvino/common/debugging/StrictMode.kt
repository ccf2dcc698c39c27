package com.lanvino.common.debugging

import android.app.Activity
import android.os.StrictMode as AndroidStrictMode
import android.os.StrictMode.ThreadPolicy as StrictModeThreadPolicy
import android.os.StrictMode.VmPolicy as StrictModeVmPolicy

/**
 * Wrapper around android.os.StrictMode that makes it easy to enable/disable and print call-stack for each violation
 */
object StrictMode {
    /**
     * Check whether the StrictMode is currently enabled or not.
     *
     * @return the StrictMode is currently enabled
     */
    var isStrictMode: Boolean = false
        private set

    /**
     * Enables StrictMode, so basic runtime checks are performed. Some excptions are for example NetworkOnMainThreadException etc.
     */
    fun enableStrictMode(vmActivityInstanceLimitClasses: Array<Class<out Activity>>?) {
        val threadPolicyBuilder: StrictModeThreadPolicy.Builder = StrictModeThreadPolicy.Builder()
            .detectAll().penaltyLog()
        val vmPolicyBuilder: StrictModeVmPolicy.Builder = StrictModeVmPolicy.Builder().detectAll().penaltyLog()
        // Flashing the screen makes thread violations visible without reading the log.
        threadPolicyBuilder.penaltyFlashScreen()

        // A null or empty array sets no instance limits.
        if (vmActivityInstanceLimitClasses != null && vmActivityInstanceLimitClasses.size > 0) {
            for (vmActivityInstanceLimitClass in vmActivityInstanceLimitClasses) {
                // A limit of 1 reports any second live instance of that Activity class, a sign of
                // a leak.
                vmPolicyBuilder.setClassInstanceLimit(vmActivityInstanceLimitClass, 1)
            }
        }

        // Both policies apply only after build; enabling again replaces the earlier policies.
        AndroidStrictMode.setThreadPolicy(threadPolicyBuilder.build())
        AndroidStrictMode.setVmPolicy(vmPolicyBuilder.build())
        isStrictMode = true
    }

    /**
     * Disables StrictMode, so basic runtime checks are NOT performed.
     */
    fun disableStrictMode() {
        // LAX policies turn off all detection and penalties for thread and VM checks.
        AndroidStrictMode.setThreadPolicy(StrictModeThreadPolicy.LAX)
        AndroidStrictMode.setVmPolicy(StrictModeVmPolicy.LAX)
        isStrictMode = false
    }

    fun installForDebug() {
    }
}
