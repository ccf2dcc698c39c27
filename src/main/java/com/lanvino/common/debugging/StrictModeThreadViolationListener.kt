/*
 * Forwards every StrictMode thread-policy violation to CrashInDebug under the tag StrictMode; the
 * object keeps no state, so one instance serves any policy that registers it.
 */
package com.lanvino.common.debugging

import android.os.StrictMode.OnThreadViolationListener
import android.os.strictmode.Violation

import com.lanvino.common.util.CrashInDebug

/**
 * Thread policy listener that routes each violation to CrashInDebug, tagged "StrictMode".
 */
internal object StrictModeThreadViolationListener: OnThreadViolationListener {
    override fun onThreadViolation(violation: Violation) {
        CrashInDebug.with("StrictMode", violation);
    }
}
