/*
 * Answers two hardware questions, each computed once on first read and then cached by lazy:
 * whether the package manager reports GSM or CDMA telephony, and whether any audio output device
 * is a built-in earpiece.
 */
package com.lanvino.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.lanvino.common.modules.android.SystemServices

class DeviceFeatures(
        private val context: Context,
        private val systemServices: SystemServices
) {

    val hasTelephony by lazy {
        val packageManager = context.packageManager
        val hasGsm = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)
        val hasCdma = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)

        hasGsm || hasCdma
    }


    val hasEarpiece by lazy {
        val hasEarpiece = systemServices.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                .any { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }

        // This is logged only on the first read, since the lazy block runs once.
        Log.d("DeviceFeatures", "Device has earpiece: $hasEarpiece")

        hasEarpiece
    }
}
