/*
 * Reports whether the device offers hardware echo cancellation, noise suppression and gain
 * control, and the low-latency audio feature, probing each on first read, and can write all four
 * results to the log.
 */
package com.lanvino.common.modules.android

import android.content.Context
import android.content.pm.PackageManager
import com.lanvino.common.util.Log

class AndroidSoundInfo(private val context: Context) {

    val LOG_TAG = "AndroidSoundInfo"

    /**
     * The lazy block runs on first read and its result is cached, so each platform query runs at
     * most once per instance.
     */
    val isNoiseSuppressorAvailable by lazy {
        @Suppress("DEPRECATION")
        android.media.audiofx.NoiseSuppressor.isAvailable()
    }

    val isAutomaticGainControlAvailable by lazy {
        @Suppress("DEPRECATION")
        android.media.audiofx.AutomaticGainControl.isAvailable()
    }

    val isAcousticEchoCancelerAvailable by lazy {
        @Suppress("DEPRECATION")
        android.media.audiofx.AcousticEchoCanceler.isAvailable()
    }

    val isLowLatencyFeatureAvailable: Boolean by lazy {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)
    }

    /**
     * Reading the four properties here forces any probe not yet run, so the first call pays their
     * cost; each result is logged at info level as supported or unsupported.
     */
    fun dumpHWAudioEffectsSupportedByDeviceToLog() {
        Log.i(LOG_TAG, "HW AEC: " + if (isAcousticEchoCancelerAvailable) "supported" else "unsupported")
        Log.i(LOG_TAG, "HW NS: " + if (isNoiseSuppressorAvailable) "supported" else "unsupported")
        Log.i(LOG_TAG, "HW AGC: " + if (isAutomaticGainControlAvailable) "supported" else "unsupported")
        Log.i(LOG_TAG, "HW LowLatency: " + if (isLowLatencyFeatureAvailable) "supported" else "unsupported")
    }
}
