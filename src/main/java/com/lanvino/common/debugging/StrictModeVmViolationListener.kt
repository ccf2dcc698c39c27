/*
 * Forwards every StrictMode VM-policy violation to CrashInDebug under the tag StrictMode; the
 * object keeps no state, so one instance serves any policy that registers it.
 */
package com.lanvino.common.debugging

import android.os.StrictMode.OnVmViolationListener
import android.os.strictmode.Violation

import com.lanvino.common.util.CrashInDebug

/**
 * VM policy counterpart, routing each VM violation to CrashInDebug with the same tag.
 */
internal object StrictModeVmViolationListener: OnVmViolationListener {
    override fun onVmViolation(violation: Violation) {
        CrashInDebug.with("StrictMode", violation);
    }
}
