/*
 * Gets Glide requests for a view. If that throws, it reports the error and falls back to the
 * application-scoped Glide instance.
 */
package com.lanvino.common.ui

import android.view.View
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.glide.GlideApp
import com.lanvino.common.modules.glide.GlideRequests
import com.lanvino.common.util.CrashInDebug

fun getGlideSafe(view: View): GlideRequests {
    return try {
        GlideApp.with(view)
    } catch (e: Exception) {
        CrashInDebug.with(TAG, e)
        GlideApp.with(BriaGraph.application)
    }
}

private const val TAG = "SafeGlide"
